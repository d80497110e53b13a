/*
 * Serves a fixed list of BasePromoFragment pages to a ViewPager, using each fragment's getTitle as
 * its tab title. When the pager instantiates a page, its fragment is shown. When the pager
 * destroys a page, the fragment is only hidden, through the same FragmentManager.
 */
package com.solrazo.cycle.android.modules.promo.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.view.ViewGroup
import com.solrazo.cycle.android.modules.promo.fragments.BasePromoFragment

class PromoPagerAdapter(fm: FragmentManager?, private val fragments: List<BasePromoFragment>) : FragmentStatePagerAdapter(fm) {

    /**
     * fm must be non-null, or the !! throws when the adapter is constructed.
     */
    private var fragmentManager: FragmentManager = fm!!

    fun getFragment(position: Int): BasePromoFragment = fragments[position]

    fun getFragmentTitle(position: Int): String = fragments[position].getTitle()

    override fun getItem(position: Int): Fragment = getFragment(position)

    override fun getPageTitle(position: Int): CharSequence = getFragmentTitle(position)

    override fun getCount(): Int = fragments.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The cast requires every page created by getItem to be a BasePromoFragment, which the
        // list type guarantees.
        val fragment = super.instantiateItem(container, position) as BasePromoFragment
        fragmentManager.beginTransaction().show(fragment).commit()
        return fragment
    }

    /**
     * The fragment is looked up by position in the list and hidden. super.destroyItem is not
     * called, so the fragment is not removed.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val fragment = fragments[position]
        fragmentManager.beginTransaction().hide(fragment).commit()
    }
}
