/*
 * Declares a flat table of named int constants that other code can read by name instead of writing
 * the number. Every field is static final with a literal initializer, so each is a compile-time
 * constant: javac copies the value into every class that uses it, and a changed value only takes
 * effect once those classes are recompiled. Fields appear in alphabetical name order, and their
 * values rise in the same order with no repeats, though some numbers are skipped. No field refers
 * to another, so there is no shared state and no initialization order to keep.
 */
package app.base;

/**
 * Marked final so it cannot be subclassed. No constructor is written, so Java still supplies a
 * public no-argument one, but every member is static and an instance adds nothing.
 */
public final class ResourceIds {

    /**
     * This is the lowest value in the table, and each field below is larger than the one above it.
     * A new field placed by name must take an unused value between its neighbours to keep that
     * order.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230841;

    /**
     * Neighbouring fields here differ by exactly one (2131230842 - 2131230841 = 1), and that
     * unbroken run continues down to abc_ic_arrow_drop_right_black_24dp at 2131230863.
     */
    public static final int abc_action_bar_item_background_material = 2131230842;

    public static final int abc_btn_borderless_material = 2131230843;

    public static final int abc_btn_check_material = 2131230844;

    public static final int abc_btn_check_material_anim = 2131230845;

    public static final int abc_btn_check_to_on_mtrl_000 = 2131230846;

    public static final int abc_btn_check_to_on_mtrl_015 = 2131230847;

    public static final int abc_btn_colored_material = 2131230848;

    public static final int abc_btn_default_mtrl_shape = 2131230849;

    public static final int abc_btn_radio_material = 2131230850;

    public static final int abc_btn_radio_material_anim = 2131230851;

    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230852;

    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230853;

    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230854;

    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230855;

    public static final int abc_cab_background_internal_bg = 2131230856;

    public static final int abc_cab_background_top_material = 2131230857;

    public static final int abc_cab_background_top_mtrl_alpha = 2131230858;

    public static final int abc_control_background_material = 2131230859;

    public static final int abc_dialog_material_background = 2131230860;

    public static final int abc_edit_text_material = 2131230861;

    public static final int abc_ic_ab_back_material = 2131230862;

    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230863;

    /**
     * 2131230864 is skipped, since the field above holds 2131230863 and this one 2131230865.
     * Because of such holes, subtracting the first value does not map the fields onto a dense
     * array index range.
     */
    public static final int abc_ic_clear_material = 2131230865;

    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230866;

    public static final int abc_ic_go_search_api_material = 2131230867;

    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230868;

    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230869;

    public static final int abc_ic_menu_overflow_material = 2131230870;

    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230871;

    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230872;

    public static final int abc_ic_menu_share_mtrl_alpha = 2131230873;

    /**
     * Another single skip: 2131230873 sits above and 2131230875 here, so no field in this class
     * uses 2131230874.
     */
    public static final int abc_ic_search_api_material = 2131230875;

    public static final int abc_ic_star_black_16dp = 2131230876;

    public static final int abc_ic_star_black_36dp = 2131230877;

    public static final int abc_ic_star_black_48dp = 2131230878;

    public static final int abc_ic_star_half_black_16dp = 2131230879;

    public static final int abc_ic_star_half_black_36dp = 2131230880;

    public static final int abc_ic_star_half_black_48dp = 2131230881;

    public static final int abc_ic_voice_search_api_material = 2131230882;

    public static final int abc_item_background_holo_dark = 2131230883;

    public static final int abc_item_background_holo_light = 2131230884;

    public static final int abc_list_divider_material = 2131230885;

    public static final int abc_list_divider_mtrl_alpha = 2131230886;

    public static final int abc_list_focused_holo = 2131230887;

    public static final int abc_list_longpressed_holo = 2131230888;

    public static final int abc_list_pressed_holo_dark = 2131230889;

    public static final int abc_list_pressed_holo_light = 2131230890;

    public static final int abc_list_selector_background_transition_holo_dark = 2131230891;

    public static final int abc_list_selector_background_transition_holo_light = 2131230892;

    public static final int abc_list_selector_disabled_holo_dark = 2131230893;

    public static final int abc_list_selector_disabled_holo_light = 2131230894;

    public static final int abc_list_selector_holo_dark = 2131230895;

    public static final int abc_list_selector_holo_light = 2131230896;

    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230897;

    public static final int abc_popup_background_mtrl_mult = 2131230898;

    public static final int abc_ratingbar_indicator_material = 2131230899;

    public static final int abc_ratingbar_material = 2131230900;

    public static final int abc_ratingbar_small_material = 2131230901;

    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230902;

    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230903;

    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230904;

    public static final int abc_scrubber_primary_mtrl_alpha = 2131230905;

    public static final int abc_scrubber_track_mtrl_alpha = 2131230906;

    public static final int abc_seekbar_thumb_material = 2131230907;

    public static final int abc_seekbar_tick_mark_material = 2131230908;

    public static final int abc_seekbar_track_material = 2131230909;

    public static final int abc_spinner_mtrl_am_alpha = 2131230910;

    public static final int abc_spinner_textfield_background_material = 2131230911;

