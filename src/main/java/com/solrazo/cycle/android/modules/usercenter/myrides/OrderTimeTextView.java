/*
 * Draws the view's text itself, one character at a time, with digits in one typeface and all other
 * characters in another, all in a fixed grey. Each glyph sits on the view's baseline at a running
 * x offset. The superclass drawing is skipped, so text that is not a plain String draws nothing.
 */
package com.solrazo.cycle.android.modules.usercenter.myrides;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.solrazo.cycle.android.libcommon.utils.FontManager;

public class OrderTimeTextView extends AppCompatTextView {
    public OrderTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CharSequence text = getText();
        float startX = 0;
        if (text instanceof String) {
            char[] chars = ((String) text).toCharArray();
            TextPaint textPaint = getPaint();
            textPaint.setColor(Color.parseColor("#4a4a4a"));
            for (char c : chars) {
                String letter = Character.toString(c);
                if (Character.isDigit(c)) {
                    textPaint.setTypeface(FontManager.getDinRegular());
                    canvas.drawText(letter, startX, getBaseline(), textPaint);
                    // Width is measured after the typeface change, so the advance matches the
                    // glyph just drawn.
                    startX += textPaint.measureText(letter);
                } else {
                    textPaint.setTypeface(FontManager.getSanomatRegular());
                    canvas.drawText(letter, startX, getBaseline(), textPaint);
                    startX += textPaint.measureText(letter);
                }
            }
        }
    }
}
