/*
 * Holds one drawable resource id as a public static int constant.
 */
package com.telmeria.android;

import com.telmeria.android.resources.Drawable2;

public final class IconIds {

    public static final int gplayIcon = Drawable2.gplay_icon;

}
