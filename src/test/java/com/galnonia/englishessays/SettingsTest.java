/*
 * Exercises the settings screen through its SettingsFragment. It covers the reminder switch and
 * time picker, checked against the alarm held by Robolectric's shadow AlarmManager, and the
 * summaries of the font size, speech rate and pitch bars. It also covers the actions behind
 * feedback, credits, privacy policy and night mode. Each test starts from reset app state and a
 * newly built activity, whose fragment is looked up in the settings container.
 */
package com.galnonia.englishessays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.Preference;

import com.galnonia.englishessays.activities.CreditsActivity;
import com.galnonia.englishessays.activities.SettingsActivity;
import com.galnonia.englishessays.fragments.SettingsFragment;
import com.galnonia.englishessays.util.PrefsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SettingsActivity activity;
    private SettingsFragment fragment;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Lets database and main-looper work queued while the screen was created finish before the
        // fragment is fetched.
        TestSupport.settle();
        fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    /**
     * Preference keys live in string resources, so the resource id is turned into the key text
     * before the lookup.
     */
    private Preference preference(int key) {
        return fragment.findPreference(app.getString(key));
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * The next scheduled alarm must fire at the given hour and minute in the default time zone,
     * repeat every day, and lie in the future, so a time already past today has to land on a later
     * day.
     */
    private void assertAlarmAt(int hour, int minute) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(hour, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, time.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
    }

    @Test
    public void remindersSwitchArmsAndCancelsTheDailyAlarmAndTheTimeIsPicked() {
        // The first click turns the reminder off, which leaves no alarm and disables the time
        // preference; the second click turns it back on and arms the default daily alarm at 08:00.
        preference(R.string.key_notification_enable).performClick();
        assertNull(alarms().getNextScheduledAlarm());
        assertTrue(!preference(R.string.key_reminder_datetime).isEnabled());

        preference(R.string.key_notification_enable).performClick();
        assertAlarmAt(8, 0);

        preference(R.string.key_reminder_datetime).performClick();
        // The time preference opens a TimePickerDialog. Setting 20:05 and pressing the positive
        // button stores "20:05" in 24-hour form, shows "08:05 PM" as the summary and re-arms the
        // alarm for that time.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(20, 5);
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("20:05", PrefsManager.getInstance(app).getString("KEY_NOTIFICATION_DATE_TIME", ""));
        assertEquals("08:05 PM", preference(R.string.key_reminder_datetime).getSummary().toString());
        assertAlarmAt(20, 5);
    }

    @Test
    public void barSummariesFollowTheirValues() {
        // Defaults read font size 15 and speech rate 1.0.
        assertEquals("Font size - 15", preference(R.string.key_font_size).getSummary().toString());
        assertEquals("Speech rate - 1.0", preference(R.string.key_Speech_Rate).getSummary().toString());

        // The listeners map bar values to summaries: font 12 shows 25, speech 150 shows 1.5 and
        // pitch 80 shows 0.8.
        preference(R.string.key_font_size).callChangeListener(12);
        preference(R.string.key_Speech_Rate).callChangeListener(150);
        preference(R.string.key_Pitch_Rate).callChangeListener(80);
        assertEquals("Font size - 25", preference(R.string.key_font_size).getSummary().toString());
        assertEquals("Speech rate - 1.5", preference(R.string.key_Speech_Rate).getSummary().toString());
        assertEquals("Pitch - 0.8", preference(R.string.key_Pitch_Rate).getSummary().toString());
        // The speech listener itself stores the raw bar value 150, not the shown 1.5, under the
        // speech-rate key in the default shared preferences.
        assertEquals(150, androidx.preference.PreferenceManager.getDefaultSharedPreferences(app)
                .getInt(app.getString(R.string.key_Speech_Rate), 0));
    }

    @Test
    public void feedbackCreditsPrivacyPolicyAndNightModeOpen() {
        // Feedback starts an intent that wraps an ACTION_SEND in EXTRA_INTENT; credits start
        // CreditsActivity directly.
        preference(R.string.key_send_feedback).performClick();
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        preference(R.string.key_credit_quality).performClick();
        assertEquals(CreditsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The privacy policy shows as a dialog that its OK button dismisses.
        preference(R.string.key_privacy_policy).performClick();
        Dialog policy = ShadowDialog.getLatestDialog();
        assertTrue(policy.isShowing());
        policy.findViewById(R.id.dialog_privacy_policy_ok).performClick();
        assertTrue(!policy.isShowing());

        // One click from the default turns night mode on. The mode is a process-wide default, so
        // it is set back to MODE_NIGHT_NO, or it would carry into later tests.
        preference(R.string.key_Night_Mode).performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }
}
