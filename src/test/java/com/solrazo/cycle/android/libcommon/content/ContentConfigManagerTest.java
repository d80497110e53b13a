/*
 * Checks that ContentConfigManager fetches the content-config text and stores it in its own
 * SharedPreferences under the bean's class name. The stored form must not be plain text but must
 * be readable with CryptoUtils key 2. After a simulated restart the same values, including the
 * nested billing model, are served again from the manager.
 */
package com.solrazo.cycle.android.libcommon.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.solrazo.cycle.android.libcommon.AppContextHolder;
import com.solrazo.cycle.android.libcommon.TestBackend;
import com.solrazo.cycle.android.libcommon.bean.GCTextConfigsBean;
import com.solrazo.cycle.android.libcommon.utils.CryptoUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppContextHolder.class)
public class ContentConfigManagerTest {
    private TestBackend backend;

    @After
    public void tearDown() throws Exception {
        backend.server.shutdown();
    }

    @Test
    public void fetchedConfigIsStoredWithKey2AndReadAfterARestart() throws Exception {
        backend = new TestBackend();
        backend.reply("/MKcore/configs/contentConfigs", "{\"errorCode\":0,\"errorMsg\":\"\",\"data\":{"
                + "\"parkingFineText\":\"Park in a spot\","
                + "\"billingModel\":{\"priceDes\":\"S$1 per 10 min\",\"currency\":\"S$\",\"introductoryPrice\":\"0.50\"}}}");
        ContentConfigManager.getInstance().fetchConfig();
        // fetchConfig answers asynchronously, so the test waits until the parking-fine text is set
        // on the bean.
        TestBackend.await(() -> ContentConfigManager.getInstance().getConfig().getParkingFineText() != null);

        String stored = AppContextHolder.getContext()
                .getSharedPreferences(ContentConfigManager.class.getName(), Context.MODE_PRIVATE)
                .getString(GCTextConfigsBean.class.getName(), null);
        // The stored string must not contain the plain text. Decrypting it with key 2 and pulling
        // parkingFineText out with a regex gives the text back.
        assertFalse(stored.contains("Park in a spot"));
        assertEquals("Park in a spot", CryptoUtils.decryptWithKey2(stored).replaceAll(".*\"parkingFineText\":\"([^\"]*)\".*", "$1"));

        // After the restart the whole bean is read back through getConfig, nested billingModel
        // included.
        TestBackend.restart(null);
        GCTextConfigsBean config = ContentConfigManager.getInstance().getConfig();
        assertEquals("Park in a spot", config.getParkingFineText());
        assertEquals("S$1 per 10 min", config.getBillingModel().getPriceDes());
    }
}
