/*
 * Shows a screen for typing a bike number by hand inside GCUnlockActivity, which it casts its host
 * to for brand lookup, fragment switching and the flash state. onCreateView wires the views. A
 * text watcher restyles the input and the Next button by whether the field is empty, and Next
 * passes a non-empty number to the activity. Title bar actions either forward a flash toggle to
 * the OnActionListener and redraw the flash icon, or go back to the scan fragment. Analytics
 * events are skipped when FORM_CHANNEL is the check-in or popup channel.
 */
package com.solrazo.cycle.android.modules.unlock.input

import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.res.ResourcesCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.solrazo.cycle.android.WheelsAnalytics
import com.solrazo.cycle.android.libcommon.utils.DensityUtils
import com.solrazo.cycle.android.libcommon.utils.FontManager
import com.solrazo.cycle.android.libcommon.utils.KeyboardUtils
import com.solrazo.cycle.android.libcommon.widget.GCTitleBar
import com.solrazo.cycle.android.modules.unlock.activity.GCUnlockActivity
import com.solrazo.cycle.android.modules.unlock.activity.GCUnlockActivity.FormChannel
import com.solrazo.wheels.R

class UnlockInputFragment : Fragment(), GCTitleBar.TitleItemActionListener {
    /**
     * Public and lateinit, so any access before onCreateView assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var bikeNumEditText: EditText
    private lateinit var titleBar: GCTitleBar
    private lateinit var nextButton: TextView
    private lateinit var subjectView: TextView
    private lateinit var statusBarSpacer: View
    private var listener: OnActionListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_unlock_input, null)

        bikeNumEditText = view.findViewById(R.id.et_bike_num)
        bikeNumEditText.setTypeface(FontManager.getDinRegular())
        subjectView = view.findViewById(R.id.tv_subject)
        subjectView.setTypeface(FontManager.getSanomatMedium())
        nextButton = view.findViewById(R.id.btn_next)
        nextButton.setTypeface(FontManager.getSanomatBold())
        bikeNumEditText.requestFocus()

        titleBar = view.findViewById(R.id.title_bar)
        titleBar.setOnTitleItemActionListener(this)
        subjectView.setTypeface(FontManager.getSanomatMedium())
        bikeNumEditText.setTypeface(FontManager.getDinRegular())

        // Spacer sized to the status bar height
        statusBarSpacer = view.findViewById(R.id.view3)
        val layoutParams = statusBarSpacer.layoutParams
        layoutParams.height = DensityUtils.getStatusBarHeight(activity)
        statusBarSpacer.layoutParams = layoutParams

        // Runs on every edit, so the style always matches the contents: an empty field gets 16sp
        // text with no letter spacing and a grey Next label, any other content gets 22sp text
        // spaced 0.27em and a dark label.
        bikeNumEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null && s.length == 0) {
                    bikeNumEditText.textSize = 16f
                    // Letter spacing is changed only when SDK_INT is above 21, so on API 21 itself
                    // it keeps the layout's value.
                    if (Build.VERSION.SDK_INT > 21) {
                        bikeNumEditText.letterSpacing = 0f
                    }
                    nextButton.setTextColor(ResourcesCompat.getColor(resources, R.color.color_c2c2c2, activity?.theme))
                } else {
                    bikeNumEditText.textSize = 22f
                    if (Build.VERSION.SDK_INT > 21) {
                        bikeNumEditText.letterSpacing = 0.27f
                    }
                    nextButton.setTextColor(ResourcesCompat.getColor(resources, R.color.color_191919, activity?.theme))
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        nextButton.setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(view: View?) {
                WheelsAnalytics.trackEventWithState(WheelsAnalytics.ScribeEvent.NEXT_CLICKED, WheelsAnalytics.ScreenState.UNLOCK_ID)
                // An empty field sends only the click event; otherwise the keyboard is hidden and
                // the typed number goes to fetchBikeBrand with an empty first argument and 6.
                if (bikeNumEditText.text.toString().isNotEmpty()) {
                    KeyboardUtils.hideKeyboard(bikeNumEditText)
                    (activity as GCUnlockActivity).fetchBikeBrand("", 6, bikeNumEditText.text.toString())
                }
            }
        })
        return view
    }

    override fun onResume() {
        super.onResume()
        activity?.let {
            // A missing FORM_CHANNEL extra reads as 0, which falls to the else branch and logs the
            // screen load; check-in and popup openings log nothing.
            when (it.intent.getIntExtra("FORM_CHANNEL", 0)) {
                FormChannel.CHECKIN_ACTIVITY, FormChannel.POPUP_ACTIVITY -> {
                }
                else -> {
                    WheelsAnalytics.trackEventWithState(WheelsAnalytics.ScribeEvent.SCREEN_LOADED, WheelsAnalytics.ScreenState.UNLOCK_ID)
                }
            }
        }
        // Redraws the flash icon without logging, so it matches the activity's flashOn whenever
        // the screen comes back.
        updateFlashIcon()
    }

    override fun onPause() {
        super.onPause()
        KeyboardUtils.hideKeyboard(bikeNumEditText)
    }

    /**
     * clickId is a tag string from the title bar; tags other than the two handled here are
     * ignored.
     */
    override fun onTitleItemAction(v: View, clickId: String) {
        when (clickId) {
            "tag_btn_right" -> {
                // The icon and the on/off event follow flashOn as read right after the action is
                // sent.
                listener?.onInputAction("AC_FLASH")
                updateFlashIcon(true)
            }
            "tag_btn_left" -> {
                activity?.let {
                    when (it.intent.getIntExtra("FORM_CHANNEL", 0)) {
                        FormChannel.CHECKIN_ACTIVITY, FormChannel.POPUP_ACTIVITY -> {}
                        else -> WheelsAnalytics.trackEventWithState(WheelsAnalytics.ScribeEvent.BACK_CLICKED, WheelsAnalytics.ScreenState.UNLOCK_ID)
                    }
                }
                (activity as GCUnlockActivity).switchFragment("mUnlockScanFragment")
                (activity as GCUnlockActivity).resumeScanIfVisible()
                KeyboardUtils.hideKeyboard(bikeNumEditText)
            }
        }
    }

