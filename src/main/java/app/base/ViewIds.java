/*
 * Holds a flat table of named int constants in one final class with no methods and no instance
 * state, so other code reads them as ViewIds.NAME. Most fields get their value in their
 * declaration and are compile-time constants that javac copies into each class that reads them.
 * The rest are blank finals, filled once in the static initializer at the end when the class is
 * first initialized. Read in declaration order, the assigned values rise strictly from 2131296257
 * to 2131297696, so no two fields share a value, and every value is a plain literal.
 */
package app.base;

/**
 * All values are positive, the smallest being 2131296257, so a caller that uses 0 or -1 to mean no
 * id can never match a field here. The largest, 2131297696, is 16185951 below Integer.MAX_VALUE,
 * so none of them overflows an int. Every member is static, so nothing here depends on creating an
 * instance.
 */
public final class ViewIds {
  /**
   * Uppercase names are declared ahead of the lowercase ones, yet the values still rise. No field
   * holds the nine values between BOTTOM_START at 2131296258 and TOP_END at 2131296267.
   */
  public static final int BOTTOM_END = 2131296257;
  public static final int BOTTOM_START = 2131296258;
  public static final int TOP_END = 2131296267;
  public static final int TOP_START = 2131296268;
  public static final int accessibility_action_clickable_span = 2131296269;
  /**
   * The accessibility_custom_action_N series fills 2131296270 through 2131296301 with no gaps, but
   * its values follow the text order of the names, not the number N: _0 is 2131296270, _1 is
   * 2131296271 and _10 is 2131296272. Code must not find action N by adding N to
   * accessibility_custom_action_0. For N = 2 that sum is 2131296272, which is _10, while _2 sits
   * at 2131296282.
   */
  public static final int accessibility_custom_action_0 = 2131296270;
  public static final int accessibility_custom_action_1 = 2131296271;
  public static final int accessibility_custom_action_10 = 2131296272;
  public static final int accessibility_custom_action_11 = 2131296273;
  public static final int accessibility_custom_action_12 = 2131296274;
  public static final int accessibility_custom_action_13 = 2131296275;
  public static final int accessibility_custom_action_14 = 2131296276;
  public static final int accessibility_custom_action_15 = 2131296277;
  public static final int accessibility_custom_action_16 = 2131296278;
  public static final int accessibility_custom_action_17 = 2131296279;
  public static final int accessibility_custom_action_18 = 2131296280;
  public static final int accessibility_custom_action_19 = 2131296281;
  /**
   * After _19 at 2131296281 the run goes on with _2 and then _20 to _29. Likewise _3 at 2131296293
   * is followed by _30 and _31 before _4 at 2131296296. Any lookup from an index to one of these
   * fields needs an explicit mapping, such as an array or a switch over the names.
   */
  public static final int accessibility_custom_action_2 = 2131296282;
  public static final int accessibility_custom_action_20 = 2131296283;
  public static final int accessibility_custom_action_21 = 2131296284;
  public static final int accessibility_custom_action_22 = 2131296285;
  public static final int accessibility_custom_action_23 = 2131296286;
  public static final int accessibility_custom_action_24 = 2131296287;
  public static final int accessibility_custom_action_25 = 2131296288;
  public static final int accessibility_custom_action_26 = 2131296289;
  public static final int accessibility_custom_action_27 = 2131296290;
  public static final int accessibility_custom_action_28 = 2131296291;
  public static final int accessibility_custom_action_29 = 2131296292;
  public static final int accessibility_custom_action_3 = 2131296293;
  public static final int accessibility_custom_action_30 = 2131296294;
  public static final int accessibility_custom_action_31 = 2131296295;
  public static final int accessibility_custom_action_4 = 2131296296;
  public static final int accessibility_custom_action_5 = 2131296297;
  public static final int accessibility_custom_action_6 = 2131296298;
  public static final int accessibility_custom_action_7 = 2131296299;
  public static final int accessibility_custom_action_8 = 2131296300;
  public static final int accessibility_custom_action_9 = 2131296301;
  /**
   * Values are not contiguous across groups: accessibility_custom_action_9 ends at 2131296301 and
   * action0 starts at 2131296307. A range check against two named fields would therefore accept
   * numbers that belong to no field here.
   */
  public static final int action0 = 2131296307;
  public static final int action_bar = 2131296308;
  public static final int action_bar_activity_content = 2131296309;
  public static final int action_bar_container = 2131296310;
  public static final int action_bar_root = 2131296311;
  public static final int action_bar_spinner = 2131296312;
  public static final int action_bar_subtitle = 2131296313;
  public static final int action_bar_title = 2131296314;
  public static final int action_container = 2131296315;
  public static final int action_context_bar = 2131296316;
  public static final int action_divider = 2131296317;
  public static final int action_image = 2131296318;
  public static final int action_menu_divider = 2131296319;
  public static final int action_menu_presenter = 2131296320;
  public static final int action_mode_bar = 2131296321;
  public static final int action_mode_bar_stub = 2131296322;
  public static final int action_mode_close_button = 2131296323;
  public static final int action_text = 2131296324;
  public static final int actions = 2131296325;
  /**
   * activity_chooser_view_content at 2131296476 comes 151 above actions at 2131296325. The eight
   * contacts-list fields after it then take 2131296477 through 2131296484, one apart, and six of
   * those eight are assigned in the static block.
   */
  public static final int activity_chooser_view_content = 2131296476;
  /**
   * This field and the other declarations without an initializer are blank finals, so they are not
   * constant expressions. They cannot appear as case labels in a switch, and their reads are not
   * inlined: each read goes through the field and triggers initialization of the class if it has
   * not yet run. The compiler requires the static block to assign each of them exactly once, so
   * dropping an assignment there, or adding a second one, fails compilation.
   */
  public static final int activity_contacts_list_additional_content;
  /**
   * Unlike the fields on either side of it, which hold 2131296477 and 2131296479, this one is set
   * where it is declared, so it is a compile-time constant and can serve as a switch case label.
   */
  public static final int activity_contacts_list_empty_view = 2131296478;
  public static final int activity_contacts_list_recycler_view;
  public static final int activity_contacts_list_root;
  public static final int activity_contacts_list_search_edit_text;
  public static final int activity_contacts_list_search_edit_text_layout = 2131296482;
  public static final int activity_contacts_list_side_index;
  public static final int activity_contacts_next_button;
  /**
   * The four licenses fields take 2131296579 to 2131296582 in the static block. That run falls
   * between activity_contacts_next_button at 2131296484 and activity_splash_start_zwd_header at
   * 2131296905.
   */
  public static final int activity_licenses_item_copyright_text_view;
  public static final int activity_licenses_item_license_text_view;
  public static final int activity_licenses_item_title_text_view;
  public static final int activity_licenses_recycler_view;
  /**
   * In the start group the values are not one apart: 2131296905 here, then 2131296908 for the
   * button, 2131296910 for the image view and 2131296911 for the logo. A switch can branch on the
   * header, logo, section layout and root view fields, but the button, image view, description and
   * title fields need if-else comparisons.
   */
  public static final int activity_splash_start_zwd_header = 2131296905;
  public static final int activity_start_button;
  public static final int activity_start_image_view;
  public static final int activity_start_logo_view = 2131296911;
  public static final int activity_start_parent_description_text_view;
  public static final int activity_start_parent_section_layout = 2131296914;
  public static final int activity_start_parent_title_text_view;
  public static final int activity_start_root_view = 2131296917;
  public static final int add = 2131296946;
  public static final int adjust_height = 2131296955;
  public static final int adjust_width = 2131296956;
  public static final int alertTitle = 2131296959;
  public static final int async = 2131296963;
  public static final int auto = 2131296964;
  public static final int banner_body = 2131296965;
  public static final int banner_content_root = 2131296966;
  public static final int banner_image = 2131296967;
  public static final int banner_root = 2131296968;
  public static final int banner_title = 2131296969;
  public static final int blocking = 2131296975;
  public static final int body_scroll = 2131296976;
  public static final int bottom = 2131296977;
  public static final int browser_actions_header_text = 2131296979;
  public static final int browser_actions_menu_item_icon = 2131296980;
  public static final int browser_actions_menu_item_text = 2131296981;
  public static final int browser_actions_menu_items = 2131296982;
  public static final int browser_actions_menu_view = 2131296983;
  public static final int button = 2131296984;
  public static final int buttonPanel = 2131296985;
  public static final int cancel_action = 2131296987;
  public static final int cancel_button = 2131296988;
  public static final int card_content_root = 2131296990;
  public static final int card_root = 2131296991;
  public static final int center = 2131296993;
  public static final int checkbox = 2131297001;
  public static final int checked = 2131297002;
  public static final int chip = 2131297019;
  public static final int chip_group = 2131297020;
  public static final int chronometer = 2131297021;
  public static final int clear_text = 2131297024;
  public static final int collapse_button = 2131297029;
  public static final int confirm_button = 2131297058;
  /**
   * All seven contact_ fields are blank finals, assigned 2131297060 through 2131297066 in the
   * static block. That range falls between confirm_button at 2131297058 and container at
   * 2131297068, and none of the seven can be a switch case label.
   */
  public static final int contact_avatar_image_view;
  public static final int contact_check_box;
  public static final int contact_excluded_layout;
  public static final int contact_header_letter;
  public static final int contact_name_edit_text;
  public static final int contact_name_text_view;
  public static final int contact_phone_number_text_view;
  public static final int container = 2131297068;
  public static final int content = 2131297069;
  public static final int contentPanel = 2131297070;
  public static final int coordinator = 2131297071;
  public static final int crash_reporting_present = 2131297072;
  public static final int custom = 2131297080;
  public static final int customPanel = 2131297081;
  public static final int cut = 2131297082;
  public static final int dark = 2131297083;
  public static final int date_picker_actions = 2131297084;
  public static final int decor_content_parent = 2131297087;
  public static final int default_activity_button = 2131297088;
  public static final int design_bottom_sheet = 2131297097;
  public static final int design_menu_item_action_area = 2131297098;
  public static final int design_menu_item_action_area_stub = 2131297099;
  public static final int design_menu_item_text = 2131297100;
  public static final int design_navigation_view = 2131297101;
  public static final int dialog_button = 2131297110;
  /**
   * This field is a compile-time constant at 2131297135, while the two dialog_rationale fields
   * after it get 2131297141 and 2131297142 only when the static block runs.
   */
  public static final int dialog_multi_rationale_recycler_view = 2131297135;
  public static final int dialog_rationale_image_view;
  public static final int dialog_rationale_text_view;
  public static final int dialog_reward_amount_text_view;
  public static final int dialog_reward_button;
  public static final int dialog_reward_close_button;
  /**
   * dialog_reward_image_view keeps its inline value in the middle of the reward run. The close
   * button before it (2131297145) and the message view after it (2131297147) are both assigned in
   * the static block, so this is the only one of the seven reward fields that is a constant
   * expression.
   */
  public static final int dialog_reward_image_view = 2131297146;
  public static final int dialog_reward_message_text_view;
  public static final int dialog_reward_subtitle_text_view;
  public static final int dialog_reward_title_text_view;
  public static final int dropdown_menu = 2131297161;
  public static final int edit_query = 2131297165;
  public static final int end = 2131297166;
  public static final int end_padder = 2131297167;
  public static final int expand_activities_button = 2131297171;
  public static final int expanded_menu = 2131297173;
  public static final int fade = 2131297174;
  public static final int fill = 2131297175;
  public static final int filled = 2131297178;
  public static final int filter_chip = 2131297179;
  public static final int fixed = 2131297186;
  public static final int forever = 2131297190;
  public static final int fragment_container_view_tag = 2131297231;
  public static final int ghost_view = 2131297339;
  public static final int ghost_view_holder = 2131297340;
  /**
   * Assigned 2131297341 in the static block, the single value between ghost_view_holder at
   * 2131297340 and gone at 2131297342.
   */
  public static final int global_message_text_view;
  public static final int gone = 2131297342;
  public static final int group_divider = 2131297344;
  public static final int home = 2131297349;
  public static final int hybrid = 2131297352;
  public static final int icon = 2131297353;
  public static final int icon_group = 2131297355;
  public static final int icon_only = 2131297356;
  public static final int image = 2131297359;
  public static final int image_content_root = 2131297360;
  public static final int image_root = 2131297361;
  public static final int image_view = 2131297362;
  public static final int info = 2131297363;
  public static final int invisible = 2131297367;
  public static final int italic = 2131297370;
  public static final int item_touch_helper_previous_elevation = 2131297371;
  public static final int labeled = 2131297372;
  public static final int largeLabel = 2131297374;
  public static final int left = 2131297375;
  public static final int light = 2131297376;
  public static final int line1 = 2131297378;
  public static final int line3 = 2131297379;
  public static final int listMode = 2131297380;
  public static final int list_item = 2131297381;
  public static final int masked = 2131297391;
  public static final int media_actions = 2131297392;
  public static final int message = 2131297398;
  public static final int message_body = 2131297399;
  public static final int message_title = 2131297400;
  public static final int mini = 2131297402;
  public static final int modal_content_root = 2131297404;
  public static final int modal_root = 2131297405;
  public static final int month_grid = 2131297406;
  public static final int month_navigation_bar = 2131297407;
  public static final int month_navigation_fragment_toggle = 2131297408;
  public static final int month_navigation_next = 2131297409;
  public static final int month_navigation_previous = 2131297410;
  public static final int month_title = 2131297411;
  /**
   * The twenty mtrl_ fields hold every value from 2131297414 to 2131297433 with none skipped, so
   * within this run each field is exactly one above the one declared before it.
   */
  public static final int mtrl_calendar_day_selector_frame = 2131297414;
  public static final int mtrl_calendar_days_of_week = 2131297415;
  public static final int mtrl_calendar_frame = 2131297416;
  public static final int mtrl_calendar_main_pane = 2131297417;
  public static final int mtrl_calendar_months = 2131297418;
  public static final int mtrl_calendar_selection_frame = 2131297419;
  public static final int mtrl_calendar_text_input_frame = 2131297420;
  public static final int mtrl_calendar_year_selector_frame = 2131297421;
  public static final int mtrl_card_checked_layer_id = 2131297422;
  public static final int mtrl_child_content_container = 2131297423;
  public static final int mtrl_internal_children_alpha_tag = 2131297424;
  public static final int mtrl_picker_fullscreen = 2131297425;
  public static final int mtrl_picker_header = 2131297426;
  public static final int mtrl_picker_header_selection_text = 2131297427;
  public static final int mtrl_picker_header_title_and_selection = 2131297428;
  public static final int mtrl_picker_header_toggle = 2131297429;
  public static final int mtrl_picker_text_input_date = 2131297430;
  public static final int mtrl_picker_text_input_range_end = 2131297431;
  public static final int mtrl_picker_text_input_range_start = 2131297432;
  public static final int mtrl_picker_title_text = 2131297433;
  public static final int multiply = 2131297434;
  public static final int navigation_header_container = 2131297436;
  public static final int none = 2131297442;
  public static final int normal = 2131297443;
  public static final int notification_background = 2131297450;
  public static final int notification_main_column = 2131297451;
  public static final int notification_main_column_container = 2131297452;
  public static final int off = 2131297456;
  public static final int on = 2131297457;
  public static final int outline = 2131297465;
  public static final int packed = 2131297472;
  public static final int parallax = 2131297473;
  public static final int parent = 2131297474;
  public static final int parentPanel = 2131297475;
  public static final int parent_matrix = 2131297476;
  public static final int password_toggle = 2131297477;
  public static final int percent = 2131297480;
  public static final int permission_rationale_image_view = 2131297481;
  public static final int permission_rationale_text_view = 2131297482;
  public static final int pin = 2131297485;
  public static final int primary_button = 2131297523;
  public static final int progress_circular = 2131297524;
  public static final int progress_horizontal = 2131297525;
  public static final int radio = 2131297528;
  public static final int right = 2131297534;
  public static final int right_icon = 2131297535;
  public static final int right_side = 2131297536;
  public static final int rounded = 2131297538;
  public static final int satellite = 2131297543;
  public static final int save_non_transition_alpha = 2131297549;
  public static final int save_overlay_view = 2131297550;
  public static final int scale = 2131297552;
  public static final int screen = 2131297553;
  public static final int scrollIndicatorDown = 2131297555;
  public static final int scrollIndicatorUp = 2131297556;
  public static final int scrollView = 2131297557;
  public static final int scrollable = 2131297558;
  /**
   * The ten search_ fields take consecutive values 2131297559 through 2131297568, from
   * search_badge to search_voice_btn.
   */
  public static final int search_badge = 2131297559;
  public static final int search_bar = 2131297560;
  public static final int search_button = 2131297561;
  public static final int search_close_btn = 2131297562;
  public static final int search_edit_frame = 2131297563;
  public static final int search_go_btn = 2131297564;
  public static final int search_mag_icon = 2131297565;
  public static final int search_plate = 2131297566;
  public static final int search_src_text = 2131297567;
  public static final int search_voice_btn = 2131297568;
  public static final int secondary_button = 2131297569;
  public static final int select_dialog_listview = 2131297572;
  public static final int selected = 2131297573;
  public static final int shortcut = 2131297577;
  public static final int slide = 2131297588;
  public static final int smallLabel = 2131297590;
  public static final int snackbar_action = 2131297591;
  public static final int snackbar_text = 2131297592;
  public static final int spacer = 2131297598;
  public static final int split_action_bar = 2131297600;
  public static final int spread = 2131297601;
  public static final int spread_inside = 2131297602;
  public static final int src_atop = 2131297604;
  public static final int src_in = 2131297605;
  public static final int src_over = 2131297606;
  public static final int standard = 2131297607;
  public static final int start = 2131297608;
  public static final int status_bar_latest_event_content = 2131297609;
  public static final int stretch = 2131297610;
  public static final int submenuarrow = 2131297611;
  public static final int submit_area = 2131297612;
  public static final int tabMode = 2131297614;
  /**
   * The eight tag_ fields take consecutive values 2131297615 through 2131297622 and are
   * compile-time constants. Moving any of them into the static block would end that, and any
   * switch naming it would no longer compile.
   */
  public static final int tag_accessibility_actions = 2131297615;
  public static final int tag_accessibility_clickable_spans = 2131297616;
  public static final int tag_accessibility_heading = 2131297617;
  public static final int tag_accessibility_pane_title = 2131297618;
  public static final int tag_screen_reader_focusable = 2131297619;
  public static final int tag_transition_group = 2131297620;
  public static final int tag_unhandled_key_event_manager = 2131297621;
  public static final int tag_unhandled_key_listeners = 2131297622;
  public static final int terrain = 2131297623;
  public static final int test_checkbox_android_button_tint = 2131297624;
  public static final int test_checkbox_app_button_tint = 2131297625;
  public static final int text = 2131297626;
  public static final int text2 = 2131297628;
  public static final int textSpacerNoButtons = 2131297630;
  public static final int textSpacerNoTitle = 2131297631;
  public static final int text_input_end_icon = 2131297634;
  public static final int text_input_start_icon = 2131297635;
  public static final int textinput_counter = 2131297636;
  public static final int textinput_error = 2131297637;
  public static final int textinput_helper_text = 2131297638;
  public static final int time = 2131297639;
  public static final int title = 2131297640;
  public static final int titleDividerNoCustom = 2131297641;
  public static final int title_template = 2131297643;
  public static final int top = 2131297646;
  public static final int topPanel = 2131297647;
  public static final int touch_outside = 2131297649;
  /**
   * The five transition_ fields run from 2131297664 to 2131297668, fifteen above touch_outside at
   * 2131297649.
   */
  public static final int transition_current_scene = 2131297664;
  public static final int transition_layout_save = 2131297665;
  public static final int transition_position = 2131297666;
  public static final int transition_scene_layoutid_cache = 2131297667;
  public static final int transition_transform = 2131297668;
  public static final int unchecked = 2131297670;
  public static final int uniform = 2131297671;
  public static final int unlabeled = 2131297672;
  public static final int up = 2131297673;
  public static final int view_offset_helper = 2131297676;
  public static final int visible = 2131297677;
  public static final int visible_removing_fragment_view_tag = 2131297678;
  public static final int wide = 2131297680;
  public static final int wrap = 2131297695;
  /**
   * This field holds the largest value, 2131297696. Only wrap at 2131297695 lies between it and
   * wide at 2131297680.
   */
  public static final int wrap_content = 2131297696;

