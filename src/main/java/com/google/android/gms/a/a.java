/*
 * Holds integer resource identifiers as public static final constants in two nested classes. a_2
 * has 21 entries named common_google_signin_btn_*, common_full_open_on_phone and googleg_*. b has
 * 17 entries named common_google_play_services_*, common_open_on_phone and common_signin_button_*.
 * Code refers to a resource by one of these names, and the resource system resolves it by the
 * number.
 */
package com.google.android.gms.a;

/**
 * As compile-time constants, these values are copied into every class compiled against them, so
 * changing one has no effect on callers until they are recompiled.
 */
public final class a {

    /**
     * Values run consecutively from 2131165282 to 2131165300 and then jump to 2131165314, so the
     * group is not one contiguous range and no id can be computed from another by offset.
     */
    public static final class a_2 {
        public static final int common_full_open_on_phone = 2131165282;
        public static final int common_google_signin_btn_icon_dark = 2131165283;
        public static final int common_google_signin_btn_icon_dark_focused = 2131165284;
        public static final int common_google_signin_btn_icon_dark_normal = 2131165285;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131165286;
        public static final int common_google_signin_btn_icon_disabled = 2131165287;
        public static final int common_google_signin_btn_icon_light = 2131165288;
        public static final int common_google_signin_btn_icon_light_focused = 2131165289;
        public static final int common_google_signin_btn_icon_light_normal = 2131165290;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131165291;
        public static final int common_google_signin_btn_text_dark = 2131165292;
        public static final int common_google_signin_btn_text_dark_focused = 2131165293;
        public static final int common_google_signin_btn_text_dark_normal = 2131165294;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131165295;
        public static final int common_google_signin_btn_text_disabled = 2131165296;
        public static final int common_google_signin_btn_text_light = 2131165297;
        public static final int common_google_signin_btn_text_light_focused = 2131165298;
        public static final int common_google_signin_btn_text_light_normal = 2131165299;
        public static final int common_google_signin_btn_text_light_normal_background = 2131165300;
        /**
         * These two entries carry the only values above the gap in this group.
         */
        public static final int googleg_disabled_color_18 = 2131165314;
        public static final int googleg_standard_color_18 = 2131165315;
    }

    /**
     * Values are consecutive from 2131623970 to 2131623977 and resume at 2131623979; 2131623978
     * does not appear in this class.
     */
    public static final class b {
        public static final int common_google_play_services_enable_button = 2131623970;
        public static final int common_google_play_services_enable_text = 2131623971;
        public static final int common_google_play_services_enable_title = 2131623972;
        public static final int common_google_play_services_install_button = 2131623973;
        public static final int common_google_play_services_install_text = 2131623974;
        public static final int common_google_play_services_install_title = 2131623975;
        public static final int common_google_play_services_notification_channel_name = 2131623976;
        public static final int common_google_play_services_notification_ticker = 2131623977;
        public static final int common_google_play_services_unsupported_text = 2131623979;
        public static final int common_google_play_services_update_button = 2131623980;
        public static final int common_google_play_services_update_text = 2131623981;
        public static final int common_google_play_services_update_title = 2131623982;
        public static final int common_google_play_services_updating_text = 2131623983;
        public static final int common_google_play_services_wear_update_text = 2131623984;
        public static final int common_open_on_phone = 2131623985;
        public static final int common_signin_button_text = 2131623986;
        public static final int common_signin_button_text_long = 2131623987;
    }
}
