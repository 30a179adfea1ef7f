/*
 * Shows a web page whose URL, title and page type arrive as intent extras, with optional back,
 * forward, refresh and share buttons below it. onCreate runs in a fixed order: it finds the header
 * bar, reads the extras, sets up the views from those extras, then sets cookies for the site's
 * domain before initData loads the URL. Links whose host equals HANDLE_URI_HOST are handed to
 * SchemeLauncher instead of loading in the page. Sharing picks a target and logs in under an event
 * id. Once a matching AirLoginEvent reports success, the page is shared as a link.
 */
package com.melsatra.insta360moment.ui.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.event.AirLoginEvent;
import com.melsatra.insta360moment.model.account.LoginUser;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.manager.AirLanguageManager;
import com.melsatra.insta360moment.model.share.ShareParamsLink;
import com.melsatra.insta360moment.model.share.target.ShareTarget;
import com.melsatra.insta360moment.scheme.SchemeLauncher;
import com.melsatra.insta360moment.ui.base.BaseActivity;
import com.melsatra.insta360moment.ui.base.LayoutId;
import com.melsatra.insta360moment.ui.share.SharePopupWindow;
import com.melsatra.insta360moment.ui.view.CircularProgress;
import com.melsatra.insta360moment.ui.view.HeaderBar;
import com.melsatra.insta360moment.ui.view.toast.AirToast;
import com.melsatra.insta360moment.util.Logger;
import com.melsatra.insta360moment.util.SystemUtils;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.activity_webviewpage)
public class WebviewActivity extends BaseActivity implements SharePopupWindow.OnShareTargetSelectListener {

    private static final Logger sLogger = Logger.getLogger(WebviewActivity.class);

    /**
     * Cookie domain for the values set in initToken; the leading dot lets the cookies match
     * subdomains as well.
     */
    private static final String INSTA360_DOMAIN = ".vendor.example";
    /**
     * Host that handleUrlJump compares against, ignoring case.
     */
    private static final String HANDLE_URI_HOST = "applinks.vendor.example";

    /**
     * Not bound by ButterKnife; initHeaderBar looks it up, and it may be null, which initView
     * checks for.
     */
    protected HeaderBar mHeaderBar;
    @Bind(R.id.webview_page_webView)
    WebView mWebView;
    @Bind(R.id.webview_page_loading_progress)
    CircularProgress loadingProgress;
    @Bind(R.id.webview_page_header)
    FrameLayout mHeaderLayout;
    @Bind(R.id.webview_page_rl_help_bottom)
    LinearLayout mHelpBottom;

    private String url;
    private String title;
    private PageType mPageType;

