/*
 * Holds fixed int identifiers for nine animation entries, one per name, which other code can pass
 * wherever such an identifier is expected.
 */
package com.telmeria.android.resources;

public final class Anim {
	public static final int push_down_in = 0x7f040000;
	public static final int push_down_out = 0x7f040001;
	public static final int slide_in_left = 0x7f040002;
	public static final int slide_in_left_long = 0x7f040003;
	public static final int slide_in_right = 0x7f040004;
	public static final int slide_out_left = 0x7f040005;
	public static final int slide_out_right = 0x7f040006;
	public static final int slidefade_in_left = 0x7f040007;
	public static final int slidefade_out_left = 0x7f040008;
}
