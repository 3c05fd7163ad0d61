/*
 * Stand-in for Firebase Cloud Messaging's service, which no registry here serves: an Android
 * service whose callbacks the host (the messaging client, or a test) calls with each message and
 * new token.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
