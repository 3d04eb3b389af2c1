/*
 * Lists int ids for individual views and view tags, from layout parts like icon, title and text2
 * to entries such as textWatcher. Each is a compile-time constant copied into its callers, so a
 * changed value needs those callers recompiled. Values climb with the sorted names, and all of
 * them are distinct.
 */
package quickadapter.resources;

public final class ViewIds{
	/**
	 * The four BaseQuickAdapter_ ids are consecutive, 2131296259 to 2131296262, and are the lowest
	 * in the table.
	 */
	public static final int BaseQuickAdapter_databinding_support=2131296259;
	public static final int BaseQuickAdapter_dragging_support=2131296260;
	public static final int BaseQuickAdapter_swiping_support=2131296261;
	public static final int BaseQuickAdapter_viewholder_support=2131296262;
	public static final int action_container=2131296332;
	public static final int action_divider=2131296334;
	public static final int action_image=2131296335;
	public static final int action_text=2131296341;
	public static final int actions=2131296342;
	public static final int async=2131296397;
	public static final int blocking=2131296413;
	public static final int bottom=2131296417;
	public static final int chronometer=2131296516;
	public static final int dataBinding=2131296554;
	public static final int end=2131296597;
	public static final int forever=2131296798;
	public static final int icon=2131296852;
	public static final int icon_group=2131296855;
	public static final int info=2131296867;
	public static final int italic=2131296869;
	public static final int item_touch_helper_previous_elevation=2131296871;
	public static final int left=2131296881;
	public static final int line1=2131296886;
	public static final int line3=2131296887;
	/**
	 * The four load_more_ ids run from 2131296903 to 2131296906 in a row, then loading_progress is
	 * 3 higher at 2131296909.
	 */
	public static final int load_more_load_complete_view=2131296903;
	public static final int load_more_load_end_view=2131296904;
	public static final int load_more_load_fail_view=2131296905;
	public static final int load_more_loading_view=2131296906;
	public static final int loading_progress=2131296909;
	public static final int loading_text=2131296910;
	/**
	 * Between loading_text at 2131296910 and none at 2131297133 lies a gap of 223.
	 */
	public static final int none=2131297133;
	public static final int normal=2131297134;
	public static final int notification_background=2131297135;
	public static final int notification_main_column=2131297136;
	public static final int notification_main_column_container=2131297137;
	public static final int onAttachStateChangeListener=2131297140;
	public static final int onDateChanged=2131297141;
	public static final int right=2131297200;
	public static final int right_icon=2131297201;
	public static final int right_side=2131297202;
	public static final int start=2131297285;
	public static final int tag_transition_group=2131297322;
	public static final int tag_unhandled_key_event_manager=2131297323;
	public static final int tag_unhandled_key_listeners=2131297324;
	public static final int text=2131297328;
	public static final int text2=2131297329;
	public static final int textWatcher=2131297336;
	public static final int time=2131297348;
	public static final int title=2131297350;
	public static final int top=2131297362;
	/**
	 * This is the highest value, 2131297395; the table spans 2131296259 to here and stays below
	 * every layout, menu and string id.
	 */
	public static final int tv_prompt=2131297395;
}
