/*
 * Wraps the account API calls in one lazily created instance. Most methods build an event around
 * the caller's id, pack the API call through AirRxNetworkHelper and subscribe an EventSubscriber.
 * That subscriber fills the event from the reply and posts it on the default EventBus, or sets the
 * server's error code, or -9998 for other failures. Screens match an answer to their request by
 * event id alone. Sign-out and a refused token check also clear the stored user and announce the
 * change through postLoginStatusChanged.
 */
package com.melsatra.insta360moment.ui.account;

import com.melsatra.insta360moment.analytics.ServerAnalytics;
import com.melsatra.insta360moment.event.AccountCheckSerialEvent;
import com.melsatra.insta360moment.event.AccountMainlandInfoEvent;
import com.melsatra.insta360moment.event.AirAccountBindSignInEvent;
import com.melsatra.insta360moment.event.AirAccountCheckTypeEvent;
import com.melsatra.insta360moment.event.AirAccountDoBindEvent;
import com.melsatra.insta360moment.event.AirAccountRequestEvent;
import com.melsatra.insta360moment.event.AirAccountSignInEvent;
import com.melsatra.insta360moment.event.AirSettingUpdateEvent;
import com.melsatra.insta360moment.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360moment.model.account.LoginUser;
import com.melsatra.insta360moment.model.api.AirApi;
import com.melsatra.insta360moment.model.api.AirRxNetworkHelper;
import com.melsatra.insta360moment.model.api.UpgradeChecker;
import com.melsatra.insta360moment.model.api.airresult.AccountResultData;
import com.melsatra.insta360moment.model.api.airresult.CheckTypeResultData;
import com.melsatra.insta360moment.model.api.airresult.JsonResultData;
import com.melsatra.insta360moment.model.api.airresult.MainlandInfoResultData;
import com.melsatra.insta360moment.model.api.support.InstaApiError;
import com.melsatra.insta360moment.model.api.support.InstaApiSubscriber;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.util.Logger;
import com.melsatra.insta360moment.ui.setting.SettingFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * Account requests of the account screens. Each call sends one request and answers with one
 * event carrying the caller's event id: error code 0 with the data, the server's error code, or
 * -9998 when the server could not be reached.
 */
public class AirAccountController {

    private static final Logger sLogger = Logger.getLogger(AirAccountController.class);

    public static final int ERROR_NETWORK = -9998;
    /**
     * Error code with which the server refuses a token; when checkToken gets it, the user is
     * signed out on the phone.
     */
    public static final int ERROR_TOKEN_INVALID = 1005;

    /**
     * Created on first use by getInstance.
     */
    private static AirAccountController sInstance;

    /**
     * Synchronized, so threads calling at the same time share one instance.
     */
    public static synchronized AirAccountController getInstance() {
        if (sInstance == null) {
            sInstance = new AirAccountController();
        }
        return sInstance;
    }

    /**
     * What the application does at start for the account and the server: restores the signed-in
     * user and checks the token, refreshes the mainland flag, asks for app and firmware upgrades,
     * and starts the usage analytics.
     */
    public static void onAppStart() {
        // LoginUser.resume runs first, so getInstance below sees the restored user.
        LoginUser.resume();
        // The token is checked only when a user was restored.
        if (LoginUser.getInstance() != null) {
            getInstance().checkToken(AirApplication.getInstance().getEventId());
        }
        Account.getInstance().refreshMainlandInfo();
        UpgradeChecker.checkAppUpgrade();
        UpgradeChecker.checkFirmwareUpgrade();
        ServerAnalytics.getInstance().startOnce();
    }

    /**
     * The device-serial check in front of email sign-up.
     */
    public void checkSerial(final int eventId, String serial) {
        AirRxNetworkHelper.pack(AirApi.checkSerial(serial), JsonResultData.class)
                .subscribe(new EventSubscriber<JsonResultData>(new AccountCheckSerialEvent(eventId)) {
                    @Override
                    public void onApiSuccess(JsonResultData data) {
                        post(mEvent);
                    }
                });
    }

    public void checkType(final int eventId, String userName) {
        final AirAccountCheckTypeEvent event = new AirAccountCheckTypeEvent(eventId);
        AirRxNetworkHelper.pack(AirApi.checkType(userName), CheckTypeResultData.class)
                .subscribe(new EventSubscriber<CheckTypeResultData>(event) {
                    @Override
                    public void onApiSuccess(CheckTypeResultData data) {
                        // The reply's fields are copied onto the event before it is posted, so
                        // subscribers read them from the event.
                        event.mType = data.type;
                        event.mPlatform = data.platform;
                        event.mBindName = data.bindName;
                        post(event);
                    }
                });
    }

