/*
 * Layout parameters, phone/tablet layout flags, slide-animation settings, grid spacing, label
 * colours and page-list row types, all held as interface constants. Each LayoutParams field is one
 * shared instance. Every view given one of them holds the same object, so changing its fields
 * would change layout for all of those views.
 */
package jp.teldera.app_barcodereader.ui;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public interface UICommonDefinition{
	public static final LinearLayout.LayoutParams LAYOUT_PARAMS_LL_MATCH = new LinearLayout.LayoutParams(	ViewGroup.LayoutParams.MATCH_PARENT,
																											ViewGroup.LayoutParams.MATCH_PARENT);
	/**
	 * A zero width with weight 4 means the width comes only from the weight share. Placed beside
	 * LAYOUT_PARAMS_LL_EMPTY_SPACE (weight 1) in a horizontal row, the list takes 4/5 of the width
	 * and the space takes 1/5.
	 */
	public static final LinearLayout.LayoutParams LAYOUT_PARAMS_LL_PAGE_LIST =	new LinearLayout.LayoutParams(	0,
																															ViewGroup.LayoutParams.MATCH_PARENT,
																															4.0f);

	public static final LinearLayout.LayoutParams LAYOUT_PARAMS_LL_EMPTY_SPACE = new LinearLayout.LayoutParams(	0,
																																ViewGroup.LayoutParams.MATCH_PARENT,
																																1.0f);

	/**
	 * This is the tablet split: weight 3 here against weight 7 for LAYOUT_PARAMS_LL_PAGE_TABLET
	 * gives the list 30% and the page 70% of the row width.
	 */
	public static final LinearLayout.LayoutParams LAYOUT_PARAMS_LL_PAGE_LIST_TABLET =	new LinearLayout.LayoutParams(	0,
																																		ViewGroup.LayoutParams.MATCH_PARENT,
																																		3.0f);

	public static final LinearLayout.LayoutParams LAYOUT_PARAMS_LL_PAGE_TABLET =	new LinearLayout.LayoutParams(	0,
																																ViewGroup.LayoutParams.MATCH_PARENT,
																																7.0f);

	public static final FrameLayout.LayoutParams LAYOUT_PARAMS_FL_MATCH = 	new FrameLayout.LayoutParams(	ViewGroup.LayoutParams.MATCH_PARENT,
																																		ViewGroup.LayoutParams.MATCH_PARENT);

	public static final int LAYOUT_PHONE = 0;
	public static final int LAYOUT_TABLET = 1;

	public static final int SLIDE_ANIMATION_TIME = 25;
	@Deprecated
	public static final int SLIDE_ANIMATION_DISTANCE_LEFT = 100;
	@Deprecated
	public static final int SLIDE_ANIMATION_DISTANCE_RIGHT = 100;
	@Deprecated
	public static final int SLIDE_ANIMATION_DISTANCE_AUTO = 30;
	public static final int SLIDE_MODE_AUTO	= 0;
	public static final int SLIDE_MODE_LEFT	= 1;
	public static final int SLIDE_MODE_RIGHT	= 2;
	/**
	 * Close and open reuse the values 1 and 2 that left and right also use, so a mode value has
	 * meaning only within its own group.
	 */
	public static final int SLIDE_MODE_CLOSE	= 1;
	public static final int SLIDE_MODE_OPEN	= 2;

	public static final int GRID_VIEW_VERTICAL_SPACING	= 30;
	public static final int GRID_VIEW_HORIZONTAL_SPACING	= 10;

	public static final int LABEL_DEFAULT_COLOR = Color.argb(255, 176, 216, 11);
	public static final int LABEL_TEXT_DEFAULT_COLOR = Color.argb(255, 255, 255, 255);

	public static final int PAGE_LIST_TYPE_HEADER = 0;
	public static final int PAGE_LIST_TYPE_USER = 1;
	public static final int PAGE_LIST_TYPE_ITEM = 2;
}
