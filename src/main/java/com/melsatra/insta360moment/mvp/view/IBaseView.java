package com.melsatra.insta360moment.mvp.view;

/**
 * The view side of a screen's presenter pair.
 */
public interface IBaseView<P> {
    void setPresenter(P presenter);
}
