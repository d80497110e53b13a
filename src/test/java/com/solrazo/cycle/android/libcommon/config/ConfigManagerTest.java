/*
 * Drives ConfigManager against a TestBackend that answers the general-config endpoint twice, and
 * checks both what each refresh sends and what the getters return. The first refresh sends the
 * location from the stubbed LocationSource and version "1" for module c. The versions in the reply
 * are kept, so the second refresh sends them back. A module whose version did not change keeps its
 * old value even when the reply's data differs.
 */
package com.solrazo.cycle.android.libcommon.config;

import static org.junit.Assert.assertEquals;

import com.solrazo.cycle.android.libcommon.AppContextHolder;
import com.solrazo.cycle.android.libcommon.TestBackend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppContextHolder.class)
public class ConfigManagerTest {
    private TestBackend backend;

    @After
    public void tearDown() throws Exception {
        backend.server.shutdown();
    }

    @Test
    public void refreshStoresEachModuleByVersionAndTheGettersReadIt() throws Exception {
        backend = new TestBackend();
        // The location source given to the restart is what the refresh reports as latitude and
        // longitude in the request data.
        TestBackend.restart(new ConfigManager.LocationSource() {
            public double getLatitude() {
                return 1.29;
            }

            public double getLongitude() {
                return 103.85;
            }
        });
        String path = "/MKcore/configs/generalConfig";
        backend.reply(path, "{\"errorCode\":0,\"errorMsg\":\"\",\"data\":{"
                + "\"c\":{\"version\":\"4\",\"data\":{\"value\":\"15\"}},"
                + "\"m\":{\"version\":\"2\",\"data\":{\"value\":\"1|Bumpy;2|Smooth\"}}}}");
        ConfigManager.getInstance().refresh();
        // The refresh answers asynchronously, so the test polls until module c's value 15 shows up
        // as a request timeout of 15000, i.e. multiplied by 1000.
        TestBackend.await(() -> ConfigManager.getInstance().getRequestTimeout() == 15000);

        JSONObject sent = TestBackend.envelope(backend.next()).getJSONObject("data");
        assertEquals(103.85, sent.getDouble("longitude"), 0);
        assertEquals(1.29, sent.getDouble("latitude"), 0);
        // Before any config has been stored, module c goes out with version "1".
        assertEquals("1", sent.getString("c"));
        assertEquals("1|Bumpy;2|Smooth", ConfigManager.getInstance().getContactNumber());
        // The reply carries only c and m, and neither sets the connect timeout, so the getter
        // returns 2000 here.
        assertEquals(2000, ConfigManager.getInstance().getConnectTimeout());

        backend.reply(path, "{\"errorCode\":0,\"errorMsg\":\"\",\"data\":{"
                + "\"c\":{\"version\":\"5\",\"data\":{\"value\":\"20\"}},"
                + "\"m\":{\"version\":\"2\",\"data\":{\"value\":\"changed without a new version\"}}}}");
        ConfigManager.getInstance().refresh();
        TestBackend.await(() -> ConfigManager.getInstance().getRequestTimeout() == 20000);

        sent = TestBackend.envelope(backend.next()).getJSONObject("data");
        // The second request carries the versions kept from the first reply, 4 for c and 2 for m.
        // Because m is still at version 2 in the new reply, its changed data is ignored and the
        // old contact string stays.
        assertEquals("4", sent.getString("c"));
        assertEquals("2", sent.getString("m"));
        assertEquals("1|Bumpy;2|Smooth", ConfigManager.getInstance().getContactNumber());
    }
}
