/*
 * Serves a MockWebServer as the app's backend: replies are registered per request path and looked
 * up by dispatch, with 404 for anything unregistered. The constructor points AppConfig.baseUrl at
 * the server and rebuilds the app's user, config and content managers, and restart can rebuild
 * them again later from what they stored. Static helpers read the encrypted form body of a request
 * and pump the main looper until a condition holds, and Result records what a ResponseListener was
 * called with so a test can wait on it.
 */
package com.solrazo.cycle.android.libcommon;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.config.ConfigManager;
import com.solrazo.cycle.android.libcommon.content.ContentConfigManager;
import com.solrazo.cycle.android.libcommon.net.AppConfig;
import com.solrazo.cycle.android.libcommon.net.api.ResponseListener;
import com.solrazo.cycle.android.libcommon.user.UserInfoManager;
import com.solrazo.cycle.android.libcommon.utils.CryptoUtils;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;

/** A loopback server that speaks the app's protocol with canned replies per path, for the tests. */
public class TestBackend extends Dispatcher {
    /**
     * Public so tests can take or inspect the recorded requests directly.
     */
    public final MockWebServer server = new MockWebServer();
    /**
     * A concurrent map, since dispatch reads it on the server's threads while tests write to it.
     */
    private final Map<String, MockResponse> replies = new ConcurrentHashMap<>();

    /** Starts the server behind AppConfig.baseUrl and starts the app's managers as the app does. */
    public TestBackend() throws Exception {
        // The dispatcher is set before start, so the first request is already answered from the
        // replies map.
        server.setDispatcher(this);
        server.start();
        AppConfig.baseUrl = server.url("").toString().replaceAll("/$", "");
        restart(null);
    }

    /** Builds the managers anew from what they stored, as a new process of the app would. */
    public static void restart(ConfigManager.LocationSource location) throws Exception {
        // Clears each manager's static "instance" field by reflection so the initialize calls
        // below build new managers.
        for (Class<?> c : new Class<?>[]{UserInfoManager.class, ConfigManager.class, ContentConfigManager.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Context context = AppContextHolder.getContext();
        // The managers are initialized in this order: user info, then config with the given
        // location source, then content config.
        UserInfoManager.initialize(context);
        ConfigManager.initialize(context, location);
        ContentConfigManager.initialize(context);
    }

    /** Replies to the path with the key-1 encrypted text. */
    public void reply(String path, String json) {
        // The JSON is stored already encrypted with key 1, as the app's responses arrive.
        replies.put(path, new MockResponse().setBody(CryptoUtils.encryptWithKey1(json)));
    }

    public void reply(String path, MockResponse response) {
        replies.put(path, response);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        // Matches the exact request path, query string included; an unregistered path gets a 404.
        MockResponse reply = replies.get(request.getPath());
        return reply != null ? reply : new MockResponse().setResponseCode(404);
    }

    public RecordedRequest next() throws InterruptedException {
        // Waits up to five seconds and fails with an AssertionError rather than returning null.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        if (request == null) {
            throw new AssertionError("no request came");
        }
        return request;
    }

    /** The decrypted envelope of a form-encoded request. */
    public static JSONObject envelope(RecordedRequest request) throws Exception {
        String form = request.getBody().readUtf8();
        // Expects the body to start with "data="; the rest is URL-decoded, decrypted with key 1
        // and parsed as JSON.
        return new JSONObject(CryptoUtils.decryptWithKey1(URLDecoder.decode(form.substring("data=".length()), "UTF-8")));
    }

    /** Runs the main looper until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives up after five seconds of wall-clock time.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idles the main looper on every pass so callbacks posted there can run and change the
            // condition.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Keeps what a request's listener was called with. */
    public static class Result extends ResponseListener {
        /**
         * Each callback writes its fields before setting this volatile flag, so a thread that sees
         * done also sees those fields.
         */
        public volatile boolean done;
        public GCBaseBean bean;
        public Map<String, String> map;
        public Integer errorCode;
        public String message;

        @Override
        public void onBeanSuccess(GCBaseBean results) {
            bean = results;
            done = true;
        }

        @Override
        public void onRawMapSuccess(Map<String, String> results) {
            map = results;
            done = true;
        }

        @Override
        public void onError(int errorCode, String message) {
            this.errorCode = errorCode;
            this.message = message;
            done = true;
        }

        /**
         * Returns this so a test can wait and read the fields in one expression.
         */
        public Result await() throws InterruptedException {
            TestBackend.await(() -> done);
            return this;
        }
    }
}
