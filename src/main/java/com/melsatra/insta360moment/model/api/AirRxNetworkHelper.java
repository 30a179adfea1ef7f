/*
 * Adapts a stream of InstaApiResult envelopes into typed results. pack runs the request and its
 * handling on the io scheduler, fails it if no response arrives within 10 seconds, and turns code
 * 0 into an instance of resultClass built from the response data, and any other code into an
 * InstaApiError.
 */
package com.melsatra.insta360moment.model.api;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360moment.model.api.support.InstaApiError;
import com.melsatra.insta360moment.model.api.support.InstaApiResult;
import com.melsatra.insta360moment.util.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AirRxNetworkHelper {

    public static Logger logger = Logger.getLogger(AirRxNetworkHelper.class);

    /**
     * resultClass needs a public constructor taking one JSONObject; getConstructor finds only
     * public ones, and otherwise the stream fails with NoSuchMethodException.
     */
    public static final Observable pack(Observable<InstaApiResult> base, final Class<? extends BaseApiResultData> resultClass) {
        // timeout sits before flatMap, so it limits only the wait for the response, not the
        // building of the result.
        return base.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).timeout(10, TimeUnit.SECONDS)
                .flatMap(new Func1<InstaApiResult, Observable<?>>() {
                    @Override
                    public Observable<?> call(InstaApiResult instaApiResult) {
                        // Logs every response in full, failures included.
                        logger.i("packInsta data:" + instaApiResult.toString());
                        if (instaApiResult.code == 0) {
                            // Build the result wrapper through its (JSONObject) constructor
                            BaseApiResultData apiResultData = null;
                            try {
                                Constructor constructor = resultClass.getConstructor(JSONObject.class);
                                try {
                                    apiResultData = (BaseApiResultData) constructor.newInstance(instaApiResult.data);
                                } catch (InstantiationException e) {
                                    return Observable.error(e);
                                } catch (IllegalAccessException e) {
                                    return Observable.error(e);
                                } catch (InvocationTargetException e) {
                                    // Emits the exception the constructor itself threw rather than
                                    // the reflection wrapper, when there is one.
                                    return Observable.error(e.getCause() != null ? e.getCause() : e);
                                }
                            } catch (NoSuchMethodException e) {
                                return Observable.error(e);
                            }
                            return Observable.just(apiResultData);
                        } else {
                            // For a non-zero code, the error carries the code, message and error
                            // data to the subscriber.
                            return Observable.error(new InstaApiError(instaApiResult.code, instaApiResult.errorMsg, instaApiResult.errorData));
                        }
                    }
                });
    }

}
