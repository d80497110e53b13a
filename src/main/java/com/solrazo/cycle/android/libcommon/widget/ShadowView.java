/*
 * Paints a filled rounded rectangle whose paint carries a shadow layer, behind the children of a
 * frame layout. Attributes read once in the constructor fix the colors, shadow radius and offsets,
 * corner radius and insets. The insets become the view's padding so children sit inside the
 * rectangle, and onSizeChanged turns the same insets into the bounds that onDraw fills. The shadow
 * color can be changed, or the shadow removed, later, each followed by a redraw.
 */
package com.solrazo.cycle.android.libcommon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.solrazo.cycle.android.libcommon.ResourceIds;

/**
 * Draws a rounded rectangle with a shadow, using a software layer.
 * 'shadowPaddingLeft', 'shadowPaddingTop', 'shadowPaddingRight', 'shadowPaddingBottom' control the shadow position
 * per side; 'shadowPadding' is used for all four sides when it differs from the shadow radius.
 * <P/>
 */
public class ShadowView extends FrameLayout {
    /**
     * Used both as the software layer's paint and for drawing; it holds the content color and the
     * shadow layer.
     */
    private Paint paint;
    //偏移
    private int shadowOffsetX;
    private int shadowOffsetY;
    //范围
    private int shadowRadius;
    /**
     * Defaults to shadowRadius, and equality with it is how the view decides the per-side insets
     * apply.
     */
    private int shadowPadding;
    private int shadowPaddingLeft;
    private int shadowPaddingTop;
    private int shadowPaddingRight;
    private int shadowPaddingBottom;
    private int cornerRadius;

    /**
     * Assigned in onSizeChanged from the current width and height; onDraw reads it.
     */
    private RectF bounds;

    public ShadowView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ShadowView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        // View groups skip onDraw by default; without this the rectangle would never be painted.
        setWillNotDraw(false);

        TypedArray a = context.obtainStyledAttributes(attributeSet, ResourceIds.Styleable.ShadowView);
        int shadowColor = a.getColor(ResourceIds.Styleable.ShadowView_shadowColor, 0xff000000);
        int contentColor = a.getColor(ResourceIds.Styleable.ShadowView_contentColor, 0xffffffff);

        shadowOffsetX = a.getDimensionPixelSize(ResourceIds.Styleable.ShadowView_shadowOffsetX, 0);
        shadowOffsetY = a.getDimensionPixelSize(ResourceIds.Styleable.ShadowView_shadowOffsetY, 0);
        shadowRadius = a.getDimensionPixelSize(ResourceIds.Styleable.ShadowView_shadowRadius, 0);
        cornerRadius = a.getDimensionPixelSize(ResourceIds.Styleable.ShadowView_radius, 0);
        // Each per-side inset falls back to shadowRadius, so a radius of 8px with no padding
        // attributes gives 8px on every side.
        shadowPaddingLeft = a.getDimensionPixelSize(ResourceIds.Styleable.ShadowView_shadowPaddingLeft, shadowRadius);
        shadowPaddingTop = a.getDimensionPixelSize(ResourceIds.Styleable.ShadowView_shadowPaddingTop, shadowRadius);
        shadowPaddingRight = a.getDimensionPixelSize(ResourceIds.Styleable.ShadowView_shadowPaddingRight, shadowRadius);
        shadowPaddingBottom = a.getDimensionPixelSize(ResourceIds.Styleable.ShadowView_shadowPaddingBottom, shadowRadius);
        shadowPadding = a.getDimensionPixelSize(ResourceIds.Styleable.ShadowView_shadowPadding, shadowRadius);

        a.recycle();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Hardware-accelerated canvases on older Android releases do not draw setShadowLayer for
        // shapes, so the view renders in software.
        setLayerType(LAYER_TYPE_SOFTWARE, paint);
        paint.setDither(true);

        paint.setColor(contentColor);
        paint.setShadowLayer(shadowRadius, shadowOffsetX, shadowOffsetY, shadowColor);
        // Example: shadowRadius 8 and shadowPadding 12 give 12 on all sides and ignore the
        // per-side values; leaving shadowPadding unset, or setting it to 8, uses the per-side
        // values.
        if (shadowPadding != shadowRadius) {
            setPadding(shadowPadding, shadowPadding, shadowPadding, shadowPadding);
        } else {
            setPadding(shadowPaddingLeft, shadowPaddingTop, shadowPaddingRight, shadowPaddingBottom);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // super.onDraw paints any background first, and children are drawn after onDraw returns,
        // so the rectangle sits behind them.
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Mirrors the padding choice in the constructor so the rectangle fills exactly the padded
        // area; a 200x100 view with 8px insets gets 8,8 to 192,92.
        if (shadowPadding != shadowRadius) {
            bounds = new RectF(shadowPadding, shadowPadding, w - shadowPadding, h - shadowPadding);
        } else {
            bounds = new RectF(shadowPaddingLeft, shadowPaddingTop, w - shadowPaddingRight, h - shadowPaddingBottom);
        }
    }

    public void setShadowColor(int shadowColor) {
        // Keeps the radius and offsets from construction; only the color changes.
        paint.setShadowLayer(shadowRadius, shadowOffsetX, shadowOffsetY, shadowColor);
        invalidate();
    }

    public void clearShadow() {
        // The radius and offsets stay in their fields, so a later setShadowColor restores the
        // shadow.
        paint.clearShadowLayer();
        invalidate();
    }

}
