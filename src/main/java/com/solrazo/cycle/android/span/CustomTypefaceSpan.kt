/*
 * Span that applies a given typeface for both drawing and measuring. It fakes bold or italic when
 * the text's current style needs one that the new typeface lacks.
 */
package com.solrazo.cycle.android.span

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

// 自定义字体样式
class CustomTypefaceSpan(private val typeface: Typeface) : MetricAffectingSpan() {

    override fun updateDrawState(drawState: TextPaint) {
        applyTypefaceStyle(drawState)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyTypefaceStyle(paint)
    }

    private fun applyTypefaceStyle(paint: Paint) {
        val oldTypeface = paint.typeface

        val oldStyle = oldTypeface?.style ?: 0
        // These are the old styles the new typeface lacks; a null old typeface counts as 0, so
        // nothing is faked. E.g. old BOLD_ITALIC (3) with a BOLD (1) typeface leaves ITALIC (2),
        // which gets a skew.
        val fakeStyle = oldStyle and typeface.style.inv()

        if (fakeStyle and Typeface.BOLD != 0) {
            paint.isFakeBoldText = true
        }

        if (fakeStyle and Typeface.ITALIC != 0) {
            paint.textSkewX = -0.25f
        }

        paint.setTypeface(typeface)
    }
}
