/*
 * Holds fixed int identifiers for named colors. They are listed alphabetically, not by value, and
 * no two share a value.
 */
package com.telmeria.android.resources;

public final class Color2 {
	/**
	 * These two values sit well above all the others. The others form an unbroken run, with
	 * sharelayout_bg and speedresult_text_titles at its top.
	 */
	public static final int button_blue_text = 0x7f070039;
	public static final int button_text = 0x7f07003a;
	public static final int cyan_blue = 0x7f070008;
	public static final int cyan_blue_dark = 0x7f070009;
	public static final int cyan_blue_light = 0x7f07000a;
	public static final int darkgrey = 0x7f07000f;
	public static final int devices_bg = 0x7f070020;
	public static final int electric_blue = 0x7f070000;
	public static final int electric_blue2 = 0x7f070003;
	public static final int electric_blue2a = 0x7f070004;
	/**
	 * electric_blueA and electric_blueAlpha are separate identifiers with different values, so
	 * swapping one for the other picks a different color. The same holds for joiku_orangeA and
	 * joiku_orangeAlpha.
	 */
	public static final int electric_blueA = 0x7f070002;
	public static final int electric_blueAlpha = 0x7f070001;
	public static final int electric_blue_light = 0x7f070005;
	public static final int electric_blue_light2 = 0x7f070006;
	public static final int electric_blue_overlay = 0x7f070007;
	public static final int grey = 0x7f07000e;
	public static final int joiku_dark2orange = 0x7f070017;
	public static final int joiku_darkorange = 0x7f070016;
	public static final int joiku_lightorange = 0x7f070018;
	public static final int joiku_orange = 0x7f070013;
	public static final int joiku_orangeA = 0x7f070015;
	public static final int joiku_orangeAlpha = 0x7f070014;
	/**
	 * light_grey and lightgrey differ only by the underscore, yet they hold different values, so
	 * callers must name the intended one exactly.
	 */
	public static final int light_grey = 0x7f07000d;
	public static final int lightgrey = 0x7f070010;
	public static final int measure_list_background_bg = 0x7f070019;
	public static final int measure_list_bg_content = 0x7f07001d;
	public static final int measure_list_bg_title = 0x7f07001c;
	public static final int measure_list_user_content = 0x7f07001b;
	public static final int measure_list_user_title = 0x7f07001a;
	public static final int meter_negative_result = 0x7f07001f;
	public static final int meter_positive_result = 0x7f07001e;
	public static final int own_devices_bg = 0x7f070021;
	public static final int ownmeasurement_bg = 0x7f070011;
	public static final int ownmeasurement_bg_overlay = 0x7f070012;
	public static final int sharelayout_bg = 0x7f070022;
	public static final int speedresult_text_titles = 0x7f070023;
	/**
	 * The two row colors are numbered next to each other, so they can be told apart only by the
	 * trailing 2.
	 */
	public static final int user_measurement_row_color = 0x7f07000b;
	public static final int user_measurement_row_color2 = 0x7f07000c;
}
