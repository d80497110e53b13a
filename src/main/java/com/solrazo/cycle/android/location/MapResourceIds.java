/*
 * Groups int constants by kind into three nested classes, DimenResources, DrawableResources and
 * StringResources, so callers refer to them by name, as in
 * MapResourceIds.DrawableResources.map_pin. No methods are declared; every member is static final.
 * Most values are literals in their declarations, but some are blank finals filled in by a static
 * block in the same nested class, which changes how Java compiles references to them. Nothing here
 * computes or checks the numbers.
 */
package com.solrazo.cycle.android.location;

public final class MapResourceIds {
	/**
	 * Dimension names; the DP_ group is split, with DP_12 given its value in its declaration while
	 * its neighbours are assigned in the static block below.
	 */
	public static final class DimenResources {

		public static final int compat_button_inset_horizontal_material = 2131165271;
		public static final int compat_button_inset_vertical_material = 2131165272;
		public static final int compat_button_padding_horizontal_material = 2131165273;
		public static final int compat_button_padding_vertical_material = 2131165274;
		public static final int compat_control_corner_material = 2131165275;
		public static final int notification_action_icon_size = 2131165352;
		public static final int notification_action_text_size = 2131165353;
		public static final int notification_big_circle_margin = 2131165354;
		public static final int notification_content_margin_start = 2131165355;
		public static final int notification_large_icon_height = 2131165356;
		public static final int notification_large_icon_width = 2131165357;
		public static final int notification_main_column_padding_top = 2131165358;
		public static final int notification_media_narrow_margin = 2131165359;
		public static final int notification_right_icon_size = 2131165360;
		public static final int notification_right_side_padding_top = 2131165361;
		public static final int notification_small_icon_background_padding = 2131165362;
		public static final int notification_small_icon_size_as_large = 2131165363;
		public static final int notification_subtext_size = 2131165364;
		public static final int notification_top_pad = 2131165365;
		public static final int notification_top_pad_large_text = 2131165366;
		/**
		 * A blank final, so it is not a compile-time constant: other classes read it at run time,
		 * and it cannot serve as a switch case label or annotation value, while a
		 * literal-initialized constant such as DP_12 can.
		 */
		public static final int DP_1;
		/**
		 * As a constant expression, DP_12 is copied into code that uses it when that code
		 * compiles; changing it here takes effect there only after that code is recompiled.
		 */
		public static final int DP_12 = 2131165185;
		public static final int DP_16;
		public static final int DP_21;
		public static final int DP_22;
		public static final int DP_28;
		public static final int DP_32;

		static {
			// Runs once when DimenResources is first initialized; each blank final above must be
			// assigned exactly once in this block, or the class does not compile.
			DP_1 = 2131165184;
			DP_16 = 2131165186;
			DP_21 = 2131165187;
			DP_22 = 2131165188;
			DP_28 = 2131165189;
			DP_32 = 2131165190;
		}
	}

	/**
	 * Drawable names; the map_pin, map_position and parking_ entries are blank finals set in this
	 * class's static block, and the rest are literal constants.
	 */
	public static final class DrawableResources {

