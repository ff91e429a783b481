package com.telmeria.android.backend;

/**
 * Marks a listener of the application client (MeterFragment); it declares no callbacks.
 */
public interface ClientListener {
}
