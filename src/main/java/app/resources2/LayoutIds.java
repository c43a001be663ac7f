/*
 * Holds int constants that name layout resources, so callers can pass them wherever a layout id is
 * expected. Most entries are fixed integer literals written into this class. A few entries are
 * copied from the generated R.layout class instead. The literal entries do not change when the
 * resource table is regenerated. The R.layout entries pick up whatever R defines at build time.
 * Nothing in the class computes or checks a value; each field is a plain public static final int.
 */
package app.resources2;

/**
 * Layout resource ids from different resources, such as the support library.
 */
public final class LayoutIds {
    /**
     * These literal ids are fixed in the source and are not checked against R. If the resource
     * table assigns new ids, these fields keep their old numbers. Any lookup by them can then
     * reach a different layout, or none at all. Within this first run, each value is one more than
     * the one before it.
     */
    public final static int abc_action_bar_title_item=2131361792;
    public final static int abc_action_bar_up_container=2131361793;
    public final static int abc_action_menu_item_layout=2131361794;
    public final static int abc_action_menu_layout=2131361795;
    public final static int abc_action_mode_bar=2131361796;
    public final static int abc_action_mode_close_item_material=2131361797;
    public final static int abc_activity_chooser_view=2131361798;
    public final static int abc_activity_chooser_view_list_item=2131361799;
    public final static int abc_alert_dialog_button_bar_material=2131361800;
    public final static int abc_alert_dialog_material=2131361801;
    public final static int abc_alert_dialog_title_material=2131361802;
    public final static int abc_dialog_title_material=2131361803;
    public final static int abc_expanded_menu_layout=2131361804;
    public final static int abc_list_menu_item_checkbox=2131361805;
    public final static int abc_list_menu_item_icon=2131361806;
    public final static int abc_list_menu_item_layout=2131361807;
    public final static int abc_list_menu_item_radio=2131361808;
    public final static int abc_popup_menu_header_item_layout=2131361809;
    public final static int abc_popup_menu_item_layout=2131361810;
    public final static int abc_screen_content_include=2131361811;
    public final static int abc_screen_simple=2131361812;
    public final static int abc_screen_simple_overlay_action_mode=2131361813;
    public final static int abc_screen_toolbar=2131361814;
    public final static int abc_search_dropdown_item_icons_2line=2131361815;
    public final static int abc_search_view=2131361816;
    public final static int abc_select_dialog_material=2131361817;
    public final static int abc_tooltip=2131361818;
    /**
     * This run starts at a higher literal than the end of the previous run, so the values are not
     * one continuous sequence. Keep each literal exactly as the resource table gives it rather
     * than renumbering it to close the gap.
     */
    public final static int com_facebook_activity_layout=2131361848;
    public final static int com_facebook_device_auth_dialog_fragment=2131361849;
    public final static int com_facebook_login_fragment=2131361850;
    public final static int com_facebook_smart_device_dialog_fragment=2131361851;
    public final static int com_facebook_tooltip_bubble=2131361852;

    /**
     * These entries copy their value from R.layout instead of using a literal, so they always
     * follow the ids in the generated R class. They are declared between literal runs but do not
     * take part in the numeric ordering around them.
     */
    public final static int custom_progress_dialog=R.layout.custom_progress_dialog;
    public final static int custom_simple_dialog=R.layout.custom_simple_dialog;
    public final static int custom_unknown_source_dialog=R.layout.custom_unknown_source_dialog;
    public final static int dialog_with_two_button=R.layout.dialog_with_two_button;
    public final static int dialogwithok=R.layout.dialogwithok;
    public final static int download_progress_dialog=R.layout.download_progress_dialog;
    public final static int install_app_custom_dialog=R.layout.install_app_custom_dialog;

    /**
     * This literal run continues from where the earlier literals stopped, after the R.layout
     * entries. The order of declaration in the class does not decide any value.
     */
    public final static int design_bottom_navigation_item=2131361862;
    public final static int design_bottom_sheet_dialog=2131361863;
    public final static int design_layout_snackbar=2131361864;
    public final static int design_layout_snackbar_include=2131361865;
    public final static int design_layout_tab_icon=2131361866;
    public final static int design_layout_tab_text=2131361867;
    public final static int design_menu_item_action_area=2131361868;
    public final static int design_navigation_item=2131361869;
    public final static int design_navigation_item_header=2131361870;
    public final static int design_navigation_item_separator=2131361871;
    public final static int design_navigation_item_subheader=2131361872;
    public final static int design_navigation_menu=2131361873;
    public final static int design_navigation_menu_item=2131361874;
    public final static int design_text_input_password_icon=2131361875;
    /**
     * After design_text_input_password_icon the literals jump forward before main. From main to
     * notification_template_part_time, each value is again one more than the one before.
     */
    public final static int main=2131361934;
    public final static int messenger_button_send_blue_large=2131361935;
    public final static int messenger_button_send_blue_round=2131361936;
    public final static int messenger_button_send_blue_small=2131361937;
    public final static int messenger_button_send_white_large=2131361938;
    public final static int messenger_button_send_white_round=2131361939;
    public final static int messenger_button_send_white_small=2131361940;
    /**
     * This notification group follows straight on from the previous literal with no gap. Adding an
     * entry inside it by hand would need a value that does not clash with its neighbours.
     */
    public final static int notification_action=2131361941;
    public final static int notification_action_tombstone=2131361942;
    public final static int notification_media_action=2131361943;
    public final static int notification_media_cancel_action=2131361944;
    public final static int notification_template_big_media=2131361945;
    public final static int notification_template_big_media_custom=2131361946;
    public final static int notification_template_big_media_narrow=2131361947;
    public final static int notification_template_big_media_narrow_custom=2131361948;
    public final static int notification_template_custom_big=2131361949;
    public final static int notification_template_icon_group=2131361950;
    public final static int notification_template_lines_media=2131361951;
    public final static int notification_template_media=2131361952;
    public final static int notification_template_media_custom=2131361953;
    public final static int notification_template_part_chronometer=2131361954;
    public final static int notification_template_part_time=2131361955;
    /**
     * This run starts after another gap in the literal values. Like the other literals, it must
     * match the resource table to resolve to the intended layout.
     */
    public final static int select_dialog_item_material=2131361970;
    public final static int select_dialog_multichoice_material=2131361971;
    public final static int select_dialog_singlechoice_material=2131361972;
    /**
     * This entry is again taken from R.layout, unlike the literals on either side of it.
     */
    public final static int smb_custom_dialog=R.layout.smb_custom_dialog;
    /**
     * This is the last literal and the highest value in the class; no later entry is read from it.
     */
    public final static int support_simple_spinner_dropdown_item=2131361984;

}
