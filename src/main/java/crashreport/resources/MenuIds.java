/*
 * Names two menus by int id, inlined into callers at compile time.
 */
package crashreport.resources;

public final class MenuIds{
	public static final int crash_detail_menu=2131558401;
	public static final int log_main_menu=2131558433;
}
