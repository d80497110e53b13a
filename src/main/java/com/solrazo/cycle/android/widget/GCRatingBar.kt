package com.solrazo.cycle.android.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import org.jetbrains.anko.dip

/**
 * Five stars the rider taps or drags across to rate a trip in whole stars. While the bar is
 * clickable each new count goes to the listener; setClickable(false) fixes the stars shown.
 */
class GCRatingBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    interface OnRatingChangeListener {
        fun onRatingChange(rating: Float)
    }

    /** The stars filled, 0 when none is. */
    var starStep: Float = 0f
        private set

    private var listener: OnRatingChangeListener? = null
    private val starSize = context.dip(32)
    private val starSpacing = context.dip(8)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val starPath = Path()

    init {
        isClickable = true
        // a five-pointed star inside a starSize square, the inner points at 0.4 of the radius
        val radius = starSize / 2f
        for (point in 0 until 10) {
            val angle = Math.toRadians(-90.0 + point * 36)
            val r = if (point % 2 == 0) radius else radius * 0.4f
            val x = radius + r * Math.cos(angle).toFloat()
            val y = radius + r * Math.sin(angle).toFloat()
            if (point == 0) starPath.moveTo(x, y) else starPath.lineTo(x, y)
        }
        starPath.close()
    }

    fun setOnRatingChangeListener(listener: OnRatingChangeListener?) {
        this.listener = listener
    }

    fun setStar(star: Float) {
        starStep = star.coerceIn(0f, STAR_COUNT.toFloat())
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = paddingLeft + STAR_COUNT * starSize + (STAR_COUNT - 1) * starSpacing + paddingRight
        val height = paddingTop + starSize + paddingBottom
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (star in 0 until STAR_COUNT) {
            paint.color = if (star < starStep) FILLED_COLOR else EMPTY_COLOR
            canvas.save()
            canvas.translate((paddingLeft + star * (starSize + starSpacing)).toFloat(), paddingTop.toFloat())
            canvas.drawPath(starPath, paint)
            canvas.restore()
        }
    }

    // The star under the finger and all before it fill; a touch left of the first star counts as one.
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isClickable) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                val star = (((event.x - paddingLeft) / (starSize + starSpacing)).toInt() + 1).coerceIn(1, STAR_COUNT).toFloat()
                if (star != starStep) {
                    starStep = star
                    invalidate()
                    listener?.onRatingChange(star)
                }
            }
        }
        return true
    }

    companion object {
        private const val STAR_COUNT = 5
        private val FILLED_COLOR = Color.parseColor("#FFB400")
        private val EMPTY_COLOR = Color.parseColor("#EBEBEB")
    }
}
