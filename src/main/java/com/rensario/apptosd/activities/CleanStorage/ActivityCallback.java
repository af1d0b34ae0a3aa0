/*
 * Implements SizeFormatter.Callback with no methods of its own, and only holds the
 * CleanStorageActivity it was built for.
 */
package com.rensario.apptosd.activities.CleanStorage;

import app.base.SizeFormatter;

/**
 * {@link SizeFormatter.Callback} bound to a {@link CleanStorageActivity}.
 */
public final class ActivityCallback implements SizeFormatter.Callback {

    public final CleanStorageActivity activity;

    public ActivityCallback(CleanStorageActivity activity) {
        this.activity = activity;
    }
}
