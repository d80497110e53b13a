/*
 * Checks the scanner's flashlight text and its low-light hint. A light sensor is registered with
 * Robolectric's SensorManager before the backend and app start. The scanner is built with an
 * ActivityController so its lifecycle can be driven. A low reading is then sent once the scanner
 * has been paused, stopped, restarted and resumed.
 */
package com.solrazo.cycle.android.modules.unlock.activity;

import static com.solrazo.cycle.android.modules.unlock.activity.RideSteps.await;
import static com.solrazo.cycle.android.modules.unlock.activity.RideSteps.nextIntent;
import static com.solrazo.cycle.android.modules.unlock.activity.RideSteps.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.solrazo.cycle.backend.Backend;
import com.solrazo.wheels.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GCUnlockActivityFlashTest {

    /** The flash text turns the light on and off; a dark reading of the light sensor shows the hint, also after the scanner came back. */
    @Test
    public void flashTogglesAndDarkShowsTheHint() throws Exception {
        // The sensor is added before anything starts, so it is present from the scanner's first
        // lifecycle step.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(sensors).addSensor(light);
        Backend backend = Backend.start();
        try {
            Activity main = signedIn(backend, "token-ada");
            main.findViewById(R.id.ll_unlock).performClick();
            // Built from the started intent instead of through next(), so this controller can
            // later drive the scanner's lifecycle.
            ActivityController<GCUnlockActivity> controller = Robolectric.buildActivity(GCUnlockActivity.class, nextIntent()).setup();
            GCUnlockActivity scanner = controller.get();
            TextView flash = scanner.findViewById(R.id.tv_flash);
            flash.performClick();
            // getFlashOn and the label are both checked after each tap, so state and text must
            // change together.
            assertTrue(scanner.getFlashOn());
            assertEquals("Tap to turn off the light", flash.getText().toString());
            flash.performClick();
            assertFalse(scanner.getFlashOn());
            assertEquals("Tap to turn on the light", flash.getText().toString());

            // The full round of lifecycle steps checks that the sensor listener still gets
            // readings after the scanner comes back.
            controller.pause().stop().restart().resume();
            // A single value of 5 is this test's dark reading; the result is looked for in a
            // toast, not in a view.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[] {5f}).build());
            await(() -> "It's dark here. Turn on the light to scan.".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            backend.stop();
        }
    }
}
