/*
 * Declares an empty final class that holds no identifiers.
 */
package com.telmeria.android.resources;

public final class Attr {
}
