/*
 * Shows an icon with a battery ring around it: a full track circle and a progress arc whose length
 * follows remBattery out of maxBattery. The view sizes itself to the icon bitmap loaded at
 * construction, and onDraw centres both icon and ring in the measured area. Callers push new
 * levels through setRemBattery, which stores the value and schedules a redraw.
 */
package com.solrazo.cycle.android.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.solrazo.wheels.R
import org.jetbrains.anko.dip

class ShadowBatteryView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : View(context, attrs, defStyle) {
    // Ring radius of 17dp, converted to pixels once at construction.
    private var ringRadius: Float = context.dip(17f).toFloat()
    private var trackPaint = Paint()
    private var progressPaint = Paint()
    // Full-scale value; the drawn progress is the ratio remBattery / maxBattery.
    private var maxBattery = 100f
    private var remBattery = 0f
    private var icon: Bitmap= loadBitmap(getResources(), R.drawable.iv_parking_bike)

    init {
        trackPaint.color = Color.parseColor("#E6E6E6")
        trackPaint.strokeWidth = getContext().dip(2).toFloat()
        trackPaint.strokeCap = Paint.Cap.ROUND
        trackPaint.isAntiAlias = true
        trackPaint.style = Paint.Style.STROKE
        trackPaint.isFilterBitmap = true
        progressPaint.color = Color.parseColor("#33C072")
        progressPaint.strokeWidth = getContext().dip(2).toFloat()
        progressPaint.strokeCap = Paint.Cap.ROUND
        progressPaint.isAntiAlias = true
        progressPaint.style = Paint.Style.STROKE
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Desired size is the icon's pixel size, which the parent's spec may clamp or override.
        setMeasuredDimension(View.resolveSizeAndState(icon.width, widthMeasureSpec, 0),
                View.resolveSizeAndState(icon.height, heightMeasureSpec, 0))
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cX = getMeasuredWidth() / 2f
        val cY = getMeasuredHeight() / 2f
        val ringRect = RectF()
        ringRect.left = cX - ringRadius
        ringRect.top = cY - ringRadius
        ringRect.right = cX + ringRadius
        ringRect.bottom = cY + ringRadius
        canvas?.drawBitmap(icon, cX - icon.width / 2, cY - icon.height / 2, trackPaint)
        canvas?.drawCircle(cX, cY, ringRadius,
                trackPaint)
        // Starts at the top (-90 degrees) and the negative sweep runs counterclockwise;
        // remBattery=25 of 100 sweeps -90 degrees, ending at the left.
        canvas?.drawArc(ringRect, -90f, -(remBattery / maxBattery) * 360, false,
                progressPaint)
    }


    // Takes a level in the same units as maxBattery; invalidate makes onDraw run again with it.
    fun setRemBattery(rem: Float) {
        remBattery = rem
        invalidate()
    }

    private fun loadBitmap(res: Resources,
                           resId: Int): Bitmap {
        val options = BitmapFactory.Options()
        // The first pass only reads the image dimensions into options; the second decodes the
        // pixels with the bounds flag cleared.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeResource(res, resId, options)
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeResource(res, resId, options)
    }
}
