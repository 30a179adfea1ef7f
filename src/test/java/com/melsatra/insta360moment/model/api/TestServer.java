package com.melsatra.insta360moment.model.api;

import android.os.Looper;

import com.melsatra.insta360moment.model.account.LoginUser;
import com.melsatra.insta360moment.model.api.support.ApiFactory;
import com.melsatra.stubserver.StubServer;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: runs the replacement server (stubs/com/melsatra/stubserver) on a free loopback
 * port and points the app's server setting (ApiFactory's "api_base_url" preference) at it.
 */
public final class TestServer {

    private TestServer() {
    }

    /**
     * Starts a server with empty state and points the app at it.
     */
    public static StubServer start() throws IOException {
        unstickEventBus();
        dropLeftoversOfEarlierTests();
        StubServer server = StubServer.start(0);
        ApiFactory.setBaseUrl(server.getBaseUrl());
        return server;
    }

    /**
     * The app's statics outlive a test: forgets the signed-in user and unregisters the activities
     * earlier tests left on the EventBus (they would react to this test's events).
     */
    public static void dropLeftoversOfEarlierTests() {
        ReflectionHelpers.setStaticField(LoginUser.class, "instance", null);
        Map<Object, ?> subscribers = ReflectionHelpers.getField(EventBus.getDefault(), "typesBySubscriber");
        for (Object subscriber : new java.util.ArrayList<>(subscribers.keySet())) {
            if (subscriber instanceof android.app.Activity) {
                EventBus.getDefault().unregister(subscriber);
            }
        }
    }

    /**
     * EventBus keeps one main-thread poster for the whole run. When a test ends while a delivery
     * to the main thread is pending, Robolectric drops the looper message and the poster stays
     * "active" forever, so no later MAIN subscriber hears anything. Drops such leftovers (a poster
     * whose message is still queued on this test's main looper is working and is left alone).
     */
    public static void unstickEventBus() {
        Object poster = ReflectionHelpers.getField(EventBus.getDefault(), "mainThreadPoster");
        if (poster == null) {
            return;
        }
        synchronized (poster) {
            if (((android.os.Handler) poster).hasMessages(0)) {
                return;
            }
            Object queue = ReflectionHelpers.getField(poster, "queue");
            while (ReflectionHelpers.callInstanceMethod(queue, "poll") != null) {
                // drop the stale delivery
            }
            ReflectionHelpers.setField(poster, "handlerActive", false);
        }
    }

    /**
     * Stops the server and drops the app's setting.
     */
    public static void stop(StubServer server) {
        if (server != null) {
            server.stop();
        }
        ApiFactory.setBaseUrl(null);
    }

    /**
     * Points the app at a loopback port nothing listens on: every request fails as with no
     * network (the controllers report -9998).
     */
    public static void pointAtClosedPort() throws IOException {
        StubServer server = StubServer.start(0);
        String url = server.getBaseUrl();
        server.stop();
        ApiFactory.setBaseUrl(url);
    }

    /**
     * Creates an email account on the server and signs it in on the app (LoginUser.build), as a
     * finished sign-in would.
     */
    public static LoginUser signIn(StubServer server, String email, String password) {
        Map<String, Object> session = server.getStore().createAccount(email, password);
        return LoginUser.build((String) session.get("account"), (String) session.get("token"),
                (Integer) session.get("uid"), (String) session.get("password_tag"));
    }

    /**
     * Runs the main looper until the condition holds; false when it still fails after 10 s.
     */
    public static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }
}
