/*
 * Clips an image view to a rounded outline, draws a blurred shadow behind it and lays a gradient
 * over it. Corner radii are read from styled attributes at construction. onSizeChanged then builds
 * the clip path, the shadow rectangle and both paints from the new size, so draw and
 * onDrawForeground depend on it having run first. draw paints the shadow, clips to the path and
 * lets the base view draw, and onDrawForeground then adds the gradient on top.
 */
package com.solrazo.cycle.android.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import com.solrazo.cycle.android.AppResourceIds

class ShaderRoundImageView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Per-corner radii in pixels, read from styled attributes; each defaults to 0, which gives a
     * square corner.
     */
    private var radiusBottomLeft: Int = 0
    private var radiusBottomRight: Int = 0
    private var radiusTopLeft: Int = 0
    private var radiusTopRight: Int = 0
    /**
     * When nonzero, this one radius shapes all four corners of the clip path and the per-corner
     * radii are ignored.
     */
    private var radiusBorder: Int = 0
    private lateinit var shaderRectF: RectF
    private lateinit var border: Path
    private lateinit var paint: Paint
    private lateinit var gradientRect: RectF
    private lateinit var shaderPaint: Paint
    /**
     * Fixed pixel inset set as padding on every side, leaving room around the image for the
     * shadow's 15-pixel blur.
     */
    private val padding = 20f

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        // Indices 3, 4, 2, 1 and 0 fill top-left, top-right, bottom-right, bottom-left and the
        // shared border radius; recycle must come after the reads.
        val type = context.obtainStyledAttributes(attrs,AppResourceIds.Styleables.ShaderRoundImageView)
        radiusTopLeft = type.getDimensionPixelSize(3, 0)
        radiusTopRight = type.getDimensionPixelSize(4, 0)
        radiusBottomRight = type.getDimensionPixelSize(2, 0)
        radiusBottomLeft = type.getDimensionPixelSize(1, 0)
        radiusBorder = type.getDimensionPixelSize(0, 0)
        type.recycle()
        setPadding(padding.toInt(), padding.toInt(), padding.toInt(), padding.toInt())
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Rebuilt on every size change because each corner arc is placed from the new width and
        // height.
        border = Path()
        border.run {
            if (radiusBorder != 0) {
                addArc(RectF(padding,
                        padding,
                        radiusBorder * 2f,
                        radiusBorder * 2f),
                        180f,
                        90f)

                lineTo(w.toFloat() - radiusBorder, 0f)
                arcTo(RectF(w.toFloat() - radiusBorder * 2f,
                        padding,
                        w.toFloat() - padding,
                        radiusBorder * 2f),
                        270f, 90f)
                lineTo(w.toFloat(), h.toFloat() - radiusBorder * 2)
                arcTo(RectF(w.toFloat() - radiusBorder * 2f,
                        h.toFloat() - radiusBorder * 2f,
                        w.toFloat() - padding,
                        h.toFloat() - padding),
                        0f, 90f)
                lineTo(radiusBorder.toFloat(), h.toFloat())
                arcTo(RectF(padding,
                        h.toFloat() - radiusBorder * 2f,
                        radiusBorder * 2f,
                        h.toFloat() - padding),
                        90f, 90f)
                close()
            } else {
                // Example: w=200, h=100, radiusTopLeft=10 gives an arc in (0,0,20,20) sweeping 90
                // degrees from the left edge up to the top, then a line along the top to
                // x=200-radiusTopRight.
                addArc(RectF(0f, 0f, radiusTopLeft * 2f, radiusTopLeft * 2f), 180f, 90f)
                lineTo(w.toFloat() - radiusTopRight, 0f)
                arcTo(RectF(w.toFloat() - radiusTopRight * 2f, 0f, w.toFloat(), radiusTopRight * 2f), 270f, 90f)
                lineTo(w.toFloat(), h.toFloat() - radiusBottomRight)
                arcTo(RectF(w.toFloat() - radiusBottomRight * 2f, h.toFloat() - radiusBottomRight * 2f, w.toFloat(), h.toFloat()), 0f, 90f)
                lineTo(radiusBottomLeft.toFloat(), getHeight().toFloat() - radiusBottomLeft)
                arcTo(RectF(0f, h.toFloat() - radiusBottomLeft * 2f, radiusBottomLeft * 2f, h.toFloat()), 90f, 90f)
                close()
            }
        }
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // The gradient runs from y=0.8h to y=h, and CLAMP extends the first color above that band,
        // so for h=100 only the lowest 20 pixels blend between the two colors.
        val gradient = LinearGradient(0f, h.toFloat() * 0.8f, 0f, h.toFloat(),
                Color.parseColor("#00000000"), Color.parseColor("#88000000"), Shader.TileMode.CLAMP)
        paint.shader = gradient
        gradientRect = RectF(0f, h * 0.85f, w.toFloat(), h.toFloat())
        // Shadow rectangle inset by the padding, e.g. (20,20,180,80) for a 200 by 100 view.
        shaderRectF = RectF(padding, padding, (w - padding), h - padding)
        shaderPaint = Paint()
        shaderPaint.color = Color.parseColor("#88888888")
        shaderPaint.setShadowLayer(15f, 0f, 0f, Color.parseColor("#88888888"))
        // Keeps the image drawable inside the padded area.
        cropToPadding = true
    }

    override fun draw(canvas: Canvas) {
        // The shadow is drawn before clipping, because clipping first would cut the blur off at
        // the path's edge.
        canvas?.drawRoundRect(shaderRectF, radiusBorder.toFloat(), radiusBorder.toFloat(), shaderPaint)
        // From here on, the background and image drawn by the base class are confined to the
        // rounded path.
        canvas?.clipPath(border)
        super.draw(canvas)
    }

    override fun onDrawForeground(canvas: Canvas) {
        // Runs after the content, so the gradient paint lies over the clipped image across the
        // whole shaderRectF.
        super.onDrawForeground(canvas)
        //Draw the bottom fade gradient
        canvas?.drawRect(shaderRectF, paint)
    }
}
