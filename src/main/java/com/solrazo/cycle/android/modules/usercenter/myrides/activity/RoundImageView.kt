/*
 * Clips this image view's drawing to a rounded rectangle. The constructor reads one uniform radius
 * and four per-corner radii from styled attributes. onSizeChanged rebuilds the outline path for
 * the new width and height, and onDraw clips the canvas to that path before the base class draws
 * the image. border is lateinit and is only assigned in onSizeChanged, so it must have run before
 * the first onDraw.
 */
package com.solrazo.cycle.android.modules.usercenter.myrides.activity

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import com.solrazo.cycle.android.AppResourceIds

class RoundImageView : AppCompatImageView {

    private val topLeftRadius: Int
    private val topRightRadius: Int
    private val bottomRightRadius: Int
    private val bottomLeftRadius: Int
    private val radius: Int
    private lateinit var border: Path

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Each radius is read in pixels from its own styleable index and defaults to 0 when the
     * attribute is absent; the array is recycled once all five values are read.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val typeArray = context.obtainStyledAttributes(attrs, AppResourceIds.Styleables.RoundImageView)
        this.topLeftRadius = typeArray.getDimensionPixelSize(4, 0)
        this.topRightRadius = typeArray.getDimensionPixelSize(5, 0)
        this.bottomRightRadius = typeArray.getDimensionPixelSize(3, 0)
        this.bottomLeftRadius = typeArray.getDimensionPixelSize(2, 0)
        this.radius = typeArray.getDimensionPixelSize(0, 0)
        typeArray.recycle()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A fresh Path is built on every size change, so no geometry from the previous size is
        // carried over.
        border = Path()
        // a uniform radius takes precedence over the per-corner radii
        if (radius != 0) {
            // Example with radius 20 and w 200: the arc inside box 0..40 sweeps from 180° (left)
            // to 270° (top) and ends at (20, 0). The line then runs to (180, 0), and the next arc
            // uses box 160..200 on the right.
            border.addArc(RectF(0f, 0f, 2 * radius.toFloat(),
                    2 * radius.toFloat()), 180.toFloat(), 90.toFloat())
            border.lineTo(w - radius.toFloat(), 0f)
            border.arcTo(RectF((w - 2 * radius).toFloat(),
                    0f, w.toFloat(), 2 * radius.toFloat()), 270.toFloat(), 90.toFloat())
            border.lineTo(w.toFloat(), h - 2 * radius.toFloat())
            border.arcTo(RectF((w - 2 * radius).toFloat(), (h - 2 * radius).toFloat(), w.toFloat(), h.toFloat()), 0.toFloat(), 90.toFloat())
            border.lineTo(radius.toFloat(), h.toFloat())
            border.arcTo(RectF(0f, (h - 2 * radius).toFloat(), 2 * radius.toFloat(), h.toFloat()), 90.toFloat(), 90.toFloat())
            border.close()
        } else {
            // Here each corner uses its own radius, so the corners can differ, for example
            // topLeftRadius 16 with topRightRadius 4.
            border.addArc(RectF(0f, 0f, 2 * topLeftRadius.toFloat(), 2 * topLeftRadius.toFloat()), 180f, 90f)
            border.lineTo((w - topRightRadius).toFloat(), 0f)
            border.arcTo(RectF(w - 2 * topRightRadius.toFloat(), 0f, w.toFloat(), 2 * topRightRadius.toFloat()), 270f, 90f)
            border.lineTo(w.toFloat(), h - bottomRightRadius.toFloat())
            border.arcTo(RectF(w - 2 * bottomRightRadius.toFloat(), h - 2 * bottomRightRadius.toFloat(), w.toFloat(), h.toFloat()), 0f, 90f)
            border.lineTo(bottomLeftRadius.toFloat(), h.toFloat())
            border.arcTo(RectF(0f, h - 2 * bottomLeftRadius.toFloat(), 2 * bottomLeftRadius.toFloat(), h.toFloat()), 90f, 90f)
            border.close()
        }

    }

    override fun onDraw(canvas: Canvas?) {
        // The clip must be set before super.onDraw, so the image pixels outside the path are never
        // drawn.
        canvas?.clipPath(border)
        super.onDraw(canvas)
    }

}
