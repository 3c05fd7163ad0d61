/*
 * Sets and clears a daily repeating alarm that broadcasts to a given receiver, and posts the essay
 * notification that such an alarm leads to. scheduleAlarm and cancelAlarm build the broadcast
 * PendingIntent the same way, so the cancel matches what was set. showEssayNotification copies the
 * essay into intent extras, mirrors them into PrefsManager and posts on the channel that
 * notificationBuilder prepares.
 */
package com.galnonia.englishessays.scheduling;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.Html;

import androidx.core.app.NotificationCompat;

import com.galnonia.englishessays.R;
import com.galnonia.englishessays.model.EssayDetails;
import com.galnonia.englishessays.util.PrefsManager;

import java.util.Calendar;

/**
 * The daily reminder alarm and the essay notification it leads to.
 */
public class AlarmScheduler {

    static final String CHANNEL_ID = "1000";
    static final int ESSAY_NOTIFICATION_ID = 2;
    private static final int ALARM_REQUEST_CODE = 100;

    /**
     * Repeats daily from the next hour:minute to come, today or tomorrow; a new call replaces the
     * alarm set before.
     */
    public static void scheduleAlarm(Context context, Class<?> receiver, int hour, int minute) {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        // Example: asked for 07:30 at 09:00, today's 07:30 has passed, so the first alarm is
        // tomorrow at 07:30; asked at 06:00, it stays today. A time equal to now also moves to
        // tomorrow.
        if (time.getTimeInMillis() <= System.currentTimeMillis()) {
            time.add(Calendar.DAY_OF_MONTH, 1);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, alarmIntent(context, receiver));
    }

    public static void cancelAlarm(Context context, Class<?> receiver) {
        PendingIntent pendingIntent = alarmIntent(context, receiver);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // Cancelling the PendingIntent as well as the alarm means it can no longer be sent by
        // anything still holding it.
        pendingIntent.cancel();
    }

    private static PendingIntent alarmIntent(Context context, Class<?> receiver) {
        // The fixed request code and receiver class give every call the same PendingIntent, which
        // is how a new schedule replaces the old alarm and how cancelAlarm finds it.
        return PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE, new Intent(context, receiver),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Notifies the essay; a tap opens the activity with the extras MainActivity reads to open it.
     * The same values are kept as the story of the day. title holds the essay text and subtitle
     * its title, as EssayDao reads them.
     */
    public static void showEssayNotification(Context context, Class<?> activity, EssayDetails essay) {
        Intent intent = new Intent(context, activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("STORY_POS", 0);
        intent.putExtra("STORY_ID", String.valueOf(essay.getIndex()));
        intent.putExtra("STORY_TITLE", essay.getSubtitle());
        intent.putExtra("STORY_DESCRIPTION", essay.getTitle());
        intent.putExtra("STORY_READ", essay.getReadStatus());
        intent.putExtra("STORY_FAVOURITE", essay.getFavouriteStatus());
        intent.putExtra(" STORY_CATEGORY_ID", String.valueOf(essay.getPageCount()));
        PrefsManager prefs = PrefsManager.getInstance(context);
        // Every extra is also written to PrefsManager under its own key: Integer values such as
        // STORY_POS go through putInt, anything else is cast to String, so extras added here must
        // be one of those two types.
        for (String key : intent.getExtras().keySet()) {
            Object value = intent.getExtras().get(key);
            if (value instanceof Integer) {
                prefs.putInt(key, (Integer) value);
            } else {
                prefs.putString(key, (String) value);
            }
        }
        // The request code ESSAY_NOTIFICATION_ID with FLAG_UPDATE_CURRENT reuses one PendingIntent
        // for each essay notification, carrying the latest extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, ESSAY_NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The essay text may hold HTML and is flattened to plain text for the body; a null text
        // gives an empty body.
        String text = essay.getTitle() != null ? Html.fromHtml(essay.getTitle()).toString() : "";
        Notification notification = notificationBuilder(context)
                .setContentTitle(essay.getSubtitle())
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(ESSAY_NOTIFICATION_ID, notification);
    }

    /**
     * A builder on the app's notification channel, the one MyFirebaseMessagingService makes.
     */
    static NotificationCompat.Builder notificationBuilder(Context context) {
        // The channel is made before each builder so that CHANNEL_ID names an existing channel
        // wherever this builder is used.
        MyFirebaseMessagingService.createNotificationChannel(context);
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.not_icon)
                .setColor(context.getResources().getColor(R.color.colorPrimary))
                .setPriority(NotificationCompat.PRIORITY_HIGH);
    }
}
