package com.melsatra.insta360moment.mvp.presenter;

/**
 * Implementations use destroy() to undo what start() set up.
 */
public interface IBasePresenter {

    /**
     * Initialize data when the program starts
     */
    void start();

    /**
     * Clean up data and recycle resources
     */
    void destroy();
}
