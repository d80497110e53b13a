/*
 * Checks how GCWebpageActivity loads pages, shows load errors and exposes its "Android" JavaScript
 * bridge, all through Robolectric's WebView shadow instead of a real page load. The test first
 * seeds an unpaid, fined trip straight into the backend's JSON state before the app launches. It
 * then walks three entries in turn: the terms link, the help centre's other-issues page and the
 * fined trip's summary options. WebViewClient callbacks are called by hand with a hand-built
 * WebResourceError and a proxied WebResourceRequest. The bridge is read only after onPageStarted,
 * so its answer follows the page last started.
 */
package com.solrazo.cycle.android.modules.other;

import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.settleOn;
import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrazo.cycle.android.modules.main.OrderStateReceiver;
import com.solrazo.cycle.backend.Backend;
import com.solrazo.cycle.start.Start;
import com.solrazo.wheels.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class GCWebpageActivityTest {

    /**
     * The drawer's terms link opens the terms page, whose load error shows the error view; the help
     * centre's "Other issues" page gets the rider and the newest booking through the "Android"
     * bridge, which a page on another host doesn't get; the summary of a fined trip opens a help
     * centre that adds the parking-fine page.
     */
    @Test
    public void termsAndTheHelpCentrePage() throws Exception {
        Backend backend = Backend.start();
        try {
            // Ada's last trip left unpaid with a fine
            JsonObject trip = backend.state().getAsJsonArray("riders").get(0).getAsJsonObject().getAsJsonArray("orders").get(1).getAsJsonObject();
            trip.addProperty("status", 2);
            trip.addProperty("fineStatus", 2);
            trip.addProperty("finePrice", "10.00");
            Activity main = SignedIn.launch(backend, "token-ada");
            main.findViewById(R.id.tv_user_agreement).performClick();
            Activity terms = Start.settle(main);
            WebView webView = terms.findViewById(R.id.wv_content);
            assertEquals("https://www.rideshare.example/terms/", shadowOf(webView).getLastLoadedUrl());
            WebViewClient client = shadowOf(webView).getWebViewClient();
            // Built by hand, since the test supplies its own error instead of a failing network.
            WebResourceError error = new WebResourceError() {
                @Override public int getErrorCode() {
                    return WebViewClient.ERROR_HOST_LOOKUP;
                }

                @Override public CharSequence getDescription() {
                    return "net::ERR_NAME_NOT_RESOLVED";
                }
            };
            // the host's part: an image on the page fails to load, which leaves the page shown; then the page's main frame fails
            client.onReceivedError(webView, request("https://www.rideshare.example/terms/logo.png", false), error);
            assertFalse(terms.findViewById(R.id.tip_error).isShown());
            // The same error on a request marked as the main frame is what brings the error view
            // up.
            client.onReceivedError(webView, request("https://www.rideshare.example/terms/", true), error);
            assertTrue(Start.visibleTexts(terms.findViewById(R.id.tip_error)).contains("Something went wrong. Please try again."));
            // Finishing the terms page leaves main on top for the next click.
            terms.finish();

            main.findViewById(R.id.ll_help).performClick();
            Start.settle(main).findViewById(R.id.ll_other).performClick();
            Activity help = settleOn(main, GCWebpageActivity.class);
            webView = help.findViewById(R.id.wv_content);
            String url = shadowOf(webView).getLastLoadedUrl();
            assertEquals(GCWebpageActivity.getHelpUrl(), url);
            // The bridge object the activity registered under the name "Android".
            HelpJsBridge bridge = (HelpJsBridge) shadowOf(webView).getJavascriptInterface("Android");
            // The bridge answers according to the page last started, so the help URL is started
            // before the bridge is read.
            shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
            JsonObject rider = new JsonParser().parse(bridge.getGrabUser()).getAsJsonObject();
            assertEquals("ada@example.com", rider.get("email").getAsString());
            assertEquals("REQUEST", rider.get("source").getAsString());
            // Booking "1002" comes first in the list as the newest booking.
            assertEquals("1002", rider.getAsJsonArray("bookings").get(0).getAsJsonObject().get("id").getAsString());
            // Once a page on another host has started, the same call returns null.
            shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://elsewhere.example/page", null);
            assertNull(bridge.getGrabUser());
            help.finish();

            // the fined trip's summary: its help centre adds the parking-fine page
            waitFor(() -> OrderStateReceiver.INSTANCE.getState() == 2);
            main.findViewById(R.id.tv_unpay_next).performClick();
            Activity summary = Start.settle(main);
            // The summary's title bar right-hand view, found by its tag, opens the trip options.
            summary.findViewById(R.id.title_bar).findViewWithTag("tag_tv_right").performClick();
            Activity options = Start.settle(summary);
            assertEquals("I was charged incorrectly", ((TextView) options.findViewById(R.id.tv_end_trip)).getText().toString());
            options.findViewById(R.id.ll_end_trip).performClick();
            Activity fine = settleOn(options, GCWebpageActivity.class);
            assertEquals("https://help.example/hc/en-sg/360024176431?view=scooters", fine.getIntent().getStringExtra("url"));
            // A substring check on the extra's JSON text, so key order and other fields don't
            // affect it.
            assertTrue(fine.getIntent().getStringExtra("HELP").contains("\"source\":\"PARKING_FINE\""));
        } finally {
            backend.stop();
        }
    }

    /**
     * Builds a WebResourceRequest through a dynamic proxy. getUrl returns the parsed URL,
     * isForMainFrame returns the given flag boxed, and any other method call answers true.
     */
    private WebResourceRequest request(String url, boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : method.getName().equals("isForMainFrame") ? mainFrame : true);
    }
}
