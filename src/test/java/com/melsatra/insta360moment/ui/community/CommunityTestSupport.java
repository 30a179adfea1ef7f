package com.melsatra.insta360moment.ui.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.melsatra.insta360moment.model.account.LoginUser;
import com.melsatra.insta360moment.model.api.AirApi;
import com.melsatra.insta360moment.model.api.AirRxNetworkHelper;
import com.melsatra.insta360moment.model.api.airresult.JsonResultData;
import com.melsatra.insta360moment.model.api.airresult.struct.ApiSharePost;
import com.melsatra.insta360moment.ui.main.MainActivity;
import com.melsatra.stubserver.StubServer;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Map;

import rx.Observable;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper for the community and settings tests: accounts and sessions on the replacement
 * server, posts and follows made through the app's own API calls, and MainActivity on a tab.
 */
public final class CommunityTestSupport {

    private CommunityTestSupport() {
    }

    /**
     * Creates an account (the server's nickname is the email's local part) and returns its
     * session.
     */
    public static Map<String, Object> account(StubServer server, String name) {
        return server.getStore().createAccount(name + "@community.example", "secret-" + name);
    }

    /**
     * Signs a session in on the app, as a finished sign-in does.
     */
    public static LoginUser signIn(Map<String, Object> session) {
        return LoginUser.build((String) session.get("account"), (String) session.get("token"),
                (Integer) session.get("uid"), (String) session.get("password_tag"));
    }

    /**
     * Runs one API call of the app for the signed-in user and returns the answer's data.
     */
    public static JsonResultData call(Observable raw) {
        return (JsonResultData) AirRxNetworkHelper.pack(raw, JsonResultData.class).toBlocking().first();
    }

    /**
     * Publishes a post of the signed-in user (createPost) and returns its id.
     */
    public static String post(String title, String description, String... tags) {
        ApiSharePost post = new ApiSharePost();
        post.title = title;
        post.description = description;
        post.tags = Arrays.asList(tags);
        post.fileKey = "works/" + title + ".jpg";
        post.fileMd5 = Integer.toHexString(title.hashCode());
        post.fileType = "photo";
        post.coverKey = "covers/" + title + ".jpg";
        return call(AirApi.createPost(post)).getJsonData().getString("post_id");
    }

    public static MainActivity startMain(MainActivity.SwitchToTab tab) {
        Intent intent = new Intent().putExtra("main_activity_switch_to_tab", tab);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        layout(main);
        return main;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Lays the activity's views out on a phone-sized screen, so list rows exist.
     */
    public static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
    }

    public static Intent nextStarted(Activity activity, Class<?> expected) {
        Intent intent = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull("started " + expected.getSimpleName(), intent);
        if (!expected.getName().equals(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getName() + " but got " + intent);
        }
        return intent;
    }

    /**
     * Taps a view bound with ButterKnife's @OnClick. Its debouncing flag is static and is set back
     * by a runnable on the main looper; a test that ends before that runnable ran would leave it
     * off for the next test, so it is set back here first.
     */
    public static void click(View view) {
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void signOut() {
        if (LoginUser.getInstance() != null) {
            LoginUser.clean();
        }
    }
}
