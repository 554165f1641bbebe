/*
 * Holds int constants named after string resources, grouped by name prefix. Nothing here computes
 * or checks a value, so each one must equal the id the build gives that name, or any lookup
 * through it returns other text or fails.
 */
package app.base;

/**
 * Each member is a public static final int with a literal initializer, which makes it a
 * compile-time constant: Java copies the value into every class that reads it, so changing a value
 * here has no effect on those classes until they are recompiled.
 */
public final class StringIds {
    /**
     * Names are in alphabetical order and the values rise with them through the whole list, e.g.
     * abc_action_bar_home_description 2131755015 is followed by abc_action_bar_up_description
     * 2131755016.
     */
    public static final int abc_action_bar_home_description = 2131755015;
    public static final int abc_action_bar_up_description = 2131755016;
    public static final int abc_action_menu_overflow_description = 2131755017;
    public static final int abc_action_mode_done = 2131755018;
    public static final int abc_activity_chooser_view_see_all = 2131755019;
    public static final int abc_activitychooserview_choose_application = 2131755020;
    public static final int abc_capital_off = 2131755021;
    public static final int abc_capital_on = 2131755022;
    /**
     * Shortcut labels for modifier and special keys, one per key name, with consecutive values
     * from 2131755023 to 2131755031.
     */
    public static final int abc_menu_alt_shortcut_label = 2131755023;
    public static final int abc_menu_ctrl_shortcut_label = 2131755024;
    public static final int abc_menu_delete_shortcut_label = 2131755025;
    public static final int abc_menu_enter_shortcut_label = 2131755026;
    public static final int abc_menu_function_shortcut_label = 2131755027;
    public static final int abc_menu_meta_shortcut_label = 2131755028;
    public static final int abc_menu_shift_shortcut_label = 2131755029;
    public static final int abc_menu_space_shortcut_label = 2131755030;
    public static final int abc_menu_sym_shortcut_label = 2131755031;
    public static final int abc_prepend_shortcut_label = 2131755032;
    /**
     * The search hint and the five search view descriptions have consecutive values from
     * 2131755033 to 2131755038.
     */
    public static final int abc_search_hint = 2131755033;
    public static final int abc_searchview_description_clear = 2131755034;
    public static final int abc_searchview_description_query = 2131755035;
    public static final int abc_searchview_description_search = 2131755036;
    public static final int abc_searchview_description_submit = 2131755037;
    public static final int abc_searchview_description_voice = 2131755038;
    public static final int abc_shareactionprovider_share_with = 2131755039;
    public static final int abc_shareactionprovider_share_with_application = 2131755040;
    /**
     * Values are not contiguous: 2131755040 on the line above is followed by 2131755048 here, so
     * no constant's value can be worked out from its neighbour's.
     */
    public static final int abc_toolbar_collapse_description = 2131755048;
    /**
     * Contacts-screen strings for already added, manual entry, loading, no matches, the permission
     * rationale and sorting have consecutive values from 2131755287 to 2131755292.
     */
    public static final int activity_contacts_alreadyAdded = 2131755287;
    public static final int activity_contacts_enterManually = 2131755288;
    public static final int activity_contacts_loadingContacts = 2131755289;
    public static final int activity_contacts_noMatches_text = 2131755290;
    public static final int activity_contacts_permission_rationale = 2131755291;
    public static final int activity_contacts_sortingContacts = 2131755292;
    public static final int activity_selectParent_suggested_header = 2131755702;
    public static final int activity_splash_start_zwd_default_title = 2131755756;
    public static final int activity_splash_start_zwd_title = 2131755757;
    /**
     * The child-app and parent-app start strings follow one pattern: a bare name, then _button or
     * _label, _subtitle and _title. Each set has four consecutive values, 2131755758 to 2131755761
     * and 2131755770 to 2131755773.
     */
    public static final int activity_start_child_app = 2131755758;
    public static final int activity_start_child_app_button = 2131755759;
    public static final int activity_start_child_app_subtitle = 2131755760;
    public static final int activity_start_child_app_title = 2131755761;
    public static final int activity_start_parent_app = 2131755770;
    public static final int activity_start_parent_app_label = 2131755771;
    public static final int activity_start_parent_app_subtitle = 2131755772;
    public static final int activity_start_parent_app_title = 2131755773;
    public static final int ago = 2131755838;
    public static final int allow = 2131755859;
    public static final int app_name = 2131755860;
    /**
     * appbar_scrolling_view_behavior, bottom_sheet_behavior, the two fab_transformation entries
     * and hide_bottom_view_on_scroll_behavior have Material Components behavior names.
     * Alphabetical order places them among the app's own names, not in a group.
     */
    public static final int appbar_scrolling_view_behavior = 2131755863;
    public static final int back = 2131755872;
    public static final int bottom_sheet_behavior = 2131755876;
    public static final int call = 2131755891;
    public static final int cancel = 2131755893;
    public static final int card_content_descriptor = 2131755899;
    /**
     * The three character-counter entries (description, overflowed description, pattern) have
     * consecutive values from 2131755902 to 2131755904.
     */
    public static final int character_counter_content_description = 2131755902;
    public static final int character_counter_overflowed_content_description = 2131755903;
    public static final int character_counter_pattern = 2131755904;
    public static final int chip_text = 2131755912;
    public static final int clear_text_end_icon_content_description = 2131755913;
    public static final int close = 2131755914;
    /**
     * Google Play services strings: enable, install and update each have button, text and title
     * entries, alongside notification, error, wear, phone and sign-in labels. All eighteen values
     * run without gaps from 2131755945 to 2131755962.
     */
    public static final int common_google_play_services_enable_button = 2131755945;
    public static final int common_google_play_services_enable_text = 2131755946;
    public static final int common_google_play_services_enable_title = 2131755947;
    public static final int common_google_play_services_install_button = 2131755948;
    public static final int common_google_play_services_install_text = 2131755949;
    public static final int common_google_play_services_install_title = 2131755950;
    public static final int common_google_play_services_notification_channel_name = 2131755951;
    public static final int common_google_play_services_notification_ticker = 2131755952;
    public static final int common_google_play_services_unknown_issue = 2131755953;
    public static final int common_google_play_services_unsupported_text = 2131755954;
    public static final int common_google_play_services_update_button = 2131755955;
    public static final int common_google_play_services_update_text = 2131755956;
    public static final int common_google_play_services_update_title = 2131755957;
    public static final int common_google_play_services_updating_text = 2131755958;
    public static final int common_google_play_services_wear_update_text = 2131755959;
    public static final int common_open_on_phone = 2131755960;
    public static final int common_signin_button_text = 2131755961;
    public static final int common_signin_button_text_long = 2131755962;
    public static final int confirm = 2131755963;
    public static final int delete = 2131755979;
    public static final int dot = 2131756072;
    public static final int edit = 2131756088;
    /**
     * emptyString, newLine, space and dot are int handles, not String values. Concatenating one
     * into text appends its digits, e.g. 2131756091, not any characters.
     */
    public static final int emptyString = 2131756091;
    public static final int enable = 2131756092;
    public static final int error_icon_content_description = 2131756093;
    public static final int exposed_dropdown_menu_content_description = 2131756096;
    public static final int fab_transformation_scrim_behavior = 2131756097;
    public static final int fab_transformation_sheet_behavior = 2131756098;
    public static final int fake_time = 2131756101;
    public static final int fcm_fallback_notification_channel_label = 2131756102;
    public static final int global_apacheLicense_text = 2131756202;
    /**
     * Time units have several forms: days, hours, minutes and seconds carry _p1, hours, minutes
     * and seconds also have _short_p1, and hours and minutes also have _v2_p1. global_oneDay to
     * global_oneSecond are separate singular entries.
     */
    public static final int global_days_p1 = 2131756205;
    public static final int global_hours_p1 = 2131756233;
    public static final int global_hours_short_p1 = 2131756234;
    public static final int global_hours_v2_p1 = 2131756235;
    public static final int global_minutes_p1 = 2131756244;
    public static final int global_minutes_short_p1 = 2131756245;
    public static final int global_minutes_v2_p1 = 2131756246;
    public static final int global_mitLicense_text = 2131756247;
    public static final int global_oneDay = 2131756250;
    public static final int global_oneHour = 2131756251;
    public static final int global_oneMinute = 2131756252;
    public static final int global_oneSecond = 2131756253;
    /**
     * This entry sits between the singular units and global_seconds_p1 only because of
     * alphabetical order.
     */
    public static final int global_permissionDialog_settings_rationale = 2131756254;
    public static final int global_seconds_p1 = 2131756255;
    public static final int global_seconds_short_p1 = 2131756256;
    public static final int hide_bottom_view_on_scroll_behavior = 2131756275;
    public static final int icon_content_description = 2131756281;
    /**
     * Related time words (just_now, ago, now, today, yesterday) are scattered by alphabetical
     * order, so search by name to find them all.
     */
    public static final int just_now = 2131756282;
    /**
     * The four lorem entries have consecutive values from 2131756308 to 2131756311.
     */
    public static final int lorem = 2131756308;
    public static final int lorem_ipsum = 2131756309;
    public static final int lorem_ipsum_short = 2131756310;
    public static final int lorem_ipsum_short_short = 2131756311;
    public static final int modal_content_descriptor = 2131756320;
    public static final int modal_inner_content_descriptor = 2131756321;
    /**
     * The mtrl entries form one unbroken block: three badge and chip entries from 2131756331, then
     * thirty-one date-picker entries up to 2131756364.
     */
    public static final int mtrl_badge_numberless_content_description = 2131756331;
    public static final int mtrl_chip_close_icon_content_description = 2131756332;
    public static final int mtrl_exceed_max_badge_number_suffix = 2131756333;
    public static final int mtrl_picker_a11y_next_month = 2131756334;
    public static final int mtrl_picker_a11y_prev_month = 2131756335;
    public static final int mtrl_picker_announce_current_selection = 2131756336;
    public static final int mtrl_picker_cancel = 2131756337;
    public static final int mtrl_picker_confirm = 2131756338;
    public static final int mtrl_picker_date_header_selected = 2131756339;
    public static final int mtrl_picker_date_header_title = 2131756340;
    public static final int mtrl_picker_date_header_unselected = 2131756341;
    public static final int mtrl_picker_day_of_week_column_header = 2131756342;
    public static final int mtrl_picker_invalid_format = 2131756343;
    public static final int mtrl_picker_invalid_format_example = 2131756344;
    public static final int mtrl_picker_invalid_format_use = 2131756345;
    public static final int mtrl_picker_invalid_range = 2131756346;
    public static final int mtrl_picker_navigate_to_year_description = 2131756347;
    public static final int mtrl_picker_out_of_range = 2131756348;
    public static final int mtrl_picker_range_header_only_end_selected = 2131756349;
    public static final int mtrl_picker_range_header_only_start_selected = 2131756350;
    public static final int mtrl_picker_range_header_selected = 2131756351;
    public static final int mtrl_picker_range_header_title = 2131756352;
    public static final int mtrl_picker_range_header_unselected = 2131756353;
    public static final int mtrl_picker_save = 2131756354;
    public static final int mtrl_picker_text_input_date_hint = 2131756355;
    public static final int mtrl_picker_text_input_date_range_end_hint = 2131756356;
    public static final int mtrl_picker_text_input_date_range_start_hint = 2131756357;
    public static final int mtrl_picker_text_input_day_abbr = 2131756358;
    public static final int mtrl_picker_text_input_month_abbr = 2131756359;
    public static final int mtrl_picker_text_input_year_abbr = 2131756360;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131756361;
    public static final int mtrl_picker_toggle_to_day_selection = 2131756362;
    public static final int mtrl_picker_toggle_to_text_input_mode = 2131756363;
    public static final int mtrl_picker_toggle_to_year_selection = 2131756364;
    public static final int newLine = 2131756367;
    public static final int next = 2131756368;
    public static final int no = 2131756369;
    public static final int not_now = 2131756371;
    public static final int now = 2131756394;
    public static final int package_jwd = 2131756409;
    /**
     * The password toggle and the four path_ entries have consecutive values from 2131756412 to
     * 2131756416.
     */
    public static final int password_toggle_content_description = 2131756412;
    public static final int path_password_eye = 2131756413;
    public static final int path_password_eye_mask_strike_through = 2131756414;
    public static final int path_password_eye_mask_visible = 2131756415;
    public static final int path_password_strike_through = 2131756416;
    /**
     * One general permission-denied string and three specific ones (phone state, SMS password
     * reset, SMS PIN) have values 2131756418 to 2131756421.
     */
    public static final int permission_denied = 2131756418;
    public static final int permission_denied_phone_state = 2131756419;
    public static final int permission_denied_sms_password_reset = 2131756420;
    public static final int permission_denied_sms_pin = 2131756421;
    public static final int reward_sufix = 2131756461;
    /**
     * rodo_operator has four suffixed variants but rodo_url has only three, so not every operator
     * suffix has a matching url constant here. The rodo block runs from 2131756462 to 2131756471.
     */
    public static final int rodo_operator = 2131756462;
    public static final int rodo_operator_orange = 2131756463;
    public static final int rodo_operator_play = 2131756464;
    public static final int rodo_operator_plus = 2131756465;
    public static final int rodo_operator_tmobile = 2131756466;
    public static final int rodo_text_p2 = 2131756467;
    public static final int rodo_url = 2131756468;
    public static final int rodo_url_play = 2131756469;
    public static final int rodo_url_plus = 2131756470;
    public static final int rodo_url_tmobile = 2131756471;
    public static final int save = 2131756489;
    public static final int search = 2131756490;
    public static final int search_menu_title = 2131756491;
    public static final int send_message_chooser = 2131756498;
    public static final int settings = 2131756506;
    public static final int skip = 2131756523;
    public static final int space = 2131756526;
    public static final int status_bar_notification_info_overflow = 2131756532;
    public static final int today = 2131756544;
    /**
     * yes and yesterday close the list with 2131756569 and 2131756570, the highest values here.
     */
    public static final int yes = 2131756569;
    public static final int yesterday = 2131756570;
}
