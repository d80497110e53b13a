/*
 * Shows a paged tutorial of looping Lottie animations with captions that change as each animation
 * plays, and optionally ends with a rules-consent page whose answer goes back to the caller as an
 * activity result. launch and launchForResult log the screen and start the activity with extras.
 * onCreate picks the layout and mode from activityFrom, builds the pages from the shared
 * educationList, and wires the pager. A pre-draw listener starts the zoom-in. PageChangeListener
 * then drives the dot indicator, the caption, and which animation runs. finish is overridden so
 * every exit, including the buttons, first plays the zoom-out.
 */
package com.solrazo.cycle.android.modules.other

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.solrazo.cycle.android.WheelsAnalytics
import com.solrazo.cycle.android.activity.BaseLoadingActivity
import com.solrazo.cycle.android.bean.GCEducationViewBean
import com.solrazo.cycle.android.bean.GCUseRideSafeBean
import com.solrazo.cycle.android.libcommon.adapter.ViewPagerAdapter
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean
import com.solrazo.cycle.android.libcommon.content.ContentConfigManager
import com.solrazo.cycle.android.libcommon.net.api.ApiRequest
import com.solrazo.cycle.android.libcommon.net.api.ResponseListener
import com.solrazo.cycle.android.libcommon.utils.FontManager
import com.solrazo.cycle.android.libcommon.utils.SpanTextParser
import com.solrazo.cycle.android.modules.main.OrderStateReceiver
import com.solrazo.cycle.android.request.RideSafeConfigRequest
import com.solrazo.cycle.android.span.createUnderlineLinkSpan
import com.solrazo.wheels.R

/**
 * activityFrom == 2 is the unlock mode: it uses another layout, has no skip button, gives pages a
 * white background, adds the consent page last and returns result 3 (agree) or 4 (close or back).
 */
class GCHowToUseActivity : BaseLoadingActivity() {
    private lateinit var rootView: View
    private lateinit var viewPager: ViewPager
    private lateinit var pagerAdapter: PagerAdapter
    /**
     * Views for the pager in page order: one LottieAnimationView per educationList entry, plus
     * lastPageView at the end in unlock mode. Indexes match pager positions.
     */
    private lateinit var pageViews: ArrayList<View>
    private lateinit var pageIndicator: LinearLayout
private lateinit var content: TextView
    /**
     * lastPageView and contentsLayout are assigned only when activityFrom == 2, so code reached in
     * other modes must not read them or it throws UninitializedPropertyAccessException.
     */
    private lateinit var lastPageView: View
    /**
     * Filled from the extras on the first pre-draw. Both zoom animations use them for the pivot Y.
     * launchForResult sends neither, so both stay 0 and the pivot is the top-right corner.
     */
    private var viewTop: Int = 0
    private var viewHeight: Int = 0
    private var activityFrom: Int = 0
    private lateinit var letsRide: TextView
    private lateinit var skip: TextView
    private lateinit var contentsLayout: LinearLayout
/**
 * Caption lists per animation, loaded from string arrays by loadTexts. The first four may be
 * replaced by server text, but animContent4 always comes from resources.
 */
private lateinit var animContent0: List<String>
    private lateinit var animContent1: List<String>
    private lateinit var animContent2: List<String>
    private lateinit var animContent3: List<String>
    private lateinit var animContent4: List<String>

