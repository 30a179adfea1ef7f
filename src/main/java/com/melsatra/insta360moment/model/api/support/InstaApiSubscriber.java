package com.melsatra.insta360moment.model.api.support;

import rx.Subscriber;

/**
 * Splits the outcome of a packed request (AirRxNetworkHelper.pack) into three callbacks: the
 * typed result, an error answer from the server (InstaApiError), and anything else (no network,
 * timeout, unreadable answer).
 */
public abstract class InstaApiSubscriber<T> extends Subscriber<T> {

    public abstract void onApiSuccess(T t);

    public abstract void onApiError(InstaApiError error);

    public abstract void onPlainError(Throwable e);

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof InstaApiError) {
            onApiError((InstaApiError) e);
        } else {
            onPlainError(e);
        }
    }

    @Override
    public void onNext(T t) {
        onApiSuccess(t);
    }
}
