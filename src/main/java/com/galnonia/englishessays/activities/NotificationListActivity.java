/*
 * Lists the daily reminder alarms kept in AppDataStore, sorted by time of day, and lets the user
 * add, edit, cancel or toggle them. onCreate loads the alarms from the store, links the toolbar,
 * info button and add button to ActivityClickListener selectors, and schedules a delayed ListTask;
 * setupAlarmList then builds an AlarmAdapter over the same alarms list that the helper methods
 * edit. selectedAlarm is the shared state: showAlarmMoreOptions, editAlarmTime and cancelAlarm all
 * read it, so it must hold an alarm first. On back with ads enabled, the alarms that are switched
 * on are counted and the count is logged.
 */
package com.galnonia.englishessays.activities;

import adapters.AlarmAdapter;

import notifications.NotificationHelper;

import utils.AppUtils;

import ads.AppConfig;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnonia.englishessays.R;
import com.galnonia.englishessays.models.AlarmItem;

import g3.Z_2;
import g3.i1_2;

import java.util.ArrayList;
import java.util.Collections;

import n2.f_2;

import ui.ActivityClickListener;
import ui.DialogClickListener;
import ui.ListTask;
import ui.MenuItemListener;
import ui.TimePickerListener;

import utils.AppDataStore;

public class NotificationListActivity extends AppCompatActivity {

    public ProgressDialog progressDialog;
    public FirebaseAnalytics analytics;

    //Google Ad Views
    public FrameLayout adContainer;
    public f_2 adManager;

    public MaterialButton addAlarmButton = null;

    // Alarm List
    public RecyclerView recyclerView = null;
    public AlarmAdapter alarmAdapter = null;

    // Data
    public ArrayList alarms = null;
    public AlarmItem selectedAlarm = null;

    public AppDataStore alarmStore = null;
    /**
     * Set to true by editAlarmTime just before the time picker opens, marking the pick as an edit
     * of selectedAlarm.
     */
    public boolean isTimeEditPending = false;

    public boolean isSyncing = false;

    public boolean isToggleChanged = false;

    public Intent pendingIntent = null;
    public NotificationListActivity activityInstance = null;

