/*
 * Maps string names such as cancel, ok and crash_reporter to int ids, one constant per string. As
 * compile-time constants, the values are copied into the classes that read them, so editing a
 * number here needs those classes rebuilt too. Values increase in the alphabetical order of the
 * names.
 */
package crashreport.resources;

public final class StringIds{
	/**
	 * The range runs from 2131755010 here to 2131755691 at view_crash_report, apart from every
	 * layout, menu and view id in the other tables.
	 */
	public static final int abc_action_bar_home_description=2131755010;
	public static final int abc_action_bar_up_description=2131755011;
	public static final int abc_action_menu_overflow_description=2131755012;
	public static final int abc_action_mode_done=2131755013;
	public static final int abc_activity_chooser_view_see_all=2131755014;
	public static final int abc_activitychooserview_choose_application=2131755015;
	public static final int abc_capital_off=2131755016;
	public static final int abc_capital_on=2131755017;
	public static final int abc_search_hint=2131755028;
	public static final int abc_searchview_description_clear=2131755029;
	public static final int abc_searchview_description_query=2131755030;
	public static final int abc_searchview_description_search=2131755031;
	public static final int abc_searchview_description_submit=2131755032;
	public static final int abc_searchview_description_voice=2131755033;
	public static final int abc_shareactionprovider_share_with=2131755034;
	public static final int abc_shareactionprovider_share_with_application=2131755035;
	public static final int abc_toolbar_collapse_description=2131755036;
	/**
	 * Gaps appear between groups: abc_toolbar_collapse_description at 2131755036 is followed by
	 * 2131755056, 20 higher.
	 */
	public static final int appbar_scrolling_view_behavior=2131755056;
	public static final int bottom_sheet_behavior=2131755070;
	public static final int cancel=2131755079;
	public static final int character_counter_pattern=2131755142;
	public static final int check_your_message_here=2131755143;
	public static final int crash_reporter=2131755173;
	public static final int crashes=2131755174;
	public static final int delete_confirmation_msg=2131755186;
	public static final int exceptions=2131755219;
	/**
	 * notification_crash_report_title and ok differ by 2, from 2131755484 to 2131755486, so even
	 * neighbours here are not one apart.
	 */
	public static final int notification_crash_report_title=2131755484;
	public static final int ok=2131755486;
	public static final int password_toggle_content_description=2131755501;
	public static final int path_password_eye=2131755502;
	public static final int path_password_eye_mask_strike_through=2131755503;
	public static final int path_password_eye_mask_visible=2131755504;
	public static final int path_password_strike_through=2131755505;
	public static final int search_menu_title=2131755553;
	public static final int status_bar_notification_info_overflow=2131755599;
	public static final int view_crash_report=2131755691;
}
