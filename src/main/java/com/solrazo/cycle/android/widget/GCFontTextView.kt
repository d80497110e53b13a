/*
 * Sets this text view's typeface from a font name given in XML, defaulting to SanomatSansRegular.
 * init reads the string attribute if one is present, and applyFont matches it against the ten name
 * constants and loads the matching FontManager path. applyFont is private and is called only from
 * init, so assigning fontType later does not change the typeface.
 */
package com.solrazo.cycle.android.widget

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import com.solrazo.cycle.android.AppResourceIds
import com.solrazo.cycle.android.libcommon.utils.FontManager

class GCFontTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr) {
    val sanomatSansRegular = "SanomatSansRegular"
    val sanomatSansBold = "SanomatSansBold"
    val sanomatSansLight = "SanomatSansLight"
    val sanomatSansMedium = "SanomatSansMedium"
    val dinBold = "DinBold"
    val dinMedium = "DinMedium"
    val dinRegular = "DinRegular"
    val dinCondBlack = "DinCondBlack"
    val dinCondBold = "DinCondBold"
    val dinCondMedium = "DinCondMedium"
    /**
     * This holds the name chosen at construction.
     */
    var fontType = sanomatSansRegular

    init {
        if(attrs != null){
            val array = context.obtainStyledAttributes(attrs, AppResourceIds.Styleables.GCFontTextView)
            // When the attribute is absent, getString returns null and the default name is kept.
            fontType = array.getString(0) ?: fontType
            array.recycle()
        }

        applyFont(fontType)
    }

    private fun applyFont(type: String){
        // Matching is exact and case-sensitive. An empty name, or an unknown one such as
        // "dinbold", leaves the inherited typeface unchanged.
        if(type.isEmpty()) return

        if(type == sanomatSansRegular){
            typeface = FontManager.loadTypeface(FontManager.sanomatRegularPath)
        }else if(type == sanomatSansBold){
            typeface = FontManager.loadTypeface(FontManager.sanomatBoldPath)
        }else if(type == sanomatSansLight){
            typeface = FontManager.loadTypeface(FontManager.sanomatLightPath)
        }else if(type == sanomatSansMedium){
            typeface = FontManager.loadTypeface(FontManager.sanomatMediumPath)
        }else if(type == dinBold){
            typeface = FontManager.loadTypeface(FontManager.dinBoldPath)
        }else if(type == dinMedium){
            typeface = FontManager.loadTypeface(FontManager.dinMediumPath)
        }else if(type == dinRegular){
            typeface = FontManager.loadTypeface(FontManager.dinRegularPath)
        }else if(type == dinCondBlack){
            typeface = FontManager.loadTypeface(FontManager.dinCondBlackPath)
        }else if(type == dinCondBold){
            typeface = FontManager.loadTypeface(FontManager.dinCondBoldPath)
        }else if(type == dinCondMedium){
            typeface = FontManager.loadTypeface(FontManager.dinCondMediumPath)
        }
    }
}
