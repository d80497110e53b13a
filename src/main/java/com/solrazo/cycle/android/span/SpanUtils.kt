/*
* 用于提供 span 的工具类
* */
@file:JvmName("SpanUtils")

package com.solrazo.cycle.android.span

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import com.solrazo.cycle.android.libcommon.utils.FontManager

// 创建超链接 Span
fun createUnderlineLinkSpan(
    str: String,
    color: Int,
    start: Int,
    end: Int,
    clickableSpan: ClickableSpan
): SpannableString {
    // All three spans cover [start, end), which must lie within str or setSpan throws.
    // INCLUSIVE_EXCLUSIVE extends the spans over text inserted at start but not at end.
    val ss = SpannableString(str)
    ss.setSpan(UnderlineSpan(), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    ss.setSpan(clickableSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    ss.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    return ss
}

// 创建带字体样式的超链接 Span
fun createBoldLinkSpan(
    str: String,
    color: Int,
    start: Int,
    end: Int,
    clickableSpan: ClickableSpan
): SpannableString {
    val ss = SpannableString(str)
    // Here the bold font takes the place of the underline. As with any ClickableSpan, clicks fire
    // only when the hosting TextView has a link movement method set.
    val bold = FontManager.getSanomatBold()
    ss.setSpan(CustomTypefaceSpan(bold), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)//bold
    ss.setSpan(clickableSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    ss.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    return ss
}
