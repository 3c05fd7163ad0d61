/*
 * Shows a picture notification from a stored image URL. doWork initializes AppDataStore, reads
 * KEY_REMOTE_NOT_IMAGE from its preferences and, when pref_show_menu_quote_command is on (it is by
 * default), passes the URL to NotificationHelper.showPictureNotification. Unlike the other
 * workers, it takes nothing from its input data.
 */
package com.galnonia.englishessays.scheduling;

import F5.NotificationHelper;

import G5.AppUtils;
import G5.AppDataStore;

import I0.WorkResult;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.galnonia.englishessays.R;

import g3.PreferenceUtils;

public class PictureNotificationWorker extends Worker {

    public final Context context;
    public AppDataStore settings = null;

    public PictureNotificationWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        this.context = context;
    }

    @Override
    public WorkResult doWork() {
        try {
            settings = AppDataStore.getInstance(context);
            // initialize runs before the preferences field is read and cast to SharedPreferences.
            settings.initialize();
            String imageURL = ((SharedPreferences) settings.preferences).getString("KEY_REMOTE_NOT_IMAGE", "");
            // The default is an empty string, so a missing URL ends the work as success with no
            // notification.
            if (imageURL.isEmpty()) return WorkResult.success();
            // Errors while checking the setting or showing are logged and still end as success, as
            // do setup errors caught by the outer catch.
            try {
                if (PreferenceUtils.getPreferences(context).getBoolean(context.getResources().getString(R.string.pref_show_menu_quote_command), true)) {
                    NotificationHelper.showPictureNotification(context, imageURL);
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