		public static final int amu_bubble_mask = 2131230810;
		public static final int amu_bubble_shadow = 2131230811;
		public static final int common_full_open_on_phone = 2131230874;
		public static final int common_google_signin_btn_icon_dark = 2131230875;
		public static final int common_google_signin_btn_icon_dark_focused = 2131230876;
		public static final int common_google_signin_btn_icon_dark_normal = 2131230877;
		public static final int common_google_signin_btn_icon_dark_normal_background = 2131230878;
		public static final int common_google_signin_btn_icon_disabled = 2131230879;
		public static final int common_google_signin_btn_icon_light = 2131230880;
		public static final int common_google_signin_btn_icon_light_focused = 2131230881;
		public static final int common_google_signin_btn_icon_light_normal = 2131230882;
		public static final int common_google_signin_btn_icon_light_normal_background = 2131230883;
		public static final int common_google_signin_btn_text_dark = 2131230884;
		public static final int common_google_signin_btn_text_dark_focused = 2131230885;
		public static final int common_google_signin_btn_text_dark_normal = 2131230886;
		public static final int common_google_signin_btn_text_dark_normal_background = 2131230887;
		public static final int common_google_signin_btn_text_disabled = 2131230888;
		public static final int common_google_signin_btn_text_light = 2131230889;
		public static final int common_google_signin_btn_text_light_focused = 2131230890;
		public static final int common_google_signin_btn_text_light_normal = 2131230891;
		public static final int common_google_signin_btn_text_light_normal_background = 2131230892;
		public static final int googleg_disabled_color_18 = 2131230915;
		public static final int googleg_standard_color_18 = 2131230916;
		/**
		 * From here through parking_scooter_selected the declarations have no initializer, so each
		 * needs exactly one assignment in the static block below.
		 */
		public static final int map_pin;
		public static final int map_position;
		public static final int parking_level0;
		public static final int parking_level0_selected;
		public static final int parking_level1;
		public static final int parking_level1_selected;
		public static final int parking_level2;
		public static final int parking_level2_selected;
		public static final int parking_scooter;
		public static final int parking_scooter_circle;
		public static final int parking_scooter_circle_selected;
		public static final int parking_scooter_selected;
		public static final int notification_action_background = 2131231062;
		public static final int notification_bg = 2131231063;
		public static final int notification_bg_low = 2131231064;
		public static final int notification_bg_low_normal = 2131231065;
		public static final int notification_bg_low_pressed = 2131231066;
		public static final int notification_bg_normal = 2131231067;
		public static final int notification_bg_normal_pressed = 2131231068;
		public static final int notification_icon_background = 2131231069;
		public static final int notification_template_icon_bg = 2131231070;
		public static final int notification_template_icon_low_bg = 2131231071;
		public static final int notification_tile_bg = 2131231072;
		public static final int notify_panel_notification_icon_bg = 2131231073;

		static {
			// Assigns the twelve blank finals declared above; adding another blank final without
			// an assignment here is a compile error, and so is assigning one twice.
			map_pin = 2131231057;
			map_position = 2131231058;
			parking_level0 = 2131231078;
			parking_level0_selected = 2131231079;
			parking_level1 = 2131231080;
			parking_level1_selected = 2131231081;
			parking_level2 = 2131231082;
			parking_level2_selected = 2131231083;
			parking_scooter = 2131231084;
			parking_scooter_circle = 2131231085;
			parking_scooter_circle_selected = 2131231086;
			parking_scooter_selected = 2131231087;
		}
	}

	/**
	 * String names; only map_style is a blank final, so it alone is read at run time by other
	 * classes, while the rest are inlined as compile-time constants.
	 */
	public static final class StringResources {

		public static final int common_google_play_services_enable_button = 2131624043;
		public static final int common_google_play_services_enable_text = 2131624044;
		public static final int common_google_play_services_enable_title = 2131624045;
		public static final int common_google_play_services_install_button = 2131624046;
		public static final int common_google_play_services_install_text = 2131624047;
		public static final int common_google_play_services_install_title = 2131624048;
		public static final int common_google_play_services_notification_channel_name = 2131624049;
		public static final int common_google_play_services_notification_ticker = 2131624050;
		public static final int common_google_play_services_unknown_issue = 2131624051;
		public static final int common_google_play_services_unsupported_text = 2131624052;
		public static final int common_google_play_services_update_button = 2131624053;
		public static final int common_google_play_services_update_text = 2131624054;
		public static final int common_google_play_services_update_title = 2131624055;
		public static final int common_google_play_services_updating_text = 2131624056;
		public static final int common_google_play_services_wear_update_text = 2131624057;
		public static final int common_open_on_phone = 2131624058;
		public static final int common_signin_button_text = 2131624059;
		public static final int common_signin_button_text_long = 2131624060;
		public static final int map_style;
		public static final int status_bar_notification_info_overflow = 2131624350;

		static {
			// The sole assignment for map_style; since it is not a constant expression, switch
			// case labels cannot use it.
			map_style = 2131624220;
		}
	}

}
