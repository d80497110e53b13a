/*
 * Runs the parking search screen: typing three or more characters in the search field schedules a
 * suggestion request, and the results fill a list through ParkingSearchAdapter. Tapping a
 * suggestion, or the nearest-parking link, opens GCParkingSearchResultActivity. The activity and
 * the adapter share one suggestions list object, so a position from the adapter indexes the
 * activity's list directly. Analytics calls throughout are labelled by OrderStateReceiver.state.
 */
package com.solrazo.cycle.android.modules.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.solrazo.cycle.android.WheelsAnalytics
import com.solrazo.cycle.android.activity.BaseLoadingActivity
import com.solrazo.cycle.android.bean.GCSearchSuggestionBean
import com.solrazo.cycle.android.bean.GCSearchSuggestionListBean
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean
import com.solrazo.cycle.android.libcommon.net.api.ApiRequest
import com.solrazo.cycle.android.libcommon.net.api.ResponseListener
import com.solrazo.cycle.android.libcommon.utils.FontManager
import com.solrazo.cycle.android.libcommon.utils.ToastUtils
import com.solrazo.cycle.android.modules.main.OrderStateReceiver
import com.solrazo.cycle.android.modules.main.activity.GCParkingSearchResultActivity
import com.solrazo.cycle.android.modules.search.adapter.ParkingSearchAdapter
import com.solrazo.cycle.android.request.SearchSuggestionRequest
import com.solrazo.cycle.android.modules.listener.ItemClickListener
import com.solrazo.wheels.R

class GCParkingSearchActivity : BaseLoadingActivity() {

  /**
   * Holds the last successful response. Its results list becomes suggestions.
   */
  private var suggestionList: GCSearchSuggestionListBean? = null

  private var searchField: EditText? = null
  private var recyclerView: RecyclerView? = null

  private var adapter:ParkingSearchAdapter? = null
  /**
   * This is the same list object the adapter was built with. Each successful search swaps in the
   * response's list and then hands that list to the adapter, so both keep pointing at one list.
   */
  private var suggestions: ArrayList<GCSearchSuggestionBean> = arrayListOf()


  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_parking_search)

    // Records the back tap with the current order id, which may be null, before closing.
    val backButton = findViewById(R.id.iv_back) as ImageView
    backButton.setOnClickListener { v: View? ->
      WheelsAnalytics.instance.trackBackClicked(WheelsAnalytics.ScreenState.SEARCH, OrderStateReceiver.order?.id)
      finish()
    }

    searchField = findViewById(R.id.et_search) as EditText
    recyclerView = findViewById(R.id.recycler_view) as RecyclerView

    searchField?.typeface = FontManager.loadTypeface(FontManager.sanomatMediumPath)
    val view = findViewById(R.id.tv_nearest_parking) as TextView
    // Opens the result screen with null latitude and longitude and no text.
    view.setOnClickListener { v:View?->
      if (OrderStateReceiver.state != 1) {
          WheelsAnalytics.instance.trackQuickSearchNearestClicked("request",null)
      } else {
          OrderStateReceiver.order?.let { WheelsAnalytics.instance.trackQuickSearchNearestClicked("ontrip",it.id) }
      }
      GCParkingSearchResultActivity.start(this@GCParkingSearchActivity,null,null)
    }

    /**
     * configure recyclerview
     */
    adapter = ParkingSearchAdapter(suggestions)
    recyclerView?.layoutManager = LinearLayoutManager(this)
    recyclerView?.adapter = adapter
    adapter?.setItemListener(object : ItemClickListener{
      override fun onItemClick(view: View, position: Int) {
        if(OrderStateReceiver.state != 1) {
            WheelsAnalytics.instance.trackSearchResultClicked("request",null)
        } else {
            OrderStateReceiver.order?.let { WheelsAnalytics.instance.trackSearchResultClicked("ontrip",it.id) }
        }
        // The adapter position indexes suggestions directly, which holds because the adapter
        // displays that same list.
        GCParkingSearchResultActivity.start(this@GCParkingSearchActivity,suggestions[position].latitude, suggestions[position].longitude, suggestions[position].fullText)
      }
    })

    searchField?.addTextChangedListener(object : TextWatcher{
      override fun afterTextChanged(s: Editable?) {
        // Clearing in place and passing the same list back keeps the activity and the adapter
        // sharing it.
        if (s?.isEmpty()!!){
          suggestions.clear()
          adapter?.updateItems(suggestions)
        }
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
      }

      override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
        // Three or more characters schedule a search, and shorter text clears the suggestions and
        // drops a search under way. Each qualifying change posts its own delayed search, which
        // sends the field's text unless it has been cut below three characters meanwhile.
        if(text?.length!! > 2){
          // run the search 500 milliseconds after the text changed
          searchField?.postDelayed(object : Runnable{
            override fun run() {
              // Suppose "abc" and then "abcd" are typed within 500 ms. Two runnables fire, and the
              // second searchParking call cancels the request the first one sent.
              if ((searchField?.length() ?: 0) > 2) searchParking(text.toString())
            }

          }, 500)
        }else{
          // Only network requests are cancelled here; already posted runnables still run, but they
          // recheck the field length before searching.
          ApiRequest.cancelRequestGroup(this@GCParkingSearchActivity.hashCode().toString())
          suggestions.clear()
          adapter?.updateItems(suggestions)
        }
      }

    })
    // Records that the screen loaded, using the same state labelling as the click handlers.
    if(OrderStateReceiver.state != 1) {
      WheelsAnalytics.instance.trackSearchLoaded("request",null)
    } else {
      OrderStateReceiver.order?.let { WheelsAnalytics.instance.trackSearchLoaded("ontrip",it.id) }
    }
  }

  companion object {
    /**
     * Starts this screen from the given activity with no extras.
     */
    fun launch (activity: Activity){
      activity.startActivity(Intent(activity, GCParkingSearchActivity::class.java))
    }
  }


  /**
   * Records the search analytics, cancels the previous request, then sends a new one whose success
   * result replaces the list.
   */
  fun searchParking(keyword: String){
    if(OrderStateReceiver.state != 1) {
      WheelsAnalytics.instance.trackSearchField(keyword, false, null)
    } else {
      OrderStateReceiver.order?.let { WheelsAnalytics.instance.trackSearchField(keyword,true,it.id) }
    }
    // Every request from this screen uses this instance's hash code as its group. Cancelling that
    // group first drops the earlier search before the new one is sent.
    ApiRequest.cancelRequestGroup(hashCode().toString())
    val request = SearchSuggestionRequest(keyword)
    request.setListener(object : ResponseListener() {
      override fun onBeanSuccess(response: GCBaseBean?) {
        super.onBeanSuccess(response)
        suggestions.clear()
        // The response is cast to the suggestion list type, and its results are required to be
        // non-null.
        suggestionList = response as GCSearchSuggestionListBean?
        suggestions = suggestionList?.results!!
        adapter?.updateItems(suggestions)
      }
      override fun onError(error: Int, errorMsg: String) {
        super.onError(error, errorMsg)
        // On failure the error message is shown and the current suggestions stay as they were.
        ToastUtils.showToast(errorMsg)
      }
    })
    // Tags the request with this instance's group so a later cancel can find it.
    ApiRequest.sendRequest(request, hashCode().toString())
  }

}
