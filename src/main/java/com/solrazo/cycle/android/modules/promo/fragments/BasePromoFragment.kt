/*
 * Base for the promo pager's fragments that defers loading until a fragment is both created and
 * shown to the user. It runs onLoadData at most once per instance, since loaded is never reset and
 * every call here passes false as force.
 */
package com.solrazo.cycle.android.modules.promo.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import com.solrazo.cycle.android.modules.promo.listener.OfferRedeemListener

abstract class BasePromoFragment : Fragment() {
  private var created: Boolean = false
  private var visible: Boolean = false
  private var loaded: Boolean = false

  var listener: OfferRedeemListener? = null
    private set

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    created = true
    tryLoadData(false)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  /**
   * A pager can set this hint before onCreate, so both callbacks try to load, and whichever of
   * them comes second triggers the load.
   */
  override fun setUserVisibleHint(isVisibleToUser: Boolean) {
    super.setUserVisibleHint(isVisibleToUser)
    visible = isVisibleToUser
    tryLoadData(false)
  }

  // Loads data once the fragment is both created and visible, or again when forced.
  private fun tryLoadData(force: Boolean): Boolean {
    if (visible && created && (!loaded || force)) {
      onLoadData()
      loaded = true
      return true
    }
    return false
  }

  fun setOfferRedeemListener(listener: OfferRedeemListener) {
    this.listener = listener
  }

  open fun onLoadData() {
    // Subclasses load their data here.
  }

  abstract fun getTitle(): String
}
