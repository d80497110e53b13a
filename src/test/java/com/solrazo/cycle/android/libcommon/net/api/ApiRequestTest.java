/*
 * Exercises ApiRequest end to end against a TestBackend mock server. Each test queues replies by
 * path, sends concrete request classes with a TestBackend.Result as listener, then inspects the
 * recorded HTTP request and what the listener got. Covered: the encrypted JSON envelope, parsing
 * into a bean or a string map, and error codes for no network (3), HTTP failure (2), unreadable
 * reply (6), token timeout (5) and server codes passed through. Also covered: broadcasts for
 * sign-out and blacklisting, cancellation by id and group, multipart photo upload, and which
 * errors toast.
 */
package com.solrazo.cycle.android.libcommon.net.api;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.solrazo.cycle.android.bean.GCNearbyListBean;
import com.solrazo.cycle.android.libcommon.AppContextHolder;
import com.solrazo.cycle.android.libcommon.TestBackend;
import com.solrazo.cycle.android.libcommon.TestBackend.Result;
import com.solrazo.cycle.android.libcommon.bean.GCUserInfoBean;
import com.solrazo.cycle.android.libcommon.user.UserInfoManager;
import com.solrazo.cycle.android.libcommon.utils.CryptoUtils;
import com.solrazo.cycle.android.request.BundleOptionInfoRequest;
import com.solrazo.cycle.android.request.FeedbackRequest;
import com.solrazo.cycle.android.request.GeoFenceRequest;
import com.solrazo.cycle.android.request.LogoutRequest;
import com.solrazo.cycle.android.request.NearbyBikesRequest;
import com.solrazo.cycle.android.request.PaymentDetailRequest;
import com.solrazo.cycle.android.request.RefundRequest;
import com.solrazo.cycle.android.request.RidingOrderInfoRequest;
import com.solrazo.cycle.android.request.UserStateRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppContextHolder.class)
public class ApiRequestTest {
    /**
     * A new mock server per test, created in setUp and shut down in tearDown, so queued replies
     * and recorded requests do not carry over between tests.
     */
    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = new TestBackend();
    }

    @After
    public void tearDown() throws Exception {
        backend.server.shutdown();
    }

    /**
     * Sets a fresh Result as the listener before sending. The Result is filled when the reply
     * arrives, and callers call await() on it when they need that reply.
     */
    private static <T extends RequestParams> Result send(T request) {
        Result result = new Result();
        request.setListener(result);
        ApiRequest.send(request);
        return result;
    }

    /**
     * Registers a local receiver for the action and returns the list it fills. It must be called
     * before the request is sent, or the broadcast could be missed.
     */
    private List<Intent> broadcasts(String action) {
        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(AppContextHolder.getContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action));
        return received;
    }

    @Test
    public void requestIsEncryptedAndItsReplyParsedIntoItsBean() throws Exception {
        backend.reply("/MKbike/bike/nearbyBikes", "{\"errorCode\":0,\"errorMsg\":\"\",\"data\":{\"parks\":"
                + "[{\"id\":\"p1\",\"latitude\":1.29,\"longitude\":103.85,\"scooterNumber\":3}]}}");
        // NearbyBikesRequest takes longitude first, then latitude, as the envelope check on
        // longitude 103.85 shows.
        Result result = send(new NearbyBikesRequest(103.85, 1.29)).await();

        RecordedRequest request = backend.next();
        assertEquals("POST", request.getMethod());
        // The body goes out encrypted, marked by this header. TestBackend.envelope turns it back
        // into the JSON envelope with token, con and data.
        assertEquals("false", request.getHeader("X-Unencrypted"));
        JSONObject envelope = TestBackend.envelope(request);
        // No rider is set in this test, so the token is sent as an empty string.
        assertEquals("", envelope.getString("token"));
        assertEquals("SG", envelope.getString("con"));
        assertEquals(103.85, envelope.getJSONObject("data").getDouble("longitude"), 0);
        // The request adds type 2 to its data itself; the caller never passed it.
        assertEquals(2, envelope.getJSONObject("data").getInt("type"));
        GCNearbyListBean bean = (GCNearbyListBean) result.bean;
        assertEquals("p1", bean.getParks().get(0).getId());
        assertEquals(3, bean.getParks().get(0).getScooterNumber());
    }

    @Test
    public void replyOfARequestWithoutBeanIsParsedIntoAStringMap() throws Exception {
        backend.reply("/MKPay/pay/grabPay/paymentDetail", "{\"errorCode\":0,\"errorMsg\":\"\",\"data\":{\"status\":1}}");
        // PaymentDetailRequest has no bean, so the data fields come back as strings in result.map,
        // e.g. the number 1 becomes "1".
        Result result = send(new PaymentDetailRequest(1, "pay-1")).await();

        assertEquals("pay-1", TestBackend.envelope(backend.next()).getJSONObject("data").getString("paymentId"));
        assertEquals("1", result.map.get("status"));
    }

    @Test
    public void withoutNetworkNothingIsSentAndCode3Comes() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) AppContextHolder.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the request fails before reaching the server: code 3, a toast
        // with the same message, and zero requests recorded.
        shadowOf(manager).setActiveNetworkInfo(null);
        Result result = send(new RefundRequest());

        // No await is needed: the code-3 failure is already in result when send returns, while the
        // toast is waited for.
        assertEquals(Integer.valueOf(3), result.errorCode);
        TestBackend.await(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(result.message, ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.server.getRequestCount());
    }

    @Test
    public void httpFailureUnreadableReplyAndServerErrorEachGiveTheirCode() throws Exception {
        // Three paths fail three ways. HTTP 500 gives code 2. A body that is not the protocol
        // gives 6. A well-formed reply with errorCode 4103 passes that code and its message
        // through to the listener.
        backend.reply("/MKPay/pay/grabPay/refund", new MockResponse().setResponseCode(500));
        backend.reply("/MKcore/user/logout", new MockResponse().setBody("not the protocol"));
        backend.reply("/MKcore/geofence/getGeoFence", "{\"errorCode\":4103,\"errorMsg\":\"Offer can't be used\"}");
        Result failure = send(new RefundRequest()).await();
        Result unreadable = send(new LogoutRequest()).await();
        Result serverError = send(new GeoFenceRequest()).await();

        assertEquals(Integer.valueOf(2), failure.errorCode);
        assertEquals(Integer.valueOf(6), unreadable.errorCode);
        assertEquals(Integer.valueOf(4103), serverError.errorCode);
        assertEquals("Offer can't be used", serverError.message);
    }

    @Test
    public void tokenTimeoutClearsTheRiderAndBroadcasts() throws Exception {
        GCUserInfoBean rider = new GCUserInfoBean();
        rider.setToken("t-1");
        UserInfoManager.getInstance().setUserInfo(rider);
        // Registered before sending so the userinfo update broadcast from the timeout is caught.
        List<Intent> updates = broadcasts("com.pridatro.cycle.userinfo.update");
        // Server code 2001 becomes code 5 for the listener. It also clears the stored rider's
        // token to an empty string and broadcasts a userinfo update with token_timeout set to
        // true.
        backend.reply("/MKcore/user/state", "{\"errorCode\":2001,\"errorMsg\":\"Please sign in again\"}");
        Result result = send(new UserStateRequest(false, null)).await();

        // The request carried the stored rider's token in its envelope before the timeout cleared
        // it.
        assertEquals("t-1", TestBackend.envelope(backend.next()).getString("token"));
        assertEquals(Integer.valueOf(5), result.errorCode);
        assertEquals("", UserInfoManager.getInstance().getUserInfo().getToken());
        TestBackend.await(() -> !updates.isEmpty());
        assertTrue(updates.get(0).getBooleanExtra("token_timeout", false));
    }

    @Test
    public void blacklistedRiderIsBroadcastWithTheMessage() throws Exception {
        List<Intent> blacklisted = broadcasts(RequestManager.blackListAction);
        // Server code 2008 fires RequestManager.blackListAction with the server's message in the
        // errorMsg extra; only the broadcast is checked, not the listener.
        backend.reply("/MKcore/user/logout", "{\"errorCode\":2008,\"errorMsg\":\"Account suspended\"}");
        send(new LogoutRequest());

        TestBackend.await(() -> !blacklisted.isEmpty());
        assertEquals("Account suspended", blacklisted.get(0).getStringExtra("errorMsg"));
    }

    @Test
    public void cancelledRequestsByIdAndByGroupGetNoReply() throws Exception {
        // A raw MockResponse body goes out as given, so the success reply is encrypted with key 1
        // here to be readable.
        String reply = CryptoUtils.encryptWithKey1("{\"errorCode\":0,\"errorMsg\":\"\",\"data\":{}}");
        // The 300 ms body delay keeps both refund replies in flight while the two cancellations
        // run.
        backend.reply("/MKPay/pay/grabPay/refund", new MockResponse().setBody(reply).setBodyDelay(300, TimeUnit.MILLISECONDS));
        backend.reply("/MKcore/user/logout", new MockResponse().setBody(reply));
        Result byId = new Result();
        Result byGroup = new Result();
        RefundRequest first = new RefundRequest();
        first.setListener(byId);
        RefundRequest second = new RefundRequest();
        second.setListener(byGroup);
        // send returns an id that cancelRequest takes. sendRequest with a group name lets
        // cancelRequestGroup drop every request sent under that name.
        String id = ApiRequest.send(first);
        ApiRequest.sendRequest(second, "screen");
        ApiRequest.cancelRequest(id);
        ApiRequest.cancelRequestGroup("screen");
        // The logout reply still arrives, showing the backend answers; its empty data gives an
        // empty map.
        Result other = send(new LogoutRequest()).await();

        assertTrue(other.map.isEmpty());
        // Waits 600 ms, twice the body delay, so any cancelled refund reply would have arrived by
        // now; neither listener may be done.
        long replied = System.currentTimeMillis() + 600;
        TestBackend.await(() -> System.currentTimeMillis() > replied);
        assertFalse(byId.done);
        assertFalse(byGroup.done);
    }

    @Test
    public void photosGoOutAsMultipartWithTheEncryptedDataPart() throws Exception {
        backend.reply("/MKfeedback/feedback/feedback", "{\"errorCode\":0,\"errorMsg\":\"\",\"data\":{}}");
        byte[] photo = {(byte) 0xff, (byte) 0xd8, 1, 2, 3};
        Result result = send(new FeedbackRequest(1, "SG0042", null, "Broken brake", Collections.singletonList(photo))).await();

        RecordedRequest request = backend.next();
        String type = request.getHeader("Content-Type");
        assertTrue(type, type.startsWith("multipart/form-data; boundary="));
        // ISO-8859-1 maps each byte to exactly one char, so the photo bytes can be searched for as
        // text inside the body.
        String body = request.getBody().readString(ISO_8859_1);
        assertTrue(body.contains("name=\"images\"; filename=\"file\"\r\nContent-Type: application/octet-stream\r\n\r\n"
                + new String(photo, ISO_8859_1) + "\r\n"));
        // The data part's value is the text between its header block and the next CRLF. Decrypted
        // with key 1 it is the envelope whose data holds bikeNo.
        String data = body.split("name=\"data\"\r\n[^\r]*\r\n\r\n")[1].split("\r\n")[0];
        assertEquals("SG0042", new JSONObject(CryptoUtils.decryptWithKey1(data)).getJSONObject("data").getString("bikeNo"));
        assertTrue(result.map.isEmpty());
    }

    @Test
    public void flagsDecideWhichServerErrorsToast() throws Exception {
        // Both replies carry code 7, but only this one has the t field. It must be the only toast,
        // and shown as long.
        backend.reply("/MKcore/user/logout", "{\"errorCode\":7,\"errorMsg\":\"Try later\",\"t\":6}");
        backend.reply("/MKcore/geofence/getGeoFence", "{\"errorCode\":7,\"errorMsg\":\"Silent\"}");
        // GeoFence goes first, so if it toasted too, the count check would fail.
        send(new GeoFenceRequest()).await();
        send(new LogoutRequest()).await();

        TestBackend.await(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Try later", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void replyWithoutDataIsASuccessOnlyWhereEmptyIsAllowed() throws Exception {
        // Both replies are code 0 with no data. RidingOrderInfoRequest takes that as a success
        // with no bean and no error; BundleOptionInfoRequest treats it as unreadable, code 6.
        backend.reply("/MKridingorder/ridingOrder/getRidingOrderInfo", "{\"errorCode\":0,\"errorMsg\":\"\"}");
        backend.reply("/MKcore/bundle/getBundleOptionInfo", "{\"errorCode\":0,\"errorMsg\":\"\"}");
        Result allowed = send(new RidingOrderInfoRequest(5L, 1)).await();
        Result refused = send(new BundleOptionInfoRequest()).await();

        assertNull(allowed.errorCode);
        assertNull(allowed.bean);
        assertEquals(Integer.valueOf(6), refused.errorCode);
    }
}
