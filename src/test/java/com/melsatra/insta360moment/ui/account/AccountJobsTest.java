/*
 * Tests the account flows under Robolectric against a local StubServer that TestServer starts
 * before each test and stops after it. Accounts are seeded and checked through the server's store.
 * Screens are driven by typing into AccountEditText fields and clicking enabled buttons, and
 * asynchronous outcomes are polled with TestServer.await: the LoginUser singleton, a finishing
 * screen, a started activity or toast text. Further tests restore and revoke a session through
 * AirAccountController and preferences, and check the error event posted when the server cannot be
 * reached.
 */
package com.melsatra.insta360moment.ui.account;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.event.AirAccountCheckTypeEvent;
import com.melsatra.insta360moment.model.account.LoginUser;
import com.melsatra.insta360moment.model.api.TestServer;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.login.AirThirdPartyLoginManager;
import com.melsatra.insta360moment.ui.view.toast.AirToastPopupWindow;
import com.melsatra.insta360moment.util.SharedPreferenceUtils;
import com.melsatra.stubserver.StubServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in, sign-up, binding and the session through the account screens and
 * AirAccountController against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * A new server for each test, so the accounts and tokens in its store do not leak between
     * tests.
     */
    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop(mServer);
    }

    /**
     * Reads the newest popup window of the application, and returns its text only when it is an
     * AirToastPopupWindow; otherwise it returns an empty string, so callers can use equals and
     * startsWith without a null check.
     */
    private static String toastText(android.app.Activity activity) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        String text = popup instanceof AirToastPopupWindow ? ((AirToastPopupWindow) popup).getCurrentText() : null;
        return text == null ? "" : text;
    }

    /**
     * The view with this id must be an AccountEditText, or the cast throws.
     */
    private static void type(android.app.Activity activity, int id, String text) {
        ((AccountEditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Fails the test if the button is disabled, because a click on a disabled view would otherwise
     * be ignored without notice.
     */
    private static void click(android.app.Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("button enabled", view.isEnabled());
        view.performClick();
    }

    @Test
    public void signInWithEmailAndPasswordBuildsTheLoginUser() {
        // createAccount returns a map, and its "uid" entry is the id the signed-in user must end
        // up with.
        int uid = (Integer) mServer.getStore().createAccount("ann@mail.com", "secret1").get("uid");
        AccountSigninIndexActivity screen = Robolectric.buildActivity(AccountSigninIndexActivity.class).setup().get();

        type(screen, R.id.account_signin_index_et_account, "ann@mail.com");
        type(screen, R.id.account_signin_index_et_password, "secret1");
        click(screen, R.id.account_signin_index_btn_signin);

        // Waits until the user is signed in and the screen is finishing.
        assertTrue(TestServer.await(() -> LoginUser.getInstance() != null && screen.isFinishing()));
        assertEquals(uid, LoginUser.getInstance().getUid());
        // The account name is kept in the LOGIN_USER_ACCOUNT preference, and the user's token must
        // be one the server store accepts.
        assertEquals("ann@mail.com", SharedPreferenceUtils.getString("LOGIN_USER_ACCOUNT", null));
        assertTrue(mServer.getStore().isTokenValid(LoginUser.getInstance().getUserToken()));
    }

    @Test
    public void malformedEmailIsRefusedByTheScreenAndWrongPasswordShowsTheServersError() {
        mServer.getStore().createAccount("ann@mail.com", "secret1");
        AccountSigninIndexActivity screen = Robolectric.buildActivity(AccountSigninIndexActivity.class).setup().get();

        type(screen, R.id.account_signin_index_et_account, "not-an-email");
        type(screen, R.id.account_signin_index_et_password, "wrong-one");
        click(screen, R.id.account_signin_index_btn_signin);
        // Read at once, without waiting, so the malformed email must be refused on the screen
        // itself.
        assertEquals(screen.getString(R.string.email_error), toastText(screen));
        // Runs four seconds of main-looper work, so delayed work from the refused attempt is done
        // before the next attempt.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);

        // Only the email is corrected here, so the server still receives the wrong password.
        type(screen, R.id.account_signin_index_et_account, "ann@mail.com");
        click(screen, R.id.account_signin_index_btn_signin);
        String wrong = screen.getString(R.string.error_password_wrong);
        // Only the start of the toast is compared with the wrong-password string.
        assertTrue(TestServer.await(() -> toastText(screen).startsWith(wrong)));
        assertNull(LoginUser.getInstance());
        // After the server's error the button must be enabled again and the screen must stay open.
        assertTrue("the screen takes input again", screen.findViewById(R.id.account_signin_index_btn_signin).isEnabled());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void serialCheckRefusesThenSignUpBehindItCreatesTheAccount() throws Exception {
        // The stored SERIAL value is what the sign-up check sends, and the server refuses it.
        SharedPreferenceUtils.setString("SERIAL", "IXE1234567");
        AccountSignupIndexActivity index = Robolectric.buildActivity(AccountSignupIndexActivity.class).setup().get();
        type(index, R.id.account_signup_index_et_account, "bob@mail.com");
        click(index, R.id.account_signup_index_btn_next_step);
        String refused = index.getString(R.string.account_check_serial_fail);
        assertTrue("the purchase check refuses", TestServer.await(() -> toastText(index).startsWith(refused)));
        // After the refusal no next screen has been started.
        assertNull(shadowOf(index).getNextStartedActivity());

        // The step after the check: the account-type check, then the password page.
        Field account = AccountSignupIndexActivity.class.getDeclaredField("mAccount");
        // Sets the private mAccount field and calls the private doSignup method directly, running
        // the step the refused check would have led to.
        account.setAccessible(true);
        account.set(index, "bob@mail.com");
        Method typeStep = AccountSignupIndexActivity.class.getDeclaredMethod("doSignup");
        typeStep.setAccessible(true);
        typeStep.invoke(index);
        // peek leaves the intent queued, so getNextStartedActivity below returns the same intent.
        assertTrue(TestServer.await(() -> shadowOf(index).peekNextStartedActivity() != null));
        Intent next = shadowOf(index).getNextStartedActivity();
        assertEquals(AccountSignupActivity.class.getName(), next.getComponent().getClassName());
        // The password page receives the email through the "account" extra.
        assertEquals("bob@mail.com", next.getStringExtra("account"));

        AccountSignupActivity signup = Robolectric.buildActivity(AccountSignupActivity.class, next).setup().get();
        type(signup, R.id.account_signup_et_password, "hunter22");
        type(signup, R.id.account_signup_et_password_again, "hunter22");
        click(signup, R.id.account_signup_btn_signup);
        assertTrue(TestServer.await(() -> shadowOf(signup).peekNextStartedActivity() != null));
        Intent success = shadowOf(signup).getNextStartedActivity();
        // The screen started after sign-up marks its origin with the extra "activity" =
        // "activity_signup".
        assertEquals("activity_signup", success.getStringExtra("activity"));
        assertEquals(mServer.getStore().getUserIdByEmail("bob@mail.com"), LoginUser.getInstance().getUid());
    }

    @Test
    public void bindingANewEmailSignsInAndAnExistingOneAsksForItsPassword() {
        // Bind intent with a third-party token, display name, avatar URL and platform; no password
        // is supplied for a new email.
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), AccountBindEmailActivity.class)
                .putExtra("token", "wx-union-1").putExtra("bindName", "Wei").putExtra("avatar", "http://127.0.0.1/a.jpg")
                .putExtra("platform", AirThirdPartyLoginManager.LoginPlatform.wechat);
        AccountBindEmailActivity screen = Robolectric.buildActivity(AccountBindEmailActivity.class, bind).setup().get();
        type(screen, R.id.account_bind_email_et_account, "wei@mail.com");
        click(screen, R.id.account_bind_email_btn_bind);
        assertTrue("no password: the null is not hashed", TestServer.await(() -> screen.isFinishing()));
        // The screen must finish with result code 1008, signed in as the newly created account.
        assertEquals(1008, shadowOf(screen).getResultCode());
        assertEquals(mServer.getStore().getUserIdByEmail("wei@mail.com"), LoginUser.getInstance().getUid());

        // The finished screen opened the main screen (the last screen left); that is not looked at here.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // Drains every started intent, so the peek for the second screen can only see that
            // screen's intent.
            continue;
        }
        // This time the email already has an account, so binding must open the password page.
        mServer.getStore().createAccount("kim@mail.com", "pass123");
        // The same intent is reused: only token and name change, and the avatar and platform
        // extras stay as they were.
        bind.putExtra("token", "wx-union-2").putExtra("bindName", "Kim");
        AccountBindEmailActivity second = Robolectric.buildActivity(AccountBindEmailActivity.class, bind).setup().get();
        type(second, R.id.account_bind_email_et_account, "kim@mail.com");
        click(second, R.id.account_bind_email_btn_bind);
        assertTrue("1002 opens the password page", TestServer.await(() -> shadowOf(second).peekNextStartedActivity() != null));
        Intent withPwd = shadowOf(second).getNextStartedActivity();
        assertEquals(AccountBindEmailWithPwdActivity.class.getName(), withPwd.getComponent().getClassName());

        AccountBindEmailWithPwdActivity pwd = Robolectric.buildActivity(AccountBindEmailWithPwdActivity.class, withPwd).setup().get();
        type(pwd, R.id.account_bind_pwd_et_password, "pass123");
        click(pwd, R.id.account_bind_pwd_btn_bind);
        // The password page must also finish with 1008, signed in as the existing account.
        assertTrue(TestServer.await(pwd::isFinishing));
        assertEquals(1008, shadowOf(pwd).getResultCode());
        assertEquals(mServer.getStore().getUserIdByEmail("kim@mail.com"), LoginUser.getInstance().getUid());
    }

    @Test
    public void sessionIsRestoredAtStartAndSignOutRevokesTheToken() {
        // Signs in through the helper and keeps the token and uid to restore them later.
        TestServer.signIn(mServer, "ann@mail.com", "secret1");
        String token = LoginUser.getInstance().getUserToken();
        int uid = LoginUser.getInstance().getUid();
        // With country set to CN, the restored session must report mainland info.
        mServer.getStore().setCountry("CN");

        // onAppStart restores LoginUser from the preferences left by the sign-in.
        AirAccountController.onAppStart();
        assertNotNull("restored from the preferences", LoginUser.getInstance());
        assertTrue(TestServer.await(() -> Account.getInstance().getMainlandInfo()));

        // Each call takes a new event id from AirApplication.
        AirAccountController.getInstance().signout(AirApplication.getInstance().getEventId());
        // The local user is cleared before the server call completes, and the revocation on the
        // server is awaited separately.
        assertNull(LoginUser.getInstance());
        assertTrue("signout reaches the server", TestServer.await(() -> !mServer.getStore().isTokenValid(token)));
        // Sign-out also removes the token preference.
        assertNull(SharedPreferenceUtils.getString("LOGIN_USER_TOKEN", null));

        // A token the server no longer accepts signs the restored user out.
        SharedPreferenceUtils.setString("LOGIN_USER_TOKEN", token);
        // Writing the revoked token and the uid back makes onAppStart restore a session that the
        // server then rejects.
        SharedPreferenceUtils.setInt("LOGIN_USER_UID", uid);
        AirAccountController.onAppStart();
        assertTrue(TestServer.await(() -> LoginUser.getInstance() == null));
    }

    @Test
    public void unreachableServerReportsNetworkError() throws Exception {
        // Points the client at a port with nothing listening, so the request fails to connect.
        TestServer.pointAtClosedPort();
        // The listener is registered before checkType is called, so the event cannot be missed;
        // finally unregisters it even when an assertion fails.
        CheckTypeListener subscriber = new CheckTypeListener();
        EventBus.getDefault().register(subscriber);
        try {
            AirAccountController.getInstance().checkType(7, "ann@mail.com");
            assertTrue(TestServer.await(() -> subscriber.mEvent != null));
            // The test expects error code -9998 for a server that cannot be reached.
            assertEquals(-9998, subscriber.mEvent.getErrorCode());
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public static class CheckTypeListener {
        /**
         * volatile so the thread polling in TestServer.await sees the event written by the thread
         * that delivered it.
         */
        volatile AirAccountCheckTypeEvent mEvent;

        @Subscribe
        public void onEvent(AirAccountCheckTypeEvent e) {
            mEvent = e;
        }
    }
}
