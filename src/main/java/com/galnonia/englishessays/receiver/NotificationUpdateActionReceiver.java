/*
 * Handles a notification action broadcast by opening a fixed store page in a new task, cancelling
 * the notification named by the notificationId extra and logging the id and action to analytics.
 * Any exception is passed to AppUtils.logError instead of propagating.
 */
package com.galnonia.englishessays.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.galnonia.englishessays.util.AppUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

public class NotificationUpdateActionReceiver extends BroadcastReceiver {

    public FirebaseAnalytics analytics;

    @Override
    public final void onReceive(Context context, Intent intent) {

        if (intent != null) {
            try {

                analytics = FirebaseAnalytics.getInstance(context);


                    // The store page opens for every non-null intent, whatever the action extra
                    // holds.
                    Intent intentb = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.studyapp"));
                    intentb.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intentb.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentb);

                    int notificationId = intent.getIntExtra("notificationId",-1);
                    String action = intent.getStringExtra("action");

                // The default of -1, like an id of 0, skips cancelling, so only positive ids
                // remove a notification.
                if(notificationId>0) {
                    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.cancel(notificationId);
                }

                    Bundle bundle = new Bundle();
                    bundle.putInt("notId", notificationId);
                    bundle.putString("action", action);

                    AppUtils.logBundleEvent(analytics, context, "APP_UPDATE_LISTENER", bundle);




            }   catch (Exception e) {
                AppUtils.logError(e);
            }
        }
    }
}