  static {
    // The static block runs once, during class initialization, before any outside code can read
    // these blank finals. It assigns them in declaration order, and each value fills a slot
    // between the inline values declared around it, such as 2131296477 between 2131296476 and
    // 2131296478.
    activity_contacts_list_additional_content = 2131296477;
    activity_contacts_list_recycler_view = 2131296479;
    activity_contacts_list_root = 2131296480;
    activity_contacts_list_search_edit_text = 2131296481;
    activity_contacts_list_side_index = 2131296483;
    activity_contacts_next_button = 2131296484;
    activity_licenses_item_copyright_text_view = 2131296579;
    activity_licenses_item_license_text_view = 2131296580;
    activity_licenses_item_title_text_view = 2131296581;
    activity_licenses_recycler_view = 2131296582;
    activity_start_button = 2131296908;
    activity_start_image_view = 2131296910;
    activity_start_parent_description_text_view = 2131296913;
    activity_start_parent_title_text_view = 2131296915;
    // Each assignment names its field, so the order of these lines does not affect the result.
    // Changing a number, though, could collide with an inline value such as container at
    // 2131297068 and break the rule that no two fields share a value.
    contact_avatar_image_view = 2131297060;
    contact_check_box = 2131297061;
    contact_excluded_layout = 2131297062;
    contact_header_letter = 2131297063;
    contact_name_edit_text = 2131297064;
    contact_name_text_view = 2131297065;
    contact_phone_number_text_view = 2131297066;
    // The reward numbers assigned below skip 2131297146, which dialog_reward_image_view already
    // holds inline.
    dialog_rationale_image_view = 2131297141;
    dialog_rationale_text_view = 2131297142;
    dialog_reward_amount_text_view = 2131297143;
    dialog_reward_button = 2131297144;
    dialog_reward_close_button = 2131297145;
    dialog_reward_message_text_view = 2131297147;
    dialog_reward_subtitle_text_view = 2131297148;
    dialog_reward_title_text_view = 2131297149;
    // This is the last assignment, so once it has run the class is fully initialized and every
    // field holds its final value.
    global_message_text_view = 2131297341;
  }
}
