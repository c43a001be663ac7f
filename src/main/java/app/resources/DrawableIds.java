/*
 * Holds 373 named int constants and nothing else: no methods, no instance state, and no code that
 * runs. The names are listed in ascending String.compareTo order, and the values rise by exactly
 * one per line, from 0x7F070006 to 0x7F07017A. Every value is therefore distinct, and all of them
 * share the same upper sixteen bits, 0x7F07. Callers read the fields by name instead of writing
 * the raw numbers, so the name-to-number pairing below is the whole contract this class offers.
 */
package app.resources;

/**
 * The class is final, so no subclass can add fields or hide these ones. Every member is static, so
 * an instance would carry no data. Callers read the constants statically, and the class itself
 * holds no state that could change at run time.
 */
public final class DrawableIds {
	/**
	 * This is the lowest value in the table; its low sixteen bits are 0x0006, and each following
	 * line adds one. Every field here is a static final int with a literal initializer, which
	 * makes it a compile-time constant. javac copies the number into each class that reads it, and
	 * reading it does not initialize this class. As a result, an edited value reaches
	 * already-compiled callers only after they are recompiled too.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha = 0x7F070006;
	/**
	 * Because these are constant expressions and no two values are equal, any of them can share a
	 * switch statement as case labels. A duplicated value here would turn such a switch into a
	 * compile error. That is one concrete reason to keep every new value unique.
	 */
	public static final int abc_action_bar_item_background_material = 0x7F070007;
	public static final int abc_btn_borderless_material = 0x7F070008;
	public static final int abc_btn_check_material = 0x7F070009;
	public static final int abc_btn_check_to_on_mtrl_000 = 0x7F07000A;
	public static final int abc_btn_check_to_on_mtrl_015 = 0x7F07000B;
	public static final int abc_btn_colored_material = 0x7F07000C;
	public static final int abc_btn_default_mtrl_shape = 0x7F07000D;
	public static final int abc_btn_radio_material = 0x7F07000E;
	public static final int abc_btn_radio_to_on_mtrl_000 = 0x7F07000F;
	public static final int abc_btn_radio_to_on_mtrl_015 = 0x7F070010;
	/**
	 * The numeric suffixes are compared as characters, not as numbers. "00001" precedes "00012"
	 * here because the first four characters tie and '1' is below '2'. A suffix of a different
	 * length would not sort by its numeric size.
	 */
	public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7F070011;
	public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7F070012;
	public static final int abc_cab_background_internal_bg = 0x7F070013;
	public static final int abc_cab_background_top_material = 0x7F070014;
	public static final int abc_cab_background_top_mtrl_alpha = 0x7F070015;
	public static final int abc_control_background_material = 0x7F070016;
	public static final int abc_dialog_material_background = 0x7F070017;
	public static final int abc_edit_text_material = 0x7F070018;
	public static final int abc_ic_ab_back_material = 0x7F070019;
	public static final int abc_ic_arrow_drop_right_black_24dp = 0x7F07001A;
	public static final int abc_ic_clear_material = 0x7F07001B;
	public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7F07001C;
	public static final int abc_ic_go_search_api_material = 0x7F07001D;
	public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7F07001E;
	public static final int abc_ic_menu_cut_mtrl_alpha = 0x7F07001F;
	public static final int abc_ic_menu_overflow_material = 0x7F070020;
	public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7F070021;
	public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7F070022;
	public static final int abc_ic_menu_share_mtrl_alpha = 0x7F070023;
	public static final int abc_ic_search_api_material = 0x7F070024;
	public static final int abc_ic_star_black_16dp = 0x7F070025;
	public static final int abc_ic_star_black_36dp = 0x7F070026;
	public static final int abc_ic_star_black_48dp = 0x7F070027;
	public static final int abc_ic_star_half_black_16dp = 0x7F070028;
	public static final int abc_ic_star_half_black_36dp = 0x7F070029;
	public static final int abc_ic_star_half_black_48dp = 0x7F07002A;
	public static final int abc_ic_voice_search_api_material = 0x7F07002B;
	public static final int abc_item_background_holo_dark = 0x7F07002C;
	public static final int abc_item_background_holo_light = 0x7F07002D;
	public static final int abc_list_divider_mtrl_alpha = 0x7F07002E;
	public static final int abc_list_focused_holo = 0x7F07002F;
	public static final int abc_list_longpressed_holo = 0x7F070030;
	/**
	 * Paired dark and light names sit next to each other, with the dark one always first, because
	 * 'd' sorts before 'l'. Here the dark variant gets 0x7F070031 and the light one 0x7F070032.
	 * The same pattern repeats through the selector lines below and the text-select-handle lines
	 * further down.
	 */
	public static final int abc_list_pressed_holo_dark = 0x7F070031;
	public static final int abc_list_pressed_holo_light = 0x7F070032;
	public static final int abc_list_selector_background_transition_holo_dark = 0x7F070033;
	public static final int abc_list_selector_background_transition_holo_light = 0x7F070034;
	public static final int abc_list_selector_disabled_holo_dark = 0x7F070035;
	public static final int abc_list_selector_disabled_holo_light = 0x7F070036;
	public static final int abc_list_selector_holo_dark = 0x7F070037;
	public static final int abc_list_selector_holo_light = 0x7F070038;
	public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7F070039;
	public static final int abc_popup_background_mtrl_mult = 0x7F07003A;
	public static final int abc_ratingbar_indicator_material = 0x7F07003B;
	public static final int abc_ratingbar_material = 0x7F07003C;
	public static final int abc_ratingbar_small_material = 0x7F07003D;
	public static final int abc_scrubber_control_off_mtrl_alpha = 0x7F07003E;
	public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7F07003F;
	public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7F070040;
	public static final int abc_scrubber_primary_mtrl_alpha = 0x7F070041;
	public static final int abc_scrubber_track_mtrl_alpha = 0x7F070042;
	public static final int abc_seekbar_thumb_material = 0x7F070043;
	public static final int abc_seekbar_tick_mark_material = 0x7F070044;
	public static final int abc_seekbar_track_material = 0x7F070045;
	public static final int abc_spinner_mtrl_am_alpha = 0x7F070046;
	public static final int abc_spinner_textfield_background_material = 0x7F070047;
	public static final int abc_switch_thumb_material = 0x7F070048;
	public static final int abc_switch_track_mtrl_alpha = 0x7F070049;
	public static final int abc_tab_indicator_material = 0x7F07004A;
	public static final int abc_tab_indicator_mtrl_alpha = 0x7F07004B;
	public static final int abc_text_cursor_material = 0x7F07004C;
	public static final int abc_text_select_handle_left_mtrl_dark = 0x7F07004D;
	public static final int abc_text_select_handle_left_mtrl_light = 0x7F07004E;
	public static final int abc_text_select_handle_middle_mtrl_dark = 0x7F07004F;
	public static final int abc_text_select_handle_middle_mtrl_light = 0x7F070050;
	public static final int abc_text_select_handle_right_mtrl_dark = 0x7F070051;
	public static final int abc_text_select_handle_right_mtrl_light = 0x7F070052;
	/**
	 * The abc_text_ names end just above this run, and the abc_textfield_ names sort after them.
	 * At the fifth character of the suffix, the underscore after "text" (0x5F) is below the 'f' of
	 * "textfield" (0x66). abc_text_select_handle_right_mtrl_light takes 0x7F070052, and this line
	 * continues at 0x7F070053 with no gap.
	 */
	public static final int abc_textfield_activated_mtrl_alpha = 0x7F070053;
	public static final int abc_textfield_default_mtrl_alpha = 0x7F070054;
	public static final int abc_textfield_search_activated_mtrl_alpha = 0x7F070055;
	public static final int abc_textfield_search_default_mtrl_alpha = 0x7F070056;
	public static final int abc_textfield_search_material = 0x7F070057;
	/**
	 * This is the last name with the abc_ prefix. 0x58 - 0x06 = 0x52 = 82, so the abc_ run holds
	 * 83 constants on consecutive values, 0x7F070006 through 0x7F070058.
	 */
	public static final int abc_vector_test = 0x7F070058;
	/**
	 * The first name after the abc_ run takes the very next value, 0x7F070059. This shows that no
	 * range is reserved between prefix groups; the numbering simply continues.
	 */
	public static final int actionbar_shadow = 0x7F070059;
	public static final int alert_icon = 0x7F07005A;
	public static final int app_icon = 0x7F07005B;
	public static final int app_icon_transparent = 0x7F07005C;
	public static final int arrow = 0x7F07005D;
	public static final int arrow_black_down = 0x7F07005E;
	public static final int arrow_blue = 0x7F07005F;
	public static final int arrow_blue_down = 0x7F070060;
	public static final int avd_hide_password = 0x7F070061;
	public static final int avd_show_password = 0x7F070062;
	public static final int back_arrow = 0x7F070063;
	public static final int back_btn = 0x7F070064;
	/**
	 * back_btn is placed before background because their first difference is '_' (0x5F) against
	 * 'g' (0x67), so back_btn takes 0x64 and background 0x65. The same rule explains app_icon
	 * before app_icon_transparent: a name that is a prefix of another always comes first.
	 */
	public static final int background = 0x7F070065;
	public static final int barcilona = 0x7F070066;
	public static final int black_check = 0x7F070067;
	public static final int border_textview = 0x7F070068;
	public static final int box_white = 0x7F070069;
	public static final int building = 0x7F07006A;
	public static final int button_gray_color_border_with_round_corner = 0x7F07006B;
	public static final int button_style = 0x7F07006C;
	public static final int button_with_white_background_drawable = 0x7F07006D;
	public static final int call_icon = 0x7F07006E;
	public static final int card_layout_progressbar_style = 0x7F07006F;
	public static final int checkbox = 0x7F070070;
	public static final int checkbox_checked = 0x7F070071;
	public static final int checkbox_green = 0x7F070072;
	public static final int checkbox_off = 0x7F070073;
	public static final int checkbox_on = 0x7F070074;
	public static final int checkbox_unchecked = 0x7F070075;
	public static final int circular_background = 0x7F070076;
	public static final int claim_offer = 0x7F070077;
	public static final int color_cursor = 0x7F070078;
	public static final int com_facebook_auth_dialog_background = 0x7F070079;
	public static final int com_facebook_auth_dialog_cancel_background = 0x7F07007A;
	public static final int com_facebook_auth_dialog_header_background = 0x7F07007B;
	public static final int com_facebook_button_background = 0x7F07007C;
	public static final int com_facebook_button_icon = 0x7F07007D;
	public static final int com_facebook_button_like_background = 0x7F07007E;
	public static final int com_facebook_button_like_icon_selected = 0x7F07007F;
	public static final int com_facebook_button_send_background = 0x7F070080;
	public static final int com_facebook_button_send_icon_blue = 0x7F070081;
	public static final int com_facebook_button_send_icon_white = 0x7F070082;
	public static final int com_facebook_close = 0x7F070083;
	public static final int com_facebook_favicon_blue = 0x7F070084;
	public static final int com_facebook_profile_picture_blank_portrait = 0x7F070085;
	public static final int com_facebook_profile_picture_blank_square = 0x7F070086;
	public static final int com_facebook_send_button_icon = 0x7F070087;
	public static final int com_facebook_tooltip_black_background = 0x7F070088;
	public static final int com_facebook_tooltip_black_bottomnub = 0x7F070089;
	public static final int com_facebook_tooltip_black_topnub = 0x7F07008A;
	public static final int com_facebook_tooltip_black_xout = 0x7F07008B;
	public static final int com_facebook_tooltip_blue_background = 0x7F07008C;
	public static final int com_facebook_tooltip_blue_bottomnub = 0x7F07008D;
	public static final int com_facebook_tooltip_blue_topnub = 0x7F07008E;
	public static final int com_facebook_tooltip_blue_xout = 0x7F07008F;
	/**
	 * This line follows the com_ run because "com_" and "comm" first differ at the fourth
	 * character, where '_' (0x5F) is below 'm' (0x6D). Counting this line, the common_ names run
	 * from 0x7F070090 to 0x7F0700A2: 0xA2 - 0x90 = 18, so there are 19 constants.
	 */
	public static final int common_full_open_on_phone = 0x7F070090;
	public static final int common_google_signin_btn_icon_dark = 0x7F070091;
	public static final int common_google_signin_btn_icon_dark_focused = 0x7F070092;
	public static final int common_google_signin_btn_icon_dark_normal = 0x7F070093;
	public static final int common_google_signin_btn_icon_dark_normal_background = 0x7F070094;
	public static final int common_google_signin_btn_icon_disabled = 0x7F070095;
	public static final int common_google_signin_btn_icon_light = 0x7F070096;
	public static final int common_google_signin_btn_icon_light_focused = 0x7F070097;
	public static final int common_google_signin_btn_icon_light_normal = 0x7F070098;
	public static final int common_google_signin_btn_icon_light_normal_background = 0x7F070099;
	public static final int common_google_signin_btn_text_dark = 0x7F07009A;
	public static final int common_google_signin_btn_text_dark_focused = 0x7F07009B;
	public static final int common_google_signin_btn_text_dark_normal = 0x7F07009C;
	public static final int common_google_signin_btn_text_dark_normal_background = 0x7F07009D;
	public static final int common_google_signin_btn_text_disabled = 0x7F07009E;
	public static final int common_google_signin_btn_text_light = 0x7F07009F;
	public static final int common_google_signin_btn_text_light_focused = 0x7F0700A0;
	public static final int common_google_signin_btn_text_light_normal = 0x7F0700A1;
	public static final int common_google_signin_btn_text_light_normal_background = 0x7F0700A2;
	public static final int counter_arrow_icon = 0x7F0700A3;
	public static final int counter_decimal = 0x7F0700A4;
	public static final int cross_btn = 0x7F0700A5;
	public static final int cross_icon = 0x7F0700A6;
	public static final int custom_progress = 0x7F0700A7;
	public static final int custom_switch_background = 0x7F0700A8;
	public static final int customswitchselector = 0x7F0700A9;
	public static final int default_image = 0x7F0700AA;
	public static final int design_bottom_navigation_item_background = 0x7F0700AB;
	public static final int design_fab_background = 0x7F0700AC;
	public static final int design_ic_visibility = 0x7F0700AD;
	public static final int design_ic_visibility_off = 0x7F0700AE;
	public static final int design_password_eye = 0x7F0700AF;
	public static final int design_snackbar_background = 0x7F0700B0;
	public static final int down_arrow = 0x7F0700B1;
	public static final int down_face_black_arrow = 0x7F0700B2;
	public static final int exclamation_sign = 0x7F0700B3;
	/**
	 * f_gray and the two f_orange names come before names starting "fa" because the underscore
	 * (0x5F) is below 'a' (0x61). That puts f_orange_icon at 0x7F0700B6, one below the first "fa"
	 * name.
	 */
	public static final int f_gray = 0x7F0700B4;
	public static final int f_orange = 0x7F0700B5;
	public static final int f_orange_icon = 0x7F0700B6;
	public static final int facebook_icon = 0x7F0700B7;
	public static final int favorit_icon = 0x7F0700B8;
	public static final int featured_gray_background = 0x7F0700B9;
	public static final int featured_offer_bg = 0x7F0700BA;
	public static final int featured_offer_subscriptions_bg = 0x7F0700BB;
	public static final int freeway_android = 0x7F0700BC;
	public static final int freeway_logo_for_notification = 0x7F0700BD;
	public static final int freeway_logo_white = 0x7F0700BE;
	public static final int friend_invitation_icon = 0x7F0700BF;
	public static final int get_overpass = 0x7F0700C0;
	public static final int get_overpass_trial = 0x7F0700C1;
	public static final int google_play_icon = 0x7F0700C2;
	public static final int googleg_disabled_color_18 = 0x7F0700C3;
	public static final int googleg_standard_color_18 = 0x7F0700C4;
	public static final int graph_bg = 0x7F0700C5;
	public static final int gray_border_with_white_background = 0x7F0700C6;
	public static final int hydrarun_img = 0x7F0700C7;
	/**
	 * The ic_ names span 0x7F0700C8 to 0x7F0700DA: 0xDA - 0xC8 = 18, so there are 19 constants on
	 * consecutive lines. info_small_icon follows directly because "ic" sorts before "in".
	 */
	public static final int ic_about = 0x7F0700C8;
	public static final int ic_app_collection = 0x7F0700C9;
	public static final int ic_app_subscription_heart = 0x7F0700CA;
	public static final int ic_back = 0x7F0700CB;
	public static final int ic_card_travel = 0x7F0700CC;
	public static final int ic_checkmark = 0x7F0700CD;
	public static final int ic_contact = 0x7F0700CE;
	public static final int ic_favorite_off = 0x7F0700CF;
	public static final int ic_help = 0x7F0700D0;
	public static final int ic_home = 0x7F0700D1;
	public static final int ic_info = 0x7F0700D2;
	/**
	 * Any constant's zero-based position in the list is its value minus 0x7F070006. Here 0xD3 -
	 * 0x06 = 0xCD = 205, so this is the 206th field declared. The same subtraction locates any
	 * value in the list without searching by name.
	 */
	public static final int ic_launcher = 0x7F0700D3;
	public static final int ic_request = 0x7F0700D4;
	public static final int ic_reset_data = 0x7F0700D5;
	public static final int ic_setting = 0x7F0700D6;
	public static final int ic_sign_out = 0x7F0700D7;
	public static final int ic_subscription_intro_bg = 0x7F0700D8;
	public static final int ic_terms = 0x7F0700D9;
	public static final int ic_wallet = 0x7F0700DA;
	public static final int info_small_icon = 0x7F0700DB;
	public static final int inverse_triange_shape = 0x7F0700DC;
	public static final int inverse_triange_shape_white_color = 0x7F0700DD;
	public static final int launcher_page = 0x7F0700DE;
	public static final int left_arrrow = 0x7F0700DF;
	public static final int linearlayoutborder = 0x7F0700E0;
	public static final int link_container_rounded_background = 0x7F0700E1;
	public static final int link_icon = 0x7F0700E2;
	public static final int link_icon_background = 0x7F0700E3;
	public static final int loading_icon = 0x7F0700E4;
	public static final int logo_freeway = 0x7F0700E5;
	public static final int logo_freeway_notification = 0x7F0700E6;
	public static final int logo_getoverpass_trial = 0x7F0700E7;
	public static final int map_icon = 0x7F0700E8;
	public static final int martian_img = 0x7F0700E9;
	public static final int mercury_img = 0x7F0700EA;
	public static final int messenger_bubble_large_blue = 0x7F0700EB;
	public static final int messenger_bubble_large_white = 0x7F0700EC;
	public static final int messenger_bubble_small_blue = 0x7F0700ED;
	public static final int messenger_bubble_small_white = 0x7F0700EE;
	public static final int messenger_button_blue_bg_round = 0x7F0700EF;
	public static final int messenger_button_blue_bg_selector = 0x7F0700F0;
	public static final int messenger_button_send_round_shadow = 0x7F0700F1;
	public static final int messenger_button_white_bg_round = 0x7F0700F2;
	public static final int messenger_button_white_bg_selector = 0x7F0700F3;
	public static final int more_button = 0x7F0700F4;
	public static final int myaccount_btn_turorial_bg = 0x7F0700F5;
	public static final int navigation_empty_icon = 0x7F0700F6;
	public static final int notification_action_background = 0x7F0700F7;
	public static final int notification_bg = 0x7F0700F8;
	public static final int notification_bg_low = 0x7F0700F9;
	public static final int notification_bg_low_normal = 0x7F0700FA;
	public static final int notification_bg_low_pressed = 0x7F0700FB;
	public static final int notification_bg_normal = 0x7F0700FC;
	public static final int notification_bg_normal_pressed = 0x7F0700FD;
	public static final int notification_icon_background = 0x7F0700FE;
	/**
	 * This value ends in 0xFF, and the next line ends in 0x00 with the byte above it now 01. The
	 * increment carries across a byte boundary, so telling these constants apart takes at least
	 * the low two bytes of the value; the last byte alone repeats.
	 */
	public static final int notification_template_icon_bg = 0x7F0700FF;
	/**
	 * This value is 0x7F0700FF + 1 = 0x7F070100. From here to the end of the table, the third byte
	 * is 01.
	 */
	public static final int notification_template_icon_low_bg = 0x7F070100;
	public static final int notification_tile_bg = 0x7F070101;
	public static final int notify_panel_notification_icon_bg = 0x7F070102;
	public static final int offer_grey_turorial_bg = 0x7F070103;
	public static final int offer_open_icon = 0x7F070104;
	public static final int orange_rounded_corner_on_top = 0x7F070105;
	public static final int orange_triangle = 0x7F070106;
	public static final int orange_triangle_down = 0x7F070107;
	public static final int overpass_active = 0x7F070108;
	public static final int overpass_offer_detail = 0x7F070109;
	public static final int overpass_trial_active = 0x7F07010A;
	public static final int overpass_trial_offer_detail = 0x7F07010B;
	public static final int permission_bg = 0x7F07010C;
	public static final int permissions_dialogue_bg = 0x7F07010D;
	public static final int phone = 0x7F07010E;
	public static final int point_gray_background_bg = 0x7F07010F;
	public static final int primary_background = 0x7F070110;
	public static final int progress_bar_background = 0x7F070111;
	public static final int progress_bar_indeterminate = 0x7F070112;
	public static final int progress_bar_progress_color = 0x7F070113;
	public static final int rate_rectangle = 0x7F070114;
	public static final int rating_star = 0x7F070115;
	public static final int ratingbar = 0x7F070116;
	public static final int rect_edit_text = 0x7F070117;
	public static final int red_cross_icon = 0x7F070118;
	public static final int refer_screen = 0x7F070119;
	public static final int request = 0x7F07011A;
	public static final int request_an_app_rect_edit_text = 0x7F07011B;
	public static final int returning_home_earning_background = 0x7F07011C;
	public static final int returning_user_home_earning_point_bg = 0x7F07011D;
	public static final int reward_completion_icon = 0x7F07011E;
	public static final int right_arrow = 0x7F07011F;
	public static final int right_face_black_arrow = 0x7F070120;
	public static final int right_round_corner_grey_bg = 0x7F070121;
	/**
	 * roam_free precedes roaming_toast_background because "roam_" and "roami" differ at the fifth
	 * character, and '_' is below 'i'. The values are 0x122 and 0x123 in their low bits.
	 */
	public static final int roam_free = 0x7F070122;
	public static final int roaming_toast_background = 0x7F070123;
	public static final int round_corner_bg = 0x7F070124;
	public static final int round_corner_with_background_silver_color = 0x7F070125;
	public static final int round_corner_with_background_white_color = 0x7F070126;
	public static final int round_corner_with_white_background = 0x7F070127;
	public static final int rounded_bg = 0x7F070128;
	public static final int rounded_bg_with_gray_color = 0x7F070129;
	public static final int rounded_corner_for_single_item_view = 0x7F07012A;
	public static final int sadsmiley = 0x7F07012B;
	public static final int search_box_background = 0x7F07012C;
	public static final int search_icon = 0x7F07012D;
	public static final int selector_active = 0x7F07012E;
	public static final int selector_checkbox_terms_service = 0x7F07012F;
	public static final int selector_setting = 0x7F070130;
	public static final int selector_share = 0x7F070131;
	public static final int selector_tutorial_button = 0x7F070132;
	public static final int setting_icon = 0x7F070133;
	public static final int setting_icon_pressed = 0x7F070134;
	public static final int shadow = 0x7F070135;
	public static final int shadow_rectangle = 0x7F070136;
	/**
	 * The shape_ names occupy 0x7F070137 through 0x7F070150: 0x150 - 0x137 = 25, so there are 26
	 * consecutive constants, ending before shared_icon.
	 */
	public static final int shape_authenticate = 0x7F070137;
	public static final int shape_corner_blue = 0x7F070138;
	public static final int shape_freeway_white_logo = 0x7F070139;
	public static final int shape_offers_indicator_orange = 0x7F07013A;
	public static final int shape_offers_indicator_white = 0x7F07013B;
	public static final int shape_orange_border = 0x7F07013C;
	public static final int shape_roamfree_tutorial_indicator_light_gray = 0x7F07013D;
	public static final int shape_rounded_corner_authentication_dialog = 0x7F07013E;
	public static final int shape_rounded_corner_blue = 0x7F07013F;
	public static final int shape_rounded_corner_bottom_white = 0x7F070140;
	public static final int shape_rounded_corner_darkgrey = 0x7F070141;
	public static final int shape_rounded_corner_dialog_button = 0x7F070142;
	public static final int shape_rounded_corner_gray = 0x7F070143;
	public static final int shape_rounded_corner_green = 0x7F070144;
	public static final int shape_rounded_corner_shine_blue = 0x7F070145;
	public static final int shape_rounded_corner_top_orange = 0x7F070146;
	public static final int shape_rounded_corner_transparent = 0x7F070147;
	public static final int shape_rounded_corner_white = 0x7F070148;
	public static final int shape_rounded_corner_white_vpn_permission_dialog = 0x7F070149;
	public static final int shape_rounded_corner_white_with_boundary = 0x7F07014A;
	/**
	 * This line follows shape_rounded_corner_white_with_boundary (0x7F07014A) and takes
	 * 0x7F07014B. "corner_" sorts before "corners" because '_' (0x5F) is below 's' (0x73).
	 */
	public static final int shape_rounded_corners_top_orange_vpn_permission_dialog = 0x7F07014B;
	public static final int shape_spinner_rounded_corner_darkgrey = 0x7F07014C;
	public static final int shape_subscription_tutorial_indicator_orange = 0x7F07014D;
	public static final int shape_topup_rect = 0x7F07014E;
	public static final int shape_triangle_offers_header_green = 0x7F07014F;
	public static final int shape_under_line_verification = 0x7F070150;
	public static final int shared_icon = 0x7F070151;
	public static final int shared_icon_pressed = 0x7F070152;
	public static final int smart_world = 0x7F070153;
	public static final int sms_code = 0x7F070154;
	/**
	 * smart_world, sms_code and this name are ordered by their third characters, 'a', 's' and 'y'.
	 * Their values are 0x153, 0x154 and 0x155 in the low bits.
	 */
	public static final int smyou_tube_icon = 0x7F070155;
	public static final int splash_bg = 0x7F070156;
	public static final int sponsored_by_default_logo = 0x7F070157;
	public static final int sponsored_freeway_icon = 0x7F070158;
	public static final int sponsored_gray = 0x7F070159;
	public static final int sponsored_orange = 0x7F07015A;
	public static final int star = 0x7F07015B;
	public static final int sunwave_icon = 0x7F07015C;
	public static final int text_box = 0x7F07015D;
	public static final int time_icon = 0x7F07015E;
	public static final int tooltip_arrow = 0x7F07015F;
	public static final int tooltip_frame_dark = 0x7F070160;
	public static final int tooltip_frame_light = 0x7F070161;
	public static final int tooltip_reverse_arrow = 0x7F070162;
	public static final int topbar_image_blue = 0x7F070163;
	public static final int topup_spinner_boundary = 0x7F070164;
	/**
	 * The three numbered lines take 0x7F070165, 0x7F070166 and 0x7F070167. Their order comes from
	 * the characters '1', '2' and '3', not from numeric value. The values are literals, so the
	 * ascending pattern holds only because each one was written by hand. A name placed between two
	 * existing lines would need a value that differs from every other one.
	 */
	public static final int tour_1 = 0x7F070165;
	public static final int tour_2 = 0x7F070166;
	public static final int tour_3 = 0x7F070167;
	public static final int travelkat_icon = 0x7F070168;
	public static final int triangle_bottom = 0x7F070169;
	public static final int triangle_icon = 0x7F07016A;
	public static final int triangle_icon_tab = 0x7F07016B;
	public static final int triangle_left = 0x7F07016C;
	public static final int triangle_right = 0x7F07016D;
	public static final int triangle_top = 0x7F07016E;
	public static final int unfavorit_icon = 0x7F07016F;
	public static final int up_face_black_arrow = 0x7F070170;
	public static final int usage_progress_bar = 0x7F070171;
	public static final int vertical_progress_bar = 0x7F070172;
	public static final int webview_link_icon = 0x7F070173;
	public static final int welcome_background = 0x7F070174;
	public static final int white_counter_rounded_bg = 0x7F070175;
	public static final int white_freeway_overpass = 0x7F070176;
	public static final int widget_left_arrow = 0x7F070177;
	public static final int widget_right_arrow = 0x7F070178;
	public static final int you_tube_icon = 0x7F070179;
	/**
	 * This is the highest value, 0x7F07017A. 0x17A - 0x006 = 0x174 = 372, so counting from the
	 * first field at 0x006, the table covers 373 consecutive values with none skipped and none
	 * repeated. This one sorts after you_tube_icon because '_' is below 't'.
	 */
	public static final int youtube = 0x7F07017A;
}
