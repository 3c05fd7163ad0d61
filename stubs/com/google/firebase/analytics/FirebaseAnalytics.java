/*
 * Stand-in for Firebase Analytics, which no registry here serves: logged events are kept in memory
 * and written to the log instead of being sent to the analytics server.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    /** Every event logged in this process, in order: its name, then its parameters. */
    private final List<Bundle> events = new ArrayList<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Bundle event = new Bundle(params);
        event.putString("event", name);
        synchronized (events) {
            events.add(event);
        }
        Log.i("FirebaseAnalytics", name + " " + params);
    }
}
