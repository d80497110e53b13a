/*
 * Checks that ViewPagerAdapter turns a fixed list of views into the pages of a ViewPager. The
 * pager should report one page per view and attach the first view at once. After a jump to the
 * last page, it should hold that view and have detached the first.
 */
package com.solrazo.cycle.android.libcommon.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ViewPagerAdapterTest {

    @Test
    public void pagesTheGivenViews() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ArrayList<View> views = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            views.add(new TextView(activity));
        }
        ViewPager pager = new ViewPager(activity);
        activity.setContentView(pager);
        pager.setAdapter(new ViewPagerAdapter(views));
        // Runs all pending main-looper tasks so any posted layout or page work is done before the
        // views' parents are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(pager, views.get(0).getParent());

        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pager, views.get(2).getParent());
        // ViewPager keeps one page on each side by default, so on page 2 of three only pages 1 and
        // 2 stay attached and page 0 is removed.
        assertNull(views.get(0).getParent());
    }
}