    /**
     * Only one listener is kept and a later call replaces it; with none set, the flash action is
     * dropped but the icon is still redrawn.
     */
    fun setListener(listener: OnActionListener) {
        this.listener = listener
    }

    /**
     * The only action this fragment sends is AC_FLASH.
     */
    interface OnActionListener {
        fun onInputAction(action: String)
    }

    /**
     * isClicked only decides whether an on or off click event is logged, and the icon is redrawn
     * either way. For example, after a toggle that leaves flashOn true, a click logs
     * FLASHLIGHT_ON_CLICKED and shows unlock_input_flash_on, while onResume shows the same icon
     * with no event.
     */
    fun updateFlashIcon(isClicked: Boolean = false) {
        // The host must be GCUnlockActivity; any other host, or a null activity after detach,
        // makes this cast throw.
        val isOn = (activity as GCUnlockActivity).flashOn
        if (isOn) {
            if (isClicked) {
                activity?.let {
                    when (it.intent.getIntExtra("FORM_CHANNEL", 0)) {
                        FormChannel.CHECKIN_ACTIVITY, FormChannel.POPUP_ACTIVITY -> {}
                        else -> WheelsAnalytics.trackEventWithState(WheelsAnalytics.ScribeEvent.FLASHLIGHT_ON_CLICKED, WheelsAnalytics.ScreenState.UNLOCK_ID)
                    }
                }
            }
            titleBar.setRightButtonDrawable(ResourcesCompat.getDrawable(resources, R.drawable.unlock_input_flash_on, activity?.theme))
        } else {
            if (isClicked) {
                activity?.let {
                    when (it.intent.getIntExtra("FORM_CHANNEL", 0)) {
                        FormChannel.CHECKIN_ACTIVITY, FormChannel.POPUP_ACTIVITY -> {}
                        else -> WheelsAnalytics.trackEventWithState(WheelsAnalytics.ScribeEvent.FLASHLIGHT_OFF_CLICKED, WheelsAnalytics.ScreenState.UNLOCK_ID)
                    }
                }
            }
            titleBar.setRightButtonDrawable(ResourcesCompat.getDrawable(resources, R.drawable.unlock_input_flash_off, activity?.theme))
        }
    }

    companion object
}
