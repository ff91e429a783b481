package com.telmeria.android;

/**
 * Checked exception, so callers must catch it or declare it.
 */
public class NetworkException extends Exception {

    public NetworkException() { }

    public NetworkException(String message) {
        super(message);
    }

}
