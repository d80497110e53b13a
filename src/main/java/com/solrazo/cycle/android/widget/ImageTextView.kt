package com.solrazo.cycle.android.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/**
 * A text with an image beside it (the layout's compound drawable); shown or hidden as a whole.
 */
class ImageTextView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : TextView(context, attrs, defStyle)
