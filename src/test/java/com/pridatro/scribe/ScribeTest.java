/*
 * Drives the analytics SDK through its public entry while its upload and variable endpoints point
 * at a MockWebServer, then decodes each upload to check batching, retry, QoS filtering, user ids,
 * logs and remote variables. Each test gets a fresh server and has the cached singleton cleared
 * before the SDK is fetched. The helpers make timed work fire by advancing Robolectric's
 * main-looper clock, run the named variable thread by idling it, and poll shared preferences for
 * what the SDK stored. decode is the one reader for uploads: it checks the headers, strips the
 * 32-byte SHA-256 trailer, parses the varint dictionary-and-events payload and verifies the
 * trailer against it.
 */
package com.pridatro.scribe;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.pridatro.scribe.experiments.ScribeVariable;

import com.google.protobuf.CodedInputStream;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPInputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The SDK's jobs through its entry, against a loopback server that decodes what arrives. */
@RunWith(RobolectricTestRunner.class)
public class ScribeTest {
    /**
     * Used both to point the event endpoint at the server and, in decode, to check the path each
     * upload arrived on.
     */
    static final String TRACK_PATH = "/v2/track";
    /**
     * JUnit builds a new ScribeTest for each test method, so each test starts its own server on
     * its own port.
     */
    final MockWebServer server = new MockWebServer();
    Application app;
    Scribe scribe;

    /**
     * One decoded event, with its name and attribute keys and values already resolved through the
     * upload's string dictionary.
     */
    record Event(String name, long time, Map<String, String> attributes) {
    }

    @Before
    public void setUp() throws Exception {
        server.start();
        // The endpoints are static fields, so they are set here, before getInstance builds the SDK
        // below.
        ScribeImpl.prdEventEndPoint = server.url(TRACK_PATH).toString();
        ScribeImpl.prdTransmitterEndPoint = server.url("/x-transmitter/v1/scribesdk-android/").toString();
        // Nulls the cached singleton so the instance built in an earlier test is not reused.
        ReflectionHelpers.setStaticField(ScribeFactory.class, "scribeSingletonInstance", null);
        app = RuntimeEnvironment.getApplication();
        scribe = ScribeFactory.getInstance(app);
    }

