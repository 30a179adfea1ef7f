package com.melsatra.insta360moment.mvp.contract;

import com.melsatra.insta360moment.mvp.presenter.IBasePresenter;
import com.melsatra.insta360moment.mvp.view.IBaseView;

/**
 * App upgrade dialog: the presenter reports cancel and confirm clicks, and the view shows upgrade
 * info, download progress and results.
 */
public interface AppUpgradeContract {

    interface View extends IBaseView<Presenter> {

        /**
         * 初始化App升级View
         *
         * @param forceUpdate 是否强制升级
         * @param showNotPrompt 是否展示不再提示勾选框
         * @param version 升级版本号
         * @param log 升级说明
         * @param packageSize 安装包大小
         */
        void init(boolean forceUpdate, boolean showNotPrompt, String version, String log, long packageSize);

        /**
         * App下载成功
         *
         * @param forceUpdate 是否强制升级
         */
        void downloadSuccess(boolean forceUpdate);

        /**
         * App下载失败
         */
        void downloadFail();

        /**
         * App升级
         *
         * @param path 安装包文件绝对路径
         */
        void upgradeApp(String path);

        /**
         * 下载App
         *
         * @param force 是否强制下载App
         */
        void downloadApp(boolean force);

        /**
         * 下载进度
         *
         * @param progress 下载进度百分比
         */
        void downloadProgress(int progress);

        /**
         * 空间不足
         */
        void storageFew();

        /**
         * 关闭当前View
         */
        void dismiss();

        /**
         * Reads the checkbox state. The checkbox is offered when init gets showNotPrompt true.
         */
        boolean isNotPromptCheckboxChecked();
    }

    /**
     * Receives only the two button clicks. The presenter then picks the matching View call.
     */
    interface Presenter extends IBasePresenter {

        /**
         * 点击取消按钮
         */
        void onCancel();

        /**
         * 点击确定按钮
         */
        void onSure();
    }

}
