/*
 * Drives the Settings tab of the main activity against the server TestServer starts for each test.
 * It covers the user header signed out and in, each setting row checked through the preference or
 * manager that reads it, language switching, and the web page activity with app links routed
 * through SchemeLauncher. Accounts, posts, likes and follows are made on the server through
 * CommunityTestSupport. Started activities are taken with nextStarted and built by hand, because
 * Robolectric records started intents instead of launching them.
 */
package com.melsatra.insta360moment.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.webkit.CookieManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.event.AirSettingStorageChangedEvent;
import com.melsatra.insta360moment.model.api.AirApi;
import com.melsatra.insta360moment.model.api.TestServer;
import com.melsatra.insta360moment.model.manager.AirLanguageManager;
import com.melsatra.insta360moment.model.manager.AirLogoManager;
import com.melsatra.insta360moment.model.manager.model.Language;
import com.melsatra.insta360moment.scheme.SchemeLauncher;
import com.melsatra.insta360moment.ui.account.AccountSigninIndexActivity;
import com.melsatra.insta360moment.ui.community.CommunityTestSupport;
import com.melsatra.insta360moment.ui.gallery.GalleryTestSupport;
import com.melsatra.insta360moment.ui.main.MainActivity;
import com.melsatra.insta360moment.ui.main.WebviewActivity;
import com.melsatra.insta360moment.ui.setting.logo.ChooseLogoActivity;
import com.melsatra.insta360moment.ui.user.BackgroundTaskController;
import com.melsatra.insta360moment.ui.user.NotificationActivity;
import com.melsatra.insta360moment.ui.user.UserHomeActivity;
import com.melsatra.insta360moment.util.SharedPreferenceUtils;
import com.melsatra.insta360moment.util.SystemUtils;
import com.melsatra.insta360moment.videocall.view.ReceiverActivity;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLooper;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.melsatra.insta360moment.ui.community.CommunityTestSupport.account;
import static com.melsatra.insta360moment.ui.community.CommunityTestSupport.call;
import static com.melsatra.insta360moment.ui.community.CommunityTestSupport.fragment;
import static com.melsatra.insta360moment.ui.community.CommunityTestSupport.nextStarted;
import static com.melsatra.insta360moment.ui.community.CommunityTestSupport.post;
import static com.melsatra.insta360moment.ui.community.CommunityTestSupport.signIn;
import static com.melsatra.insta360moment.ui.community.CommunityTestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Settings tab (user header signed out and in, the setting rows and their
 * readers) and the in-app web page with its links through SchemeLauncher.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

    private StubServer mServer;
    /**
     * Filled by the subscriber below only while the row test has this object registered with
     * EventBus.
     */
    private final List<AirSettingStorageChangedEvent> mStorageEvents = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // A fresh server for each test, so accounts and posts from one test never appear in
        // another.
        mServer = TestServer.start();
    }

    @After
    public void tearDown() {
        // Only the row test registers, so the check keeps tearDown from unregistering an object
        // that was never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        CommunityTestSupport.signOut();
        TestServer.stop(mServer);
        GalleryTestSupport.reset();
    }

    /**
     * EventBus's default thread mode delivers on the posting thread, so the event is already in
     * the list when setStoragePath returns, which the size check relies on.
     */
    @Subscribe
    public void onAirSettingStorageChangedEvent(AirSettingStorageChangedEvent event) {
        mStorageEvents.add(event);
    }

    private static String text(MainActivity main, int id) {
        // The view must be a TextView; any other view fails the cast.
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void signedOutHeaderOffersSignIn() {
        MainActivity main = startMain(MainActivity.SwitchToTab.Settings);
        // Signed out, the name slot shows the login string instead of a user name.
        assertEquals(main.getString(R.string.login), text(main, R.id.tv_user_name));
        main.findViewById(R.id.ll_user).performClick();
        nextStarted(main, AccountSigninIndexActivity.class);
        Intent notices = new Intent(main, NotificationActivity.class);
        // Built directly with no one signed in, the notice screen shows only the sign-in-first
        // message.
        NotificationActivity notification = Robolectric.buildActivity(NotificationActivity.class, notices).setup().get();
        assertEquals(main.getString(R.string.community_sign_in_first),
                ((TextView) notification.findViewById(R.id.notification_message)).getText().toString());
    }

    @Test
    public void signedInHeaderShowsTheUserPointsAndUnreadNoticesAndOpensThem() {
        Map<String, Object> bob = account(mServer, "bob");
        // bob posts, ann likes that post and follows bob, then bob signs in again, so bob has one
        // liked post and two unread notices, one for the like and one for the follow.
        signIn(bob);
        String postId = post("Dawn", "over the lake");
        signIn(account(mServer, "ann"));
        call(AirApi.doLike(postId));
        call(AirApi.doFollow((Integer) bob.get("uid")));
        signIn(bob);

        MainActivity main = startMain(MainActivity.SwitchToTab.Settings);
        // Header values arrive from the server later, so await polls them; only the start of the
        // points text is compared.
        assertTrue(TestServer.await(() -> "bob".equals(text(main, R.id.tv_user_name))
                && text(main, R.id.setting_bonus_points_counts).startsWith("17")
                && "2".equals(text(main, R.id.community_setting_notification_num))));
        assertEquals("1 " + main.getString(R.string.like_posts), text(main, R.id.tv_user_likes));

        main.findViewById(R.id.setting_bonus_points_layout).performClick();
        assertNotNull(nextStarted(main, WebviewActivity.class).getStringExtra("webview_page_url"));
        main.findViewById(R.id.ll_user).performClick();
        // The account map holds Objects, so the uid is cast to Integer and unboxed to compare with
        // the int extra.
        assertEquals((int) (Integer) bob.get("uid"), nextStarted(main, UserHomeActivity.class).getIntExtra("user_home_user_id", 0));

        main.findViewById(R.id.community_setting_notification_rl).performClick();
        Intent intent = nextStarted(main, NotificationActivity.class);
        NotificationActivity notices = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        // The list loads from the server, hence the poll for both notices.
        assertTrue(TestServer.await(() -> notices.getNotices().size() == 2));
        // Opening the notices also clears the unread count.
        assertTrue(TestServer.await(() -> BackgroundTaskController.getInstance().getUnReadNotificationCount() == 0));
    }

    @Test
    public void settingRowsWriteWhatTheirReadersUse() {
        MainActivity main = startMain(MainActivity.SwitchToTab.Settings);
        assertNotNull("auto-rotate notice shown while the setting is on",
                main.getSupportFragmentManager().findFragmentByTag("dialog_screen_reverse"));
        ((Switch) main.findViewById(R.id.setting_screen_reverse_switch)).performClick();
        ((Switch) main.findViewById(R.id.setting_watermark_switch)).performClick();
        // The default is true, so reading false proves the switch wrote false rather than leaving
        // the key unset.
        assertFalse(SharedPreferenceUtils.getBoolean("setting_screen_reverse", true));
        assertFalse(SharedPreferenceUtils.getBoolean("setting_export_watermark", true));
        // The seamless row was not touched, so it reads true whether it is stored or unset.
        assertTrue(SharedPreferenceUtils.getBoolean("setting_use_seamless", true));
        MainActivity again = startMain(MainActivity.SwitchToTab.Settings);
        // With screen reverse now off, a fresh main activity no longer shows the auto-rotate
        // notice.
        assertNull(again.getSupportFragmentManager().findFragmentByTag("dialog_screen_reverse"));

        // Registered only now, so the single event expected below comes from setStoragePath alone.
        EventBus.getDefault().register(this);
        SettingFragment settings = fragment(again, SettingFragment.class);
        File card = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "card");
        settings.setStoragePath(card.getAbsolutePath());
        assertEquals(card.getAbsolutePath(), SystemUtils.getCurrentStoragePath());
        // Exactly one storage event, carrying event id -105, shows the change was posted once.
        assertEquals(1, mStorageEvents.size());
        assertEquals(-105, mStorageEvents.get(0).getEventId());
        assertEquals(card.getAbsolutePath(), text(again, R.id.setting_storage_value));

        again.findViewById(R.id.setting_logo_row).performClick();
        ChooseLogoActivity logos = Robolectric.buildActivity(ChooseLogoActivity.class, nextStarted(again, ChooseLogoActivity.class)).setup().get();
        // Laying out the chooser lets the RecyclerView bind its holders; without that,
        // findViewHolderForAdapterPosition returns null.
        CommunityTestSupport.layout(logos);
        RecyclerView logoList = logos.findViewById(R.id.choose_logo_recycler_view);
        // The item at position 1 is the one whose logo id the next line expects.
        logoList.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("default_logo_black", AirLogoManager.getInstance().getCurrentLogo().getLogoId());

        again.findViewById(R.id.setting_about_row).performClick();
        SettingAboutActivity about = Robolectric.buildActivity(SettingAboutActivity.class, nextStarted(again, SettingAboutActivity.class)).setup().get();
        // The version line is formatted with 1.0 as its argument.
        assertEquals(about.getString(R.string.setting_about_app_version, "1.0"),
                ((TextView) about.findViewById(R.id.setting_about_app_version)).getText().toString());

        settings.setLanguage(Language.GERMAN);
        assertEquals(Language.GERMAN, AirLanguageManager.getInstance().getCurrentLanguage());
        // Setting the language also changes the application's resource locale, not only the
        // manager's value.
        assertEquals("de", RuntimeEnvironment.getApplication().getResources().getConfiguration().locale.getLanguage());
    }

    /** Each language picked in the row re-shows the Settings tab in it, and the Gallery tab follows. */
    @Test
    public void languageRowShowsTheTabsInTheChosenLanguage() {
        MainActivity main = startMain(MainActivity.SwitchToTab.Settings);
        // Columns: the Language enum name, the language row's text, the Settings tab label, and
        // two texts that must be visible on the Gallery tab.
        String[][] cases = {
                {"GERMAN", "Deutsch", "Einstellungen", "Galerie", "Noch kein Kameraspeicher"},
                {"JAPANESE", "日本語", "設定", "ギャラリー", "カメラのストレージがまだありません"},
                {"ENGLISH", "English", "Settings", "Gallery", "No camera storage yet"},
        };
        for (String[] c : cases) {
            main.findViewById(R.id.setting_language_row).performClick();
            // The item is picked by the enum's ordinal, so the dialog must list languages in the
            // order of Language's constants.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Language.valueOf(c[0]).ordinal());
            ShadowLooper.idleMainLooper();
            // The language change brings up a new MainActivity; the first one in the RESUMED stage
            // is taken as it, so exactly one resumed activity is expected.
            main = (MainActivity) ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).iterator().next();
            CommunityTestSupport.layout(main);
            assertEquals(c[1], text(main, R.id.setting_language_value));
            assertEquals(c[2], ((TextView) main.findViewById(R.id.main_tab_setting).findViewById(R.id.main_tab_item_label)).getText().toString());
            main.findViewById(R.id.main_tab_gallery).performClick();
            ShadowLooper.idleMainLooper();
            List<String> shown = texts(main.getWindow().getDecorView(), new ArrayList<>());
            assertTrue(shown.toString(), shown.contains(c[3]) && shown.contains(c[4]));
            // Going back to Settings leaves the row ready for the next case.
            main.findViewById(R.id.main_tab_setting).performClick();
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Walks the view tree depth first and collects the text of each TextView currently shown;
     * hidden text views are skipped, and the list passed in is filled and returned.
     */
    private static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView && view.isShown()) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    @Test
    public void webPageTakesTitleAndCookiesAndSendsAppLinksToTheirScreens() {
        Map<String, Object> ann = account(mServer, "ann");
        signIn(ann);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                .putExtra("webview_page_title", "Help")
                .putExtra("webview_page_url", mServer.getBaseUrl() + "help");
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        assertEquals("Help", ((TextView) web.findViewById(R.id.header_bar_title)).getText().toString());
        // Signing in gave the web page cookie the account's access token, set for the app's web
        // domain.
        String cookie = CookieManager.getInstance().getCookie(".vendor.example");
        assertTrue(cookie, cookie.contains("insta_access_token=" + ann.get("token")));
        WebView webView = web.findViewById(R.id.webview_page_webView);
        assertEquals(mServer.getBaseUrl() + "help", shadowOf(webView).getLastLoadedUrl());

        String link = "https://applinks.vendor.example/open?module=community&type=homepage&userId=" + ann.get("uid");
        // True means the app took the link itself; a community homepage link with a userId opens
        // that user's home.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        assertEquals((int) (Integer) ann.get("uid"), nextStarted(web, UserHomeActivity.class).getIntExtra("user_home_user_id", 0));
        // A link outside the app link host returns false, so the web view loads it itself.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.vendor.example/page"));
        assertFalse(new SchemeLauncher().launch(web, Uri.parse("https://applinks.vendor.example/open?module=unknown")));
        // The unknown module started nothing, so only the launches below produce activities.
        assertNull(shadowOf(web).getNextStartedActivity());
        assertTrue(new SchemeLauncher().launch(web, Uri.parse("https://applinks.vendor.example/open?module=setting&type=about")));
        nextStarted(web, SettingAboutActivity.class);
        assertTrue(new SchemeLauncher().launch(web, Uri.parse("https://applinks.vendor.example/open?module=videoCall&room=r7")));
        // The room value from the link is handed to the call receiver screen.
        ReceiverActivity receiver = Robolectric.buildActivity(ReceiverActivity.class, nextStarted(web, ReceiverActivity.class)).setup().get();
        assertEquals("r7", receiver.getRoom());
    }

    @Test
    public void appLinkWithoutHostTwiceInARowIsStillHandled() {
        // SchemeLauncher keeps mLastLaunchTime in a static field, so it is zeroed first to keep an
        // earlier launch from affecting the two back-to-back launches here.
        ReflectionHelpers.setStaticField(SchemeLauncher.class, "mLastLaunchTime", 0L);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A URI with a scheme but no host: the unknown module is refused, yet the next link right
        // after it still opens the about screen.
        assertFalse(new SchemeLauncher().launch(activity, Uri.parse("insta360:/open?module=unknown")));
        assertTrue(new SchemeLauncher().launch(activity, Uri.parse("insta360:/open?module=setting&type=about")));
        nextStarted(activity, SettingAboutActivity.class);
    }
}
