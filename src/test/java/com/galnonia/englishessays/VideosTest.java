/*
 * Tests the video list screen, which reads its list through FirebaseStorage. One test writes
 * data/videos_info.json under a temporary folder and names that folder in the
 * FirebaseStorage.DIR_SETTING system property; the other sets nothing. open() builds the activity
 * and lets 300 ms pass so the list can load. choose() opens the first row's options menu, fires
 * one item through the popup's click listener and returns the intent that was started.
 */
package com.galnonia.englishessays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.englishessays.activities.VideoListActivity;
import com.galnonia.englishessays.util.PrefsManager;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VideosTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // reset also clears DIR_SETTING, so a folder set in one test does not reach the next.
        TestSupport.reset();
    }

    private VideoListActivity open() {
        VideoListActivity videos = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        TestSupport.idleFor(300);
        return videos;
    }

    private Intent choose(VideoListActivity videos, RecyclerView list, int item) {
        list.getChildAt(0).findViewById(R.id.video_item_Options).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The menu item is found by id and handed straight to the listener the popup holds.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        return shadowOf(videos).getNextStartedActivity();
    }

    @Test
    public void theStoredVideoListIsShownAndItsOptionsStartTheirIntents() throws Exception {
        // The JSON holds a single video. Its TITLE and DURATION are what the row shows, URL backs
        // watch and share, and SUB_URL backs subscribe.
        File bucket = Files.createTempDirectory("bucket").toFile();
        new File(bucket, "data").mkdir();
        Files.write(new File(bucket, "data/videos_info.json").toPath(), ("[{\"NAME\":\"Plan\",\"TITLE\":\"Plan an essay\","
                + "\"THUMBNAIL\":\"thumbnails/plan.png\",\"UPLOADED_ON\":\"01-01-2020 10:00:00\",\"DURATION\":\"6:12\","
                + "\"URL\":\"https://videos.example/plan\",\"SUB_URL\":\"https://videos.example/channel\"}]").getBytes());
        System.setProperty(FirebaseStorage.DIR_SETTING, bucket.getPath());

        VideoListActivity videos = open();
        RecyclerView list = videos.findViewById(R.id.recycler_video_list_view);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Plan an essay", ((TextView) list.getChildAt(0).findViewById(R.id.video_item_title)).getText().toString());
        assertEquals("6:12", ((TextView) list.getChildAt(0).findViewById(R.id.video_item_time)).getText().toString());
        // Loading also saves the number of videos, 1 here, in prefs under KEY_VIDEO_COUNT.
        assertEquals(1, PrefsManager.getInstance(app).getInt("KEY_VIDEO_COUNT", 0));

        // Watch and share start intents wrapped in EXTRA_INTENT, carrying the URL as data and as
        // EXTRA_TEXT. Subscribe starts its intent directly with the channel URL as data.
        Intent watch = choose(videos, list, R.id.ytube_option_watch).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://videos.example/plan", watch.getDataString());
        assertEquals("https://videos.example/channel", choose(videos, list, R.id.ytube_option_subscribe).getDataString());
        Intent share = choose(videos, list, R.id.ytube_option_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://videos.example/plan", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aMissingVideoListShowsTheError() {
        // With no folder named, the list cannot be read: no adapter is set and the error_msg
        // string is toasted.
        VideoListActivity videos = open();
        RecyclerView list = videos.findViewById(R.id.recycler_video_list_view);
        assertEquals(null, list.getAdapter());
        assertEquals(app.getString(R.string.error_msg), ShadowToast.getTextOfLatestToast());
    }
}
