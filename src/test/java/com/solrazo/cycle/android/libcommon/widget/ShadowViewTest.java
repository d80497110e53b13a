/*
 * Renders ShadowView into a real bitmap with native graphics. It checks that the shadow radius
 * becomes padding, that the content colour fills the middle and that the vertical offset pushes
 * the shadow downward.
 */
package com.solrazo.cycle.android.libcommon.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.solrazo.cycle.android.libcommon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShadowViewTest {

    @Test
    public void drawsTheContentRectangleAndItsShadowInsideThePadding() {
        ShadowView view = new ShadowView(Robolectric.setupActivity(Activity.class), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.shadowColor, "#ff000000")
                .addAttribute(R.attr.contentColor, "#ff00ff00")
                .addAttribute(R.attr.shadowRadius, "10px")
                .addAttribute(R.attr.shadowOffsetY, "6px")
                .addAttribute(R.attr.radius, "4px")
                .build());
        // The 10 px shadow radius is used as padding, so in a 200 × 100 view the content rectangle
        // spans x 10..190 and y 10..90.
        assertEquals(10, view.getPaddingLeft());
        assertEquals(10, view.getPaddingBottom());

        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        // A view that has not been measured and laid out would have no size to draw, so both steps
        // run before draw.
        view.layout(0, 0, 200, 100);
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The centre point (100, 50) lies inside the content rectangle, so it must be the solid
        // content colour.
        assertEquals(0xff00ff00, bitmap.getPixel(100, 50));
        // The shadow falls 6 px below the rectangle (10..90), so it shows under it and not above.
        int below = Color.alpha(bitmap.getPixel(100, 93));
        int above = Color.alpha(bitmap.getPixel(100, 7));
        // Both points are 3 px outside the content, at y 93 and y 7. The message prints both alpha
        // values if the check fails.
        assertTrue(below + " > " + above, below > above);
    }
}
