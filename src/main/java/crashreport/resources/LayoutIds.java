/*
 * Gathers int constants that each give one layout an integer id, so code can refer to a layout by
 * name instead of by number. Every field is static final with a literal value, which makes it a
 * compile-time constant. The Java compiler copies the number into each class that reads it, so a
 * changed value only reaches those classes once they are recompiled. The final class cannot be
 * subclassed, but it declares no constructor, so the default public one remains.
 */
package crashreport.resources;

public final class LayoutIds{
	/**
	 * Values rise in the alphabetical order of the names, starting at 2131492876 here, and no two
	 * fields in this class share a value, so each id maps back to a single name.
	 */
	public static final int abc_action_bar_title_item=2131492876;
	public static final int abc_action_bar_up_container=2131492877;
	public static final int abc_action_menu_item_layout=2131492878;
	public static final int abc_action_menu_layout=2131492879;
	public static final int abc_action_mode_bar=2131492880;
	public static final int abc_action_mode_close_item_material=2131492881;
	public static final int abc_activity_chooser_view=2131492882;
	public static final int abc_activity_chooser_view_list_item=2131492883;
	public static final int abc_alert_dialog_button_bar_material=2131492884;
	public static final int abc_alert_dialog_material=2131492885;
	public static final int abc_alert_dialog_title_material=2131492886;
	/**
	 * The sequence skips a number here: 2131492886 is followed by 2131492888, so consecutive names
	 * do not imply consecutive ids.
	 */
	public static final int abc_dialog_title_material=2131492888;
	public static final int abc_expanded_menu_layout=2131492889;
	public static final int abc_list_menu_item_checkbox=2131492890;
	public static final int abc_list_menu_item_icon=2131492891;
	public static final int abc_list_menu_item_layout=2131492892;
	public static final int abc_list_menu_item_radio=2131492893;
	public static final int abc_popup_menu_header_item_layout=2131492894;
	public static final int abc_popup_menu_item_layout=2131492895;
	public static final int abc_screen_content_include=2131492896;
	public static final int abc_screen_simple=2131492897;
	public static final int abc_screen_simple_overlay_action_mode=2131492898;
	public static final int abc_screen_toolbar=2131492899;
	public static final int abc_search_dropdown_item_icons_2line=2131492900;
	public static final int abc_search_view=2131492901;
	public static final int abc_select_dialog_material=2131492902;
	public static final int abc_tooltip=2131492903;
	/**
	 * Gaps can be wide: activity_log_message sits 5 above abc_tooltip, and crash_log below sits 59
	 * above it, so an id cannot be found by adding one to its neighbour.
	 */
	public static final int activity_log_message=2131492908;
	public static final int crash_log=2131492967;
	public static final int crash_reporter_activity=2131492968;
	public static final int custom_item=2131492970;
	public static final int design_bottom_navigation_item=2131492975;
	public static final int design_bottom_sheet_dialog=2131492976;
	public static final int design_layout_snackbar=2131492977;
	public static final int design_layout_snackbar_include=2131492978;
	public static final int design_layout_tab_icon=2131492979;
	public static final int design_layout_tab_text=2131492980;
	public static final int design_menu_item_action_area=2131492981;
	public static final int design_navigation_item=2131492982;
	public static final int design_navigation_item_header=2131492983;
	public static final int design_navigation_item_separator=2131492984;
	public static final int design_navigation_item_subheader=2131492985;
	public static final int design_navigation_menu=2131492986;
	public static final int design_navigation_menu_item=2131492987;
	public static final int exception_log=2131492996;
	/**
	 * The largest jump in the table comes here: 2131493281 is 285 above exception_log's
	 * 2131492996.
	 */
	public static final int notification_action=2131493281;
	public static final int notification_action_tombstone=2131493282;
	public static final int notification_media_action=2131493283;
	public static final int notification_media_cancel_action=2131493284;
	public static final int notification_template_big_media=2131493285;
	public static final int notification_template_big_media_custom=2131493286;
	public static final int notification_template_big_media_narrow=2131493287;
	public static final int notification_template_big_media_narrow_custom=2131493288;
	public static final int notification_template_custom_big=2131493289;
	public static final int notification_template_icon_group=2131493290;
	public static final int notification_template_lines_media=2131493291;
	public static final int notification_template_media=2131493292;
	public static final int notification_template_media_custom=2131493293;
	public static final int notification_template_part_chronometer=2131493294;
	public static final int notification_template_part_time=2131493295;
	public static final int select_dialog_item_material=2131493318;
	public static final int select_dialog_multichoice_material=2131493319;
	public static final int select_dialog_singlechoice_material=2131493320;
	/**
	 * This is the highest value, so every id here lies between 2131492876 and 2131493343, a range
	 * that does not overlap the menu, string or view id tables.
	 */
	public static final int support_simple_spinner_dropdown_item=2131493343;
}
