/*
 * Stand-in for Firebase Cloud Messaging's topic API, which no registry here serves: subscriptions
 * are remembered in memory, as no messaging server is reached.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashSet;
import java.util.Set;

public final class FirebaseMessaging {

    private static FirebaseMessaging instance;

    /** The topics this install has subscribed to. */
    private final Set<String> topics = new LinkedHashSet<>();

    /**
     * Needs no FirebaseApp, unlike the SDK.
     */
    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        synchronized (topics) {
            topics.add(topic);
        }
        return Tasks.forResult(null);
    }
}
