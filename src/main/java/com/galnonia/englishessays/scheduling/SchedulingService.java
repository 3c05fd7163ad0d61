/*
 * Runs one unread-essay lookup per start: onStartCommand goes to the foreground with a loading
 * notification and asks EssayDao for a random unread essay. The main-thread callback notifies the
 * first result if there is one, then closes the DAO and stops the service.
 */
package com.galnonia.englishessays.scheduling;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galnonia.englishessays.R;
import com.galnonia.englishessays.activities.MainActivity;
import com.galnonia.englishessays.database.EssayDao;
import com.galnonia.englishessays.database.async.MainThreadCallback;
import com.galnonia.englishessays.model.EssayDetails;
import com.galnonia.englishessays.util.PrefsManager;

import java.util.ArrayList;

/**
 * Started by AlarmReceiver: notifies a random unread essay, then stops. It runs in the foreground
 * while it looks the essay up, as a service started from the background must from API 26.
 */
public class SchedulingService extends Service {

    private static final int FOREGROUND_NOTIFICATION_ID = 3;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(FOREGROUND_NOTIFICATION_ID, AlarmScheduler.notificationBuilder(this)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.loading_please_wait))
                .build());

        PrefsManager prefs = PrefsManager.getInstance(getApplicationContext());
        // The key is decoded before any DAO query, the same order EssayDaoTest keeps in its setup.
        prefs.decodeApiKey(getApplicationContext());
        final EssayDao dao = new EssayDao(getApplicationContext());
        dao.getRandomUnreadEssay(new MainThreadCallback<ArrayList<EssayDetails>>() {
            @Override
            protected void onResult(ArrayList<EssayDetails> essays) {
                // An empty result posts nothing, yet the service still closes the DAO and stops.
                if (!essays.isEmpty()) {
                    // The flag is reset just before a new essay notification is posted.
                    prefs.putBoolean("IS_NOTIFICATION_OPENED", false);
                    AlarmScheduler.showEssayNotification(getApplicationContext(), MainActivity.class, essays.get(0));
                }
                dao.close();
                stopForeground(true);
                stopSelf();
            }
        });
        // START_NOT_STICKY: if the process is killed, the system does not restart the service for
        // this start.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
