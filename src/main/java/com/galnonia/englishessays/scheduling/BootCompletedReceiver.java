/*
 * Reschedules stored alarms after the device starts. On a boot or quick-boot broadcast, and if
 * notifications are enabled, each alarm from AppDataStore that is switched on is passed by hour
 * and minute to NotificationHelper.scheduleAlarm.
 */
package com.galnonia.englishessays.scheduling;

import F5.NotificationHelper;

import G5.AppDataStore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galnonia.englishessays.models.AlarmItem;

import g3.PreferenceUtils;

import java.util.ArrayList;

public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Both action names are matched case-insensitively; any other action, or a null action or
        // context, does nothing.
        if (intent.getAction() != null &&
                context != null && (Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(intent.getAction())
                ||
                "android.intent.action.QUICKBOOT_POWERON".equalsIgnoreCase(intent.getAction()))) {

            AppDataStore settings = AppDataStore.getInstance(context);

            // The flag is read from the preferences file named by PreferenceUtils and counts as
            // enabled when it is absent.
            if (context.getSharedPreferences(PreferenceUtils.getPreferencesName(context), Context.MODE_PRIVATE)
                    .getBoolean("key_notification_enable", true)) {
                ArrayList<AlarmItem> items = settings.getAlarms();
                // A null alarm list schedules nothing.
                if (items != null)
                    for (AlarmItem item : items) {
                        if (item.isAlarmOn()) {
                            NotificationHelper.scheduleAlarm(context, item.getHour(), item.getMinute());
                        }
                    }
            }
        }
    }
}
