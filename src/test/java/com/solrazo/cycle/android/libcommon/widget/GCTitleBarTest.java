/*
 * Builds GCTitleBar from a Robolectric attribute set and checks that each attribute reaches its
 * child view: title and right text, their colours, their FontManager fonts, the right button's
 * drawable and the divider. Clicks on the left button, title, right button, right text and the bar
 * itself each reach the TitleItemActionListener with a tag of their own. Without attributes, the
 * title and divider start invisible and the title uses the medium font until setTitle shows it.
 */
package com.solrazo.cycle.android.libcommon.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solrazo.cycle.android.libcommon.AppContextHolder;
import com.solrazo.cycle.android.libcommon.R;
import com.solrazo.cycle.android.libcommon.utils.FontManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppContextHolder.class)
public class GCTitleBarTest {

    @Test
    public void appliesAttrsAndReportsEachClickWithItsTag() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Fonts are given by name, "light" or "regular", and the bar maps them to FontManager
        // typefaces; colours are hex strings.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.titleText, "Wallet")
                .addAttribute(R.attr.titleColor, "#ff0000")
                .addAttribute(R.attr.titleFont, "light")
                .addAttribute(R.attr.rightText, "Done")
                .addAttribute(R.attr.rightTextColor, "#0000ff")
                .addAttribute(R.attr.rightTextFont, "regular")
                .addAttribute(R.attr.rightButtonDrawable, "@drawable/tip_view_image")
                .addAttribute(R.attr.showDivider, "true")
                .build();
        GCTitleBar bar = new GCTitleBar(activity, attrs);

        TextView title = bar.findViewById(R.id.tv_title);
        TextView right = bar.findViewById(R.id.tv_right);
        ImageButton rightButton = bar.findViewById(R.id.btn_right);
        assertEquals("Wallet", title.getText().toString());
        // "#ff0000" becomes opaque red, 0xffff0000, on the title.
        assertEquals(0xffff0000, title.getCurrentTextColor());
        // The typefaces are compared below, so light and regular must differ for those checks to
        // tell them apart.
        assertNotEquals(FontManager.getSanomatRegular(), FontManager.getSanomatLight());
        assertEquals(FontManager.getSanomatLight(), title.getTypeface());
        assertEquals("Done", right.getText().toString());
        assertEquals(0xff0000ff, right.getCurrentTextColor());
        assertEquals(FontManager.getSanomatRegular(), right.getTypeface());
        assertEquals(View.VISIBLE, rightButton.getVisibility());
        assertNotNull(rightButton.getDrawable());
        assertEquals(View.VISIBLE, bar.findViewById(R.id.divider).getVisibility());

        final List<String> tags = new ArrayList<>();
        bar.setOnTitleItemActionListener(new GCTitleBar.TitleItemActionListener() {
            @Override
            public void onTitleItemAction(View view, String tag) {
                tags.add(tag);
            }
        });
        // Clicks go in a fixed order so the collected tags can be compared as an ordered list.
        for (int id : new int[] {R.id.btn_left, R.id.tv_title, R.id.btn_right, R.id.tv_right}) {
            bar.findViewById(id).performClick();
        }
        // A click on the bar's first child reports "tag_title_bar", the fifth tag.
        bar.getChildAt(0).performClick();
        assertEquals(Arrays.asList("tag_btn_left", "tag_tv_title", "tag_btn_right", "tag_tv_right", "tag_title_bar"), tags);
    }

    @Test
    public void withoutAttrsTheTitleAndDividerHideAndTheFontIsMedium() {
        GCTitleBar bar = new GCTitleBar(Robolectric.setupActivity(Activity.class), null);
        TextView title = bar.findViewById(R.id.tv_title);
        assertEquals(View.INVISIBLE, title.getVisibility());
        assertEquals(FontManager.getSanomatMedium(), title.getTypeface());
        assertEquals(View.INVISIBLE, bar.findViewById(R.id.divider).getVisibility());
        // setTitle makes a title that started invisible visible.
        bar.setTitle("Deposit");
        assertEquals(View.VISIBLE, title.getVisibility());
    }
}
