/*
 * Checked exception type with an optional message and no added behaviour.
 */
package com.telmeria.android;

public class StorageException extends Exception {

    public StorageException() { }

    public StorageException(String message) {
        super(message);
    }

}