    /**
     * Signs in with a third-party account. On 1001 (not bound to an email yet) the event echoes
     * the token, name and avatar, which the bind-email page needs.
     */
    public void bindSignIn(final int eventId, String platform, String token, String bindName, String avatar, String userData) {
        final AirAccountBindSignInEvent event = new AirAccountBindSignInEvent(eventId);
        // Set before the request so that the error path, which posts this same event, still
        // carries them; on success the token is replaced by the one in the reply.
        event.mToken = token;
        event.mBindName = bindName;
        event.mAvatar = avatar;
        AirRxNetworkHelper.pack(AirApi.bindSignIn(platform, token, userData), AccountResultData.class)
                .subscribe(new EventSubscriber<AccountResultData>(event) {
                    @Override
                    public void onApiSuccess(AccountResultData data) {
                        event.mAccount = data.account;
                        event.mToken = data.token;
                        event.mUid = data.uid;
                        event.mPasswordTag = data.passwordTag;
                        post(event);
                    }
                });
    }

    /**
     * Binds an email to a third-party account; password is null when the email is new (or not
     * yet known to have one). On 1009 the event names the platform account the email is bound to.
     */
    public void doBind(final int eventId, String platform, String token, String bindName, String userName,
                       String source, String password, String avatar) {
        final AirAccountDoBindEvent event = new AirAccountDoBindEvent(eventId);
        // Platform and name start as the caller's; the error handler below may replace them with
        // the ones the server reports.
        event.mPlatform = platform;
        event.mBindName = bindName;
        AirRxNetworkHelper.pack(AirApi.doBind(platform, token, bindName, userName, source, password, avatar), AccountResultData.class)
                .subscribe(new EventSubscriber<AccountResultData>(event) {
                    @Override
                    public void onApiSuccess(AccountResultData data) {
                        // Same copy as in bindSignIn: account, session token, uid and password
                        // tag.
                        event.mAccount = data.account;
                        event.mToken = data.token;
                        event.mUid = data.uid;
                        event.mPasswordTag = data.passwordTag;
                        post(event);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        // The platform fields are taken only when the error data has a platform
                        // key, and they are set before super posts the event.
                        if (error.errorData != null && error.errorData.containsKey("platform")) {
                            event.mPlatform = error.errorData.getString("platform");
                            event.mBindName = error.errorData.getString("bind_name");
                        }
                        super.onApiError(error);
                    }
                });
    }

    public void getMainlandInfo(final int eventId) {
        final AccountMainlandInfoEvent event = new AccountMainlandInfoEvent(eventId);
        AirRxNetworkHelper.pack(AirApi.getMainlandInfo(), MainlandInfoResultData.class)
                .subscribe(new EventSubscriber<MainlandInfoResultData>(event) {
                    @Override
                    public void onApiSuccess(MainlandInfoResultData data) {
                        // The whole reply object is handed on in the event.
                        event.mMainlandData = data;
                        post(event);
                    }
                });
    }

    public void signin(final int eventId, String email, String password) {
        final AirAccountSignInEvent event = new AirAccountSignInEvent(eventId);
        // Sign-in and sign-up both answer with an AirAccountSignInEvent through SessionSubscriber;
        // only the event id tells them apart.
        AirRxNetworkHelper.pack(AirApi.signin(email, password), AccountResultData.class)
                .subscribe(new SessionSubscriber(event));
    }

    public void signup(final int eventId, String email, String password, String source) {
        final AirAccountSignInEvent event = new AirAccountSignInEvent(eventId);
        AirRxNetworkHelper.pack(AirApi.signup(email, password, source), AccountResultData.class)
                .subscribe(new SessionSubscriber(event));
    }

    public void sendCaptcha(final int eventId, String email, String type) {
        // Captcha and password reset both answer with an AirAccountRequestEvent; on error it
        // carries the server's message.
        AirRxNetworkHelper.pack(AirApi.sendCaptcha(email, type), JsonResultData.class)
                .subscribe(new RequestSubscriber(new AirAccountRequestEvent(eventId)));
    }

    public void resetPassword(final int eventId, String email, String password, String captcha) {
        AirRxNetworkHelper.pack(AirApi.resetPassword(email, password, captcha), JsonResultData.class)
                .subscribe(new RequestSubscriber(new AirAccountRequestEvent(eventId)));
    }

