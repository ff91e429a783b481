/*
 * Holds three fixed int identifiers for the big, medium and small meter text sizes.
 */
package com.telmeria.android.resources;

public final class MeterTextSize {
	public static final int meter_big_text_size = 0x7f090000;
	public static final int meter_medium_text_size = 0x7f090001;
	public static final int meter_small_text_size = 0x7f090002;
}