    public static final int abc_switch_thumb_material = 2131230912;

    public static final int abc_switch_track_mtrl_alpha = 2131230913;

    public static final int abc_tab_indicator_material = 2131230914;

    public static final int abc_tab_indicator_mtrl_alpha = 2131230915;

    public static final int abc_text_cursor_material = 2131230916;

    public static final int abc_text_select_handle_left_mtrl_dark = 2131230917;

    public static final int abc_text_select_handle_left_mtrl_light = 2131230918;

    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230919;

    public static final int abc_text_select_handle_middle_mtrl_light = 2131230920;

    public static final int abc_text_select_handle_right_mtrl_dark = 2131230921;

    public static final int abc_text_select_handle_right_mtrl_light = 2131230922;

    public static final int abc_textfield_activated_mtrl_alpha = 2131230923;

    public static final int abc_textfield_default_mtrl_alpha = 2131230924;

    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230925;

    public static final int abc_textfield_search_default_mtrl_alpha = 2131230926;

    public static final int abc_textfield_search_material = 2131230927;

    /**
     * This is the last abc_ field. The abc_ run has 86 fields spread over the 88 numbers from
     * 2131230841 to 2131230928; the two unused numbers are 2131230864 and 2131230874.
     */
    public static final int abc_vector_test = 2131230928;

    /**
     * This value is 24 above the previous one (2131230952 - 2131230928). Gaps widen between name
     * groups, so lookups must match exact values and cannot assume a group fills a range.
     */
    public static final int avd_hide_password = 2131230952;

    public static final int avd_show_password = 2131230953;

    /**
     * 2131230963 - 2131230953 = 10, another gap between name groups.
     */
    public static final int btn_checkbox_checked_mtrl = 2131230963;

    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230964;

    public static final int btn_checkbox_unchecked_mtrl = 2131230965;

    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230966;

    /**
     * These fields are constant expressions, so they can serve as switch case labels. Because no
     * two fields share a value, such a switch never has duplicate labels.
     */
    public static final int btn_clear = 2131230967;

    public static final int btn_radio_off_mtrl = 2131230968;

    public static final int btn_radio_off_to_on_mtrl_animation = 2131230969;

    public static final int btn_radio_on_mtrl = 2131230970;

    public static final int btn_radio_on_to_off_mtrl_animation = 2131230971;

    /**
     * This field follows 2131230971 with a gap of 16, and the next field jumps 49 to 2131231036.
     */
    public static final int collapse = 2131230987;

    /**
     * The 19 common_ fields from here through
     * common_google_signin_btn_text_light_normal_background are contiguous, covering 2131231036 to
     * 2131231054.
     */
    public static final int common_full_open_on_phone = 2131231036;

    public static final int common_google_signin_btn_icon_dark = 2131231037;

    public static final int common_google_signin_btn_icon_dark_focused = 2131231038;

    public static final int common_google_signin_btn_icon_dark_normal = 2131231039;

    public static final int common_google_signin_btn_icon_dark_normal_background = 2131231040;

    public static final int common_google_signin_btn_icon_disabled = 2131231041;

    public static final int common_google_signin_btn_icon_light = 2131231042;

    public static final int common_google_signin_btn_icon_light_focused = 2131231043;

    public static final int common_google_signin_btn_icon_light_normal = 2131231044;

    public static final int common_google_signin_btn_icon_light_normal_background = 2131231045;

    public static final int common_google_signin_btn_text_dark = 2131231046;

    public static final int common_google_signin_btn_text_dark_focused = 2131231047;

    public static final int common_google_signin_btn_text_dark_normal = 2131231048;

    public static final int common_google_signin_btn_text_dark_normal_background = 2131231049;

    public static final int common_google_signin_btn_text_disabled = 2131231050;

    public static final int common_google_signin_btn_text_light = 2131231051;

    public static final int common_google_signin_btn_text_light_focused = 2131231052;

    public static final int common_google_signin_btn_text_light_normal = 2131231053;

    public static final int common_google_signin_btn_text_light_normal_background = 2131231054;

    /**
     * This field takes the next number after the common_ run, 2131231055.
     */
    public static final int contacts = 2131231055;

    /**
     * The six design_ fields run contiguously from 2131231059 to 2131231064, leaving 2131231056 to
     * 2131231058 unused.
     */
    public static final int design_bottom_navigation_item_background = 2131231059;

    public static final int design_fab_background = 2131231060;

    public static final int design_ic_visibility = 2131231061;

    public static final int design_ic_visibility_off = 2131231062;

    public static final int design_password_eye = 2131231063;

    public static final int design_snackbar_background = 2131231064;

    /**
     * This value is 27 above design_snackbar_background (2131231091 - 2131231064), and
     * googleg_standard_color_18 follows it directly at 2131231092.
     */
    public static final int googleg_disabled_color_18 = 2131231091;

    public static final int googleg_standard_color_18 = 2131231092;

    /**
     * The ic_ fields rise but are widely spaced. For example, 2131231120 here is followed by
     * 2131231146, a step of 26.
     */
    public static final int ic_arrow = 2131231120;

    public static final int ic_calendar_black_24dp = 2131231146;

