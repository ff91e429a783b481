/*
 * Checked exception type with an optional message and no added fields.
 */
package com.telmeria.android;

public class ConfigException extends Exception {

    public ConfigException() { }

    public ConfigException(String message) {
        super(message);
    }

}
