/*
 * Drives MyFirebaseMessagingService.onMessageReceived with data messages built by receive, then
 * checks the database, preferences and posted notifications. The type key selects the action:
 * APP_NOT_INSERT adds essays, APP_NOT_UPDATE rewrites them, APP_NOTIFY posts a notice, APP_UPDATE
 * records a pending version, APP_NEW stores a new-app record and NEW_VIDEO announces a video topic
 * once. The dbSave and silent flags decide whether essays are stored and whether a notification is
 * posted.
 */
package com.galnonia.englishessays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.galnonia.englishessays.receiver.NotificationUpdateActionReceiver;
import com.galnonia.englishessays.scheduling.MyFirebaseMessagingService;
import com.galnonia.englishessays.util.PrefsManager;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of this manager lists every posted notification, which the tests count and cancel
     * between steps.
     */
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // One service instance is created after reset and reused by every receive call in the
        // test.
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /**
     * Builds the bundle from alternating keys and values, so arguments must come in pairs; the
     * from field marks the message as sent to a topic.
     */
    private void receive(String... keysAndValues) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "/topics/all");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage(bundle));
        // settle lets any work the service posted finish before the caller asserts.
        TestSupport.settle();
    }

    private List<Notification> notifications() {
        return shadowOf(manager).getAllNotifications();
    }

    private String title(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void insertStoresTheEssaysEncryptedAndNotifiesASingleLoudOne() {
        receive("type", "APP_NOT_INSERT", "dbSave", "true", "silent", "false",
                "notification", "[{\"id\":\"40\",\"catId\":\"9\",\"title\":\"New essay\",\"desc\":\"Its text.\"}]");
        // Stored fields are swapped: the title field holds the description and subtitle holds the
        // title, as the update test also shows.
        assertEquals("Its text.", TestSupport.essaysOf(app, 9).get(40).title);
        // The database file is opened directly to read the raw column, which must differ from the
        // plain text because descriptions are stored encrypted.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("pms.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor raw = db.rawQuery("select DESCRIPTION from ESSAY_DETAILS where ID = ?", new String[]{"40"})) {
            raw.moveToFirst();
            assertNotEquals("Its text.", raw.getString(0));
        }
        db.close();
        assertEquals(1, notifications().size());
        assertEquals("New essay", title(notifications().get(0)));
    }

    @Test
    public void insertNotifiesOnlyOneLoudEssayAndWithoutDbSaveShowsTheNotice() {
        // Without silent set to false the insert is quiet, and the loud message below carries two
        // essays yet posts nothing, so only a single loud essay notifies.
        receive("type", "APP_NOT_INSERT", "dbSave", "true",
                "notification", "[{\"id\":\"41\",\"catId\":\"9\",\"title\":\"Quiet\",\"desc\":\"a\"}]");
        receive("type", "APP_NOT_INSERT", "dbSave", "true", "silent", "false",
                "notification", "[{\"id\":\"42\",\"catId\":\"9\",\"title\":\"One\",\"desc\":\"b\"},"
                        + "{\"id\":\"43\",\"catId\":\"9\",\"title\":\"Two\",\"desc\":\"c\"}]");
        // Essays 41, 42 and 43 are all stored, whether or not a notification was posted.
        assertEquals(3, TestSupport.essaysOf(app, 9).size());
        assertEquals(0, notifications().size());

        // Without dbSave the essay is not stored, and the notice built from not_title and not_msg
        // is posted instead.
        receive("type", "APP_NOT_INSERT", "not_title", "New essays", "not_msg", "Open the app",
                "notification", "[{\"id\":\"44\",\"catId\":\"9\",\"title\":\"Unsaved\",\"desc\":\"d\"}]");
        assertEquals(3, TestSupport.essaysOf(app, 9).size());
        assertEquals("New essays", title(notifications().get(0)));
    }

    @Test
    public void updateRewritesStoredEssays() {
        TestSupport.addEssay(app, 50, 9, "Old title", "Old text.");
        receive("type", "APP_NOT_UPDATE",
                "notification", "[{\"id\":\"50\",\"title\":\"New title\",\"desc\":\"New text.\"}]");
        // An update matches stored essays by id alone; no category id is sent.
        assertEquals("New text.", TestSupport.essaysOf(app, 9).get(50).title);
        assertEquals("New title", TestSupport.essaysOf(app, 9).get(50).subtitle);
    }

    @Test
    public void noticesUpdatesAndNewAppBanners() {
        receive("type", "APP_NOTIFY", "not_title", "Hello", "not_msg", "A notice");
        assertEquals("Hello", title(notifications().get(0)));
        manager.cancelAll();

        PrefsManager prefs = PrefsManager.getInstance(app);
        prefs.putString("VERSION_NAME", "1.7");
        // A version of 1.5, below the installed 1.7, is still recorded but posts nothing; 1.8 is
        // recorded and posts.
        receive("type", "APP_UPDATE", "appVersion", "1.5", "silent", "false", "not_title", "Update", "not_msg", "Old one");
        assertEquals("1.5", prefs.getString("NEW_VERSION_NAME", ""));
        assertEquals(0, notifications().size());
        receive("type", "APP_UPDATE", "appVersion", "1.8", "silent", "false", "not_title", "Update", "not_msg", "New one");
        assertEquals("1.8", prefs.getString("NEW_VERSION_NAME", ""));
        assertEquals("Update", title(notifications().get(0)));
        manager.cancelAll();
        prefs.putString("VERSION_NAME", "1.9");
        // 1.10 over an installed 1.9 notifies, so the version parts are compared as numbers, not
        // as text.
        receive("type", "APP_UPDATE", "appVersion", "1.10", "silent", "false", "not_title", "Update", "not_msg", "Newer one");
        assertEquals(1, notifications().size());

        receive("type", "APP_NEW", "notification",
                "{\"package\":\"com.example.grammar\",\"not_title\":\"Grammar\",\"not_msg\":\"Try it\",\"bannerUrl\":\"b.png\",\"rating\":\"4.5\"}");
        // The record joins title, message, package, banner URL and rating with @@, the layout
        // MainActivity reads at startup.
        assertEquals("Grammar@@Try it@@com.example.grammar@@b.png@@4.5", prefs.getString("NEW_APP", ""));
    }

    @Test
    public void aVideoTopicNotifiesOnceAndDismissCancelsIt() {
        // Each video message names a topic; topics already received are kept in prefs, joined by
        // @.
        String video = "{\"not_title\":\"New video\",\"not_msg\":\"Watch it\",\"videoUrl\":\"https://videos.example/1\",\"not_name\":\"topic1\"}";
        receive("type", "NEW_VIDEO", "silent", "false", "notification", video);
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("New video", title(notification));
        assertEquals("topic1", PrefsManager.getInstance(app).getString("VIDEO_RECEIVED_TOPICS", ""));

        // actions[1] is the dismiss action; replaying its saved intent into the receiver cancels
        // the notification.
        new NotificationUpdateActionReceiver().onReceive(app, shadowOf(notification.actions[1].actionIntent).getSavedIntent());
        assertEquals(0, notifications().size());

        // The same topic again posts nothing, while a new topic posts and is appended to the
        // stored list.
        receive("type", "NEW_VIDEO", "silent", "false", "notification", video);
        assertEquals(0, notifications().size());
        receive("type", "NEW_VIDEO", "silent", "false", "notification", video.replace("topic1", "topic2"));
        assertEquals(1, notifications().size());
        assertTrue(PrefsManager.getInstance(app).getString("VIDEO_RECEIVED_TOPICS", "").equals("topic1@topic2"));
    }
}
