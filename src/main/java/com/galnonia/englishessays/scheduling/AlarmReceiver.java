/*
 * Handles two kinds of broadcast. On BOOT_COMPLETED it reads the saved reminder time from
 * PrefsManager and, if the notification switch in default shared preferences is on, schedules the
 * daily alarm again through AlarmScheduler with this receiver as the target. Any other broadcast
 * starts SchedulingService, as a foreground service from Android O on.
 */
package com.galnonia.englishessays.scheduling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;

import com.galnonia.englishessays.util.AppUtils;
import com.galnonia.englishessays.util.PrefsManager;

public class AlarmReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {

        AppUtils.logDebug("onReceive++++++");
        if (intent.getAction() != null && context != null
                && intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")) {

            // Re-arm the daily reminder after a reboot
            AppUtils.logDebug("onReceive: BOOT_COMPLETED");
            String timeObj = PrefsManager.getInstance(context).getString("KEY_NOTIFICATION_DATE_TIME", "08:00");
            // Defaults to false here, so after a reboot the alarm is re-armed only when the user
            // has turned notifications on.
            Boolean isNotificationEnabled= PreferenceManager.getDefaultSharedPreferences(context).getBoolean("key_notification_enable",false);
            try{
                String[] parts = timeObj.split(":");
                final int hour=Integer.parseInt(parts[0]);
                // Only the two characters after the colon are read: the default "08:00" gives hour
                // 8 and minute 0. A value with no colon or fewer than two minute characters
                // throws, is logged, and no alarm is scheduled.
                final int min=Integer.parseInt(parts[1].substring(0,2));

                if(isNotificationEnabled){
                    AlarmScheduler.scheduleAlarm(context, AlarmReceiver.class, hour, min);
                }
            }catch (Exception e){
                AppUtils.logError(e);
            }
            return;
        }

        if(context!=null){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context, SchedulingService.class));
            } else {
                context.startService(new Intent(context, SchedulingService.class));
            }
        }
    }
}