    public static final int ic_clear_black_24dp = 2131231157;

    public static final int ic_edit_black_24dp = 2131231173;

    public static final int ic_exit = 2131231177;

    public static final int ic_keyboard_arrow_left_black_24dp = 2131231218;

    public static final int ic_keyboard_arrow_right_black_24dp = 2131231219;

    /**
     * The name is kept as it stands. Its value, 2131231239, lies between the right-arrow field
     * above (2131231219) and the arrow-down field below (2131231248), matching its name position.
     */
    public static final int ic_logo_zwd_black = 2131231239;

    public static final int ic_menu_arrow_down_black_24dp = 2131231248;

    public static final int ic_menu_arrow_up_black_24dp = 2131231249;

    /**
     * The four ic_mtrl_ fields are contiguous, running from 2131231259 to 2131231262.
     */
    public static final int ic_mtrl_checked_circle = 2131231259;

    public static final int ic_mtrl_chip_checked_black = 2131231260;

    public static final int ic_mtrl_chip_checked_circle = 2131231261;

    public static final int ic_mtrl_chip_close_circle = 2131231262;

    public static final int ic_need_avatar = 2131231264;

    public static final int ic_ok = 2131231271;

    /**
     * This field and ic_reward_amount are adjacent, at 2131231322 and 2131231323.
     */
    public static final int ic_reward = 2131231322;

    public static final int ic_reward_amount = 2131231323;

    public static final int ic_settings_black = 2131231328;

    public static final int ic_sos = 2131231332;

    public static final int ic_tick_green = 2131231346;

    /**
     * image_placeholder sorts before img_scan_code because 'a' comes before 'g' at the third
     * character, and their values follow that order (2131231374 < 2131231385).
     */
    public static final int image_placeholder = 2131231374;

    public static final int img_scan_code = 2131231385;

    public static final int messages = 2131231427;

    public static final int microphone = 2131231428;

    /**
     * The nine mtrl_ fields from here through mtrl_tabs_default_indicator are contiguous, covering
     * 2131231429 to 2131231437.
     */
    public static final int mtrl_dialog_background = 2131231429;

    public static final int mtrl_dropdown_arrow = 2131231430;

    public static final int mtrl_ic_arrow_drop_down = 2131231431;

    public static final int mtrl_ic_arrow_drop_up = 2131231432;

    public static final int mtrl_ic_cancel = 2131231433;

    public static final int mtrl_ic_error = 2131231434;

    public static final int mtrl_popupmenu_background = 2131231435;

    public static final int mtrl_popupmenu_background_dark = 2131231436;

    public static final int mtrl_tabs_default_indicator = 2131231437;

    /**
     * 2131231438 is unused, so this field sits two above the last mtrl_ value.
     */
    public static final int navigation_empty_icon = 2131231439;

    /**
     * The twelve notification-related fields from here through notify_panel_notification_icon_bg
     * are contiguous, covering 2131231440 to 2131231451.
     */
    public static final int notification_action_background = 2131231440;

    public static final int notification_bg = 2131231441;

    public static final int notification_bg_low = 2131231442;

    public static final int notification_bg_low_normal = 2131231443;

    public static final int notification_bg_low_pressed = 2131231444;

    public static final int notification_bg_normal = 2131231445;

    public static final int notification_bg_normal_pressed = 2131231446;

    public static final int notification_icon_background = 2131231447;

    public static final int notification_template_icon_bg = 2131231448;

    public static final int notification_template_icon_low_bg = 2131231449;

    public static final int notification_tile_bg = 2131231450;

    public static final int notify_panel_notification_icon_bg = 2131231451;

    /**
     * The name is used as it stands. Its value is 5 above the previous field (2131231456 -
     * 2131231451), and orange follows directly at 2131231457.
     */
    public static final int operatorzy = 2131231456;

    public static final int orange = 2131231457;

    /**
     * phone, photos, play and plus take 2131231462, 2131231463, 2131231467 and 2131231471, which
     * are increasing but not evenly spaced.
     */
    public static final int phone = 2131231462;

    public static final int photos = 2131231463;

    public static final int play = 2131231467;

    public static final int plus = 2131231471;

    public static final int rounded_layout = 2131231488;

    /**
     * This field and s0_jwd are adjacent, at 2131231489 and 2131231490.
     */
    public static final int s0_gjd = 2131231489;

    public static final int s0_jwd = 2131231490;

    /**
     * t_mobile sorts before test_custom_background because '_' (95) is less than 'e' (101), and
     * the values agree (2131231502 < 2131231503). tmobile_logo comes after both because 'm' is
     * greater than 'e'.
     */
    public static final int t_mobile = 2131231502;

    public static final int test_custom_background = 2131231503;

    public static final int tmobile_logo = 2131231504;

    /**
     * This field and the next are the two largest values, 2131231506 and 2131231507.
     * Integer.MAX_VALUE leaves 2147483647 - 2131231507 = 16252140 of headroom, so any larger value
     * added here still fits in an int within that margin.
     */
    public static final int tooltip_frame_dark = 2131231506;

    public static final int tooltip_frame_light = 2131231507;

}
