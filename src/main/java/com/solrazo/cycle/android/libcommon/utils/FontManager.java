/*
 * The path constants name font files in assets. The static fields load seven of them once, when
 * the class initializes, through AppContextHolder's context, so that context must be ready before
 * the first access. Every getter, including the role getters for title, body and values, returns
 * those shared cached instances.
 */
package com.solrazo.cycle.android.libcommon.utils;

import android.graphics.Typeface;

import com.solrazo.cycle.android.libcommon.AppContextHolder;

/**
 * The app's typefaces, loaded from the fonts in assets. Kotlin callers read the static fields,
 * Java callers the getters.
 */
public class FontManager {
    public static final String sanomatLightPath = "fonts/SanomatSans-Light.ttf";
    public static final String sanomatRegularPath = "fonts/SanomatSans-Regular.ttf";
    public static final String sanomatMediumPath = "fonts/SanomatSans-Medium.ttf";
    public static final String sanomatBoldPath = "fonts/SanomatSans-Bold.ttf";
    public static final String dinBoldPath = "fonts/DIN-Bold.ttf";
    public static final String dinMediumPath = "fonts/DIN-Medium.ttf";
    public static final String dinRegularPath = "fonts/DIN-Regular.ttf";
    /**
     * The three DINCond paths have no preloaded field, so callers pass them to loadTypeface, which
     * builds a new Typeface on each call.
     */
    public static final String dinCondBlackPath = "fonts/DINCond-Black.ttf";
    public static final String dinCondBoldPath = "fonts/DINCond-Bold.ttf";
    public static final String dinCondMediumPath = "fonts/DINCond-Medium.ttf";

    /**
     * These initializers run in order the first time the class is touched, each reading an asset
     * from disk.
     */
    public static Typeface sanomatLight = loadTypeface(sanomatLightPath);
    public static Typeface sanomatRegular = loadTypeface(sanomatRegularPath);
    public static Typeface sanomatMedium = loadTypeface(sanomatMediumPath);
    public static Typeface sanomatBold = loadTypeface(sanomatBoldPath);
    public static Typeface dinBold = loadTypeface(dinBoldPath);
    public static Typeface dinMedium = loadTypeface(dinMediumPath);
    public static Typeface dinRegular = loadTypeface(dinRegularPath);

    /**
     * No caching happens here, so repeated calls create separate Typeface objects. Only the static
     * fields avoid reloading.
     */
    public static Typeface loadTypeface(String path) {
        return Typeface.createFromAsset(AppContextHolder.getContext().getAssets(), path);
    }

    public static Typeface getSanomatLight() {
        return sanomatLight;
    }

    public static Typeface getSanomatRegular() {
        return sanomatRegular;
    }

    public static Typeface getSanomatMedium() {
        return sanomatMedium;
    }

    public static Typeface getSanomatBold() {
        return sanomatBold;
    }

    public static Typeface getDinBold() {
        return dinBold;
    }

    public static Typeface getDinRegular() {
        return dinRegular;
    }

    /**
     * The role getters alias the font fields, so changing a role's font means changing which field
     * it returns.
     */
    public static Typeface getTitleTypeface() {
        return sanomatMedium;
    }

    public static Typeface getBodyTypeface() {
        return sanomatRegular;
    }

    public static Typeface getValueTypeface() {
        return dinBold;
    }

    /**
     * dinMedium has no getter of its own and is reached through this role or the public field.
     */
    public static Typeface getSecondaryValueTypeface() {
        return dinMedium;
    }
}
