/*
 * Exposes static flags telling whether the running platform's SDK_INT is at or above each listed
 * release. The flags are computed once, when the class is initialized, so callers can branch on
 * API level without comparing the numbers themselves.
 */
package com.telmeria.android;

import android.annotation.TargetApi;
import android.os.Build;

import com.telmeria.android.base.AbstractBase;

/**
 * TargetApi only tells lint to accept references to APIs up to this level inside the class; it
 * adds no runtime check.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public final class SdkVersion extends AbstractBase {

    /** @see VERSION_CODES#FROYO */
    public static boolean hasFroyo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;

    /** @see VERSION_CODES#GINGERBREAD */
    public static boolean hasGingerbread = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;

    /** @see VERSION_CODES#HONEYCOMB */
    public static boolean hasHoneycomb = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    /** @see VERSION_CODES#HONEYCOMB_MR1 */
    public static boolean hasHoneycombMr1 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;

    /** @see VERSION_CODES#ICE_CREAM_SANDWICH */
    public static boolean hasIceCreamSandwich = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

    /** @see VERSION_CODES#JELLY_BEAN */
    public static boolean hasJellyBean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

}