    /**
     * Signs out: the user is forgotten on the phone at once (LoginUser.clean) and the token is
     * revoked on the server; the event reports the server's answer.
     */
    public void signout(final int eventId) {
        LoginUser user = LoginUser.getInstance();
        if (user == null) {
            // With no user signed in, no request is sent and the event is posted at once,
            // unchanged.
            AirAccountRequestEvent event = new AirAccountRequestEvent(eventId);
            post(event);
            return;
        }
        // The token is read before LoginUser.clean drops the user.
        String token = user.getUserToken();
        LoginUser.clean();
        postLoginStatusChanged();
        // The user is already gone on the phone; a failed revocation only shows in the event's
        // error code.
        AirRxNetworkHelper.pack(AirApi.signout(token), JsonResultData.class)
                .subscribe(new RequestSubscriber(new AirAccountRequestEvent(eventId)));
    }

    /**
     * Checks the restored user's token; when the server no longer accepts it, the user is signed
     * out on the phone. The event reports the check.
     */
    public void checkToken(final int eventId) {
        // The user is captured at call time; a refusal clears the user only if that same instance
        // is still signed in, so a user who signed in meanwhile is kept.
        final LoginUser user = LoginUser.getInstance();
        AirRxNetworkHelper.pack(AirApi.checkToken(), AccountResultData.class)
                .subscribe(new RequestSubscriber(new AirAccountRequestEvent(eventId)) {
                    @Override
                    public void onApiError(InstaApiError error) {
                        if (error.errorCode == ERROR_TOKEN_INVALID && user != null && user == LoginUser.getInstance()) {
                            sLogger.i("token refused, signing out");
                            LoginUser.clean();
                            postLoginStatusChanged();
                        }
                        // Whatever the code, super then posts the event with it.
                        super.onApiError(error);
                    }
                });
    }

    /**
     * Tells the screens that someone signed in or out.
     */
    static void postLoginStatusChanged() {
        // Two events: a settings refresh with the settings screen's fixed id, and a login status
        // change under a new id from AirApplication.
        EventBus.getDefault().post(new AirSettingUpdateEvent(SettingFragment.EVENT_ID_SETTING_UPDATE));
        EventBus.getDefault().post(new AirUserLoginStatusChangedEvent(AirApplication.getInstance().getEventId()));
    }

    private static void post(Object event) {
        // Every event goes to the default EventBus and is delivered to whoever is registered for
        // its type.
        EventBus.getDefault().post(event);
    }

    /**
     * Posts its event with the server's error code, or -9998 when the request failed otherwise.
     */
    private abstract static class EventSubscriber<T> extends InstaApiSubscriber<T> {

        /**
         * The event this subscriber posts; success handlers fill it before posting.
         */
        protected final com.melsatra.insta360moment.event.BaseEvent mEvent;

        EventSubscriber(com.melsatra.insta360moment.event.BaseEvent event) {
            mEvent = event;
        }

        @Override
        public void onApiError(InstaApiError error) {
            sLogger.d(mEvent.getClass().getSimpleName() + " api error " + error);
            // The error code is set on the same event that success would post, so one event type
            // carries both outcomes.
            mEvent.setErrorCode(error.errorCode);
            post(mEvent);
        }

        @Override
        public void onPlainError(Throwable e) {
            sLogger.d(mEvent.getClass().getSimpleName() + " network error " + e);
            // Any failure reported as a plain Throwable rather than an API error becomes -9998.
            mEvent.setErrorCode(ERROR_NETWORK);
            post(mEvent);
        }
    }

    private static class SessionSubscriber extends EventSubscriber<AccountResultData> {

        /**
         * The same object as mEvent, kept with its own type so the sign-in fields can be set.
         */
        private final AirAccountSignInEvent mSignInEvent;

        SessionSubscriber(AirAccountSignInEvent event) {
            super(event);
            mSignInEvent = event;
        }

        @Override
        public void onApiSuccess(AccountResultData data) {
            mSignInEvent.mAccount = data.account;
            mSignInEvent.mToken = data.token;
            mSignInEvent.mUid = data.uid;
            mSignInEvent.mPasswordTag = data.passwordTag;
            post(mSignInEvent);
        }

        @Override
        public void onApiError(InstaApiError error) {
            // The server's message is set before super posts the event.
            mSignInEvent.mErrorMsg = error.errorMsg;
            super.onApiError(error);
        }
    }

    private static class RequestSubscriber extends EventSubscriber<Object> {

        private final AirAccountRequestEvent mRequestEvent;

        RequestSubscriber(AirAccountRequestEvent event) {
            super(event);
            mRequestEvent = event;
        }

        @Override
        public void onApiSuccess(Object data) {
            // A plain request carries no data, so success posts the event untouched.
            post(mRequestEvent);
        }

        @Override
        public void onApiError(InstaApiError error) {
            // As in SessionSubscriber, the message goes onto the event before super posts it.
            mRequestEvent.mErrorMsg = error.errorMsg;
            super.onApiError(error);
        }
    }
}
