/*
 * Checks the daily reminder chain. AlarmReceiver, given an intent with no action, starts
 * SchedulingService, which notifies about an unread essay and stops itself. Tapping the
 * notification opens MainActivity, which forwards once to DetailActivity and saves the story in
 * prefs. A boot broadcast re-arms the alarm at the stored time only when the reminder preference
 * is on.
 */
package com.galnonia.englishessays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import com.galnonia.englishessays.activities.DetailActivity;
import com.galnonia.englishessays.activities.MainActivity;
import com.galnonia.englishessays.scheduling.AlarmReceiver;
import com.galnonia.englishessays.scheduling.SchedulingService;
import com.galnonia.englishessays.util.PrefsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void alarmNotifiesAnUnreadEssayThatOpensOnceFromMain() {
        TestSupport.addEssay(app, 5, 9, "Free education", "Education should be free.");
        // An intent with no action stands for the alarm firing; the receiver only starts the
        // service and does not post the notification itself.
        new AlarmReceiver().onReceive(app, new Intent());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SchedulingService.class.getName(), started.getComponent().getClassName());
        // The service is built from the started intent and given one start command with id 1, as
        // the system would deliver it.
        SchedulingService service = Robolectric.buildService(SchedulingService.class, started).create().startCommand(0, 1).get();
        TestSupport.settle();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Free education", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(true, shadowOf(service).isStoppedBySelf());

        // The notification's content intent is replayed into MainActivity to act as the user's
        // tap.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, tap).setup();
        TestSupport.idleFor(500);
        Intent detail = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Education should be free.", detail.getStringExtra("STORY_DESCRIPTION"));
        assertEquals("5", detail.getStringExtra("STORY_ID"));

        // Pausing and resuming must not open the detail screen again, so the tap's extras are
        // acted on only once.
        main.pause().resume();
        TestSupport.idleFor(500);
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        // The opened essay is also stored as the story of the day.
        assertEquals("Education should be free.", PrefsManager.getInstance(app).getString("STORY_DESCRIPTION", ""));
    }

    @Test
    public void bootReArmsTheStoredTimeOnlyWhenRemindersAreOn() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The reminder time is stored as HH:mm text.
        PrefsManager.getInstance(app).putString("KEY_NOTIFICATION_DATE_TIME", "07:30");
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);

        new AlarmReceiver().onReceive(app, boot);
        // With the enable preference unset, boot schedules nothing.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        // The enable flag lives in the default shared preferences, not in PrefsManager.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_notification_enable", true).commit();
        new AlarmReceiver().onReceive(app, boot);
        // Only the hour and minute of the trigger time are checked, since its date depends on the
        // current time.
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs());
        assertEquals(7, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, time.get(Calendar.MINUTE));
    }
}
