/*
 * Checks SpanTextParser.toStyledText. Text wrapped in xml with attr tags becomes a Spanned with
 * the tags removed and spans over the tagged range. Text it does not accept comes back as the very
 * same String.
 */
package com.solrazo.cycle.android.libcommon.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpanTextParserTest {

    @Test
    public void attrMarkupBecomesStyledText() {
        Spanned text = (Spanned) SpanTextParser.toStyledText(
                "<xml>Fine up to <attr font=\"1.5\" color=\"#ff0000\" bold=\"1\">S$10</attr> outside</xml>", 14);

        assertEquals("Fine up to S$10 outside", text.toString());
        // The tagged "S$10" is the 4 chars starting at offset 11.
        int start = "Fine up to ".length();
        ForegroundColorSpan[] colors = text.getSpans(start, start + 4, ForegroundColorSpan.class);
        // color="#ff0000" parses to opaque red, 0xffff0000, and the span covers exactly the tagged
        // range.
        assertEquals(0xffff0000, colors[0].getForegroundColor());
        assertEquals(start, text.getSpanStart(colors[0]));
        assertEquals(start + 4, text.getSpanEnd(colors[0]));
        // font="1.5" scales the base size: 14 × 1.5 = 21. Untagged text still gets an absolute
        // size of 14 and no bold style.
        assertEquals(21, text.getSpans(start, start + 4, AbsoluteSizeSpan.class)[0].getSize());
        assertEquals(Typeface.BOLD, text.getSpans(start, start + 4, StyleSpan.class)[0].getStyle());
        assertEquals(14, text.getSpans(0, 4, AbsoluteSizeSpan.class)[0].getSize());
        assertEquals(0, text.getSpans(0, 4, StyleSpan.class).length);
    }

    @Test
    public void textThatIsNotMarkupIsReturnedAsItIs() {
        // This input has no xml wrapper and a colour that is not a hex value; it is returned
        // unchanged as a String, not a Spanned.
        CharSequence text = SpanTextParser.toStyledText("<attr color=\"red-ish\">S$10</attr>", 14);

        assertTrue(text instanceof String);
        assertEquals("<attr color=\"red-ish\">S$10</attr>", text);
    }
}