    /**
     * Read once when the activity object is built. If the config or its list is null,
     * updateContentText leaves the caption unchanged.
     */
    private var userEducationText:ArrayList<String>? = null
    init {
        userEducationText = ContentConfigManager.getInstance().config?.userEducationFineText

    }
    companion object {
        /**
         * Lives in the companion, so every instance shares it. Each onCreate clears and refills it
         * before the pages are built.
         */
        private val educationList = ArrayList<GCEducationViewBean>()
        /**
         * Five animations. Unlock mode and state 1 skip index 0 and show the last four, so pager
         * position p maps to animationResIds[p + 1] in those cases.
         */
        private val animationResIds = intArrayOf(R.raw.animation_1, R.raw.animation_2, R.raw.animation_3, R.raw.animation_4,R.raw.animation_6)

        /**
         * viewTop and viewHeight describe the view the screen zooms out of. The enter and exit
         * animations pivot on its vertical centre.
         */
        fun launch(context: Context, viewTop: Int, viewHeight: Int, activityFrom: Int) {
            // States 1 and 99 are logged as "ontrip" and every other state as "request". The
            // unlock entry point always logs "unlock".
            if (OrderStateReceiver.state != 1 && OrderStateReceiver.state != 99){
                WheelsAnalytics.instance.trackScreenLoaded(WheelsAnalytics.ScreenState.HOW_TO_RIDE, "request")
            } else {
                WheelsAnalytics.instance.trackScreenLoaded(WheelsAnalytics.ScreenState.HOW_TO_RIDE, "ontrip")
            }
            val intent = Intent(context, GCHowToUseActivity::class.java)
            intent.putExtra("viewTop", viewTop)
            intent.putExtra("viewHeight", viewHeight)
            intent.putExtra("activityFrom", activityFrom)
            context.startActivity(intent)
        }

        /**
         * Starts the unlock or consent flow. The caller receives result 3 when the rules are
         * agreed and 4 when they are closed or the user goes back.
         */
        fun launchForResult(activity: Activity, activityFrom: Int, requestCode: Int) {
            WheelsAnalytics.instance.trackScreenLoaded(WheelsAnalytics.ScreenState.HOW_TO_RIDE, "unlock")
            val intent = Intent(activity, GCHowToUseActivity::class.java)
            intent.putExtra("activityFrom", activityFrom)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the layout is set because it only fills the caption lists. The captions are
        // first read when a page animation plays.
        loadTexts()
        activityFrom = intent.getIntExtra("activityFrom", 0)
        if (activityFrom == 2) {
            setContentView(R.layout.activity_how_to_use_unlock)
        } else {
            setContentView(R.layout.activity_how_to_use)
        }

        rootView = findViewById(R.id.root)!!
        skip = findViewById(R.id.skip)!!
        viewPager = findViewById(R.id.vp)!!
        pageIndicator = findViewById(R.id.ll_page_indicator)!!
        letsRide = findViewById(R.id.lets_ride)!!
        content = findViewById<TextView>(R.id.content)!!
        content.setLineSpacing(5.0f, 1.0f)

        // Letter spacing is set only on API 21 exactly; other versions keep the layout's value.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            content.setLetterSpacing(0.3f)
        }
        // finish is overridden below, so both buttons close through the zoom-out animation.
        letsRide.setOnClickListener { finish() }
        skip.setOnClickListener(View.OnClickListener {
            WheelsAnalytics.instance.trackEventWithState(WheelsAnalytics.ScribeEvent.SKIP_CLICKED, WheelsAnalytics.ScreenState.HOW_TO_RIDE)
            finish() })

        educationList.clear()
        if (activityFrom == 2) {
            skip.visibility = View.GONE
            // The consent page is inflated without a parent because the pager adapter attaches it
            // later as the final page.
            lastPageView = LayoutInflater.from(this).inflate(R.layout.activity_how_to_use_last_page, null)
            contentsLayout = lastPageView.findViewById(R.id.ll_contents)!!
            val closeView = lastPageView.findViewById<ImageView>(R.id.close)!!
            val tvAgree = lastPageView.findViewById<TextView>(R.id.tv_agree)!!

            // The request is asynchronous, so the do and don't lists can appear on the consent
            // page after it has been built or shown.
            fetchRideSafety()

            // The underline link covers the last 31 characters of the string, so the text must be
            // at least that long and end with the terms phrase. Tapping it logs the event and
            // opens the terms page.
            tvAgree.setText(createUnderlineLinkSpan(tvAgree.text.toString(), Color.parseColor("#4a4a4a"),
                    tvAgree.text.length - 31, tvAgree.text.length, object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WheelsAnalytics.instance.trackEventWithState(WheelsAnalytics.ScribeEvent.TERMS_CLICKED, WheelsAnalytics.ScreenState.RULES_CONSENT)
                    GCWebpageActivity.openTermsPage(this@GCHowToUseActivity)
                }
            }))
            tvAgree.movementMethod = LinkMovementMethod.getInstance()
            val btnAgree = lastPageView.findViewById<View>(R.id.btn_agree)!!
            btnAgree.setOnClickListener {
                WheelsAnalytics.instance.trackEventWithState(WheelsAnalytics.ScribeEvent.AGREE_CLICKED, WheelsAnalytics.ScreenState.RULES_CONSENT)
                // Result 3 tells the caller the rules were agreed. Close sets 4, the same value as
                // back, so the caller treats both as a decline.
                setResult(3)
                finish()
            }

