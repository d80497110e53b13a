/*
 * Copies the resources that libcommon's widgets use from this package's R into nested holder
 * classes: two layouts, view ids, and two styleables with their attribute indexes. Int fields
 * equal the R fields they name, and the arrays are the same objects R holds, not copies. A name
 * missing from R fails compilation here, so a renamed resource shows up before runtime.
 */
package com.solrazo.cycle.android.libcommon;

/**
 * The view of R that the libcommon widgets read: layouts, view ids and styleables.
 */
public class ResourceIds {

    public static class Layout {
        public static final int widget_titlebar = R.layout.widget_titlebar;
        public static final int tip_view = R.layout.tip_view;
    }

    /**
     * View ids taken unchanged from R.id; tv_title here comes from this package's R.
     */
    public static class Id {
        public static final int btn_left = R.id.btn_left;
        public static final int tv_title = R.id.tv_title;
        public static final int btn_right = R.id.btn_right;
        public static final int tv_right = R.id.tv_right;
        public static final int divider = R.id.divider;
        public static final int tip_imageview = R.id.tip_imageview;
        public static final int tip_text = R.id.tip_text;
        public static final int tip_btn = R.id.tip_btn;
    }

    /**
     * Each styleable array pairs with one index per attribute: GCTitleBar[GCTitleBar_titleText] is
     * the attribute id of titleText, and after obtainStyledAttributes(attrs, GCTitleBar) the value
     * is read with getString(GCTitleBar_titleText).
     */
    public static class Styleable {
        public static final int[] GCTitleBar = R.styleable.GCTitleBar;
        public static final int GCTitleBar_titleText = R.styleable.GCTitleBar_titleText;
        public static final int GCTitleBar_titleColor = R.styleable.GCTitleBar_titleColor;
        public static final int GCTitleBar_titleFont = R.styleable.GCTitleBar_titleFont;
        public static final int GCTitleBar_rightText = R.styleable.GCTitleBar_rightText;
        public static final int GCTitleBar_rightTextColor = R.styleable.GCTitleBar_rightTextColor;
        public static final int GCTitleBar_rightTextFont = R.styleable.GCTitleBar_rightTextFont;
        public static final int GCTitleBar_leftButtonDrawable = R.styleable.GCTitleBar_leftButtonDrawable;
        public static final int GCTitleBar_rightButtonDrawable = R.styleable.GCTitleBar_rightButtonDrawable;
        public static final int GCTitleBar_showDivider = R.styleable.GCTitleBar_showDivider;

        /**
         * shadowPadding and the four per-side paddings each have their own index, so each is read
         * separately; how they combine is up to the view that reads them.
         */
        public static final int[] ShadowView = R.styleable.ShadowView;
        public static final int ShadowView_shadowColor = R.styleable.ShadowView_shadowColor;
        public static final int ShadowView_contentColor = R.styleable.ShadowView_contentColor;
        public static final int ShadowView_shadowOffsetX = R.styleable.ShadowView_shadowOffsetX;
        public static final int ShadowView_shadowOffsetY = R.styleable.ShadowView_shadowOffsetY;
        public static final int ShadowView_shadowRadius = R.styleable.ShadowView_shadowRadius;
        public static final int ShadowView_radius = R.styleable.ShadowView_radius;
        public static final int ShadowView_shadowPaddingLeft = R.styleable.ShadowView_shadowPaddingLeft;
        public static final int ShadowView_shadowPaddingTop = R.styleable.ShadowView_shadowPaddingTop;
        public static final int ShadowView_shadowPaddingRight = R.styleable.ShadowView_shadowPaddingRight;
        public static final int ShadowView_shadowPaddingBottom = R.styleable.ShadowView_shadowPaddingBottom;
        public static final int ShadowView_shadowPadding = R.styleable.ShadowView_shadowPadding;
    }
}
