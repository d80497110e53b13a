/*
 * Callback for a click on one item, passing the clicked view and its position.
 */
package com.solrazo.cycle.android.modules.listener

import android.view.View

interface ItemClickListener {
    fun onItemClick(view: View, position: Int)
}
