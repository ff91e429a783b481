/*
 * Pairs one int array with named positions into it: each MeterView_ constant is an index, and
 * reading MeterView at that index yields the matching identifier.
 */
package com.telmeria.android.resources;

public final class Styleable {
    public static final int MeterView_arc_radius = 1;
    public static final int MeterView_arc_thickness = 2;
    public static final int MeterView_blur_thickness = 3;
    public static final int MeterView_circle_stroke_width = 8;
    public static final int MeterView_compareText = 10;
    public static final int MeterView_font_size = 6;
    public static final int MeterView_loadingText = 11;
    public static final int MeterView_measuringText = 7;
    public static final int MeterView_metercolor = 0;
    public static final int MeterView_pointer_halo_radius = 5;
    public static final int MeterView_pointer_radius = 4;
    public static final int MeterView_start_speed_test_Text = 9;
    /**
     * The twelve index constants above use 0 to 11 once each, so MeterView_font_size = 6 selects
     * 2130771974 here; entry order must stay in step with them.
     */
    public static final int[] MeterView = {2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979};
}
