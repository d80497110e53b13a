/*
 * Draws a circular gauge. A track-coloured circle outline of the configured radius is centred in
 * the view, and a bike icon is scaled into the circle's bounding square. When the hint is enabled,
 * an unlock-light icon and a battery percentage label are drawn below the circle. init lets XML
 * attributes override the defaults before initPaints copies the colours and stroke width into the
 * paints, so the paints reflect the values as they stand at construction. setRemBattery and
 * setShowUnlockHint only store state and call postInvalidate, which Android allows from any
 * thread.
 */
package com.solrazo.cycle.android.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.solrazo.cycle.android.AppResourceIds
import com.solrazo.cycle.android.libcommon.utils.FontManager
import com.solrazo.wheels.R
import org.jetbrains.anko.dip

class GCBatteryView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    /**
     * Without attrs, radius stays 100 px. With attrs but no radius attribute, init sets it to 15
     * px.
     */
    private var radius: Float = 100f
    /**
     * maxValue is the divisor for the percentage, so the battery value is read in the same units
     * as maxValue.
     */
    private var maxValue: Float = 100f
    private var strokeWidth: Float = 2f
    private var trackColor: Int = Color.parseColor("#e6e6e6")
    private var progressColor: Int = Color.parseColor("#33c072")
    private var batteryIcon: Bitmap? = null
    private var remainingBattery: Float = 0f
    private var showUnlockHint: Boolean = false

    private var trackPaint = Paint()
    private var progressPaint = Paint()
    private var textPaint = Paint()

    private var percentText: String = "100%"

    init {
        if(attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, AppResourceIds.Styleables.GCBatteryView)
            trackColor = typedArray.getColor(0, Color.parseColor("#e6e6e6"))
            progressColor = typedArray.getColor(2, Color.parseColor("#33c072"))
            radius = typedArray.getDimension(1, 15f)
            maxValue = typedArray.getFloat(4, 100f)
            strokeWidth = typedArray.getDimension(3, 2f)
            typedArray.recycle()
        }
        initPaints()
    }

    private fun initPaints(){
        trackPaint.color = trackColor
        trackPaint.strokeWidth = strokeWidth
        trackPaint.strokeCap = Paint.Cap.ROUND
        trackPaint.isAntiAlias = true
        trackPaint.style = Paint.Style.STROKE
        trackPaint.isFilterBitmap = true

        progressPaint.color = progressColor
        progressPaint.strokeWidth = strokeWidth
        progressPaint.strokeCap = Paint.Cap.ROUND
        progressPaint.isAntiAlias = true
        progressPaint.style = Paint.Style.STROKE

        // The text takes progressColor, a font size of 18 dip, the dinBold typeface and fake bold.
        textPaint.color = progressColor
        textPaint.strokeWidth = strokeWidth
        textPaint.isAntiAlias = true
        textPaint.textSize = context.dip(18).toFloat()
        textPaint.isFakeBoldText = true
        textPaint.typeface = FontManager.dinBold
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The centre comes from the measured size, so the circle stays centred whatever the width
        // and height are.
        val cx = measuredWidth/2f
        val cy = measuredHeight/2f



        canvas?.drawCircle(cx, cy, radius, trackPaint)

        // This is the circle's bounding square. For example, with cx 100, cy 100 and radius 15 it
        // spans 85..115 on both axes.
        val bikeRectF = RectF()
        bikeRectF.left = cx - radius
        bikeRectF.top = cy - radius
        bikeRectF.right = cx + radius
        bikeRectF.bottom = cy + radius

        batteryIcon = BitmapFactory.decodeResource(resources, R.drawable.battery_bike_icon)
        // A null source rect makes the whole bitmap stretch into bikeRectF.
        canvas?.drawBitmap(batteryIcon!!, null, bikeRectF, trackPaint)

        if(showUnlockHint) {
            // Example: remainingBattery 45 with maxValue 100 gives "45%", and 50 with maxValue 200
            // gives "25%". toInt truncates, so 33.9 becomes 33. A value of 0 or less shows "-%".
            percentText = if (remainingBattery > 0) "${(remainingBattery / maxValue * 100).toInt()}%" else "-%"
            val textRect = Rect()
            textPaint.getTextBounds(percentText, 0, percentText.length, textRect)
            val textWidth = textRect.width()
            val textHeight = textRect.height()

            val unlockLight = BitmapFactory.decodeResource(resources,R.drawable.unlock_light_bigger)
            // bikeRectF is reused for the unlock icon, placed 10 dip below the circle. The icon
            // and the text are laid out as a pair around cx. For example, with icon width 40, text
            // width 30 and cx 100, the icon spans 62..85 and the text starts 2 dip after 85.
            bikeRectF.left = cx - unlockLight.width/2 - textWidth/2 - 3f
            bikeRectF.top = cy + radius + context.dip(10)
            bikeRectF.right = cx + unlockLight.width / 2 - textWidth/2
            bikeRectF.bottom = cy + radius + unlockLight.height + context.dip(10)
            canvas?.drawBitmap(unlockLight, null, bikeRectF, trackPaint)
            // The baseline sits textHeight below the icon's top edge, so the glyphs begin roughly
            // level with the top of the icon.
            canvas?.drawText(percentText, cx - textWidth/2 + unlockLight.width /2 + context.dip(2), cy + radius + textHeight + context.dip(10), textPaint)

        }
    }

    /**
     * Takes a raw value on the same scale as maxValue, not a percentage.
     */
    fun setRemBattery(battery : Int){
        remainingBattery = battery.toFloat()
        postInvalidate()
    }

    /**
     * The hint and its percentage are drawn only while this flag is true.
     */
    fun setShowUnlockHint(show: Boolean){
        showUnlockHint = show
        postInvalidate()
    }
}
