/*
 * Holds fixed int identifiers for size entries: the meter's drawing and text sizes, plus button
 * font sizes and a margin. The 23 values are all distinct and fill an unbroken run, although they
 * are listed alphabetically.
 */
package com.telmeria.android.resources;

public final class Dimen {
	public static final int ext_launch_img_size = 0x7f080011;
	public static final int meterMarginTop = 0x7f080000;
	public static final int meter_arc_blur_thickness = 0x7f080007;
	public static final int meter_arc_radius = 0x7f080005;
	public static final int meter_arc_thickness = 0x7f080006;
	public static final int meter_circle_stroke_width = 0x7f08000b;
	public static final int meter_font_size = 0x7f08000a;
	public static final int meter_pointer_halo_radius = 0x7f080008;
	public static final int meter_pointer_radius = 0x7f080009;
	public static final int meter_progress_image_size = 0x7f08000e;
	public static final int meter_progress_subtext_size = 0x7f080010;
	public static final int meter_progress_text_size = 0x7f08000f;
	public static final int meter_star_size = 0x7f08000d;
	public static final int meter_thick_height = 0x7f08000c;
	/**
	 * The small, medium, title and subtitle text sizes are numbered in that order, not in the
	 * alphabetical order shown here.
	 */
	public static final int meter_view_text_medium_size = 0x7f080002;
	public static final int meter_view_text_small_size = 0x7f080001;
	public static final int meter_view_text_subtitle_size = 0x7f080004;
	public static final int meter_view_text_title_size = 0x7f080003;
	public static final int promo_button_font_size = 0x7f080015;
	public static final int restart_button_font_size = 0x7f080016;
	public static final int runfullanalysis_button_font_size = 0x7f080013;
	public static final int runfullanalysis_button_marginTop = 0x7f080014;
	/**
	 * start_button_font_size has the lowest value of the button entries, although it is listed
	 * last.
	 */
	public static final int start_button_font_size = 0x7f080012;
}
