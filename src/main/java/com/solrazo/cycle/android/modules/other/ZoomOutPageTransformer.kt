/*
 * Scales and fades ViewPager pages by their offset from the centre, pivoting each page on the edge
 * nearest the centre page.
 */
package com.solrazo.cycle.android.modules.other

import android.support.v4.view.ViewPager
import android.view.View

class ZoomOutPageTransformer(private val viewPager: ViewPager) : ViewPager.PageTransformer {

    private val MIN_SCALE = 0.8f
    private val MIN_ALPHA = 0.5f

    override fun transformPage(page: View, position: Float) {
        var scale = 1f
        if (position < 0) {
            scale = position * (1 - MIN_SCALE) + 1
        } else {
            scale = position * (MIN_SCALE - 1) + 1
        }

        var alpha = 1f
        if (position < 0) {
            alpha = position * (1 - MIN_ALPHA) + 1
        } else {
            alpha = 1f
        }

        if (position < 0) {
            page.pivotX = page.width.toFloat()
        } else {
            page.pivotX = 0f
        }

        page.scaleX = scale
        page.alpha = Math.abs(alpha)
    }
}
