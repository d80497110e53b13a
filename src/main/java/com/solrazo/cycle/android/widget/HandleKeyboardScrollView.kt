/*
 * Treats the soft keyboard as open when the root view's height minus the bottom of the visible
 * window frame exceeds a threshold, and recomputes this on every global layout. While the keyboard
 * counts as open, a touch on this view hides it and consumes the event instead of scrolling. The
 * listener is registered on attach and removed on detach, so it only runs while the view is
 * attached.
 */
package com.solrazo.cycle.android.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.ScrollView

class HandleKeyboardScrollView(context: Context, attrs: AttributeSet) : ScrollView(context, attrs) {

    private var keyboardShown: Boolean = false

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
       if (keyboardShown) {
           // keyboardShown only changes on the next layout pass, so the following touches in the
           // gesture are also consumed until the layout reflects that the keyboard is gone.
           val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
           inputManager?.hideSoftInputFromWindow(windowToken, 0)
           return true
       } else {
           return super.onTouchEvent(ev)
       }
    }

    /**
     * This property is initialised during construction, so it already exists when
     * onAttachedToWindow registers it.
     */
    private val globalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener{

        override fun onGlobalLayout() {

            // navigation bar height
            var navigationBarHeight = 0
            // If the system dimension is not found, the id is 0 and the navigation bar height
            // stays 0.
            val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
            if (resourceId > 0) {
                navigationBarHeight = resources.getDimensionPixelSize(resourceId)
            }
            // the keyboard counts as shown once the covered height exceeds this
            val threshold = 150 + navigationBarHeight

            val screenHeight = rootView.height
            val r = Rect()
            getWindowVisibleDisplayFrame(r)
            // Example: a root height of 2000 with a visible bottom of 1200 gives 800. That exceeds
            // 150 plus the navigation bar height, so the keyboard counts as shown.
            val keyboardHeight = screenHeight - r.bottom

            keyboardShown = keyboardHeight > threshold
        }
    }
}
