/*
 * Drives a signed-in, idle rider through two help-centre reports against a test backend and checks
 * what the backend stored for each. Photos come from takePhoto, which does the camera app's part
 * by writing a JPEG to the URI the report asked for and returning OK; the scooter id for the
 * faulty report comes from a result handed back for the unlock screen. feedback reads the stored
 * reports back in the order they were sent.
 */
package com.solrazo.cycle.android.modules.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.solrazo.cycle.android.modules.other.SignedIn;
import com.solrazo.cycle.android.modules.usercenter.RiderSteps;
import com.solrazo.cycle.android.modules.unlock.activity.GCUnlockActivity;
import com.solrazo.cycle.backend.Backend;
import com.solrazo.cycle.start.Start;
import com.solrazo.wheels.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class GCHelpCentreActivityTest {

    /**
     * An idle rider's help centre offers three reports. The illegal-parking one goes to the backend as
     * multipart with the typed scooter id, the camera's photo and the description; the faulty-scooter
     * one with the id scanned through the unlock screen and three photos, after which the camera's
     * button hides.
     */
    @Test
    public void reportAnIllegallyParkedAndAFaultyScooter() throws Exception {
        Backend backend = Backend.start();
        try {
            Activity main = SignedIn.launch(backend, "token-ada");
            main.findViewById(R.id.ll_help).performClick();
            Activity help = Start.settle(main);
            assertEquals("[How can we help?, Report a faulty scooter, Report an illegally parked scooter, Other issues]",
                    Start.visibleTexts(help.getWindow().getDecorView()).toString());
            help.findViewById(R.id.ll_illegal).performClick();
            Activity illegal = Start.settle(help);
            ((EditText) illegal.findViewById(R.id.et_scooter_no)).setText("SGA000101");
            // The field shows the typed number grouped with dashes, while the backend below
            // receives it without them.
            assertEquals("SGA-000-101", ((EditText) illegal.findViewById(R.id.et_scooter_no)).getText().toString());
            // takePhoto does the whole camera round trip, so after it the report holds one photo.
            takePhoto(illegal);
            ((EditText) illegal.findViewById(R.id.et_desc)).setText("Left across the footpath");
            illegal.findViewById(R.id.tv_submit).performClick();
            RiderSteps.waitFor(() -> illegal.findViewById(R.id.cl_msg).isShown());
            // Index 0 is the first report this rider sent; it is stored as type 3, and the faulty
            // report, read at index 1, as type 1.
            JsonObject feedback = feedback(backend, 0);
            assertEquals(3, feedback.get("type").getAsInt());
            assertEquals("SGA000101", feedback.get("bikeNo").getAsString());
            assertEquals("Left across the footpath", feedback.get("comment").getAsString());
            assertEquals(1, feedback.getAsJsonArray("photos").size());
            // The report screen finishes by itself after showing its message.
            RiderSteps.waitFor(illegal::isFinishing);

            main.findViewById(R.id.ll_help).performClick();
            Start.settle(main).findViewById(R.id.ll_faulty).performClick();
            Activity faulty = Start.settle(main);
            faulty.findViewById(R.id.iv_scan).performClick();
            Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(GCUnlockActivity.class.getName(), scan.getComponent().getClassName());
            // The report takes the BikeNo extra of the result as the scooter id, as the stored
            // bikeNo below confirms.
            shadowOf(faulty).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("BikeNo", "SGA000102"));
            for (int i = 0; i < 3; i++) takePhoto(faulty);
            // After the third photo the camera button is hidden.
            assertFalse(faulty.findViewById(R.id.rl_camera).isShown());
            // the first photo deleted and another taken: each of the three kept photos has its own file
            ViewGroup photos = faulty.findViewById(R.id.ll_pic_container);
            photos.getChildAt(0).findViewById(R.id.iv_delete).performClick();
            takePhoto(faulty);
            // The tags are compared as a set, so a file reused after the deletion would leave
            // fewer than 3.
            assertEquals(3, new HashSet<>(Arrays.asList(photos.getChildAt(0).getTag(), photos.getChildAt(1).getTag(), photos.getChildAt(2).getTag())).size());
            ((EditText) faulty.findViewById(R.id.et_desc)).setText("The brake lever is loose");
            faulty.findViewById(R.id.tv_submit).performClick();
            RiderSteps.waitFor(() -> faulty.findViewById(R.id.cl_msg).isShown());
            feedback = feedback(backend, 1);
            assertEquals(1, feedback.get("type").getAsInt());
            assertEquals("SGA000102", feedback.get("bikeNo").getAsString());
            assertEquals(3, feedback.getAsJsonArray("photos").size());
        } finally {
            backend.stop();
        }
    }

    /** The device's part: the camera app writes a JPEG where the report asked and returns OK. */
    private static void takePhoto(Activity report) throws Exception {
        // CAMERA is granted before the click, so the report holds the permission when it launches
        // the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        report.findViewById(R.id.rl_camera).performClick();
        Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The report names its output through EXTRA_OUTPUT; only the last path segment is used, so
        // the JPEG lands in the report's cache directory under that name.
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream file = new FileOutputStream(new File(report.getCacheDir(), out.getLastPathSegment()))) {
            // A blank 640 by 480 bitmap at JPEG quality 90 is enough to make a real image file.
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        // RESULT_OK tells the report that the photo file is ready to read.
        shadowOf(report).receiveResult(camera, Activity.RESULT_OK, null);
    }

    private static JsonObject feedback(Backend backend, int index) {
        // Reads the feedback array of the first rider in the backend's state.
        return backend.state().getAsJsonArray("riders").get(0).getAsJsonObject().getAsJsonArray("feedback").get(index).getAsJsonObject();
    }
}
