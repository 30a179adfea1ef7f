/*
 * Fronts one editing Strategy at a time: setStrategy runs its init and, on success, keeps it and
 * registers this editor as its callback. start, stop and release then forward to it, and only log
 * when none is set. Strategy events are relayed one to one to a single user Callback, and are
 * dropped if none was added. release deinitialises and forgets the strategy, after which another
 * one can be set.
 */
package com.melsatra.arveditor;

import android.util.Log;

import com.melsatra.arveditor.strategy.Strategy;

/**
 * 剪辑器SDK接口类
 */
public class INSEditor implements Strategy.Callback {
    private final String TAG = "INSEditor";

    /**
     * Log等级
     */
    public enum LogLevel {
        VERBOSE(0), // 详细信息
        INFO(1), // 信息
        WARNING(2), // 警告
        ERROR(3), //错误
        ;

        private int value;

        LogLevel(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Editor的状态回调
     */
    public interface Callback {
        void onEditorError(int error);

        void onEditorEnd();

        void onEditorCanceled();

        void onEditorProgress(double percent);
    }

    static {
        // Shared libraries are loaded in this order the first time the class is initialised.
        System.loadLibrary("c++_shared");
        System.loadLibrary("event");
        System.loadLibrary("yuv");
        System.loadLibrary("apeg");
        System.loadLibrary("opencv_java3");
        System.loadLibrary("arffmpeg");
        System.loadLibrary("arveditor");
    }

    private Strategy mStrategy = null;
    private Callback mCallback = null;

    public INSEditor() {
    }

    /**
     * 设置某种策略（配置剪辑的参数，初始化Native剪辑器）
     * @param strategy 传入剪辑器策略，可参考StrategyTranscode
     */
    public void setStrategy(Strategy strategy) {
        // A null strategy, or a second one while one is held, is logged and ignored; if init fails
        // nothing is kept, so the call can be repeated.
        if (strategy == null) {
            Log.e(TAG, "Strategy is null!");
        } else if (mStrategy != null) {
            Log.w(TAG, "Strategy is already set!");
        } else {
            if (strategy.init()) {
                mStrategy = strategy;
                mStrategy.addCallback(this);
            } else {
                Log.e(TAG, "Strategy init failed.");
            }
        }
    }

    /**
     * 设置Log等级，越低越详细
     */
    private native void setLogLevel(int level);

    /**
     * 开始剪辑
     */
    public void start() {
        if (mStrategy == null) {
            Log.e(TAG, "Strategy is not set!");
        } else {
            mStrategy.execute();
        }
    }

    /**
     * 停止剪辑
     */
    public void stop() {
        if (mStrategy == null) {
            Log.e(TAG, "Strategy is not set!");
        } else {
            mStrategy.terminate();
        }
    }

    /**
     * 释放资源，调用后mStrategy销毁
     */
    public void release() {
        if (mStrategy == null) {
            Log.e(TAG, "Strategy is not set!");
        } else {
            mStrategy.deinit();
            mStrategy = null;
        }
    }

    /**
     * 设置回调
     */
    public void addCallback(Callback callback) {
        // A null callback leaves the current one in place; a non-null one replaces it, since only
        // one is held.
        if (callback != null) {
            mCallback = callback;
        }
    }

    @Override
    public void onStrategyError(int error) {
        // Each relay below skips silently when no callback has been added.
        if (mCallback != null) {
            mCallback.onEditorError(error);
        }
    }

    @Override
    public void onStrategyEnd() {
        if (mCallback != null) {
            mCallback.onEditorEnd();
        }
    }

    @Override
    public void onStrategyCanceled() {
        if (mCallback != null) {
            mCallback.onEditorCanceled();
        }
    }

    @Override
    public void onStrategyProgress(double percent) {
        if (mCallback != null) {
            mCallback.onEditorProgress(percent);
        }
    }
}
