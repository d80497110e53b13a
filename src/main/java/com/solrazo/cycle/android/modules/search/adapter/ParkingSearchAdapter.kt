/*
 * Shows search suggestions as rows with a title from fullText and a subtitle from address, and
 * reports row taps by position through an optional ItemClickListener. It keeps whatever list it is
 * given by reference, and updateItems replaces that reference.
 */
package com.solrazo.cycle.android.modules.search.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solrazo.cycle.android.bean.GCSearchSuggestionBean
import com.solrazo.cycle.android.libcommon.utils.Logger
import com.solrazo.cycle.android.modules.listener.ItemClickListener
import com.solrazo.wheels.R

class ParkingSearchAdapter(data: ArrayList<GCSearchSuggestionBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * Holds the caller's list object itself, not a copy.
   */
  private var items: MutableList<GCSearchSuggestionBean>
  private var itemListener: ItemClickListener? = null

  init {
    items = data
  }

  override fun getItemCount(): Int {
    return items.size
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_parking_search, parent, false)
    return ViewHolder(view)
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    if (holder is ViewHolder) {
      holder.titleView.text = items[position].fullText
      holder.subtitleView.text = items[position].address
      // The tag carries the bound position so that the holder's click listener can report it.
      holder.itemView.tag = position

    }
  }

  fun setItemListener(listener: ItemClickListener){
    this.itemListener = listener
  }

  fun updateItems(data: ArrayList<GCSearchSuggestionBean>){
    // Empties the list held so far, which the caller may also hold, then adopts data and redraws
    // every row.
    items.clear()
    items = data
    Logger.log("GCParkingSearchAdapter", items.size.toString())
    notifyDataSetChanged()
  }

  inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
    val titleView: TextView
    val subtitleView : TextView

    init {
      titleView = itemView.findViewById(R.id.tv_parking)
      subtitleView = itemView.findViewById(R.id.tv_parking_des)
      itemView.setOnClickListener {
        // Reports the position stored at the last bind, and taps are ignored while no listener is
        // set.
        itemListener?.onItemClick(it, itemView.tag as Int)
      }
    }

  }
}
