/*
 * Turns a string with attr tags into styled text by walking it with an XML pull parser. Three
 * settings track the innermost open attr tag: a color, a font scale and a bold flag. Each text
 * event is appended to a builder, and color, size and bold spans are laid over exactly the
 * characters it added. Sizes are in dip, taken from the caller's default size times the scale.
 */
package com.solrazo.cycle.android.libcommon.utils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Xml;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;

public class SpanTextParser {

    //<attr font="scale" color="#rrggbb" bold="1">text</attr>
    //font: multiplier of defaultTextSize
    //bold:1 text inside the tag is bolded
    //on parse failure the original string is returned
    public static CharSequence toStyledText(String formattedString, int defaultTextSize) {
        // Text from each TEXT event is appended here in document order, so the tags themselves
        // never appear in the result.
        SpannableStringBuilder styledText = new SpannableStringBuilder();
        try {
            XmlPullParser parser = Xml.newPullParser();
            // Tags must be balanced and special characters escaped, otherwise the parser throws
            // and the catch below takes over.
            parser.setInput(new ByteArrayInputStream(formattedString.getBytes()), "UTF-8");
            int eventType = parser.getEventType();

            // Stays equal to styledText.length(), because it grows by exactly the length of each
            // appended text; it marks where the next span starts.
            int curPos = 0;
            String curColor = null;
            // -1 means no scale is set, so an explicit font="-1" cannot be told apart from a
            // missing attribute.
            float scale = -1;
            boolean isBold = false;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:

                        break;
                    case XmlPullParser.START_TAG:
                        // Tags other than attr are skipped, but their text children are still
                        // appended with whatever settings are active.
                        if (parser.getName().equals("attr")) {
                            String scaleString = parser.getAttributeValue(null, "font");
                            if (!TextUtils.isEmpty(scaleString)) {
                                // A value that is not a number throws NumberFormatException, which
                                // stops parsing.
                                scale = Float.valueOf(scaleString);
                            }

                            String colorString = parser.getAttributeValue(null, "color");
                            if (!TextUtils.isEmpty(colorString)) {
                                curColor = colorString;
                            }

                            String boldString = parser.getAttributeValue(null, "bold");
                            // Only the exact string "1" turns bold on; "true" or any other value
                            // leaves the flag as it is.
                            if (!TextUtils.isEmpty(boldString) && boldString.equals("1")) {
                                isBold = true;
                            }

                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Settings are not stacked: closing any attr tag resets all three to their
                        // defaults, so text that follows gets only the default size until another
                        // attr opens.
                        if (parser.getName().equals("attr")) {
                            curColor = null;
                            scale = -1;
                            isBold = false;

                        }
                        break;
                    case XmlPullParser.TEXT:
                        String text = parser.getText();
                        if (!TextUtils.isEmpty(text)) {
                            int len = text.length();
                            styledText.append(text);

                            // start to end covers just the appended text; with
                            // SPAN_INCLUSIVE_EXCLUSIVE, text inserted later at start joins the
                            // span but text inserted at end does not.
                            int start = curPos;
                            int end = curPos + len;

                            if (curColor != null) {
                                // Color.parseColor accepts forms such as #rrggbb or #aarrggbb and
                                // throws IllegalArgumentException for anything else, which also
                                // ends in the catch.
                                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor(curColor));
                                styledText.setSpan(colorSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            }

                            if (scale != -1) {
                                // Example: defaultTextSize 14 with font="1.3" gives 18.2,
                                // truncated to 18; the true argument makes the span read it as
                                // dip.
                                int textSize = (int) (defaultTextSize * scale);
                                AbsoluteSizeSpan scaleSpan = new AbsoluteSizeSpan(textSize, true);
                                styledText.setSpan(scaleSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            }else{
                                // Unscaled text still gets an explicit span of defaultTextSize
                                // dip, so every character of the result carries a size.
                                AbsoluteSizeSpan scaleSpan = new AbsoluteSizeSpan(defaultTextSize, true);
                                styledText.setSpan(scaleSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            }

                            if (isBold) {
                                StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                                styledText.setSpan(boldSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            }

                            curPos += len;

                        }
                        break;
                }

                eventType = parser.next();
            }
            return styledText;
        } catch (Exception e) {
            // Any failure, including a bad color or scale value, discards the text built so far.
            e.printStackTrace();
        }
        return formattedString;
    }


}