            closeView.setOnClickListener {
                WheelsAnalytics.instance.trackEventWithState(WheelsAnalytics.ScribeEvent.CLOSE_CLICKED, WheelsAnalytics.ScreenState.RULES_CONSENT)
                setResult(4)
                finish()
            }
        }

        // The rule here must match the branch in playPageAnimation. Both check the same condition
        // to decide whether the first animation is dropped, and that shifts which caption list
        // each position uses.
        if (activityFrom == 2 || OrderStateReceiver.state == 1) {
            for (i in 1 until animationResIds.size) {
                val bean = GCEducationViewBean()
                bean.resId = animationResIds[i]
                educationList.add(bean)
            }
        } else {
            for (i in animationResIds.indices) {
                val bean = GCEducationViewBean()
                bean.resId = animationResIds[i]
                educationList.add(bean)
            }
        }

        // The enter animation needs rootView.measuredWidth for its pivot, so it waits until the
        // first pre-draw. The listener removes itself so the animation runs once. It is skipped on
        // recreation so a restored screen does not zoom in again: the page shown plays at once,
        // and the extras still set the exit's pivot.
        rootView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                rootView.viewTreeObserver.removeOnPreDrawListener(this)
                viewTop = intent.getIntExtra("viewTop", 0)
                viewHeight = intent.getIntExtra("viewHeight", 0)
                if (savedInstanceState == null) startEnterAnimation() else playPageAnimation(viewPager.currentItem)
                return true
            }
        })

        // The pre-draw listener above fires later, so pageViews and the adapter exist before any
        // animation code reads them.
        pageViews = createPageViews(educationList)
        pagerAdapter = ViewPagerAdapter(pageViews)
        viewPager.setAdapter(pagerAdapter)
        if (activityFrom == 2) {
            // The page margin is in pixels. Keeping two pages offscreen holds neighbours alive
            // while the zoom-out transformer scales them during a swipe.
            viewPager.setPageMargin(20)
            viewPager.setOffscreenPageLimit(2)

            viewPager.setPageTransformer(true, ZoomOutPageTransformer(viewPager))
        }
        // One dot per adapter page, so in unlock mode the consent page gets a dot too. The first
        // dot starts selected because onPageSelected does not fire for the initial page.
        for (i in 0 until pagerAdapter.count) {
            val view = ImageView(this)
            if (i == 0) {
                view.setImageResource(R.drawable.circle_feature_selected)
            } else {
                view.setImageResource(R.drawable.circle_feature_unselected)
            }
            pageIndicator.addView(view)
        }
        viewPager.addOnPageChangeListener(PageChangeListener())
    }

    private fun loadTexts() {
        animContent0 = resources.getStringArray(R.array.how_to_ride_array_1).toList()
        animContent1 = resources.getStringArray(R.array.how_to_ride_array_2).toList()
        animContent2 = resources.getStringArray(R.array.how_to_ride_array_3).toList()
        animContent3 = resources.getStringArray(R.array.how_to_ride_array_4).toList()
        animContent4 = resources.getStringArray(R.array.how_to_ride_array_5).toList()
        // The server text replaces the resource captions only when it has at least four lists, and
        // only the first four are used. A shorter or null list keeps every resource caption.
        HowToRideManager.howToRideText?.apply {
           this.howToRideText?.apply {
               if(this.size>=4){
                   animContent0 = this[0]
                   animContent1 = this[1]
                   animContent2 = this[2]
                   animContent3 = this[3]
               }
           }
        }
    }

    private fun fetchRideSafety() {
        // Requests are grouped by this activity's hashCode, so a new fetch first cancels any
        // earlier one from the same instance.
        ApiRequest.cancelRequestGroup(hashCode().toString())

        val request = RideSafeConfigRequest()
        request.setListener(object : ResponseListener() {
            override fun onBeanSuccess(bean: GCBaseBean?) {
                super.onBeanSuccess(bean)
                val useRideSafeBean = bean as GCUseRideSafeBean?
                addRideSafetyViews(useRideSafeBean)
            }
        })
        ApiRequest.sendRequest(request, hashCode().toString())
    }

    /**
     * Appends the don't items and then the do items to the consent page. Each group gets a bold
     * heading only when its list is non-empty, because the heading is added inside the loop at i
     * == 0. A null bean adds nothing.
     */
    private fun addRideSafetyViews(useRideSafeBean: GCUseRideSafeBean?) {
        if (useRideSafeBean != null) {
            val doList = useRideSafeBean.doList
            val doNotList = useRideSafeBean.doNotList
            for (i in doNotList.indices) {
                val text = doNotList[i]
                if (i == 0) {
                    val titleTv = TextView(this)
                    titleTv.text = getString(R.string.dont)
                    titleTv.textSize = 16.0f
                    titleTv.setTextColor(Color.BLACK)
                    titleTv.includeFontPadding = false
                    titleTv.typeface = FontManager.getSanomatBold()
                    val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    // The margins are raw pixels, while textSize is in sp. The don't heading has a
                    // smaller top margin (20) than the do heading (24) that follows the first
                    // group.
                    params.topMargin = 20
                    params.bottomMargin = 24
                    titleTv.layoutParams = params
                    contentsLayout.addView(titleTv)
                }

                val textView = TextView(this)
                // Each item is run through SpanTextParser with size 13 to match the plain textSize
                // set below.
                textView.text = SpanTextParser.toStyledText(text, 13)
                textView.textSize = 13.0f
                textView.setTextColor(Color.BLACK)
                textView.includeFontPadding = false
                textView.typeface = FontManager.getSanomatRegular()

                val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                params.topMargin = 13
                textView.layoutParams = params
                contentsLayout.addView(textView)
            }

            for (i in doList.indices) {
                val text = doList[i]
                if (i == 0) {
                    val titleTv = TextView(this)
                    titleTv.text = getString(R.string.can_do)
                    titleTv.textSize = 16.0f
                    titleTv.setTextColor(Color.BLACK)
                    titleTv.includeFontPadding = false
                    titleTv.typeface = FontManager.getSanomatBold()
                    val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    params.topMargin = 24
                    params.bottomMargin = 24
                    titleTv.layoutParams = params
                    contentsLayout.addView(titleTv)
                }
                val textView = TextView(this)
                textView.text = SpanTextParser.toStyledText(text, 13)
                textView.textSize = 13.0f
                textView.setTextColor(Color.BLACK)
                textView.includeFontPadding = false
                textView.typeface = FontManager.getSanomatRegular()
                val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                params.topMargin = 13
                textView.layoutParams = params
                contentsLayout.addView(textView)
            }
        }
    }

    /**
     * Back returns the same result 4 as the close button, so the caller cannot tell the two apart.
     */
    override fun onBackPressed() {
        setResult(4)
        super.onBackPressed()
    }

    /**
     * Stops the Lottie views on both sides of the current item. The is check skips the consent
     * page. It runs when a drag begins and after a page is selected, so at most the visible page
     * keeps animating.
     */
    private fun stopAdjacentAnimations() {
        if (viewPager.currentItem + 1 < pagerAdapter.count) {
            if (pageViews.get(viewPager.currentItem + 1) is LottieAnimationView) {
                (pageViews.get(viewPager.currentItem + 1) as LottieAnimationView).cancelAnimation()
            }
        }
        if (viewPager.currentItem - 1 >= 0) {
            if (pageViews.get(viewPager.currentItem - 1) is LottieAnimationView) {
                (pageViews.get(viewPager.currentItem - 1) as LottieAnimationView).cancelAnimation()
            }
        }
    }

    // Captions switch at fixed tenths of the looping animation's progress.
    private fun playPageAnimation(position: Int) {
        // In this mode pager position p shows animation p + 1, so page 0 uses animContent1 and
        // page 3 uses the education text. Each list must hold as many entries as its page reads,
        // or that page's caption is never changed.
        if (activityFrom == 2 || OrderStateReceiver.state == 1) {
            val view = pageViews.get(position)
            if (view is LottieAnimationView) {
                // The loop and the listener are set only while the view is idle. Each listener
                // reads viewPager.currentItem on every frame, not the page it was attached to, so
                // the caption follows whichever page is current.
                if (!view.isAnimating) {
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP)
                    view.setRepeatCount(ValueAnimator.INFINITE)
                    view.setRepeatMode(ValueAnimator.RESTART)
                    view.playAnimation()
                    view.addAnimatorUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
                        if (viewPager.currentItem == 0) {
                            if (animContent1.size >= 1) {
                                if ((animation.animatedFraction * 10).toInt() == 0) {
                                    content.text = animContent1.get(0)
                                }
                            }
                        } else if (viewPager.currentItem == 1) {
                            if (animContent2.size >= 2) {
                                // For example, at fraction 0.05 the bucket is 0 and the first line
                                // shows. It stays through buckets 1 to 5, and from fraction 0.6
                                // the bucket is 6 and the second line shows until the loop
                                // restarts at 0.
                                when ((animation.animatedFraction * 10).toInt()) {
                                    0 -> content.text = animContent2.get(0)
                                    6 -> {
                                        content.text = animContent2.get(1)
                                    }
                                }
                            }
                        } else if (viewPager.currentItem == 2) {
                            if (animContent3.size >= 3) {
                                when ((animation.animatedFraction * 10).toInt()) {
                                    0 -> {
                                        content.text = animContent3.get(0)
                                    }
                                    3 -> content.text = animContent3.get(1)
                                    7 -> content.text = animContent3.get(2)
                                }
                            }
                        } else if (viewPager.currentItem == 3) {
                            // No size check here: updateContentText itself chooses between the
                            // server list and animContent4.
                            when ((animation.animatedFraction * 10).toInt()) {
                                0 -> updateContentText(0)
                                5 -> updateContentText(1)
                            }
                        }
                    })
                }
            }
        } else {
            // Normal mode shows all five animations, so position p uses animContentp for p from 0
            // to 3 and the education text at 4.
            val view = pageViews.get(position)
            if (view is LottieAnimationView) {
                if (!view.isAnimating) {
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP)
                    view.setRepeatCount(ValueAnimator.INFINITE)
                    view.setRepeatMode(ValueAnimator.RESTART)
                    view.playAnimation()
                    view.addAnimatorUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
                        if (viewPager.currentItem == 0) {
                            if (animContent0.size >= 2) {
                                // Two captions split the loop at 0.4: the first shows for
                                // fractions below 0.4 and the second from 0.4 to the end.
                                when ((animation.animatedFraction * 10).toInt()) {
                                    0 -> content.text = animContent0.get(0)
                                    4 -> content.text = animContent0.get(1)
                                }
                            }
                        } else if (viewPager.currentItem == 1) {
                            if (animContent1.size >= 1) {
                                if ((animation.animatedFraction * 10).toInt() == 0) {
                                    content.text = animContent1.get(0)
                                }
                            }
                        } else if (viewPager.currentItem == 2) {
                            if (animContent2.size >= 2) {
                                when ((animation.animatedFraction * 10).toInt()) {
                                    0 -> content.text = animContent2.get(0)
                                    6 -> content.text = animContent2.get(1)
                                }
                            }
                        } else if (viewPager.currentItem == 3) {
                            if (animContent3.size >= 3) {
                                // Three captions switch at 0.3 and 0.7. At fraction 0.25 the first
                                // still shows, at 0.35 the second, and at 0.75 the third.
                                when ((animation.animatedFraction * 10).toInt()) {
                                    0 -> content.text = animContent3.get(0)
                                    3 -> content.text = animContent3.get(1)
                                    7 -> content.text = animContent3.get(2)
                                }
                            }
                        } else if (viewPager.currentItem == 4) {
                            when ((animation.animatedFraction * 10).toInt()) {
                                0 -> updateContentText(0)
                                5 -> updateContentText(1)
                            }
                        }
                    })
                }
            }
        }
    }

    private fun updateContentText(position: Int) {
        // Server text wins when it has at least two entries. Otherwise the fallback is
        // animContent4 from resources. Position is 0 or 1, matching the two buckets that call
        // this.
        userEducationText?.apply {
            if(this.size>=2){
                content.text = this[position]

            }else{
                content.text = animContent4[position]
            }
        }
    }

    /**
     * Builds one LottieAnimationView per bean without starting it. Playback is left to
     * playPageAnimation so only the visible page animates.
     */
    private fun createPageViews(educationList: ArrayList<GCEducationViewBean>): ArrayList<View> {
        val pageViews = ArrayList<View>()
        for (bean in educationList) {
            val view = LottieAnimationView(this)
            view.setAnimation(bean.resId)
            view.setScaleType(ImageView.ScaleType.CENTER_CROP)
            if (activityFrom == 2) {
                view.setBackgroundColor(Color.WHITE)
            }
            pageViews.add(view)
        }
        // The consent page goes last, so its index equals educationList.size. onPageSelected
        // relies on that to avoid reading past the list.
        if (activityFrom == 2) {
            pageViews.add(lastPageView)
        }
        return pageViews
    }

    /**
     * Zooms the root from scale 0 to 1 over 300 ms, around the right edge and the launching view's
     * centre. For example, viewTop 200 and viewHeight 101 give pivot Y 200 + 50 = 250, because the
     * division is on integers.
     */
    private fun startEnterAnimation() {

        rootView.setScaleY(0f)
        rootView.setScaleX(0f)
        rootView.setPivotX(rootView.measuredWidth.toFloat())
        rootView.setPivotY((viewTop + viewHeight / 2).toFloat())
        val accelerateInterpolator = AccelerateInterpolator()
        rootView.animate()
                .scaleX(1f).scaleY(1f)
                .setDuration(300)
                .setInterpolator(accelerateInterpolator)
                .start()
        // The first page's animation starts only here on a fresh launch, once the zoom ends and
        // only if the user has not moved on. rootView.animate() returns the view's single
        // animator, so finish later replaces this listener.
        rootView.animate().setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                if (viewPager.currentItem == 0) {
                    playPageAnimation(0)
                }
            }
        })
    }

    /**
     * Mirror of the enter animation: it shrinks from 1 to 0 over 300 ms around the same pivot. It
     * does not finish the activity by itself.
     */
    private fun startExitAnimation() {
        rootView.setScaleY(1f)
        rootView.setScaleX(1f)
        rootView.setPivotX(rootView.measuredWidth.toFloat())
        rootView.setPivotY((viewTop + viewHeight / 2).toFloat())
        val accelerateInterpolator = AccelerateInterpolator()
        rootView.animate()
                .scaleX(0f).scaleY(0f)
                .setDuration(300)
                .setInterpolator(accelerateInterpolator)
                .start()
    }

    /**
     * Every close path goes through here: both buttons, agree, close and the back handling. The
     * activity ends only after the zoom-out completes.
     */
    override
    fun finish() {
        startExitAnimation()
        // setListener on the shared animator replaces the enter listener, so the end of the exit
        // does not restart page 0's animation.
        rootView.animate().setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                super@GCHowToUseActivity.finish()
                // Passing 0, 0 removes the system transition, so the zoom-out is the only visible
                // exit effect.
                overridePendingTransition(0, 0)
            }
        })
    }

    inner class PageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
            // Stopping the neighbours as soon as a drag starts keeps only the page being left
            // running while the swipe is in progress.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                stopAdjacentAnimations()
            }
            if (activityFrom == 2 && state == ViewPager.SCROLL_STATE_IDLE) {
                content.translationX = 0f;
            }
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            if (activityFrom == 2) {
                // In unlock mode the caption slides with the page. Halfway through a swipe on a
                // 1080-pixel pager, the offset of 540 moves it to -540, and it returns to 0 when
                // the pager goes idle.
                content.translationX = -positionOffsetPixels.toFloat()
            }
        }

        override fun onPageSelected(position: Int) {
            // Every dot is reset before the selected one is marked, so exactly one dot shows as
            // selected. The loop assumes the indicator has at least one child per page, which the
            // setup in onCreate provides.
            for (i in 0 until pagerAdapter.count) {
                val imgView = pageIndicator.getChildAt(i) as ImageView
                imgView.setImageResource(R.drawable.circle_feature_unselected)
            }
            val imgView = pageIndicator.getChildAt(position) as ImageView
            imgView.setImageResource(R.drawable.circle_feature_selected)

            // This call may start the new page and attach its caption listener. The text set below
            // shows first and is replaced on a later frame once the animation's progress hits a
            // caption bucket.
            playPageAnimation(position)

            stopAdjacentAnimations()
            if (activityFrom == 2) {
                // The consent page has no bean, so its index (count - 1) is excluded and the
                // caption is cleared instead.
                if (position != pagerAdapter.count - 1) {
                    val bean = educationList.get(position)
                    content.text = bean.caption
                } else {
                    content.text = ""
                }
            } else {
                // In normal mode the last page swaps skip for the lets-ride button and logs the
                // rules-consent screen. Leaving that page swaps them back.
                if (position == pagerAdapter.count - 1) {
                    WheelsAnalytics.instance.trackEventWithState(WheelsAnalytics.ScribeEvent.SCREEN_LOADED, WheelsAnalytics.ScreenState.RULES_CONSENT)
                    letsRide.visibility = View.VISIBLE
                    skip.visibility = View.INVISIBLE
                } else {
                    letsRide.visibility = View.INVISIBLE
                    skip.visibility = View.VISIBLE
                }
                val bean = educationList.get(position)
                content.text = bean.caption
            }
        }
    }
}