    public final String className = getClass().getSimpleName();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notfication_list);

        activityInstance = this;

        progressDialog = AppUtils.createProgressDialog(activityInstance);
        analytics = FirebaseAnalytics.getInstance(this);
        try {
            // Banner setup only happens when ads are enabled; it is posted to the container as
            // ListTask selector 0, so adManager stays null otherwise.
            if (AppConfig.adsEnabled) {
                // Banner Ads
                adContainer = findViewById(R.id.adContainer);
                adManager = new f_2(this);
                adContainer.post(new ListTask(this, 0));
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        // The empty list is replaced straight away by the store's alarms, and that list is what
        // the adapter will display.
        alarms = new ArrayList();
        alarmStore = AppDataStore.getInstance(this);
        alarms = alarmStore.getAlarms();

        try {
            // Toolbar
            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle(getResources().getString(R.string.daily_reminder));
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new ActivityClickListener(this, 0));

            addAlarmButton = findViewById(R.id.btnAddAlarm);
            recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(1));

            // This second layout manager replaces the one set two lines above, so only its
            // settings take effect.
            LinearLayoutManager llm = new LinearLayoutManager(1);
            llm.e1(1);
            recyclerView.setLayoutManager(llm);

            // FAB
            FloatingActionButton infoFAB = findViewById(R.id.fabInfo);
            infoFAB.setOnClickListener(new ActivityClickListener(this, 1));

            addAlarmButton.setOnClickListener(new ActivityClickListener(this, 2));

            // Short Delay
            final Handler handler = new Handler();
            // ListTask selector 1 runs after AppUtils.DELAY_MILLIS.
            handler.postDelayed(new ListTask(this, 1), AppUtils.DELAY_MILLIS);
        } catch (Exception e) {
            // Setup failures show toast type 0 with the general error message and close the
            // dialog.
            AppUtils.showToast(0, activityInstance, getResources().getString(R.string.err_msg_general));
            AppUtils.dismissProgress(progressDialog);
        }
    }

    @Override
    public final void onBackPressed() {
        try {
            if (!AppConfig.adsEnabled) {
                finish();
                return;
            }

            AppConfig.registerClick();
            AppConfig.showAd(activityInstance, true);

            // count the alarms that are switched on
            int notificationFrequency = 0;
            // Counts from a fresh read of the store, not the in-memory list, and skips null
            // entries; three alarms with one switched on log "NOT_FREQUENCY:1".
            for (Object alarm : alarmStore.getAlarms())
                if (alarm != null && ((AlarmItem) alarm).isAlarmOn())
                    notificationFrequency++;

            // Zero enabled alarms only triggers a reminder toast; leaving the screen is not
            // blocked.
            if (notificationFrequency == 0)
                AppUtils.showToast(1, this, "Kindly add/enable at least one daily notification");

            AppUtils.logEvent(analytics, className, "SETTINGS", "NOT_FREQUENCY:" + notificationFrequency);
        } catch (Exception e) {
            finish();
            AppUtils.logException(e);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (adManager != null)
            adManager.a();

        // The adapter reference is dropped when the activity is destroyed.
        if (alarmAdapter != null)
            alarmAdapter = null;
    }

    public final void setupAlarmList() {
        try {
            alarms.size();
            // Sorted in place before being handed over, so the adapter and the helper methods
            // share one ordered list.
            sortAlarms(alarms);
            AlarmAdapter adapter = new AlarmAdapter();
            adapter.selectedPosition = -1;
            adapter.animateItems = true;
            adapter.alarms = alarms;
            alarmAdapter = adapter;

            recyclerView.setAdapter(alarmAdapter);

            alarmAdapter.itemClickListener = new i1_2(28, this);
            alarmAdapter.toggleListener = new Z_2(27, this);
        } catch (Exception ex) {
            AppUtils.showToast(0, activityInstance, getResources().getString(R.string.err_msg_general));
            AppUtils.dismissProgress(progressDialog);
            AppUtils.logException(ex);
        }
    }

    /**
     * Sorts in place in two passes. The first pass compares each item with every later one and
     * swaps when the earlier hour is larger, leaving hours ascending; the second pass reorders
     * minutes among equal hours. For example, 9:30, 7:15, 9:05 becomes 7:15, 9:30, 9:05 after the
     * first pass and 7:15, 9:05, 9:30 after the second.
     */
    public static void sortAlarms(ArrayList targetAlarms) {
        try {
            for (int i = 0; i < targetAlarms.size(); i++) {
                for (int a = i + 1; a <= targetAlarms.size() - 1; a++) {
                    if (((AlarmItem) targetAlarms.get(i)).getHour() > ((AlarmItem) targetAlarms.get(a)).getHour()) {
                        Collections.swap(targetAlarms, i, a);
                    }
                }
            }

            for (int i = 0; i < targetAlarms.size(); i++)
                for (int a = i + 1; a <= targetAlarms.size() - 1; a++)
                    if (((AlarmItem) targetAlarms.get(i)).getHour() == ((AlarmItem) targetAlarms.get(a)).getHour())
                        compareMinutes(targetAlarms, (AlarmItem) targetAlarms.get(i), (AlarmItem) targetAlarms.get(a));

        } catch (Exception ex) {
            // An exception part-way through is logged and leaves the list partly sorted.
            AppUtils.logException(ex);
        }
    }

    private static void compareMinutes(ArrayList list, AlarmItem item1, AlarmItem item2) {
        try {
            if (item1.getMinute() > item2.getMinute()) {
                // Positions are found with indexOf, so each item is located by equals at its first
                // match.
                Collections.swap(list, list.indexOf(item1), list.indexOf(item2));
            }
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }

    public void showAlarmMoreOptions(View v) {
        try {
            // Calling toString on a null selectedAlarm throws, and the catch logs it, so no menu
            // is shown without a selection.
            selectedAlarm.toString();
            AppUtils.performClickFeedback(activityInstance);
            PopupMenu popup = new PopupMenu(this, v);
            popup.inflate(R.menu.popup_menu);

            // Menu choices go to MenuItemListener selector 1, which can lead to editAlarmTime or
            // cancelAlarm.
            popup.setOnMenuItemClickListener(new MenuItemListener(this, 1));

            popup.show();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    public static void editAlarmTime(NotificationListActivity activity) {
        try {
            activity.isTimeEditPending = true;
            // The picker opens at the alarm's current hour and minute, in edit mode.
            activity.showTimePicker(activity.selectedAlarm.getHour(), activity.selectedAlarm.getMinute(), activity.activityInstance, true);
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }

    public static void cancelAlarm(NotificationListActivity activity) {
        try {
            // The alarm is removed from the store first, then its scheduled notification is
            // cancelled by ID, and then it is dropped from the displayed list.
            activity.alarmStore.removeAlarm(activity.selectedAlarm);
            NotificationHelper.cancel(activity.activityInstance, activity.selectedAlarm.getAlarmID());
            deleteFromAlarmList(activity.selectedAlarm, activity.alarms);
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }

    private static void deleteFromAlarmList(AlarmItem alarm, ArrayList alarms) {
        // Matches entries by alarm ID rather than by object, so a copy of the selected alarm still
        // finds its entry.
        for (int i = 0; i < alarms.size(); i++) {
            if (((AlarmItem) alarms.get(i)).getAlarmID() == alarm.getAlarmID())
                alarms.remove(i);
        }
    }

    public final void showTimePicker(int hour, int minute, Context activityInstance, boolean editMode) {
        try {
            // The last argument, false, asks for a 12-hour picker; editMode is passed to
            // TimePickerListener so it can tell an edit from a new alarm.
            TimePickerDialog viewTimePicker = new TimePickerDialog(activityInstance, R.style.TimePickerTheme, new TimePickerListener(this, activityInstance, editMode), hour, minute, false);
            viewTimePicker.show();
        } catch (Exception ex) {
            AppUtils.logException(ex);
            AppUtils.dismissProgress(progressDialog);
        }
    }

    public final void showXiaomiAlert() {
        try {
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog cannot be dismissed with back or an outside tap, so it closes only
            // through its three views, wired to DialogClickListener selectors 3, 4 and 5.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.xiaomi_alert);

            WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
            wmlp.windowAnimations = R.style.Animation_Dialog_Alert;
            dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

            TextView dialogMessage = dialog.findViewById(R.id.dialog_message);
            // The message string is filled in with the app name.
            dialogMessage.setText(getResources().getString(R.string.xiaomi_alert_message, getResources().getString(R.string.app_name)));

            View iconClose = dialog.findViewById(R.id.icon_close);
            View buttonOk = dialog.findViewById(R.id.button_done);
            View bell = dialog.findViewById(R.id.image);

            AppCompatImageView bellImage = dialog.findViewById(R.id.image);
            // The bell image's background is replaced with the bell_to_bell frame animation, which
            // is started before the dialog is shown.
            bellImage.setBackgroundResource(R.drawable.bell_to_bell);
            AnimationDrawable bellAnimation = (AnimationDrawable) bellImage.getBackground();
            bellAnimation.start();

            buttonOk.setOnClickListener(new DialogClickListener(this, dialog, 3));
            bell.setOnClickListener(new DialogClickListener(this, dialog, 4));
            iconClose.setOnClickListener(new DialogClickListener(this, dialog, 5));

            dialog.show();
            AppUtils.logEvent(analytics, className, "XIAOMI_ALERT", "SHOW_DIALOG");
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }
}
