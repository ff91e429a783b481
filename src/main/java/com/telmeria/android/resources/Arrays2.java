/*
 * Holds fixed int identifiers for array entries, paired as a display list and its matching values
 * list.
 */
package com.telmeria.android.resources;

public final class Arrays2 {
	public static final int bgInterval = 0x7f060000;
	public static final int bgIntervalValues = 0x7f060001;
	public static final int bgPeriod = 0x7f060002;
	public static final int bgPeriodValues = 0x7f060003;
	/**
	 * The device spinner pair is numbered after the results pair, so value order does not follow
	 * declaration order.
	 */
	public static final int devicesSpinnerArray = 0x7f060006;
	public static final int devicesSpinnerValues = 0x7f060007;
	public static final int resultsCompareArray = 0x7f060004;
	public static final int resultsCompareValues = 0x7f060005;
}
