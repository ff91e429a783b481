package org.a.scheduler.view;

import android.view.View;

/**
 * Interface for abstracting operations on an object that can have child Views.
 */
public interface ViewFinder {
    /* Return the view with the specified ID. */
    public View findView(int id);
}
