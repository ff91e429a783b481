package com.telmeria.android.backend;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the client's listeners; each is kept once however often it registers.
 */
public class ClientBase {
    protected final CopyOnWriteArrayList<ClientListener> listeners = new CopyOnWriteArrayList<ClientListener>();

    public void addListener(ClientListener listener) {
        listeners.addIfAbsent(listener);
    }
}
