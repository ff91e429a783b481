/*
 * Holds a single compile-time int identifier, inlined into each reading class.
 */
package com.telmeria.android.resources;

public final class Menu2 {
    public static final int measurement_context_menu = 2131623939;
}
