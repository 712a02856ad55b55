package com.segment.analytics.internal.integrations.googleanalytics;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

		public static final int circleCrop = 0x7f03004f;
		public static final int imageAspectRatio = 0x7f0300b6;
		public static final int imageAspectRatioAdjust = 0x7f0300b7;
    }
    public static final class color {
        private color() {}

		public static final int common_action_bar_splitter = 0x7f050043;
		public static final int common_signin_btn_dark_text_default = 0x7f050044;
		public static final int common_signin_btn_dark_text_disabled = 0x7f050045;
		public static final int common_signin_btn_dark_text_focused = 0x7f050046;
		public static final int common_signin_btn_dark_text_pressed = 0x7f050047;
		public static final int common_signin_btn_default_background = 0x7f050048;
		public static final int common_signin_btn_light_text_default = 0x7f050049;
		public static final int common_signin_btn_light_text_disabled = 0x7f05004a;
		public static final int common_signin_btn_light_text_focused = 0x7f05004b;
		public static final int common_signin_btn_light_text_pressed = 0x7f05004c;
		public static final int common_signin_btn_text_dark = 0x7f05004d;
		public static final int common_signin_btn_text_light = 0x7f05004e;
    }
    public static final class drawable {
        private drawable() {}

		public static final int common_full_open_on_phone = 0x7f0700ae;
		public static final int common_ic_googleplayservices = 0x7f0700af;
		public static final int common_signin_btn_icon_dark = 0x7f0700b0;
		public static final int common_signin_btn_icon_disabled_dark = 0x7f0700b1;
		public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f0700b2;
		public static final int common_signin_btn_icon_disabled_focus_light = 0x7f0700b3;
		public static final int common_signin_btn_icon_disabled_light = 0x7f0700b4;
		public static final int common_signin_btn_icon_focus_dark = 0x7f0700b5;
		public static final int common_signin_btn_icon_focus_light = 0x7f0700b6;
		public static final int common_signin_btn_icon_light = 0x7f0700b7;
		public static final int common_signin_btn_icon_normal_dark = 0x7f0700b8;
		public static final int common_signin_btn_icon_normal_light = 0x7f0700b9;
		public static final int common_signin_btn_icon_pressed_dark = 0x7f0700ba;
		public static final int common_signin_btn_icon_pressed_light = 0x7f0700bb;
		public static final int common_signin_btn_text_dark = 0x7f0700bc;
		public static final int common_signin_btn_text_disabled_dark = 0x7f0700bd;
		public static final int common_signin_btn_text_disabled_focus_dark = 0x7f0700be;
		public static final int common_signin_btn_text_disabled_focus_light = 0x7f0700bf;
		public static final int common_signin_btn_text_disabled_light = 0x7f0700c0;
		public static final int common_signin_btn_text_focus_dark = 0x7f0700c1;
		public static final int common_signin_btn_text_focus_light = 0x7f0700c2;
		public static final int common_signin_btn_text_light = 0x7f0700c3;
		public static final int common_signin_btn_text_normal_dark = 0x7f0700c4;
		public static final int common_signin_btn_text_normal_light = 0x7f0700c5;
		public static final int common_signin_btn_text_pressed_dark = 0x7f0700c6;
		public static final int common_signin_btn_text_pressed_light = 0x7f0700c7;
		public static final int ic_plusone_medium_off_client = 0x7f0700ec;
		public static final int ic_plusone_small_off_client = 0x7f0700ed;
		public static final int ic_plusone_standard_off_client = 0x7f0700ee;
		public static final int ic_plusone_tall_off_client = 0x7f0700ef;
    }
    public static final class id {
        private id() {}

		public static final int adjust_height = 0x7f080020;
		public static final int adjust_width = 0x7f080021;
		public static final int none = 0x7f080102;
    }
    public static final class integer {
        private integer() {}

		public static final int google_play_services_version = 0x7f090005;
    }
    public static final class raw {
        private raw() {}

		public static final int gtm_analytics = 0x7f0d0000;
    }
    public static final class string {
        private string() {}

		public static final int common_android_wear_notification_needs_update_text = 0x7f0e01c3;
		public static final int common_android_wear_update_text = 0x7f0e01c4;
		public static final int common_android_wear_update_title = 0x7f0e01c5;
		public static final int common_google_play_services_enable_button = 0x7f0e01c6;
		public static final int common_google_play_services_enable_text = 0x7f0e01c7;
		public static final int common_google_play_services_enable_title = 0x7f0e01c8;
		public static final int common_google_play_services_error_notification_requested_by_msg = 0x7f0e01c9;
		public static final int common_google_play_services_install_button = 0x7f0e01ca;
		public static final int common_google_play_services_install_text_phone = 0x7f0e01cb;
		public static final int common_google_play_services_install_text_tablet = 0x7f0e01cc;
		public static final int common_google_play_services_install_title = 0x7f0e01cd;
		public static final int common_google_play_services_invalid_account_text = 0x7f0e01ce;
		public static final int common_google_play_services_invalid_account_title = 0x7f0e01cf;
		public static final int common_google_play_services_needs_enabling_title = 0x7f0e01d0;
		public static final int common_google_play_services_network_error_text = 0x7f0e01d1;
		public static final int common_google_play_services_network_error_title = 0x7f0e01d2;
		public static final int common_google_play_services_notification_needs_installation_title = 0x7f0e01d3;
		public static final int common_google_play_services_notification_needs_update_title = 0x7f0e01d4;
		public static final int common_google_play_services_notification_ticker = 0x7f0e01d5;
		public static final int common_google_play_services_unknown_issue = 0x7f0e01d6;
		public static final int common_google_play_services_unsupported_text = 0x7f0e01d7;
		public static final int common_google_play_services_unsupported_title = 0x7f0e01d8;
		public static final int common_google_play_services_update_button = 0x7f0e01d9;
		public static final int common_google_play_services_update_text = 0x7f0e01da;
		public static final int common_google_play_services_update_title = 0x7f0e01db;
		public static final int common_open_on_phone = 0x7f0e01dc;
		public static final int common_signin_button_text = 0x7f0e01dd;
		public static final int common_signin_button_text_long = 0x7f0e01de;
		public static final int dummy_value = 0x7f0e0201;
    }
    public static final class styleable {
        private styleable() {}

		public static final int[] LoadingImageView = { 0x7f03004f, 0x7f0300b6, 0x7f0300b7 };
		public static final int LoadingImageView_circleCrop = 0x00000000;
		public static final int LoadingImageView_imageAspectRatio = 0x00000001;
		public static final int LoadingImageView_imageAspectRatioAdjust = 0x00000002;
    }
}
