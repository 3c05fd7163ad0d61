/*
 * Builds the settings screen from the pref_main XML and wires up each preference. These cover a
 * daily reminder time chosen in a TimePickerDialog and handed to AlarmScheduler, a notification
 * switch that schedules or cancels that alarm, and night mode. They also cover font size, speech
 * rate and pitch sliders with custom summaries, plus feedback, credits and privacy-policy entries.
 * onCreatePreferences fills static fields that the static showTimePicker and the change callbacks
 * read later, so it must run before those are used. Changes to the notification and night-mode
 * switches are handled in onSharedPreferenceChanged, which is registered only between onResume and
 * onPause.
 */
package com.galnonia.englishessays.fragments;

import android.annotation.TargetApi;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SeekBarPreference;

import com.galnonia.englishessays.R;
import com.galnonia.englishessays.activities.CreditsActivity;
import com.galnonia.englishessays.scheduling.AlarmReceiver;
import com.galnonia.englishessays.scheduling.AlarmScheduler;
import com.galnonia.englishessays.util.AppUtils;
import com.galnonia.englishessays.util.PrefsManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Current reminder as "HH:mm"; it starts at 08:00 and is replaced by the stored value in
     * onCreatePreferences and by each time picked. Being static, it is shared by every instance of
     * this fragment.
     */
    private static String reminderTime = "08:00";
    private static Preference reminderPreference;
    private static PrefsManager prefs;
    private static LayoutInflater inflater;
    private static SharedPreferences sharedPreferences;

    /**
     * Zero-pads for the stored time: 7 gives "07" and 12 gives "12"; the parsing code later needs
     * the minute part to have at least two characters.
     */
    public static String padTwoDigits(int value) {
        if (value >= 10) {
            return String.valueOf(value);
        }
        return "0" + String.valueOf(value);
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getLocale(Context context) {
        int sdkVersion = Build.VERSION.SDK_INT;
        Configuration config = context.getResources().getConfiguration();
        // API 24 and above use the first locale in the configuration's list; older releases use
        // the single deprecated locale field.
        return sdkVersion >= Build.VERSION_CODES.N ? config.getLocales().get(0) : config.locale;
    }

    public static String formatTime(int hour, int min, Context c) {
        // Builds an unpadded string such as "20:5" for hour 20 and minute 5; parsing with HH:mm
        // still accepts single-digit fields.
        String strTime = hour + ":" + min;
        String formattedTime = "";
        SimpleDateFormat sdf_24hour;
        SimpleDateFormat sdf_12hour;
        Date dateObj;
        try {
            sdf_24hour = new SimpleDateFormat("HH:mm", getLocale(c));
            dateObj = sdf_24hour.parse(strTime);
            // Both names point to one formatter, so applyPattern switches that same instance from
            // the 24-hour pattern to the 12-hour one.
            sdf_12hour = sdf_24hour;
            // The result is 12-hour with an AM/PM marker, e.g. 20:05 gives "08:05 PM".
            sdf_12hour.applyPattern("hh:mm a");
            formattedTime = sdf_12hour.format(dateObj);
        } catch (Exception e) {
            // On a parse failure the stack trace is printed and the empty string is returned.
            e.printStackTrace();
        }
        return formattedTime;
    }

    /**
     * Static so the click listener can call it; it relies on inflater and prefs already set by
     * onCreatePreferences. The dialog uses DialogTheme, opens at the given hour and minute, and
     * shows a 24-hour clock.
     */
    public static void showTimePicker(int hour, int minute, final Context context) {
        inflater.inflate(R.layout.timepicker_header, null);

        // Init Time Picker
        TimePickerDialog dialog = new TimePickerDialog(context, R.style.DialogTheme, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String str = "Daily notification set at ";
                AppUtils.logDebug("onTimeSet: hour " + hourOfDay + ":" + minute);
                // Stores the padded form, e.g. 8 and 5 become "08:05", which the click listener
                // and onSharedPreferenceChanged later split and parse.
                reminderTime = padTwoDigits(hourOfDay) + ":" + padTwoDigits(minute);
                AppUtils.logDebug("onTimeSet:  " + reminderTime);
                if (reminderPreference != null) {
                    // The summary shows the 12-hour form from formatTime, while the toast below
                    // shows the 24-hour string.
                    reminderPreference.setSummary(formatTime(hourOfDay, minute, context));
                }
                prefs.putString("KEY_NOTIFICATION_DATE_TIME", reminderTime);
                AppUtils.showToast(context, str + reminderTime, Toast.LENGTH_SHORT);

                //reminderTime example -> 08:00
                AlarmScheduler.scheduleAlarm(context, AlarmReceiver.class, hourOfDay, minute);
            }
        }, hour, minute, true);

        dialog.show();
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        setPreferencesFromResource(R.xml.pref_main, s);
        // Everything after this runs in one try, so a missing preference or any other failure logs
        // the error and leaves every later listener and summary unset.
        try {
            inflater = getLayoutInflater();
            prefs = PrefsManager.getInstance(getActivity());
            // Falls back to 08:00 when no time has been stored.
            reminderTime = prefs.getString("KEY_NOTIFICATION_DATE_TIME", "08:00");

            sharedPreferences = getPreferenceManager().getSharedPreferences();

            reminderPreference = findPreference(getString(R.string.key_reminder_datetime));
            // On first show the summary is the stored 24-hour string; it becomes the 12-hour form
            // only after a new time is picked.
            reminderPreference.setSummary(reminderTime);

            // Read once here with a default of true; the click listener below sees this value, not
            // later flips of the switch.
            boolean isNotificationEnabled = sharedPreferences.getBoolean(getString(R.string.key_notification_enable), true);

            //Only when scheduled, the user will be able to change reminder date-time
            reminderPreference = findPreference(getString(R.string.key_reminder_datetime));
            reminderPreference.setEnabled(isNotificationEnabled);

            Preference feedbackPreference = findPreference(getString(R.string.key_send_feedback));
            feedbackPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Context context = getActivity();
                    AppUtils.sendFeedbackEmail(context);
                    return true;
                }
            });

            Preference changeReminderTime = findPreference(getString(R.string.key_reminder_datetime));
            changeReminderTime.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Splits e.g. "08:05" into hour 8 and minute 5; substring keeps only the first
                    // two minute characters, so the minute part must have at least two.
                    String[] arr = reminderTime.split(":");
                    showTimePicker(Integer.parseInt(arr[0]), Integer.parseInt(arr[1].substring(0, 2)), getActivity());
                    AppUtils.logDebug("isNotificationEnabled : " + isNotificationEnabled);
                    //If user changes the reminder time, then the app turns on the reminder notification

                    if (!isNotificationEnabled) {
                        // Enables the notification preference and stores true for its key through
                        // PrefsManager.
                        findPreference(getString(R.string.key_notification_enable)).setEnabled(true);
                        prefs.putBoolean(getString(R.string.key_notification_enable), true);
                    }
                    return true;
                }
            });

            Preference creditsPreference = findPreference(getString(R.string.key_credit_quality));
            creditsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), CreditsActivity.class);
                    startActivity(intent);
                    return true;
                }
            });

            Preference showPrivacyPolicy = findPreference(getString(R.string.key_privacy_policy));
            showPrivacyPolicy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Context context = getActivity();
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    // The privacy dialog uses a custom layout whose OK button dismisses it; the
                    // window is sized to its content and centred.
                    final View dialogView = inflater.inflate(R.layout.dialog_privacy_policy, null);
                    builder.setView(dialogView);
                    final AlertDialog dialog = builder.create();

                    Window window = dialog.getWindow();
                    window.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    window.setGravity(Gravity.CENTER);

                    Button okButton = dialogView.findViewById(R.id.dialog_privacy_policy_ok);
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    return true;
                }
            });

            final SeekBarPreference preference = (SeekBarPreference) findPreference(getString(R.string.key_font_size));
            // Font size moves in steps of 5.
            preference.setSeekBarIncrement(5);
            preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference changedPreference, Object newValue) {
                    Integer value = (Integer) newValue;
                    AppUtils.logDebug("font size: " + value);
                    // The listener saves the value itself with setValue and returns false, so the
                    // preference does not apply the same change again; the summary shows
                    // AppUtils.computeScore of the raw value as a whole number.
                    preference.setValue(value);
                    int fontSize = (int) AppUtils.computeScore(value);
                    preference.setSummary("Font size - " + fontSize);
                    return false;
                }
            });

            // An unset font size counts as 0 before computeScore.
            int fontSize = (int) AppUtils.computeScore(sharedPreferences.getInt(getString(R.string.key_font_size), 0));
            preference.setSummary("Font size - " + fontSize);

            // Speech rate and pitch default to 100 when unset; their sliders step by 10 and their
            // summaries use AppUtils.formatRating.
            final int speechRate = sharedPreferences.getInt(getString(R.string.key_Speech_Rate), 100);
            final int pitchRate = sharedPreferences.getInt(getString(R.string.key_Pitch_Rate), 100);
            final SeekBarPreference speechRatePreference = (SeekBarPreference) findPreference(getString(R.string.key_Speech_Rate));
            speechRatePreference.setSeekBarIncrement(10);
            speechRatePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Same pattern as font size: save through setValue, refresh the summary,
                    // return false.
                    speechRatePreference.setValue((Integer) newValue);
                    speechRatePreference.setSummary("Speech rate - " + AppUtils.formatRating((Integer) newValue));
                    return false;
                }
            });


            final SeekBarPreference pitchPreference = (SeekBarPreference) findPreference(getString(R.string.key_Pitch_Rate));
            pitchPreference.setSeekBarIncrement(10);
            pitchPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    pitchPreference.setValue((Integer) newValue);
                    pitchPreference.setSummary("Pitch - " + AppUtils.formatRating((Integer) newValue));
                    return false;
                }
            });

            speechRatePreference.setSummary("Speech rate - " + AppUtils.formatRating(speechRate));
            pitchPreference.setSummary("Pitch - " + AppUtils.formatRating(pitchRate));

        } catch (Exception exception) {
            AppUtils.logError(exception);
        }
    }

    @Override
    public void onResume() {
        // Registering here and removing the listener in onPause means switch changes are handled
        // only while this screen is resumed.
        super.onResume();
        // Set up a listener for key changes
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregister the key change listener
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Switches the app-wide default night mode, showing a toast only when turning it on. It then
     * recreates the hosting activity and, if there is one, its parent activity so they redraw in
     * the new mode.
     */
    public void applyNightMode(boolean isChecked) {
        int mode = AppCompatDelegate.MODE_NIGHT_NO;
        if (isChecked) {
            AppUtils.showToast(getActivity(), "Night Mode Activated", Toast.LENGTH_SHORT);
            mode = AppCompatDelegate.MODE_NIGHT_YES;
        }
        AppCompatDelegate.setDefaultNightMode(mode);
        getActivity().recreate();
        if (getActivity()!=null && getActivity().getParent()!=null){
            getActivity().getParent().recreate();
        }

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        boolean isChecked;
        // Only the notification and night-mode keys are handled; other keys, including the
        // reminder time, are ignored here.
        if (getString(R.string.key_notification_enable).equals(key)) {
            // We just had the "notification" setting
            isChecked = sharedPreferences.getBoolean(key, false);
            AppUtils.logDebug("onSharedPreferenceChanged: " + isChecked);
            // Nothing happens if onCreatePreferences never set reminderPreference.
            if (reminderPreference != null) {
                if (isChecked) {
                    reminderPreference.setEnabled(true);
                    AppUtils.logDebug("onSharedPreferenceChanged: " + reminderTime);
                    // Turning notifications on reschedules the alarm at the current reminderTime,
                    // e.g. "08:00" gives hour 8 and minute 0; turning them off disables the time
                    // preference and cancels the alarm.
                    String[] arr = reminderTime.split(":");
                    int hour = Integer.parseInt(arr[0]);
                    int min = Integer.parseInt(arr[1].substring(0, 2));
                    AlarmScheduler.scheduleAlarm(getActivity(), AlarmReceiver.class, hour, min);
                } else {
                    reminderPreference.setEnabled(false);
                    AlarmScheduler.cancelAlarm(getActivity(), AlarmReceiver.class);
                }
            }

        } else if (getString(R.string.key_Night_Mode).equals(key)) {
            // We just had the "night mode" setting
            isChecked = sharedPreferences.getBoolean(key, false);
            AppUtils.logDebug("onSharedPreferenceChanged key_Night_Mode: " + isChecked);
            applyNightMode(isChecked);
        }
    }
}
