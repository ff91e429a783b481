package com.telmeria.android.ui.views;

/**
 * Listener that a MeterView keeps for its owner; the meter calls nothing on it.
 */
public interface MeterListener {
}
