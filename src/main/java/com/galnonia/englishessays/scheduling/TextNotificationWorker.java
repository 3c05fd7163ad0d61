/*
 * Passes the JSON string from the input data key KEY_WORK_REQUEST_NOTIFICATION_DATA to
 * NotificationHelper.showTextNotification when pref_show_menu_opinions_command is on, which it is
 * by default. The payload is checked before anything is initialized, and AppDataStore is
 * initialized only when a notification is about to be shown. Every path, including logged
 * exceptions, returns success.
 */
package com.galnonia.englishessays.scheduling;

import F5.NotificationHelper;

import G5.AppUtils;
import G5.AppDataStore;

import I0.WorkResult;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.galnonia.englishessays.R;

import g3.PreferenceUtils;

public class TextNotificationWorker extends Worker {

    public final Context context;

    public TextNotificationWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        this.context = context;
    }

    @Override
    public WorkResult doWork() {
        try {
            final String json = getInputData().getString("KEY_WORK_REQUEST_NOTIFICATION_DATA");
            // A null or empty payload returns success at once.
            if (json == null || json.isEmpty()) return WorkResult.success();
            try {
                if (PreferenceUtils.getPreferences(context).getBoolean(context.getResources()
                        .getString(R.string.pref_show_menu_opinions_command), true)) {
                    // Initialization shares a try with the show call, so a failure in either is
                    // logged and skips the notification.
                    AppDataStore.getInstance(context).initialize();
                    NotificationHelper.showTextNotification(context, json);
                }
            } catch (Exception e) {
                AppUtils.logException(e);
            }
            return WorkResult.success();
        } catch (Exception e) {
            AppUtils.logException(e);
            return WorkResult.success();
        }
    }
}