    private ShareTarget mShareTarget;
    /**
     * Event id of the current share login, compared with the id of each incoming AirLoginEvent.
     */
    private int mEventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHeaderBar();
        handleIntent(getIntent());
        initView();
        // initToken ends by calling initData, so the cookies are in place before the first load.
        initToken();
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }

    protected void initToken() {
        // Cookies are set only when a logged-in user instance exists; the page is loaded in either
        // case.
        if (LoginUser.getInstance() != null) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setCookie(INSTA360_DOMAIN, "insta_access_token=" + LoginUser.getInstance().getUserToken());
            cookieManager.setCookie(INSTA360_DOMAIN, "insta_app_name=moment_android");
            cookieManager.setCookie(INSTA360_DOMAIN, "insta_app_version=" + SystemUtils.getAppVersionName());
            cookieManager.setCookie(INSTA360_DOMAIN, "insta_app_language=" + AirLanguageManager.getInstance().getCurrentLanguage().getAbbreviation());
            cookieManager.setCookie(INSTA360_DOMAIN, "insta_app_country=" + getCountry());
        }
        initData();
    }

    private String getCountry() {
        Locale locale = AirApplication.getInstance().getResources().getConfiguration().locale;
        // Falls back to "en" when the configuration has no locale; otherwise it returns the
        // locale's country code.
        return locale != null ? locale.getCountry() : "en";
    }

    protected void handleIntent(Intent intent) {
        title = intent.getStringExtra("webview_page_title");
        url = intent.getStringExtra("webview_page_url");
        // A missing page type defaults to NONE_HELP_BOTTOM, which hides the help bar in initView.
        mPageType = (PageType) intent.getSerializableExtra("webview_page_page_type");
        if (mPageType == null) {
            mPageType = PageType.NONE_HELP_BOTTOM;
        }
    }

    protected void initHeaderBar() {
        // Overridable; a layout without this id leaves mHeaderBar null.
        mHeaderBar = (HeaderBar) findViewById(R.id.webview_page_headerBar);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the chosen share target so it can complete its login; before
        // any share is started they are ignored here.
        if (mShareTarget != null) {
            mShareTarget.onLoginResult(requestCode, resultCode, data);
        }
    }

    protected void initView() {
        initWebView();

        if (mHeaderBar != null) {
            mHeaderBar.setTitle(title);
        }
        if (mPageType.equals(PageType.NONE_HELP_BOTTOM)) {
            mHelpBottom.setVisibility(View.GONE);
        } else {
            mHelpBottom.setVisibility(View.VISIBLE);
        }
    }

    protected void initData() {
        mWebView.loadUrl(url);
    }

    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        // The spinner shows from setup until the first page starts loading, not until it finishes.
        loadingProgress.setVisibility(View.VISIBLE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingProgress.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                sLogger.d(url);
                // Returning true consumes links that SchemeLauncher handled; all others load in
                // this web view.
                return handleUrlJump(url) ? true : super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
    }

    @OnClick({R.id.help_left, R.id.help_refresh, R.id.help_right, R.id.help_share})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.help_left:
                // Back and forward do nothing when the web view has no history in that direction.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
                break;
            case R.id.help_right:
                if (mWebView.canGoForward()) {
                    mWebView.goForward();
                }
                break;
            case R.id.help_refresh:
                mWebView.reload();
                break;
            case R.id.help_share:
                showSharePopWindow();
                break;
        }
    }

    private void showSharePopWindow() {
        SharePopupWindow sharePopupWindow = new SharePopupWindow();
        sharePopupWindow.setOnShareTargetSelectListener(this);
        sharePopupWindow.setType(SharePopupWindow.Type.ALBUM);
        sharePopupWindow.show(this);
    }

    /**
     * Returns true only when the URL's host equals HANDLE_URI_HOST, ignoring case, and
     * SchemeLauncher launches it. An empty URL, a missing host or any other host returns false, so
     * the link loads normally in the web view.
     */
    private boolean handleUrlJump(String url) {
        boolean result = false;
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                if (!TextUtils.isEmpty(uri.getHost()) && uri.getHost().equalsIgnoreCase(HANDLE_URI_HOST)) {
                    SchemeLauncher launcher = new SchemeLauncher();
                    result = launcher.launch(this, uri);
                }
            }
        }
        return result;
    }

    @Override
    public void onShareTargetSelected(ShareTarget shareTarget) {
        // Target and event id are kept so the later login event can be matched and the share sent
        // through the same target.
        mShareTarget = shareTarget;
        mEventId = AirApplication.getInstance().getEventId();
        shareTarget.login(mEventId, this);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirLoginEvent(AirLoginEvent airLoginEvent) {
        // 防止在不同的 Activity 收到同一个回调
        if (mEventId != airLoginEvent.getEventId()) {
            return;
        }
        // Code 0 shares the page URL with the prefixed title, code 2 does nothing, and any other
        // code shows a toast naming the platform with that error code.
        switch (airLoginEvent.getErrorCode()) {
            case 0: { // 授权成功
                ShareParamsLink shareParamsLink = new ShareParamsLink();
                shareParamsLink.mActivity = this;
                shareParamsLink.mUrl = url;
                shareParamsLink.mTitle_cn = "Insta360Moment " + title;
                shareParamsLink.mTitle_en = "Insta360Moment " + title;
                mShareTarget.shareAsLink(mEventId, shareParamsLink);
                break;
            }
            case 2:
                break;
            default: { // Toast 提示登录失败
                AirToast airToast = new AirToast()
                        .setInfoText(getString(R.string.login_tip, airLoginEvent.getPlatform()))
                        .setErrorCode(airLoginEvent.getErrorCode());
                showToast(airToast);
                break;
            }
        }
    }

    /**
     * Chosen through the "webview_page_page_type" extra; only NONE_HELP_BOTTOM hides the help bar.
     */
    public enum PageType {
        NONE_HELP_BOTTOM,
        HELP_BOTTOM,
    }
}
