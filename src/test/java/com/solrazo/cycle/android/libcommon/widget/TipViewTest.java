/*
 * Checks TipView's image, text and button. The button starts gone and becomes visible once it has
 * text. Strings can come from resource ids or plain text. Click listeners set through TipView fire
 * on the button and image views themselves.
 */
package com.solrazo.cycle.android.libcommon.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrazo.cycle.android.libcommon.AppContextHolder;
import com.solrazo.cycle.android.libcommon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppContextHolder.class)
public class TipViewTest {

    @Test
    public void showsImageTextAndButtonAndPassesClicks() {
        TipView tipView = new TipView(Robolectric.setupActivity(Activity.class));
        ImageView image = tipView.findViewById(R.id.tip_imageview);
        TextView text = tipView.findViewById(R.id.tip_text);
        TextView button = tipView.findViewById(R.id.tip_btn);
        // Before any button text is set, the button takes no space at all.
        assertEquals(View.GONE, button.getVisibility());

        tipView.setImage(R.drawable.ic_back);
        tipView.setTipString(R.string.tip_view_retry);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getDrawable());
        // The resource tip_view_retry resolves to "Try again" here.
        assertEquals("Try again", text.getText().toString());
        // A plain string replaces the text that came from the resource.
        tipView.setTipString("No rides yet");
        assertEquals("No rides yet", text.getText().toString());
        // Setting button text also switches the button from gone to visible.
        tipView.setBtnString(R.string.title_bar_back);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("Back", button.getText().toString());

        final List<View> clicked = new ArrayList<>();
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked.add(v);
            }
        };
        tipView.setBtnClickListener(listener);
        tipView.setImageClickListener(listener);
        button.performClick();
        image.performClick();
        // One listener is shared by both views, so the order and identity of the clicked views
        // show that each click came from the view that was pressed.
        assertEquals(2, clicked.size());
        assertEquals(button, clicked.get(0));
        assertEquals(image, clicked.get(1));
    }
}
