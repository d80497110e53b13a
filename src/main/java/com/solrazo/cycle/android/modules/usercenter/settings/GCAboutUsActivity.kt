/*
 * Shows the about screen. It applies fonts to four labels, fills the version label from the
 * package info, and sends the title bar's left button to back navigation. Tapping the facebook row
 * opens a string resource as a link in the browser. Other screens open it through Launcher.start.
 */
package com.solrazo.cycle.android.modules.usercenter.settings

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.solrazo.cycle.android.AppResourceIds.ViewIds
import com.solrazo.cycle.android.activity.BaseLoadingActivity
import com.solrazo.cycle.android.libcommon.utils.FontManager
import com.solrazo.cycle.android.libcommon.widget.GCTitleBar
import com.solrazo.wheels.R
import org.jetbrains.anko.browse

class GCAboutUsActivity : BaseLoadingActivity() {

    companion object Launcher{
        /**
         * Starts the activity with an explicit intent from the calling activity.
         */
        fun start(activity: Activity){
            activity.startActivity(Intent(activity, GCAboutUsActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        findViewById<TextView>(ViewIds.tv_app_name).typeface = FontManager.sanomatMedium
        findViewById<TextView>(ViewIds.tv_version).typeface = FontManager.sanomatRegular
        findViewById<TextView>(ViewIds.tv_introduce).typeface = FontManager.sanomatRegular
        findViewById<TextView>(ViewIds.tv_facebook).typeface = FontManager.sanomatRegular

        // The version label is set only once, during onCreate.
        findViewById<TextView>(ViewIds.tv_version).text = getVersionText()
        findViewById<GCTitleBar>(ViewIds.title_bar).setOnTitleItemActionListener(object : GCTitleBar.TitleItemActionListener{
            override fun onTitleItemAction(v: View?, tag: String?) {
                // Only the "tag_btn_left" tag is handled; any other tag from the title bar is
                // ignored.
                when(tag){
                    "tag_btn_left" -> onBackPressed()
                }
            }

        })

        findViewById<LinearLayout>(ViewIds.ll_facebook).setOnClickListener(object : View.OnClickListener{

            override fun onClick(v: View?) {
                // This uses Anko's browse with newTask false, so the browser intent is started
                // from this activity rather than in a new task.
                this@GCAboutUsActivity.browse(getString(R.string.about_us_facebook), false)
            }
        })
    }

    /**
     * Builds "v " plus versionName, so versionName "2.3.1" gives "v 2.3.1". If the package lookup
     * throws NameNotFoundException, the stack trace is printed and empty text is returned, which
     * leaves the label blank.
     */
    private fun getVersionText(): String{
        val pm = packageManager
        try {
            val pi = pm.getPackageInfo(packageName, 0)
            return "v " + pi.versionName
        }catch (e: PackageManager.NameNotFoundException){
            e.printStackTrace()
            return ""
        }
    }
}
