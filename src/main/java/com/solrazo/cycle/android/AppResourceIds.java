/*
 * Copies ids from the app's R into static fields grouped by kind, so the screens and widgets of
 * com.solrazo.cycle.android read them through one class. Each int field holds the same value as
 * the R field it names. Each array is the same object R holds, not a copy, so a write into it
 * would show through R as well. Every referenced name must exist in the app's resources, or this
 * class fails to compile.
 */
package com.solrazo.cycle.android;

import com.solrazo.wheels.R;

/**
 * Views of the app's R that the screens and widgets read: view ids, and the styleables of the custom
 * views (read by index).
 */
public final class AppResourceIds {
    /**
     * Private constructor: the class only groups constants.
     */
    private AppResourceIds() {
    }

    /**
     * Each value equals the R.id field of the same name; nothing here checks which layout holds
     * it.
     */
    public static final class ViewIds {
        public static final int buttonStub = R.id.buttonStub;
        public static final int coverImg = R.id.coverImg;
        public static final int ctl_title = R.id.ctl_title;
        public static final int introductoryPrice = R.id.introductoryPrice;
        public static final int iv_back = R.id.iv_back;
        public static final int iv_pay_type = R.id.iv_pay_type;
        public static final int iv_question_mark = R.id.iv_question_mark;
        public static final int ll_facebook = R.id.ll_facebook;
        public static final int ll_items_container = R.id.ll_items_container;
        public static final int offer_des = R.id.offer_des;
        public static final int offer_img = R.id.offer_img;
        public static final int offer_name = R.id.offer_name;
        public static final int pay_content = R.id.pay_content;
        public static final int recyclerView = R.id.recyclerView;
        public static final int tipview = R.id.tipview;
        public static final int title_bar = R.id.title_bar;
        public static final int toolbar = R.id.toolbar;
        public static final int tv_app_name = R.id.tv_app_name;
        public static final int tv_balance = R.id.tv_balance;
        public static final int tv_card_type = R.id.tv_card_type;
        public static final int tv_continue = R.id.tv_continue;
        public static final int tv_details = R.id.tv_details;
        public static final int tv_explain = R.id.tv_explain;
        public static final int tv_facebook = R.id.tv_facebook;
        public static final int tv_introduce = R.id.tv_introduce;
        public static final int tv_need_to_pay = R.id.tv_need_to_pay;
        public static final int tv_pay_per_ride_only = R.id.tv_pay_per_ride_only;
        public static final int tv_sd = R.id.tv_sd;
        public static final int tv_title = R.id.tv_title;
        public static final int tv_to_grab = R.id.tv_to_grab;
        public static final int tv_version = R.id.tv_version;
        public static final int use_now = R.id.use_now;
    }

    /**
     * A second group of R.id values; offer_img and offer_name hold the same values as in ViewIds,
     * since both read the same R fields.
     */
    public static final class id {
        public static final int deadline = R.id.deadline;
        public static final int offer_img = R.id.offer_img;
        public static final int offer_name = R.id.offer_name;
        public static final int viewAnimator = R.id.viewAnimator;
    }

    /**
     * Each array lists the attribute ids of one declare-styleable, and the TypedArray that
     * obtainStyledAttributes returns for it is read by position; this class copies no index
     * constants, so those positions come from R.styleable.
     */
    public static final class Styleables {
        public static final int[] GCBatteryView = R.styleable.GCBatteryView;
        public static final int[] GCFontTextView = R.styleable.GCFontTextView;
        public static final int[] RoundImageView = R.styleable.RoundImageView;
        public static final int[] ShaderRoundImageView = R.styleable.ShaderRoundImageView;
    }
}
