/*
 * Share target that sends links and mini-program cards through the WeChat open SDK and accepts
 * only non-panoramic media for resource shares. Each share method creates and registers its own
 * IWXAPI instance. It fills a WXMediaMessage with a title, a description and optional thumbData,
 * then sends a SendMessageToWX.Req to the session scene. shareAsLink does this synchronously and
 * posts a SHARE_LINK event afterwards. shareMiniProgram first downloads the thumbnail with Glide,
 * sends the request from the load listener, and only logs the sendReq result.
 */
package com.melsatra.insta360moment.model.share.target;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.event.AirShareResultEvent;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.share.ShareMiniProgramParams;
import com.melsatra.insta360moment.model.share.ShareParamsLink;
import com.melsatra.insta360moment.model.share.ShareUtils;
import com.melsatra.insta360moment.model.share.platform.WeixinManager;
import com.melsatra.insta360moment.util.FileUtils;
import com.melsatra.insta360moment.util.ImageUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_Wechat extends ShareTarget {

    public ShareTarget_Wechat() {
        super("wechat", R.string.weixin_title, R.drawable.wechat, "com.tencent.mm", INSTALL_TIP.WEIXIN, 3);
    }

    @Override
    public boolean isSupportLink() {
        return true;
    }

    @Override
    public boolean useBallThumb() {
        return true;
    }

    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isPano) {
        // The resource check and the auto-share check both reject panoramas and accept any flat
        // photo or video.
        return !isPano;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano) {
        return !isPano;
    }

    @Override
    public void shareAsLink(final int requestCode, final ShareParamsLink shareParamsLink) {
        // The same id is given to createWXAPI and registerApp, and sendReq below goes through this
        // newly registered instance.
        final IWXAPI mWxapi = WXAPIFactory.createWXAPI(shareParamsLink.mActivity, "YOUR_WECHAT_APP_ID");
        mWxapi.registerApp("YOUR_WECHAT_APP_ID");
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareParamsLink.mUrl;
        final WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = getWebsiteShareTitle(shareParamsLink);
        // Title and description both come from getWebsiteShareTitle, so the card shows the same
        // text twice.
        msg.description = getWebsiteShareTitle(shareParamsLink);
        // Without a thumbnail path, the message goes out with no thumbData. A file that cannot be
        // decoded falls back to the app icon before scaleSquareImage with 100 and encoding.
        if (shareParamsLink.mThumbnailPath != null) {
            Bitmap thumb = BitmapFactory.decodeFile(shareParamsLink.mThumbnailPath);
            if (thumb == null) {
                thumb = BitmapFactory.decodeResource(AirApplication.getInstance().getResources(), R.drawable.icon);
            }
            Bitmap thumBmp = FileUtils.scaleSquareImage(100, thumb);
            byte[] bmpByteArr = FileUtils.bmpToByteArray(thumBmp, true);
            msg.thumbData = bmpByteArr;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = WeixinManager.buildTransaction("webpage");
        req.message = msg;
        // WXSceneSession directs the request to a chat session.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        mWxapi.sendReq(req);
        // The event reports success with code 0 as soon as sendReq returns; the return value of
        // sendReq is not checked.
        AirShareResultEvent event = new AirShareResultEvent(requestCode);
        event.setErrorCode(0);
        event.setShareResult(ShareUtils.ShareResult.SHARE_LINK);
        EventBus.getDefault().post(event);
    }

    @Override
    public void shareMiniProgram(final Activity activity, final ShareMiniProgramParams shareMiniProgramParams) {
        final IWXAPI mWxapi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
        mWxapi.registerApp("YOUR_WECHAT_APP_ID");
        // 初始化一个WXMiniProgramObject，填充相应的属性
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        // mPostId is appended without encoding to both the fallback web URL and the mini-program
        // path; for example, post id 42 gives the path /pages/share/post/index?post_id=42.
        miniProgramObj.webpageUrl = "https://share.example/p/"+shareMiniProgramParams.mPostId;// 兼容低版本的网页链接
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
        miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
        miniProgramObj.path = "/pages/share/post/index?post_id="+shareMiniProgramParams.mPostId;            //小程序页面路径
        // 用WXMiniProgramObject对象初始化一个WXMediaMessage对象，填写标题、描述
        final WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = shareMiniProgramParams.mTitle;                    // 小程序消息title
        msg.description = shareMiniProgramParams.mDes;             // 小程序消息desc

        // downloadOnly with preload fetches the thumbnail as a File without any view. The message
        // is sent from whichever listener method fires, so nothing reaches WeChat until the
        // download finishes or fails.
        RequestManager requestManager = Glide.with(activity);
        RequestBuilder<File> mRequestBuilder = requestManager.downloadOnly();
        mRequestBuilder.load(shareMiniProgramParams.mThumbnailUrl)
            .listener(new RequestListener<File>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                    // If the download fails, the launcher icon becomes the thumbnail, scaled to
                    // 100 by 100. If scaling returns null, the message is sent with no thumbData.
                    Bitmap thumbBmp = BitmapFactory.decodeResource(AirApplication.getInstance().getResources(),
                            R.mipmap.ic_launcher);
                    Bitmap bitmap = ImageUtils.scaleSquareImage(100, 100, thumbBmp);
                    if (bitmap != null) {
                        msg.thumbData = ImageUtils.bmpToByteArray(bitmap, true);
                    }
                    SendMessageToWX.Req req = new SendMessageToWX.Req();

                    req.transaction = WeixinManager.buildTransaction("miniProgram");
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    // 调用api接口，发送数据到微信
                    boolean isSuccess = mWxapi.sendReq(req);
                    sLogger.d("share miniProgram result: " + isSuccess);
                    // Returning false leaves Glide to carry on with its normal handling; the
                    // listener does not consume the result.
                    return false;
                }
                @Override
                public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                    // A downloaded file that does not decode falls back to the launcher icon
                    // before compression.
                    Bitmap thumbBmp = BitmapFactory.decodeFile(resource.getPath());
                    if (thumbBmp == null) {
                        thumbBmp = BitmapFactory.decodeResource(AirApplication.getInstance().getResources(),
                                R.mipmap.ic_launcher);
                    }
                    // compressImageSize is given the limit 128, and the bytes of the returned
                    // stream become thumbData. Unlike the failure path, this path does no square
                    // scaling.
                    ByteArrayOutputStream os = ImageUtils.compressImageSize(thumbBmp, 128);
                    byte[] imgData = os.toByteArray();
                    msg.thumbData = imgData;

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = WeixinManager.buildTransaction("miniProgram");
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    // 调用api接口，发送数据到微信
                    boolean isSuccess = mWxapi.sendReq(req);
                    // Only the sendReq result is logged; no AirShareResultEvent is posted for
                    // mini-program shares.
                    sLogger.d("share miniProgram result: " + isSuccess);
                    return false;
                }
            }).preload();
    }
}
