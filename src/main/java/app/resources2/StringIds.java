/*
 * Holds 793 public static final int fields and nothing else: no methods, no mutable state, and
 * values from 2131558400 to 2131559201. Values climb down the file, by one at almost every step,
 * so no two fields share a value and any of them can serve as a distinct map key or switch case
 * label. Most names follow ASCII order: upper-case letters first, then underscore, then
 * lower-case. Declaration order always follows the values. Each field is a compile-time constant,
 * so the compiler copies its value into every class that reads it, and a changed value reaches a
 * caller only once that caller is recompiled.
 */
package app.resources2;

/**
 * Declared final, so no subclass can add fields beside these. Every member is static, so a caller
 * reads a value through the class name without creating an instance; StringIds.Amount, for
 * example, gives 2131558400.
 */
public final class StringIds {
	/**
	 * Smallest value in the class. From here through app_name_hint, each field holds 2131558400
	 * plus its zero-based position. app_name_hint is the 65th field, so it holds 2131558400 + 64 =
	 * 2131558464. That formula stops holding right after it, where the first jump in values
	 * appears.
	 */
	public static final int Amount = 2131558400;
	/**
	 * Sorts ahead of every lower-case name because ASCII puts 'A' to 'Z' (65 to 90) before 'a' to
	 * 'z' (97 to 122). The lower-case app_rater_ fields further down are separate members whose
	 * values start at 2131558470. This one, at 2131558401, is not part of that run and cannot be
	 * reached from it by any fixed offset.
	 */
	public static final int App_rater_do_not_ask_again_value = 2131558401;
	public static final int Datetime = 2131558402;
	public static final int Phonenumber = 2131558403;
	/**
	 * Java names are case-sensitive, so Status here (2131558404) and status further down
	 * (2131559064) are two different fields. A caller that types the wrong case still compiles and
	 * silently gets the other value. Since the two values differ, both may appear as case labels
	 * in one switch.
	 */
	public static final int Status = 2131558404;
	/**
	 * TopUp comes before TopupRecentActivity because the two names first differ at their fifth
	 * letter, and 'U' (85) sorts before 'u' (117). Neither shares a value with the lower-case
	 * top_up_ fields, which start at 2131559130, so code must name the exact field it means.
	 */
	public static final int TopUp = 2131558405;
	public static final int TopupRecentActivity = 2131558406;
	/**
	 * Names that open with an underscore land between the upper-case and the lower-case names,
	 * because '_' is 95 in ASCII, above 'Z' and below 'a'. The three _debug_url_ fields therefore
	 * take 2131558407 to 2131558409, right after TopupRecentActivity at 2131558406.
	 */
	public static final int _debug_url_enter_url_here = 2131558407;
	public static final int _debug_url_toast_opening_webview = 2131558408;
	public static final int _debug_url_toast_url_blank = 2131558409;
	/**
	 * Opens a run of 29 abc_ fields with consecutive values 2131558410 to 2131558438. Within the
	 * run, order is by name. abc_capital_off (2131558416) therefore precedes abc_capital_on
	 * (2131558417), because 'f' sorts before 'n' at the first letter where they differ.
	 */
	public static final int abc_action_bar_home_description = 2131558410;
	public static final int abc_action_bar_up_description = 2131558411;
	public static final int abc_action_menu_overflow_description = 2131558412;
	public static final int abc_action_mode_done = 2131558413;
	public static final int abc_activity_chooser_view_see_all = 2131558414;
	public static final int abc_activitychooserview_choose_application = 2131558415;
	public static final int abc_capital_off = 2131558416;
	public static final int abc_capital_on = 2131558417;
	public static final int abc_font_family_body_1_material = 2131558418;
	public static final int abc_font_family_body_2_material = 2131558419;
	public static final int abc_font_family_button_material = 2131558420;
	public static final int abc_font_family_caption_material = 2131558421;
	/**
	 * The four display_ fields differ only in their last digit, and digits sort in numeric order,
	 * so they take consecutive values. display_n equals 2131558421 + n for n from 1 to 4, giving
	 * display_1 = 2131558422 and display_4 = 2131558425.
	 */
	public static final int abc_font_family_display_1_material = 2131558422;
	public static final int abc_font_family_display_2_material = 2131558423;
	public static final int abc_font_family_display_3_material = 2131558424;
	public static final int abc_font_family_display_4_material = 2131558425;
	public static final int abc_font_family_headline_material = 2131558426;
	public static final int abc_font_family_menu_material = 2131558427;
	public static final int abc_font_family_subhead_material = 2131558428;
	public static final int abc_font_family_title_material = 2131558429;
	public static final int abc_search_hint = 2131558430;
	public static final int abc_searchview_description_clear = 2131558431;
	public static final int abc_searchview_description_query = 2131558432;
	public static final int abc_searchview_description_search = 2131558433;
	public static final int abc_searchview_description_submit = 2131558434;
	public static final int abc_searchview_description_voice = 2131558435;
	public static final int abc_shareactionprovider_share_with = 2131558436;
	public static final int abc_shareactionprovider_share_with_application = 2131558437;
	public static final int abc_toolbar_collapse_description = 2131558438;
	public static final int about = 2131558439;
	public static final int access_essential = 2131558440;
	public static final int actions = 2131558441;
	/**
	 * A name that is a prefix of a longer one sorts first. activate (2131558442) therefore comes
	 * just before activate_btn (2131558443), and the toast-message variants follow in name order
	 * at 2131558444 and 2131558445.
	 */
	public static final int activate = 2131558442;
	public static final int activate_btn = 2131558443;
	public static final int activate_button_toast_message = 2131558444;
	public static final int activate_button_toast_message_with_unlimited = 2131558445;
	public static final int active = 2131558446;
	public static final int active_button_orange_text = 2131558447;
	public static final int active_offer_toast_msg = 2131558448;
	public static final int active_offer_toast_msg_overpass = 2131558449;
	public static final int active_with_count = 2131558450;
	public static final int add_att_support = 2131558451;
	public static final int add_verizon_support = 2131558452;
	public static final int airplane_btn = 2131558453;
	public static final int all_text = 2131558454;
	public static final int allow_installation = 2131558455;
	public static final int already_have_activation_code = 2131558456;
	public static final int any_app_txt = 2131558457;
	public static final int app = 2131558458;
	public static final int app_category = 2131558459;
	public static final int app_description = 2131558460;
	/**
	 * app_name holds 2131558461, and the suffixed app_name_ fields after it rise from 2131558462
	 * in name order. Each is its own constant with no value computed from app_name, so renaming or
	 * removing one leaves the others' values as declared.
	 */
	public static final int app_name = 2131558461;
	public static final int app_name_datapass = 2131558462;
	public static final int app_name_dev = 2131558463;
	public static final int app_name_hint = 2131558464;
	/**
	 * Holds 2131558466, two above app_name_hint at 2131558464; this is the first jump in the file.
	 * The position formula now misses by one: this is the 66th field, and 2131558400 + 65 gives
	 * 2131558465, not the declared value. Look values up by field name, never by counting offsets.
	 */
	public static final int app_name_launcher_mobifone = 2131558466;
	public static final int app_name_launcher_mobifone_dev = 2131558467;
	public static final int app_name_txt = 2131558468;
	public static final int app_or_category_name = 2131558469;
	public static final int app_rater_email_subject = 2131558470;
	public static final int app_rater_email_via_header = 2131558471;
	public static final int app_rater_header_value = 2131558472;
	public static final int app_rater_header_value_for_purchase_offer = 2131558473;
	public static final int app_rater_no_details_value = 2131558474;
	public static final int app_rater_no_value = 2131558475;
	public static final int app_rater_remind_me_later_value = 2131558476;
	public static final int app_rater_yes_details_value = 2131558477;
	public static final int app_rater_yes_value = 2131558478;
	public static final int appbar_scrolling_view_behavior = 2131558479;
	public static final int appear_roaming_or_switched_diffrent_operator = 2131558480;
	public static final int assume_rate = 2131558481;
	public static final int at_least_one_offer_must_be_active = 2131558482;
	public static final int att = 2131558483;
	public static final int att_csp_proxy_end_point = 2131558484;
	public static final int att_proxy = 2131558485;
	public static final int auth_failed = 2131558486;
	public static final int auth_timeout = 2131558487;
	public static final int authenticate_descrptn = 2131558488;
	public static final int authenticate_descrptn_without_country = 2131558489;
	public static final int authenticate_header_text = 2131558490;
	public static final int auto_enable_free_data_mode = 2131558491;
	public static final int available = 2131558492;
	public static final int back = 2131558493;
	public static final int birthday_txt = 2131558494;
	public static final int block_non_sponsored_text = 2131558495;
	public static final int bottom_sheet_behavior = 2131558496;
	public static final int but_roamfree = 2131558497;
	public static final int buy = 2131558498;
	/**
	 * The size-unit names bytes, kb, kilo_bytes, mb, mega_bytes, gb, giga_bytes, tb, tera_bytes,
	 * pb and peta_bytes are spread through the file by name order. Their values do not rise with
	 * unit size: gb at 2131558754 is below kb at 2131558807, which is below bytes at 2131558499
	 * only in the sense of position, not magnitude.
	 */
	public static final int bytes = 2131558499;
	public static final int campaign_info_text = 2131558500;
	public static final int can_not_claim = 2131558501;
	public static final int can_not_download = 2131558502;
	public static final int can_not_launch = 2131558503;
	public static final int cancel = 2131558504;
	public static final int cap_coontinue = 2131558505;
	public static final int caps_get = 2131558506;
	public static final int carrier_charges_descreption = 2131558507;
	public static final int categories = 2131558508;
	public static final int character_counter_pattern = 2131558509;
	public static final int check_status = 2131558510;
	public static final int checking_for_offers = 2131558511;
	public static final int choose_app_txt = 2131558512;
	public static final int choose_offer = 2131558513;
	public static final int choose_offer_with_colon = 2131558514;
	public static final int choose_trial_or_promotional_txt = 2131558515;
	public static final int choose_your_offer = 2131558516;
	public static final int claim_offer_text = 2131558517;
	public static final int claimed = 2131558518;
	public static final int claimed_earning_txt = 2131558519;
	public static final int claimed_on_date = 2131558520;
	public static final int clear = 2131558521;
	public static final int click_buy_now = 2131558522;
	public static final int click_here_to_redeem_data = 2131558523;
	public static final int close = 2131558524;
	public static final int code = 2131558525;
	/**
	 * Values jump again, from code at 2131558525 to 2131558527 here. This field and the 22 that
	 * follow share one prefix and run without a gap to 2131558549, so the group holds 23
	 * consecutive values.
	 */
	public static final int com_facebook_device_auth_instructions = 2131558527;
	public static final int com_facebook_image_download_unknown_error = 2131558528;
	public static final int com_facebook_internet_permission_error_message = 2131558529;
	public static final int com_facebook_internet_permission_error_title = 2131558530;
	public static final int com_facebook_like_button_liked = 2131558531;
	public static final int com_facebook_like_button_not_liked = 2131558532;
	public static final int com_facebook_loading = 2131558533;
	public static final int com_facebook_loginview_cancel_action = 2131558534;
	public static final int com_facebook_loginview_log_in_button = 2131558535;
	public static final int com_facebook_loginview_log_in_button_continue = 2131558536;
	public static final int com_facebook_loginview_log_in_button_long = 2131558537;
	public static final int com_facebook_loginview_log_out_action = 2131558538;
	public static final int com_facebook_loginview_log_out_button = 2131558539;
	public static final int com_facebook_loginview_logged_in_as = 2131558540;
	public static final int com_facebook_loginview_logged_in_using_facebook = 2131558541;
	public static final int com_facebook_send_button_text = 2131558542;
	public static final int com_facebook_share_button_text = 2131558543;
	public static final int com_facebook_smart_device_instructions = 2131558544;
	public static final int com_facebook_smart_device_instructions_or = 2131558545;
	public static final int com_facebook_smart_login_confirmation_cancel = 2131558546;
	public static final int com_facebook_smart_login_confirmation_continue_as = 2131558547;
	public static final int com_facebook_smart_login_confirmation_title = 2131558548;
	public static final int com_facebook_tooltip_default = 2131558549;
	/**
	 * Another prefixed group of 14 fields, with consecutive values 2131558550 to 2131558563. Name
	 * order keeps each _enable_, _install_ and _update_ triple together: enable_button,
	 * enable_text and enable_title sit at 2131558550 to 2131558552, rather than all the buttons
	 * sitting side by side.
	 */
	public static final int common_google_play_services_enable_button = 2131558550;
	public static final int common_google_play_services_enable_text = 2131558551;
	public static final int common_google_play_services_enable_title = 2131558552;
	public static final int common_google_play_services_install_button = 2131558553;
	public static final int common_google_play_services_install_text = 2131558554;
	public static final int common_google_play_services_install_title = 2131558555;
	public static final int common_google_play_services_notification_ticker = 2131558556;
	public static final int common_google_play_services_unknown_issue = 2131558557;
	public static final int common_google_play_services_unsupported_text = 2131558558;
	public static final int common_google_play_services_update_button = 2131558559;
	public static final int common_google_play_services_update_text = 2131558560;
	public static final int common_google_play_services_update_title = 2131558561;
	public static final int common_google_play_services_updating_text = 2131558562;
	public static final int common_google_play_services_wear_update_text = 2131558563;
	public static final int common_open_on_phone = 2131558564;
	/**
	 * The plain signin button field (2131558565) is a prefix of its _long variant (2131558566), so
	 * it sorts first. The pair stays adjacent, one apart.
	 */
	public static final int common_signin_button_text = 2131558565;
	public static final int common_signin_button_text_long = 2131558566;
	public static final int complete = 2131558567;
	public static final int completed = 2131558568;
	public static final int confirm = 2131558569;
	public static final int confirm_phone_number_text = 2131558570;
	public static final int confirm_your_selection = 2131558571;
	public static final int connect_disconnect_state = 2131558572;
	public static final int connect_facebook_us = 2131558573;
	public static final int connect_vpn = 2131558574;
	public static final int connect_vpn_confirm_message = 2131558575;
	public static final int connection_failed = 2131558576;
	public static final int constant_location = 2131558577;
	public static final int contact_us = 2131558578;
	public static final int content_desc_free_vs_premium_indicator = 2131558579;
	public static final int content_desc_gas_gauge_indicator = 2131558580;
	public static final int content_description_app_loading_image = 2131558581;
	public static final int content_description_title_image = 2131558582;
	public static final int continue_txt = 2131558583;
	public static final int continue_use_overpass_switched_back = 2131558584;
	public static final int control_offer_notification = 2131558585;
	public static final int copy_link = 2131558586;
	public static final int copy_link_to_clipboard_text = 2131558587;
	/**
	 * Names order these three alphabetically, not by count: count_one is 2131558588, count_three
	 * is 2131558589 and count_two is 2131558590. Code that picks one by adding a number to
	 * count_one would reach count_three when it wanted count_two.
	 */
	public static final int count_one = 2131558588;
	public static final int count_three = 2131558589;
	public static final int count_two = 2131558590;
	public static final int cpa_based_reward_completion_message = 2131558591;
	public static final int cpa_data_based_reward_completion_message = 2131558592;
	public static final int cpa_time_based_reward_completion_message = 2131558593;
	public static final int crash_text = 2131558594;
	public static final int current = 2131558595;
	public static final int current_location = 2131558596;
	public static final int current_offer_expired = 2131558597;
	public static final int custom_location = 2131558598;
	public static final int customer_id_text = 2131558599;
	/**
	 * The period names are scattered by name: daily 2131558600, monthly 2131558848, weekly
	 * 2131559178, yearly 2131559189. Comparing their values says nothing about period length, so
	 * any choice between them has to name the fields directly.
	 */
	public static final int daily = 2131558600;
	public static final int daily_limit_topup_error_message = 2131558601;
	public static final int data_earned_txt = 2131558602;
	public static final int data_earned_txt_with_colon = 2131558603;
	public static final int data_exhaust_message = 2131558604;
	public static final int data_exhaust_message_with_app_name = 2131558605;
	public static final int data_exhaust_message_without_app_name = 2131558606;
	public static final int data_free_access_text = 2131558607;
	public static final int data_packs = 2131558608;
	public static final int data_pass_exhaust_message = 2131558609;
	public static final int data_pass_threshold_message = 2131558610;
	public static final int data_threshold_message = 2131558611;
	public static final int datapass_complete_toast_message = 2131558612;
	public static final int datapass_complete_toast_message_another_available = 2131558613;
	public static final int date_purchased_text = 2131558614;
	/**
	 * day (2131558615) and days (2131558616) happen to be one apart. That is not a rule. month
	 * (2131558847) and months (2131558849) have monthly between them, so a plural is not always
	 * its singular plus one.
	 */
	public static final int day = 2131558615;
	public static final int days = 2131558616;
	public static final int deactivate = 2131558617;
	/**
	 * Holds 2131558619, two above deactivate at 2131558617; this is the third jump in the file.
	 * The upper-case 'T' inside the name does not affect placement, since this name and deactivate
	 * already differ at their third letter.
	 */
	public static final int denomination_Type_txt = 2131558619;
	public static final int developer_key = 2131558620;
	public static final int device_locale = 2131558621;
	public static final int device_wide_vpn_text = 2131558622;
	/**
	 * Starts the dialog_ group: 30 fields with consecutive values 2131558623 to 2131558652, in
	 * name order. Fields such as dialog_button_text_cancel and dialog_button_text_ok sit next to
	 * each other only because their names share a long prefix.
	 */
	public static final int dialog_authenticate_header = 2131558623;
	public static final int dialog_authenticate_message = 2131558624;
	public static final int dialog_button_text_cancel = 2131558625;
	public static final int dialog_button_text_ok = 2131558626;
	public static final int dialog_completing_setup = 2131558627;
	public static final int dialog_fisrt_time_register_bonus_message_title = 2131558628;
	public static final int dialog_force_update_header = 2131558629;
	public static final int dialog_force_update_message = 2131558630;
	public static final int dialog_force_update_negative_button = 2131558631;
	public static final int dialog_force_update_positive_button = 2131558632;
	public static final int dialog_header_alert = 2131558633;
	public static final int dialog_header_please_wait = 2131558634;
	public static final int dialog_heading_error = 2131558635;
	public static final int dialog_invalid_access_token_message = 2131558636;
	public static final int dialog_invalid_sandbox_key_message = 2131558637;
	public static final int dialog_laucher_activity_loading_header = 2131558638;
	public static final int dialog_laucher_activity_loading_message = 2131558639;
	public static final int dialog_missing_permission_message = 2131558640;
	public static final int dialog_no_internet_connection_heading = 2131558641;
	public static final int dialog_no_internet_connection_message = 2131558642;
	public static final int dialog_not_eligible_for_sponsorship = 2131558643;
	public static final int dialog_required_for_second_time_permission = 2131558644;
	public static final int dialog_required_location_permission_message = 2131558645;
	public static final int dialog_required_permission = 2131558646;
	public static final int dialog_required_phone_permission_message = 2131558647;
	public static final int dialog_required_sms_permission_message = 2131558648;
	public static final int dialog_required_storage_apk_download_permission_message = 2131558649;
	public static final int dialog_required_storage_generic_permission_message = 2131558650;
	public static final int dialog_required_to_manually_enable_phone_permission = 2131558651;
	public static final int dialog_server_error_message = 2131558652;
	public static final int direction_tutorial = 2131558653;
	public static final int directions = 2131558654;
	public static final int directions_without_colon = 2131558655;
	public static final int dmca_policy = 2131558656;
	public static final int done = 2131558657;
	public static final int dont_show_check_box_msg = 2131558658;
	public static final int download_failed = 2131558659;
	public static final int drawer_save = 2131558660;
	public static final int earn_reward_on_share_completion_message = 2131558661;
	public static final int earned = 2131558662;
	public static final int earned_offers_txt = 2131558663;
	public static final int earned_on_by_using = 2131558664;
	public static final int earning_complete_txt = 2131558665;
	public static final int edit = 2131558666;
	public static final int email_address_txt = 2131558667;
	public static final int empty_fields_message = 2131558668;
	public static final int enable_install = 2131558669;
	public static final int enable_roaming = 2131558670;
	public static final int enable_usage_access_help_overlay_msg = 2131558671;
	public static final int encountered_a_problem = 2131558672;
	public static final int ends = 2131558673;
	/**
	 * ends (2131558673), ends_in (2131558674) and ends_in_days (2131558675) each form a prefix of
	 * the next. A shorter name always sorts before its extensions, so each one lands one value
	 * below the next.
	 */
	public static final int ends_in = 2131558674;
	public static final int ends_in_days = 2131558675;
	public static final int ends_in_days_Overpass = 2131558676;
	public static final int english_locale = 2131558677;
	public static final int enjoy_free_data = 2131558678;
	public static final int enter_app_name = 2131558679;
	public static final int enter_city_location = 2131558680;
	public static final int enter_country_code = 2131558681;
	public static final int enter_country_location = 2131558682;
	public static final int enter_latitude_location = 2131558683;
	public static final int enter_logitude_location = 2131558684;
	public static final int enter_otp = 2131558685;
	public static final int enter_sandbox_key = 2131558686;
	/**
	 * Starts the error_cause_ group: 23 fields with consecutive values 2131558687 to 2131558709.
	 * The signup_ entries inside it follow name order, so empty_email comes before
	 * empty_first_name and invalid_birth_month, not in the order a form might list them.
	 */
	public static final int error_cause_api_failure = 2131558687;
	public static final int error_cause_app_not_sponsored_and_in_roaming = 2131558688;
	public static final int error_cause_authenticate_empty_phone_number = 2131558689;
	public static final int error_cause_authenticate_invalid_phone_number = 2131558690;
	public static final int error_cause_daily_topup_reached = 2131558691;
	public static final int error_cause_empty_app_name_in_request_an_app = 2131558692;
	public static final int error_cause_ineligible_for_setting_app_per_meta_data = 2131558693;
	public static final int error_cause_invalid_package_name_on_launch = 2131558694;
	public static final int error_cause_logging_out_invalid_sandbox_key = 2131558695;
	public static final int error_cause_logging_out_invalid_token = 2131558696;
	public static final int error_cause_network_in_roaming_state = 2131558697;
	public static final int error_cause_no_catalog_network_failure = 2131558698;
	public static final int error_cause_no_catalog_retry_failure = 2131558699;
	public static final int error_cause_no_network_connection = 2131558700;
	public static final int error_cause_purchase_service_null_crash = 2131558701;
	public static final int error_cause_signup_empty_email = 2131558702;
	public static final int error_cause_signup_empty_first_name = 2131558703;
	public static final int error_cause_signup_invalid_birth_month = 2131558704;
	public static final int error_cause_signup_invalid_birth_year = 2131558705;
	public static final int error_cause_signup_invalid_email = 2131558706;
	public static final int error_cause_signup_invalid_gender = 2131558707;
	public static final int error_cause_silent_logout = 2131558708;
	public static final int error_cause_vpn_connecting_disconnecting_setting_app_per_meta_data = 2131558709;
	public static final int every = 2131558710;
	public static final int exit_app = 2131558711;
	public static final int expire_text = 2131558712;
	public static final int expired = 2131558713;
	public static final int expired_button_gray_text = 2131558714;
	public static final int expired_in_days = 2131558715;
	public static final int expires_in = 2131558716;
	public static final int expiry_offer_notification_message_text = 2131558717;
	public static final int expiry_offer_notification_plural_message_text = 2131558718;
	public static final int explore = 2131558719;
	public static final int exprience_more_with_unlimited = 2131558720;
	public static final int facebook_app_id = 2131558721;
	public static final int failed_to_claim = 2131558722;
	public static final int fcm_fallback_notification_channel_label = 2131558723;
	public static final int feature_message_when_Reward_enable_first_login = 2131558724;
	public static final int feature_message_when_Reward_enable_first_login_unlimited = 2131558725;
	public static final int featured_offer = 2131558726;
	public static final int featured_service = 2131558727;
	public static final int female_txt = 2131558728;
	/**
	 * The percent names sort by their spelled-out words, not by amount: fifty_percent is
	 * 2131558729, hundred_percent 2131558785 and ninety_percent 2131558862. Comparing these values
	 * would rank ninety above a hundred.
	 */
	public static final int fifty_percent = 2131558729;
	public static final int fill_all_values = 2131558730;
	public static final int fill_the_value = 2131558731;
	public static final int finish = 2131558732;
	/**
	 * Holds 2131558734, two above finish at 2131558732; this is the fourth jump. Position-based
	 * arithmetic is now off by four against the very first formula: this field is the 331st, and
	 * 2131558400 + 330 gives 2131558730.
	 */
	public static final int for_x_minutes = 2131558734;
	public static final int force_eligible = 2131558735;
	public static final int force_eligible_message = 2131558736;
	public static final int free_data = 2131558737;
	public static final int free_data_mobile_app = 2131558738;
	public static final int free_data_mode = 2131558739;
	public static final int free_roaming = 2131558740;
	public static final int free_sponsor_data_text = 2131558741;
	public static final int free_sponsor_data_with_sponsored_name_text = 2131558742;
	public static final int free_sponsored_data = 2131558743;
	public static final int freeway_api_endpoint = 2131558744;
	public static final int freeway_connector_api_endpoint = 2131558745;
	public static final int freeway_connector_developer_key = 2131558746;
	public static final int freeway_connector_heading = 2131558747;
	public static final int freeway_prod_connector_api_endpoint = 2131558748;
	public static final int freeway_prod_connector_developer_key = 2131558749;
	public static final int freeway_prod_connector_heading = 2131558750;
	/**
	 * Each full weekday name is followed by its _short form, exactly one higher. friday is
	 * 2131558751 and friday_short 2131558752, and the same holds for all seven days. The days
	 * themselves run in name order: friday, monday, saturday, sunday, thursday, tuesday,
	 * wednesday. Weekday order cannot be computed from these values.
	 */
	public static final int friday = 2131558751;
	public static final int friday_short = 2131558752;
	public static final int friends_have_used_your_link = 2131558753;
	public static final int gb = 2131558754;
	/**
	 * Holds 2131558756, two above gb at 2131558754; this is the fifth jump.
	 */
	public static final int gender_txt = 2131558756;
	/**
	 * The _message field here is one below its _title partner, 2131558757 then 2131558758, since
	 * 'm' sorts before 't'. The same pairing appears with the single_new_ fields at 2131559044 and
	 * 2131559045.
	 */
	public static final int generic_new_external_claimed_spon_offer_available_notification_message = 2131558757;
	public static final int generic_new_external_claimed_spon_offer_available_notification_title = 2131558758;
	public static final int get = 2131558759;
	public static final int get_data_free = 2131558760;
	public static final int get_free_data_header = 2131558761;
	public static final int get_free_data_in = 2131558762;
	public static final int get_free_data_in_without_duration = 2131558763;
	public static final int get_free_mb = 2131558764;
	public static final int get_started = 2131558765;
	public static final int giga_bytes = 2131558766;
	/**
	 * Holds 2131558771, five above giga_bytes at 2131558766. This is the largest jump and the last
	 * one. From here to the end, all 430 remaining fields rise by exactly one, ending at
	 * 2131558771 + 430 = 2131559201.
	 */
	public static final int got_it_text = 2131558771;
	public static final int header_tutorial3 = 2131558772;
	public static final int hello = 2131558773;
	public static final int hello_world = 2131558774;
	public static final int help = 2131558775;
	public static final int hide_apps = 2131558776;
	public static final int hint_email_address = 2131558777;
	public static final int hint_first_name = 2131558778;
	public static final int hint_last_name = 2131558779;
	public static final int history = 2131558780;
	/**
	 * hour (2131558781) and hours (2131558782) are adjacent. The plural can still be separated
	 * from its singular elsewhere, so pick singular or plural by field name, not by adding one.
	 */
	public static final int hour = 2131558781;
	public static final int hours = 2131558782;
	public static final int how_to_redeem_free_data_text = 2131558783;
	public static final int how_would_you = 2131558784;
	public static final int hundred_percent = 2131558785;
	public static final int in_progress_text = 2131558786;
	public static final int indonesia_locale = 2131558787;
	public static final int inquary_text = 2131558788;
	public static final int install_and_open_text = 2131558789;
	public static final int install_and_use_text = 2131558790;
	public static final int install_and_use_topup = 2131558791;
	public static final int install_app_via = 2131558792;
	public static final int install_sunwave_txt = 2131558793;
	public static final int install_text = 2131558794;
	public static final int install_via_freeway_btn_msg = 2131558795;
	public static final int installing_with_free = 2131558796;
	public static final int instruction_one_discription = 2131558797;
	public static final int instruction_three_discription = 2131558798;
	public static final int instruction_two_discription = 2131558799;
	public static final int insufficient_amount_text = 2131558800;
	public static final int invalid_otp = 2131558801;
	public static final int invite_friend_and_earn_data = 2131558802;
	public static final int invite_friends = 2131558803;
	public static final int invite_friends_earn_credits = 2131558804;
	public static final int is_this_your_phone = 2131558805;
	public static final int it_looks_like = 2131558806;
	public static final int kb = 2131558807;
	public static final int keep_sharing_text = 2131558808;
	public static final int keep_sharing_your_link = 2131558809;
	public static final int kilo_bytes = 2131558810;
	public static final int kilometer = 2131558811;
	public static final int launch_play_store_text = 2131558812;
	public static final int learn_more = 2131558813;
	public static final int left = 2131558814;
	public static final int let_us_know = 2131558815;
	public static final int live_date = 2131558816;
	public static final int live_in = 2131558817;
	public static final int loading = 2131558818;
	public static final int local_tax_txt = 2131558819;
	public static final int locale_simulation_title = 2131558820;
	public static final int location = 2131558821;
	public static final int location_permission_txt = 2131558822;
	public static final int log_in = 2131558823;
	public static final int log_out = 2131558824;
	public static final int logged_in_with = 2131558825;
	public static final int malasiya_locale = 2131558826;
	public static final int male_txt = 2131558827;
	public static final int manage_subs_text = 2131558828;
	public static final int market_app_not_found = 2131558829;
	/**
	 * mb (2131558830) and mega_bytes (2131558837) are seven apart because six names sort between
	 * them. kb (2131558807) and kilo_bytes (2131558810) are three apart. Short and long forms of a
	 * unit are therefore not paired by any fixed offset.
	 */
	public static final int mb = 2131558830;
	public static final int mb_text_tutorial4 = 2131558831;
	public static final int mcpp_activate_btn = 2131558832;
	public static final int mcpp_activation_text = 2131558833;
	public static final int mcpp_close = 2131558834;
	public static final int mcpp_tos_text = 2131558835;
	public static final int mcpp_unsupported = 2131558836;
	public static final int mega_bytes = 2131558837;
	public static final int messenger_send_button_text = 2131558838;
	/**
	 * meter, meters, millisecond, milliseconds, minute and minutes take six consecutive values,
	 * 2131558839 to 2131558844. The singular and plural in each of these three pairs sit one apart
	 * only because no other name sorts between them.
	 */
	public static final int meter = 2131558839;
	public static final int meters = 2131558840;
	public static final int millisecond = 2131558841;
	public static final int milliseconds = 2131558842;
	public static final int minute = 2131558843;
	public static final int minutes = 2131558844;
	public static final int monday = 2131558845;
	public static final int monday_short = 2131558846;
	/**
	 * month (2131558847), monthly (2131558848) and months (2131558849) appear in this order
	 * because "monthl" sorts before "months" at the sixth letter. The same pattern places weekly
	 * between week and weeks, and yearly between year and years.
	 */
	public static final int month = 2131558847;
	public static final int monthly = 2131558848;
	public static final int months = 2131558849;
	public static final int more_ways_to_share_text = 2131558850;
	public static final int mpcc_tos_must_agree = 2131558851;
	/**
	 * my_Account_text (2131558852) comes before my_faves (2131558853) because 'A' is 65 and 'f' is
	 * 102. A capital letter inside a name pulls it ahead of lower-case names that share the same
	 * prefix.
	 */
	public static final int my_Account_text = 2131558852;
	public static final int my_faves = 2131558853;
	public static final int my_total_text = 2131558854;
	public static final int mydata_active_text_tab = 2131558855;
	public static final int mydata_offer_text_tab = 2131558856;
	public static final int mydata_offers_detail_header_text = 2131558857;
	public static final int name_txt = 2131558858;
	public static final int near_me = 2131558859;
	public static final int next = 2131558860;
	public static final int next_step = 2131558861;
	public static final int ninety_percent = 2131558862;
	/**
	 * no_Current_offers_after_claim_all (2131558863) precedes no_active_offers (2131558864)
	 * because 'C' (67) sorts before 'a' (97). The capital letter decides the order, not the word
	 * that follows it.
	 */
	public static final int no_Current_offers_after_claim_all = 2131558863;
	public static final int no_active_offers = 2131558864;
	public static final int no_fav_offer = 2131558865;
	public static final int no_featured_offer_message = 2131558866;
	public static final int no_history = 2131558867;
	public static final int no_net_text = 2131558868;
	public static final int no_net_title = 2131558869;
	public static final int no_offer_for_search_message = 2131558870;
	public static final int no_topup_Activity = 2131558871;
	public static final int non_sponsored = 2131558872;
	public static final int not_a_google_play_app = 2131558873;
	public static final int not_claimed = 2131558874;
	public static final int notification_bar = 2131558875;
	public static final int notification_message_text = 2131558876;
	public static final int notification_title_text = 2131558877;
	public static final int number_confirmation = 2131558878;
	public static final int offer_description = 2131558879;
	public static final int offer_detail_text = 2131558880;
	public static final int offer_no_longer_available = 2131558881;
	public static final int offer_notification_header_text = 2131558882;
	public static final int offer_notification_message_text = 2131558883;
	public static final int offer_text = 2131558884;
	public static final int offer_to_start_earning = 2131558885;
	public static final int offer_tv = 2131558886;
	public static final int offer_use_text = 2131558887;
	public static final int ok = 2131558888;
	/**
	 * oneTimeCharge (2131558889) and one_time_charge (2131558890) are separate fields with
	 * different values. 'T' (84) sorts before '_' (95), so the camel-case name comes first.
	 * Choosing the wrong spelling compiles and yields the other value.
	 */
	public static final int oneTimeCharge = 2131558889;
	public static final int one_time_charge = 2131558890;
	public static final int one_week = 2131558891;
	public static final int oops = 2131558892;
	public static final int open = 2131558893;
	public static final int open_app_text = 2131558894;
	public static final int open_cportal_btn = 2131558895;
	public static final int open_phone_usage_access_setting_manualy = 2131558896;
	public static final int open_your_phone = 2131558897;
	public static final int operator_heading_for_force_eligible = 2131558898;
	public static final int operator_id_for_force_eligible = 2131558899;
	public static final int operator_not_supported_by_freeway = 2131558900;
	public static final int operator_txt = 2131558901;
	public static final int operator_type_for_force_eligible = 2131558902;
	public static final int or_txt = 2131558903;
	public static final int orange = 2131558904;
	public static final int other_issue_in_validating_offer = 2131558905;
	public static final int overpass_data_text = 2131558906;
	public static final int overpass_desc = 2131558907;
	public static final int overpass_text = 2131558908;
	public static final int package_not_available = 2131558909;
	public static final int password_toggle_content_description = 2131558910;
	/**
	 * The four path_password_ fields take 2131558911 to 2131558914. eye_mask_strike_through comes
	 * before eye_mask_visible because 's' sorts before 'v'.
	 */
	public static final int path_password_eye = 2131558911;
	public static final int path_password_eye_mask_strike_through = 2131558912;
	public static final int path_password_eye_mask_visible = 2131558913;
	public static final int path_password_strike_through = 2131558914;
	public static final int paused = 2131558915;
	public static final int pb = 2131558916;
	public static final int pending = 2131558917;
	public static final int per_app_meta_data = 2131558918;
	public static final int permission_desc = 2131558919;
	public static final int permission_not_granted_overpass_offer = 2131558920;
	public static final int permission_not_granted_reward = 2131558921;
	public static final int permission_not_granted_sponsored_offer = 2131558922;
	public static final int peta_bytes = 2131558923;
	public static final int phone_no_invalid_message = 2131558924;
	public static final int phone_number = 2131558925;
	public static final int phone_permission_txt = 2131558926;
	public static final int platform_by_meltario = 2131558927;
	public static final int please_choose = 2131558928;
	public static final int please_enter_email_id = 2131558929;
	public static final int please_enter_first_name = 2131558930;
	public static final int please_enter_last_name = 2131558931;
	public static final int please_enter_sandbox_key = 2131558932;
	public static final int please_enter_valid_email_id = 2131558933;
	public static final int please_select_gender = 2131558934;
	public static final int please_select_month = 2131558935;
	public static final int please_select_year = 2131558936;
	public static final int plus_symbol = 2131558937;
	public static final int policies_text = 2131558938;
	public static final int port = 2131558939;
	public static final int powered_by = 2131558940;
	public static final int privacy_policy = 2131558941;
	public static final int progress = 2131558942;
	public static final int purchase_empty_otp = 2131558943;
	public static final int purchase_toast_msg = 2131558944;
	public static final int purchased = 2131558945;
	public static final int rate_freeway = 2131558946;
	public static final int receive_failed = 2131558947;
	public static final int receive_unlimited_data = 2131558948;
	public static final int recent_history = 2131558949;
	public static final int refer_and_earn_text = 2131558950;
	public static final int referral_program_home_text = 2131558951;
	public static final int referrel_reward = 2131558952;
	public static final int refrel_program = 2131558953;
	public static final int refreshing_weather_info = 2131558954;
	public static final int remaining_txt = 2131558955;
	public static final int request_app = 2131558956;
	public static final int request_cap = 2131558957;
	public static final int request_received = 2131558958;
	public static final int resend_otp = 2131558959;
	public static final int resend_otp_text_view = 2131558960;
	public static final int reset = 2131558961;
	public static final int restart_device_to_use_sponsored_data = 2131558962;
	public static final int retry = 2131558963;
	public static final int return_text = 2131558964;
	public static final int returning_home_refer_and_earn_text = 2131558965;
	public static final int revoked = 2131558966;
	public static final int reward_info_text = 2131558967;
	public static final int reward_progress_text = 2131558968;
	public static final int roaming = 2131558969;
	public static final int roaming_btn = 2131558970;
	public static final int roaming_text = 2131558971;
	public static final int roaming_toast_msg = 2131558972;
	public static final int root_device_dialog_msg = 2131558973;
	/**
	 * s1 through s6 take consecutive values because single digits sort in numeric order: s(n) =
	 * 2131558973 + n for n from 1 to 6, giving s1 = 2131558974 and s6 = 2131558979.
	 */
	public static final int s1 = 2131558974;
	public static final int s2 = 2131558975;
	public static final int s3 = 2131558976;
	public static final int s4 = 2131558977;
	public static final int s5 = 2131558978;
	public static final int s6 = 2131558979;
	public static final int sandbox_default_value = 2131558980;
	public static final int saturday = 2131558981;
	public static final int saturday_short = 2131558982;
	public static final int save_config_btn_text = 2131558983;
	public static final int save_location = 2131558984;
	public static final int save_ten = 2131558985;
	public static final int save_twenty = 2131558986;
	public static final int scroll_down_to = 2131558987;
	public static final int scroll_to_unknown = 2131558988;
	public static final int sdk_api_endpoint = 2131558989;
	public static final int sdk_heading = 2131558990;
	public static final int sdk_not_initialize = 2131558991;
	public static final int search = 2131558992;
	public static final int search_menu_title = 2131558993;
	/**
	 * second (2131558994) and seconds (2131558995) are adjacent. The time-unit names as a whole
	 * are not grouped: hour, minute, millisecond and second each sit wherever their name sorts.
	 */
	public static final int second = 2131558994;
	public static final int seconds = 2131558995;
	public static final int secret = 2131558996;
	public static final int select_app_you_want = 2131558997;
	public static final int select_buy_now = 2131558998;
	public static final int select_country_code = 2131558999;
	public static final int select_operator = 2131559000;
	public static final int select_option_text = 2131559001;
	public static final int select_your_offer = 2131559002;
	public static final int send_failed = 2131559003;
	public static final int send_request = 2131559004;
	public static final int sending_request = 2131559005;
	public static final int server_domain_text = 2131559006;
	public static final int server_ip_text = 2131559007;
	public static final int server_port_text = 2131559008;
	public static final int server_secret_text = 2131559009;
	public static final int service_null_message = 2131559010;
	public static final int set = 2131559011;
	public static final int setting_default_value = 2131559012;
	public static final int setting_value = 2131559013;
	public static final int settings = 2131559014;
	public static final int setup = 2131559015;
	/**
	 * Starts the setup_error_ group: ten fields with consecutive values 2131559016 to 2131559025.
	 * Within it, each _text field comes before its _title partner, as with airplane at 2131559016
	 * and 2131559017.
	 */
	public static final int setup_error_airplane_text = 2131559016;
	public static final int setup_error_airplane_title = 2131559017;
	public static final int setup_error_mobile_data_text = 2131559018;
	public static final int setup_error_mobile_data_title = 2131559019;
	public static final int setup_error_pdp_ctx_text = 2131559020;
	public static final int setup_error_roaming_switch_text = 2131559021;
	public static final int setup_error_roaming_switch_title = 2131559022;
	public static final int setup_error_text = 2131559023;
	public static final int setup_error_unknown_issue_text = 2131559024;
	public static final int setup_error_unsupported_text = 2131559025;
	public static final int share_email_subject_text = 2131559026;
	public static final int share_link = 2131559027;
	public static final int share_message_email_body = 2131559028;
	public static final int share_message_email_subject = 2131559029;
	public static final int share_message_for_other_apps = 2131559030;
	public static final int share_text_message = 2131559031;
	public static final int share_this_link_desc_text = 2131559032;
	public static final int share_this_link_short_text = 2131559033;
	public static final int share_with_text = 2131559034;
	public static final int should_consider_operator_id = 2131559035;
	public static final int show_all_reward = 2131559036;
	public static final int show_apps = 2131559037;
	public static final int show_unlimited_offer_usage = 2131559038;
	public static final int sign_in_withfacebook_txt = 2131559039;
	public static final int sign_up_text = 2131559040;
	public static final int simulate_network = 2131559041;
	public static final int single_app_data_pass_exhaust_message = 2131559042;
	public static final int single_app_data_pass_threshold_message = 2131559043;
	public static final int single_new_external_claimed_spon_offer_available_notification_message = 2131559044;
	public static final int single_new_external_claimed_spon_offer_available_notification_title = 2131559045;
	public static final int skip = 2131559046;
	public static final int smart_load = 2131559047;
	public static final int sms_permission_txt = 2131559048;
	public static final int sorry_inconvenience = 2131559049;
	public static final int space = 2131559050;
	public static final int spanish_locale = 2131559051;
	public static final int sponsor_complete_toast_message = 2131559052;
	public static final int sponsored = 2131559053;
	public static final int sponsored_app_data_exhaust_message = 2131559054;
	public static final int sponsored_app_data_threshold_message = 2131559055;
	public static final int sponsored_by = 2131559056;
	public static final int sponsored_content_not_available = 2131559057;
	public static final int sponsored_data_is_only_available_through_a_cellular_connection = 2131559058;
	public static final int sponsored_data_is_turned_off_because_your_cellular_connection_seems = 2131559059;
	public static final int sponsored_offer_usage = 2131559060;
	public static final int sponsored_reward_expired_in = 2131559061;
	public static final int start = 2131559062;
	public static final int stats_debug_text = 2131559063;
	/**
	 * The lower-case status sits far from Status (2131558404), at 2131559064. The status_bar,
	 * status_txt and status_with_colon fields follow it from 2131559065 to 2131559069, each one
	 * above the last.
	 */
	public static final int status = 2131559064;
	public static final int status_bar = 2131559065;
	public static final int status_bar_notification_info_overflow = 2131559066;
	public static final int status_bar_text = 2131559067;
	public static final int status_txt = 2131559068;
	public static final int status_with_colon = 2131559069;
	public static final int storage_permission_txt = 2131559070;
	public static final int subject_to_carrier_policy_text = 2131559071;
	public static final int submit = 2131559072;
	public static final int submit_txt = 2131559073;
	public static final int submitting = 2131559074;
	public static final int subscribe_easily = 2131559075;
	public static final int subscription = 2131559076;
	public static final int subscription_intro_detail_first = 2131559077;
	public static final int subscription_intro_detail_second = 2131559078;
	public static final int subscription_intro_title_first = 2131559079;
	public static final int subscription_intro_title_second = 2131559080;
	public static final int subscription_offer_info_text = 2131559081;
	public static final int subscription_offer_purchase_fail = 2131559082;
	/**
	 * subscription_period_monthly (2131559083) and subscription_period_yearly (2131559085) have
	 * subscription_period_prompt (2131559084) between them. Code that steps from monthly to yearly
	 * by adding one would land on the prompt instead.
	 */
	public static final int subscription_period_monthly = 2131559083;
	public static final int subscription_period_prompt = 2131559084;
	public static final int subscription_period_yearly = 2131559085;
	public static final int subscription_prompt_cancel = 2131559086;
	public static final int subscription_prompt_continue = 2131559087;
	public static final int subscription_resignup_prompt = 2131559088;
	public static final int subscription_update_prompt = 2131559089;
	public static final int sunday = 2131559090;
	public static final int sunday_short = 2131559091;
	/**
	 * This field and the next two take 2131559092 to 2131559094, continuing the run straight from
	 * sunday_short at 2131559091. Their names do not fit the name order around them, so the
	 * declaration order here follows the values, not the names.
	 */
	public static final int meltario = 2131559092;
	public static final int meltario_proxy = 2131559093;
	public static final int meltario_website = 2131559094;
	public static final int t_mobile = 2131559095;
	public static final int tap_button = 2131559096;
	public static final int tap_freeway_text = 2131559097;
	public static final int tap_menu_text = 2131559098;
	public static final int tap_on_logo_to_return_freeway = 2131559099;
	/**
	 * tb (2131559100) and tera_bytes (2131559101) are adjacent, unlike gb and giga_bytes
	 * (2131558754 and 2131558766) or pb and peta_bytes (2131558916 and 2131558923). Short-to-long
	 * unit pairs have no common offset.
	 */
	public static final int tb = 2131559100;
	public static final int tera_bytes = 2131559101;
	public static final int terms_of_service_error_message = 2131559102;
	public static final int terms_of_service_for_hyper_link = 2131559103;
	public static final int terms_of_service_text = 2131559104;
	public static final int terms_service = 2131559105;
	public static final int text_data_notifications = 2131559106;
	public static final int text_debug_error_for_claim = 2131559107;
	public static final int text_debug_failed_for_claim = 2131559108;
	public static final int text_debug_success_for_claim = 2131559109;
	public static final int text_first_intro_app_name = 2131559110;
	public static final int text_first_intro_category = 2131559111;
	public static final int text_first_intro_claim_description = 2131559112;
	public static final int text_first_intro_heading = 2131559113;
	public static final int text_first_intro_offer_description = 2131559114;
	public static final int text_first_intro_offer_end_time = 2131559115;
	public static final int text_first_intro_offer_title = 2131559116;
	public static final int text_freeway_detail_page = 2131559117;
	public static final int text_intro_suscription_heading = 2131559118;
	public static final int text_subscription_intro_app_name = 2131559119;
	public static final int text_subscription_intro_buy_now = 2131559120;
	public static final int text_subscription_intro_category = 2131559121;
	public static final int thanks_for_joining = 2131559122;
	public static final int there_are_no_offers_available_at_this_time = 2131559123;
	public static final int there_are_no_offers_available_at_this_time_for_upcomming = 2131559124;
	public static final int there_are_no_offers_available_at_this_time_for_verizon_Code = 2131559125;
	/**
	 * three_month (2131559126) sits far above one_week (2131558891) only because of name order.
	 * The values carry no information about duration, so durations must be chosen by field, not by
	 * comparing values.
	 */
	public static final int three_month = 2131559126;
	public static final int thursday = 2131559127;
	public static final int thursday_short = 2131559128;
	public static final int to_redeem_offer = 2131559129;
	public static final int top_up_change = 2131559130;
	public static final int top_up_complete = 2131559131;
	public static final int top_up_error = 2131559132;
	public static final int top_up_error_message = 2131559133;
	public static final int top_up_pending = 2131559134;
	public static final int topup_amont_avail_txt = 2131559135;
	public static final int total_balance = 2131559136;
	public static final int travel_service = 2131559137;
	public static final int travels_deals = 2131559138;
	public static final int tuesday = 2131559139;
	public static final int tuesday_short = 2131559140;
	public static final int turn_on_active_offer_text = 2131559141;
	public static final int turn_on_active_offer_text_overpass = 2131559142;
	public static final int turn_on_free_data_mode_notification = 2131559143;
	public static final int unclaimed = 2131559144;
	public static final int unfortunately_we = 2131559145;
	public static final int unknown_sources = 2131559146;
	public static final int unlimited = 2131559147;
	public static final int unlimited_use = 2131559148;
	public static final int unlimited_use_for = 2131559149;
	public static final int unsubscribe_carrier_offer_sms_text = 2131559150;
	public static final int unsubscribe_sms_text = 2131559151;
	public static final int unsupported_carrier = 2131559152;
	public static final int upcoming = 2131559153;
	public static final int url_param_blank = 2131559154;
	public static final int use = 2131559155;
	public static final int use_https = 2131559156;
	public static final int use_productions = 2131559157;
	public static final int use_reward_for_some_time_and_receive_data = 2131559158;
	public static final int use_reward_some_data_and_receive_data = 2131559159;
	public static final int use_sandbox_key = 2131559160;
	public static final int use_without = 2131559161;
	public static final int used = 2131559162;
	public static final int used_with_space = 2131559163;
	public static final int v = 2131559164;
	public static final int validating_code = 2131559165;
	public static final int validation_word_for_otp_code_message = 2131559166;
	public static final int verification_text = 2131559167;
	public static final int vietnam_locale = 2131559168;
	public static final int view_all_text = 2131559169;
	public static final int vpn_switch_off_btn = 2131559170;
	public static final int vpn_switch_on_btn = 2131559171;
	public static final int we_cannot_determine_which_offers_are_available_for_you = 2131559172;
	public static final int we_cannot_determine_which_offers_are_available_for_you_unlimited = 2131559173;
	public static final int we_have_a_problem = 2131559174;
	public static final int wednesday = 2131559175;
	public static final int wednesday_short = 2131559176;
	/**
	 * week (2131559177), weekly (2131559178) and weeks (2131559179) follow the same shape as the
	 * month trio. The adjective form sits between singular and plural.
	 */
	public static final int week = 2131559177;
	public static final int weekly = 2131559178;
	public static final int weeks = 2131559179;
	public static final int welcome_abroad = 2131559180;
	public static final int welcome_line_1 = 2131559181;
	public static final int welcome_to = 2131559182;
	public static final int what_next = 2131559183;
	public static final int wifi_detection_msg = 2131559184;
	public static final int wifi_detection_text = 2131559185;
	public static final int with_the_refer_and_earn_program = 2131559186;
	public static final int wlcome_freeway_by_meltario = 2131559187;
	/**
	 * year, yearly and years take 2131559188 to 2131559190, completing the last of the three
	 * singular, adjective and plural trios.
	 */
	public static final int year = 2131559188;
	public static final int yearly = 2131559189;
	public static final int years = 2131559190;
	public static final int yes = 2131559191;
	public static final int you_are_all_set_text = 2131559192;
	public static final int you_are_not_connected_to_a_participating_mobile_operator = 2131559193;
	public static final int you_are_now_eligible = 2131559194;
	public static final int you_can_use_this = 2131559195;
	public static final int you_have_earned = 2131559196;
	public static final int you_tube = 2131559197;
	public static final int your_cellular_connection_seems_to_be_in_a_roaming_state = 2131559198;
	public static final int your_favorite_app = 2131559199;
	public static final int your_reward_is_expired = 2131559200;
	/**
	 * Last and largest value, 2131559201. The span from 2131558400 holds 802 possible values
	 * across 793 fields, so nine values in it belong to no field, all at the six jumps above.
	 * Integer.MAX_VALUE, 2147483647, is 15924446 above this value, so values that keep rising by
	 * one from here stay positive for that many more fields.
	 */
	public static final int your_reward_is_pending = 2131559201;
}
