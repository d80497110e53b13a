/*
 * Callback that TagLayout invokes each time a tag's selected state toggles.
 */
package com.solrazo.cycle.android.widget

interface OnTagSelectedListener{
    fun onTagSelected()
}
