/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.telmeria.android.base;

public abstract class AbstractBase {
}
