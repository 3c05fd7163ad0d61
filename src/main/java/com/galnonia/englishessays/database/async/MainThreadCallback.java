package com.galnonia.englishessays.database.async;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands a result from the database thread to the main thread.
 */
public abstract class MainThreadCallback<T> {

    /**
     * There is one handler for every callback, bound to the main looper whichever thread loads the
     * class.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void deliver(final T result) {
        // onResult always runs later, never inside deliver.
        mainHandler.post(() -> onResult(result));
    }

    protected abstract void onResult(T result);
}
