/*
 * Arranges tag views left to right, wrapping to a new row when a tag would pass the right padding,
 * and lets the user toggle each tag. setTags turns a delimited string into clickable text views.
 * onMeasure computes each visible child's position and stores it in this class's LayoutParams,
 * which onLayout applies unchanged, so layout depends on measurement having run first. Clicks flip
 * a tag's selected state and notify the listener; hideUnselected and getSelectTagIds read that
 * state afterwards.
 */
package com.solrazo.cycle.android.widget

import android.content.Context
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.solrazo.cycle.android.libcommon.utils.FontManager
import com.solrazo.wheels.R
import org.jetbrains.anko.dip

class TagLayout internal constructor(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs),View.OnClickListener {

    /**
     * Gaps between rows and between tags within a row, given in dp and converted to pixels.
     */
    private val verticalSpacing = getContext().dip(7)
    private val horizontalSpacing = getContext().dip(5)

    private var tagSelectedListener: OnTagSelectedListener? = null

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = MeasureSpec.getSize(widthMeasureSpec)
        var width = 0
        var mLeft = paddingLeft
        var mTop = paddingTop
        var height = paddingTop + paddingBottom
        // Children are measured without constraints, so a tag never shrinks to fit; one wider than
        // the row still starts a row of its own.
        val widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        val heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        var child: View
        var next: View?
        for (i in 0 until childCount) {
            child = getChildAt(i)
            if (child.visibility == View.GONE)
                continue
            child.measure(widthSpec, heightSpec)
            val lp = child.layoutParams as LayoutParams
            lp.left = mLeft
            lp.right = child.measuredWidth + mLeft
            lp.top = mTop
            lp.bottom = child.measuredHeight + mTop
            mLeft += child.measuredWidth
            // Wrap to a new row when the next visible tag no longer fits
            next = findVisibleChild(i + 1)
            if (next != null) {
                next.measure(widthSpec, heightSpec)
                val nextWidth = next.measuredWidth
                if (mLeft + horizontalSpacing + nextWidth + paddingRight > size) {
                    mLeft = paddingLeft
                    // The row advances by the height of the tag that ended it, so rows assume tags
                    // of equal height.
                    mTop += child.measuredHeight + verticalSpacing
                } else {
                    mLeft += horizontalSpacing
                }
            }
            // Measured width comes from the widest row plus horizontal padding, resolved against
            // the parent spec.
            if (lp.right - paddingLeft > width) width = lp.right - paddingLeft
            // Overwritten on each pass, so the last visible child's row sets the final height.
            height = mTop + child.measuredHeight + paddingBottom
        }
        setMeasuredDimension(View.resolveSize(paddingLeft + paddingRight + width, widthMeasureSpec),
                View.resolveSize(height, heightMeasureSpec))
    }

    /**
     * Positions come straight from the values onMeasure stored; the l, t, r and b bounds are not
     * used.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var child: View
        for (i in 0 until childCount) {
            child = getChildAt(i)
            if (child.visibility == View.GONE)
                continue
            val lp = child.layoutParams as LayoutParams
            child.layout(lp.left, lp.top, lp.right, lp.bottom)
        }
    }

    /**
     * Returns the first non-GONE child at or after index, or null when none remains.
     */
    private fun findVisibleChild(index: Int): View? {
        if (index >= childCount)
            return null
        var c: View
        for (i in index until childCount) {
            c = getChildAt(i)
            if (c.visibility != View.GONE) return c
        }
        return null
    }

    override fun generateDefaultLayoutParams(): ViewGroup.LayoutParams {
        // Tags added by setTags without params get these, so onMeasure's cast to this LayoutParams
        // succeeds for them.
        return LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun generateLayoutParams(attrs: AttributeSet?): ViewGroup.LayoutParams {
        return LayoutParams(context, attrs)
    }

    override fun generateLayoutParams(p: ViewGroup.LayoutParams?): ViewGroup.LayoutParams {
        return ViewGroup.LayoutParams(p)
    }

    override fun checkLayoutParams(p: ViewGroup.LayoutParams?): Boolean {
        return super.checkLayoutParams(p)
    }


    // Tags are separated by ';', each given as "id|label"
    fun setTags(values: String?) {
        // Null or blank input returns early; otherwise the new tags are appended after any already
        // present.
        if (values == null || values.trim().isEmpty()) return
        val tags = values.split(";")
        val horizontalPadding = context.dip(6)
        val verticalPadding = context.dip(7)
        for (text in tags) {
            // Entries without '|' are skipped. In "3|Fast|x" the id is "3", the label is "Fast"
            // and the rest is ignored; "3|Fast;5|Clean" adds two views tagged "3" and "5".
            if (text.contains("|")) {
                val tagValues = text.split("|")
                val tagView = AppCompatTextView(context)
                tagView.setTextSize(14f)
                tagView.setTextColor(ResourcesCompat.getColor(resources, R.color.color_rate_tag, null))
                tagView.setTag(tagValues[0])
                tagView.setText(tagValues[1])
                tagView.setBackground(ResourcesCompat.getDrawable(resources, R.drawable.bg_rate_tag, null))
                tagView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
                tagView.setTypeface(FontManager.getSanomatRegular())
                // All tags share this layout's onClick.
                tagView.setOnClickListener(this)
                addView(tagView)
            }
        }
    }

    override fun onClick(v: View) {
        // The listener learns only that some tag changed, not which one; callers read the state
        // through getSelectTagIds.
        v.isSelected = !v.isSelected
        tagSelectedListener?.onTagSelected()
    }

    /**
     * Unselected tags become GONE and selected ones are disabled so they can no longer be toggled.
     * If no tag is selected, including when there are no tags, the whole layout is hidden.
     */
    fun hideUnselected() {
        var unSelectCount = 0
        for (index in 0 until childCount) {
            val view = getChildAt(index)
            if (!view.isSelected) {
                view.visibility = View.GONE
                unSelectCount++
            } else {
                view.isEnabled = false
            }
        }
        if (unSelectCount == childCount)
            visibility = View.GONE
    }

    /**
     * Joins the ids of selected tags with commas in child order, e.g. "3,5". The trailing comma is
     * dropped, and an empty string means none are selected.
     */
    fun getSelectTagIds(): String {
        val builder = StringBuilder()
        for (index in 0 until childCount) {
            val view = getChildAt(index)
            if (view.isSelected) {
                builder.append(view.tag).append(",")
            }
        }
        if (builder.isNotEmpty())
            builder.deleteCharAt(builder.length - 1)
        return builder.toString()
    }

    /**
     * Holds the child bounds that onMeasure computes and onLayout applies.
     */
    class LayoutParams : ViewGroup.LayoutParams {
        var left: Int = 0
        var right: Int = 0
        var bottom: Int = 0
        var top: Int = 0

        constructor(width: Int, height: Int) : super(width, height)

        constructor(c: Context, attrs: AttributeSet?) : super(c, attrs)
    }

    /**
     * Public accessor around the private listener field; null turns notification off.
     */
    var onTagSelectedListener: OnTagSelectedListener?
        get() = tagSelectedListener
        set(value) {
            this.tagSelectedListener=value
        }
}
