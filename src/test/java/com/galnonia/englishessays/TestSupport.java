package com.galnonia.englishessays;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.englishessays.activities.MainActivity;
import com.galnonia.englishessays.activities.SearchActivity;
import com.galnonia.englishessays.activities.ShowDetailListActivity;
import com.galnonia.englishessays.database.DatabaseHolder;
import com.galnonia.englishessays.database.DbExecutor;
import com.galnonia.englishessays.database.EssayDao;
import com.galnonia.englishessays.database.async.MainThreadCallback;
import com.galnonia.englishessays.model.EssayDetails;
import com.galnonia.englishessays.util.AdManager;
import com.galnonia.englishessays.util.AesCipher;
import com.galnonia.englishessays.util.AppUtils;
import com.galnonia.englishessays.util.PrefsManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.storage.FirebaseStorage;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Writes content the way the app stores it, and lets the database thread and the main looper run.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Clears what the app keeps in static fields, which outlive the application that each test
     * gets, and the stand-ins' settings.
     */
    public static void reset() throws Exception {
        // Singletons would otherwise carry the previous test's application and data into this one.
        setStatic(PrefsManager.class, "instance", null);
        setStatic(FirebaseRemoteConfig.class, "instance", null);
        System.clearProperty(FirebaseStorage.DIR_SETTING);
        System.clearProperty(FirebaseRemoteConfig.FILE_SETTING);
        AdManager.bannerEnabled = false;
        AdManager.interstitialEnabled = false;
        AdManager.interstitialShown = false;
        AdManager.exitBannerLoaded = false;
        AdManager.exitBannerInfo = "";
        AdManager.userClicks = 0;
        AdManager.clickThreshold = 0;
        AdManager.releaseAds();
        ShowDetailListActivity.stories = null;
        SearchActivity.stories = null;
        MainActivity.videosResponse = "";
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** A category of the main list (TYPE_ID 11), its name encrypted as the app keeps it. */
    public static void addCategory(Context context, int id, String name) throws Exception {
        // Called before AppUtils.encodedKey is read below.
        PrefsManager.getInstance(context).decodeApiKey(context);
        ContentValues values = new ContentValues();
        values.put("CATEGORY_ID", id);
        values.put("TYPE_ID", 11);
        values.put("CATEGORY_NAME", AesCipher.encryptAes(AppUtils.encodedKey, name));
        // The name and version must match those the app opens, so the row lands in the table the
        // app reads.
        DatabaseHolder database = new DatabaseHolder.Builder(context, "pms.db").setVersion(2).build();
        database.write(db -> db.insert("ESSAY_TYPE", null, values));
        database.close();
        settle();
    }

    /** Essays stored through EssayDao, as a push message stores them. */
    public static void addEssay(Context context, int id, int categoryId, String title, String text) {
        PrefsManager.getInstance(context).decodeApiKey(context);
        EssayDetails essay = new EssayDetails();
        essay.index = id;
        // pageCount carries the category id that essaysOf looks up by; subtitle holds the heading
        // and title the body text, which SearchTest reads back as STORY_TITLE and
        // STORY_DESCRIPTION.
        essay.pageCount = categoryId;
        essay.subtitle = title;
        essay.title = text;
        ArrayList<EssayDetails> list = new ArrayList<>();
        list.add(essay);
        EssayDao dao = new EssayDao(context);
        // The count is not needed; settle below waits for the insert instead.
        dao.insertRemoteEssays(list, new MainThreadCallback<Long>() {
            @Override
            protected void onResult(Long count) {
            }
        });
        dao.close();
        settle();
    }

    /**
     * A category's essays as EssayDao reads them, by id: READ in readStatus, FAVOURITE in
     * favouriteStatus.
     */
    public static Map<Integer, EssayDetails> essaysOf(Context context, int categoryId) {
        Map<Integer, EssayDetails> byId = new HashMap<>();
        EssayDao dao = new EssayDao(context);
        dao.getEssaysByCategory(String.valueOf(categoryId), new MainThreadCallback<ArrayList<EssayDetails>>() {
            @Override
            protected void onResult(ArrayList<EssayDetails> essays) {
                for (EssayDetails essay : essays) {
                    byId.put(essay.index, essay);
                }
            }
        });
        // The callback fills byId only when settle runs the main looper, so the map is empty until
        // then.
        dao.close();
        settle();
        return byId;
    }

    /** The row of an essay list that shows the given title. */
    public static View row(RecyclerView list, String title) {
        // Only rows currently laid out are searched; a title scrolled out of view fails as
        // missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.shortcut_text_id)).getText().toString().equals(title)) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Runs queued database work and what it hands to the main thread, until both are quiet. */
    public static void settle() {
        // Four rounds, because database work may post to the main thread, which may queue more
        // database work; longer chains are not waited for.
        for (int i = 0; i < 4; i++) {
            CountDownLatch done = new CountDownLatch(1);
            // Waiting for this no-op to run is how each round waits for the database thread.
            DbExecutor.runOnDbThread(done::countDown);
            try {
                // The await result is ignored: after 10 seconds the round goes on without failing.
                done.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the given time pass on the main looper, then settles. */
    public static void idleFor(long millis) {
        // Moves the looper's clock forward, running the delayed tasks that fall due within the
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }
}
