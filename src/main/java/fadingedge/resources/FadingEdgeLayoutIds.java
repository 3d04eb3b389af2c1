/*
 * Pairs five attribute ids in one array with index constants 0 to 4 that pick out each entry.
 */
package fadingedge.resources;

public final class FadingEdgeLayoutIds{

	public static final int FadingEdgeLayout_fel_edge=0;
	/**
	 * 下边显示渐变距离(FadingEdgeLayout)
	 */
	public static final int FadingEdgeLayout_fel_size_bottom=1;
	/**
	 * 左边显示渐变距离(FadingEdgeLayout)
	 */
	public static final int FadingEdgeLayout_fel_size_left=2;
	/**
	 * 右边显示渐变距离(FadingEdgeLayout)
	 */
	public static final int FadingEdgeLayout_fel_size_right=3;
	/**
	 * 顶部显示渐变距离(FadingEdgeLayout)
	 */
	public static final int FadingEdgeLayout_fel_size_top=4;
	/**
	 * Order fixes meaning: fel_size_left is index 2, so it reads 2130969059.
	 */
	public static final int[] FadingEdgeLayout=new int[]{
		2130969057,
		2130969058,
		2130969059,
		2130969060,
		2130969061
	};
}