    @After
    public void tearDown() throws Exception {
        // Quits every looper other than the main one and waits up to one second for each of their
        // threads, so background threads started in this test do not keep running into the next.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                looper.quit();
                looper.getThread().join(1000);
            }
        }
        server.shutdown();
    }

    /** Moves the device clock on by a step at a time until the next request arrives. */
    RecordedRequest nextRequest(Duration step) throws InterruptedException {
        // Each of the 20 tries moves the simulated clock by step and then waits up to one real
        // second; with a 10-second step that covers 200 seconds of device time.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
            if (request != null) return request;
        }
        throw new AssertionError("nothing was sent");
    }

    static Looper looper(String thread) {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // A thread name alone could match a looper already quit in tearDown, so only a live
            // thread counts.
            if (looper.getThread().getName().equals(thread) && looper.getThread().isAlive()) return looper;
        }
        throw new AssertionError(thread);
    }

    /** The device's part: a location permission, Play services' meta-data and a last known location. */
    void giveLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The package info's metaData bundle can be null, so one is created before the version key
        // is put.
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        if (info.metaData == null) info.metaData = new Bundle();
        info.metaData.putInt("com.google.android.gms.version", 1);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(1.3);
        location.setLongitude(103.8);
        // These coordinates come back in the variable request as loc "1.300000,103.800000", six
        // decimals each.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** Starts with a token and a location, and answers the variable request that initialize schedules. */
    RecordedRequest initializeWithVariables(String reply) throws Exception {
        giveLocation();
        scribe.setAuthToken("token-1");
        // Enqueued before initialize so the reply is already waiting when the scheduled request
        // reaches the server.
        server.enqueue(new MockResponse().setBody(reply));
        scribe.initialize("wheels", false);
        // Idles the variable thread to run what initialize scheduled there, then the main looper
        // for anything posted back to it.
        shadowOf(looper("Variable-Scheduler")).idle();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null if nothing arrives within five seconds; callers then fail when they read
        // the request.
        return server.takeRequest(5, TimeUnit.SECONDS);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Checks up to 100 times, 50 ms apart, about five seconds in all, and the final assertion
        // fails the test on timeout.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    SharedPreferences preferences() {
        // The SDK's preference file; the tests read its keys "at", "pi" and "cf".
        return app.getSharedPreferences("scribe_pref", 0);
    }

    /** Gunzips an upload, checks its SHA-256 signature salted with the token, and reads its events. */
    static List<Event> decode(RecordedRequest request, String token) throws Exception {
        assertEquals(TRACK_PATH, request.getPath());
        // A null token means no x-token header is expected at all.
        assertEquals("gzip", request.getHeader("Content-Encoding"));
        assertEquals("Scribe/1.0/wheels/Android", request.getHeader("User-Agent"));
        assertEquals(token, request.getHeader("x-token"));
        // After gunzipping, the body is the payload followed by a 32-byte SHA-256 digest.
        byte[] body = new GZIPInputStream(request.getBody().inputStream()).readAllBytes();
        byte[] payload = Arrays.copyOf(body, body.length - 32);
        CodedInputStream in = CodedInputStream.newInstance(payload);
        // The first varint must be 3.
        assertEquals(3, in.readUInt32());
        Map<Integer, String> dictionary = new HashMap<>();
        // Dictionary section: a count, then for each entry an id and a length-prefixed UTF-8
        // string.
        for (int n = in.readUInt32(); n > 0; n--) {
            int id = in.readUInt32();
            dictionary.put(id, new String(in.readRawBytes(in.readUInt32()), UTF_8));
        }
        List<Event> events = new ArrayList<>();
        // Event section: a count, then per event a uint64 time, the name's dictionary id, an
        // attribute count and that many key-id and value-id pairs.
        for (int n = in.readUInt32(); n > 0; n--) {
            long time = in.readUInt64();
            String name = dictionary.get(in.readUInt32());
            Map<String, String> attributes = new HashMap<>();
            for (int a = in.readUInt32(); a > 0; a--) {
                attributes.put(dictionary.get(in.readUInt32()), dictionary.get(in.readUInt32()));
            }
            events.add(new Event(name, time, attributes));
        }
        // Fails if any bytes are left between the last event and the digest.
        assertTrue(in.isAtEnd());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.UK);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // The salt is the token, or an empty string when there is none, then "-@-", then the first
        // event's time in UTC to the second; a first event at epoch 0 with token "token-1" gives
        // "token-1-@-1970-01-01T00:00:00Z". The digest covers the salt bytes followed by the
        // payload.
        digest.update(((token == null ? "" : token) + "-@-" + format.format(new Date(events.get(0).time()))).getBytes(UTF_8));
        assertArrayEquals(digest.digest(payload), Arrays.copyOfRange(body, payload.length, body.length));
        return events;
    }

    static List<String> names(List<Event> events) {
        List<String> names = new ArrayList<>();
        for (Event event : events) names.add(event.name());
        return names;
    }

    @Test
    public void initializeStartsSendingAndRecordsAppStart() throws Exception {
        // Tracked before initialize; the assertion below expects it to be absent from the first
        // upload.
        scribe.track("early", new ScribeAttributeBuilder());
        server.enqueue(new MockResponse());
        scribe.initialize("wheels", false);

        List<Event> events = decode(nextRequest(Duration.ofSeconds(10)), null);
        assertEquals(List.of("scribe.ping", "wheels.track.app.start"), names(events));
    }

    @Test
    public void trackIsStoredBatchedUploadedKeptOnFailureDroppedOnSuccessAndQosApplied() throws Exception {
        // The server answers in order: a 500 for the first upload, a success carrying QoS rules
        // for the retry, and a plain success for the last upload.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("{\"qos\":{\"track.skipped\":0,\"*\":0,\"track.k*\":2}}"));
        server.enqueue(new MockResponse());
        scribe.initialize("wheels", false);
        scribe.track("ride", new ScribeAttributeBuilder().custom("trip", 42L).custom("paid", true));

        RecordedRequest first = nextRequest(Duration.ofSeconds(10));
        List<Event> failed = decode(first, null);
        assertEquals(List.of("scribe.ping", "wheels.track.app.start", "wheels.track.ride"), names(failed));
        Map<String, String> ride = failed.get(2).attributes();
        assertEquals("42", ride.get("trip"));
        assertEquals("true", ride.get("paid"));
        // The session id attribute is expected to be exactly 36 characters long.
        assertEquals(36, ride.get("sid").length());
        RecordedRequest retry = nextRequest(Duration.ofSeconds(10));
        // The failed batch is sent again with the same events and the same x-batchId header.
        assertEquals(failed, decode(retry, null));
        assertEquals(first.getHeader("x-batchId"), retry.getHeader("x-batchId"));

        // Waits until the rules from the second reply are stored under "cf" before tracking, so
        // both events below meet them.
        await(() -> preferences().getString("cf", null) != null);
        scribe.track("skipped", new ScribeAttributeBuilder());
        scribe.track("kept", new ScribeAttributeBuilder());
        // Under these rules "skipped" is dropped while "kept" is sent, and a ping again opens the
        // batch.
        assertEquals(List.of("scribe.ping", "wheels.track.kept"), names(decode(nextRequest(Duration.ofSeconds(10)), null)));
    }

    @Test
    public void pingIsSentAfterTenMinutesWithoutEvents() throws Exception {
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
        scribe.initialize("wheels", false);
        decode(nextRequest(Duration.ofSeconds(10)), null);

        // One 11-minute step passes the ten minutes without events in a single move of the clock.
        List<Event> events = decode(nextRequest(Duration.ofMinutes(11)), null);
        assertEquals(List.of("scribe.ping"), names(events));
        Map<String, String> device = events.get(0).attributes();
        assertEquals("Android", device.get("ost"));
        assertEquals(app.getPackageName(), device.get("aid"));
        // The ping carries device attributes but no session id.
        assertNull(device.get("sid"));
    }

    @Test
    public void userIdAndTokenGoOnEventsAndHeaders() throws Exception {
        server.enqueue(new MockResponse());
        scribe.setAuthToken("token-1");
        scribe.setPublicUserId("rider-1");
        scribe.initialize("wheels", false);

        List<Event> events = decode(nextRequest(Duration.ofSeconds(10)), "token-1");
        // The public user id appears on the app-start event, the second in the batch.
        assertEquals("rider-1", events.get(1).attributes().get("pid"));
        assertEquals("token-1", preferences().getString("at", null));
        assertEquals("rider-1", preferences().getString("pi", null));
    }

    @Test
    public void logsAreRecordedByLevel() throws Exception {
        server.enqueue(new MockResponse());
        scribe.initialize("wheels", false);
        scribe.log("pay", "card declined", Scribe.LogLevel.ERROR);
        // This two-argument call produces no event in this upload.
        scribe.log("pay", "screen opened");
        // The message is formatted like String.format, so "%d parks" with 3 gives "3 parks".
        new ScribeLogger(scribe, "map").warn("%d parks", 3);

        List<Event> events = decode(nextRequest(Duration.ofSeconds(10)), null);
        assertEquals(List.of("scribe.ping", "wheels.track.app.start", "wheels.logs.error", "wheels.logs.warn"), names(events));
        assertEquals("pay", events.get(2).attributes().get("tag"));
        assertEquals("card declined", events.get(2).attributes().get("log"));
        assertEquals("map", events.get(3).attributes().get("tag"));
        assertEquals("3 parks", events.get(3).attributes().get("log"));
    }

    @Test
    public void blankUserIdTagAndMessageAreLeftOut() throws Exception {
        server.enqueue(new MockResponse());
        scribe.setPublicUserId(" ");
        scribe.initialize("wheels", false);
        scribe.log(" ", "", Scribe.LogLevel.CRITICAL);

        List<Event> events = decode(nextRequest(Duration.ofSeconds(10)), null);
        assertEquals("wheels.logs.critical", events.get(2).name());
        // The blank tag and empty message leave no "tag" or "log" key, and the blank user id
        // leaves no "pid", so only "sid" remains.
        assertEquals(List.of("sid"), new ArrayList<>(events.get(2).attributes().keySet()));
        assertEquals(List.of("sid"), new ArrayList<>(events.get(1).attributes().keySet()));
    }

    @Test
    public void variablesTakeTheTransmittersValuesAndReset() throws Exception {
        // The four variables cover the boolean, string, long and double types.
        ScribeVariable<Boolean> flag = scribe.defineVariable("flag", false);
        ScribeVariable<String> title = scribe.defineVariable("title", "none");
        ScribeVariable<Long> count = scribe.defineVariable("count", 1L);
        ScribeVariable<Double> ratio = scribe.defineVariable("ratio", 0.5);
        List<String> changes = new CopyOnWriteArrayList<>();
        // Each change is recorded as "old>new".
        flag.addValueChangedHandler((newValue, oldValue) -> changes.add(oldValue + ">" + newValue));
        CountDownLatch ready = new CountDownLatch(1);
        CountDownLatch finished = new CountDownLatch(1);
        scribe.addAllVariablesReadyHandler(ready::countDown);
        scribe.addForceVariableUpdateHandler(finished::countDown);
        // The same reply serves both the fetch made at initialize and the forced update.
        String values = "[{\"flag\":true,\"title\":\"new\",\"count\":7,\"ratio\":2.5}]";

        RecordedRequest request = initializeWithVariables(values);
        assertTrue(ready.await(5, TimeUnit.SECONDS));
        assertEquals("/x-transmitter/v1/scribesdk-android/variables/", request.getPath());
        assertEquals("token-1", request.getHeader("X-MTS-SSID"));
        JSONObject parameters = new JSONArray(request.getBody().readUtf8()).getJSONObject(0);
        // All four defined variables are named in the request.
        assertEquals(4, parameters.getJSONArray("var").length());
        assertEquals("wheels", parameters.getString("src"));
        assertEquals("1.300000,103.800000", parameters.getString("loc"));
        // The values from the initial fetch are not yet applied at this point.
        assertEquals(false, flag.getValue());

        server.enqueue(new MockResponse().setBody(values));
        scribe.forceAllVariablesUpdate();
        assertTrue(finished.await(5, TimeUnit.SECONDS));
        assertEquals(true, flag.getValue());
        assertEquals("new", title.getValue());
        assertEquals(7L, (long) count.getValue());
        assertEquals(2.5, ratio.getValue(), 0);

        scribe.reset();
        shadowOf(looper("Variable-Scheduler")).idle();
        // The forced update flipped the flag on, and reset flipped it back to its default.
        assertEquals(List.of("false>true", "true>false"), changes);
        assertEquals("none", title.getValue());
        assertNull(preferences().getString("at", null));
    }

    @Test
    public void aReadyHandlerAddedAfterInitializeSeesTheStoredValues() throws Exception {
        // The cache file written before initialize stands for values the SDK stored earlier.
        Files.writeString(new File(app.getFilesDir(), "scribe-vars.cache").toPath(), "{\"title\":\"stored\"}");
        ScribeVariable<String> title = scribe.defineVariable("title", "none");
        scribe.initialize("wheels", false);
        List<String> seen = new CopyOnWriteArrayList<>();
        // The handler is added only after initialize has run.
        scribe.addAllVariablesReadyHandler(() -> seen.add(title.getValue()));

        // Running the variable thread calls the late handler exactly once, with the stored value.
        shadowOf(looper("Variable-Scheduler")).idle();
        assertEquals(List.of("stored"), seen);
    }

    @Test
    public void aValueOfTheWrongTypeLeavesTheVariableAsItWas() throws Exception {
        ScribeVariable<Long> count = scribe.defineVariable("count", 1L);
        ScribeVariable<Double> ratio = scribe.defineVariable("ratio", 0.5);
        CountDownLatch finished = new CountDownLatch(1);
        scribe.addForceVariableUpdateHandler(finished::countDown);
        initializeWithVariables("[]");

        // "many" does not fit the long variable, while 2.5 fits the double, so only the ratio
        // changes.
        server.enqueue(new MockResponse().setBody("[{\"count\":\"many\",\"ratio\":2.5}]"));
        scribe.forceAllVariablesUpdate();
        assertTrue(finished.await(5, TimeUnit.SECONDS));
        assertEquals(1L, (long) count.getValue());
        assertEquals(2.5, ratio.getValue(), 0);
    }
}
