/*
 * Starts a reminder load in the background. doWork initializes AppDataStore and, when
 * pref_notify_all_pending is on (it is by default), calls startReminderLoad. That method resets
 * state and attaches a ReminderCallback, wrapped in a CallbackAdapter, as a listener on the
 * RemoteDataLoader's loadTask. doWork returns success once the listener is attached, without
 * waiting for the task, and any exception is logged and also ends as success.
 */
package com.galnonia.englishessays.scheduling;

import B5.CallbackAdapter;

import F5.ReminderCallback;

import G5.AppUtils;
import G5.AppDataStore;

import I0.WorkResult;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import c5.RemoteDataLoader;

import com.galnonia.englishessays.R;
import com.galnonia.englishessays.models.ReminderConfig;

import f1.Task;

import g3.PreferenceUtils;

import java.util.ArrayList;

public class DailyLocalReminderWorker extends Worker {

    public final Context context;

    /**
     * The callback is given this worker, so these public fields are the state it can reach;
     * startReminderLoad sets the loader and a fresh pendingItems list on each run.
     */
    public RemoteDataLoader reminderLoader = null;
    public AppDataStore settings = null;
    public ReminderConfig reminderConfig = null;
    public ArrayList pendingItems;

    public DailyLocalReminderWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        this.context = context;
    }

    @Override
    public WorkResult doWork() {
        try {
            settings = AppDataStore.getInstance(context);
            settings.initialize();
            if (PreferenceUtils.getPreferences(context).getBoolean(context.getResources()
                    .getString(R.string.pref_notify_all_pending), true)) {
                startReminderLoad();
            }
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
        return WorkResult.success();
    }


    /**
     * Relies on doWork having set settings first; if settings is still null, the resulting
     * exception is caught and logged and no listener is attached.
     */
    public void startReminderLoad() {
        try {
            // IS_NOTIFICATION_OPENED is cleared before each load.
            settings.setBoolean("IS_NOTIFICATION_OPENED", false);
            pendingItems = new ArrayList();
            reminderLoader = new RemoteDataLoader(context);
            // The callback reports the loaded reminder data back to this worker
            ReminderCallback callback = new ReminderCallback(0, this);
            CallbackAdapter adapter = new CallbackAdapter(callback, 1);
            ((Task) reminderLoader.loadTask).addListener(adapter);
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }

}
