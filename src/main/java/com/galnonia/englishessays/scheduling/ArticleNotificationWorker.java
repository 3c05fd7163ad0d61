/*
 * Runs as a background worker that takes a JSON string from its input data under
 * KEY_WORK_REQUEST_NOTIFICATION_DATA and passes it to NotificationHelper.showArticleNotification
 * when the pref_show_to_notify_what_new setting is on, which it is by default. AppDataStore is
 * initialized first, before the input is checked.
 */
package com.galnonia.englishessays.scheduling;

import F5.NotificationHelper;

import G5.AppDataStore;
import G5.AppUtils;

import I0.WorkResult;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.galnonia.englishessays.R;

import g3.PreferenceUtils;

public class ArticleNotificationWorker extends Worker {

    public final Context context;

    public ArticleNotificationWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        this.context = context;
    }

    @Override
    public WorkResult doWork() {
        try {
            AppDataStore.getInstance(context).initialize();
            final String json = getInputData().getString("KEY_WORK_REQUEST_NOTIFICATION_DATA");
            // A missing or empty payload ends the work as success without showing anything.
            if (json == null || json.isEmpty()) return WorkResult.success();
            // Failures while reading the setting or showing are logged here, and the outer catch
            // logs setup failures, so every path returns success.
            try {
                if (PreferenceUtils.getPreferences(context).getBoolean(context.getResources().getString(R.string.pref_show_to_notify_what_new), true)) {
                    NotificationHelper.showArticleNotification(context, json);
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
