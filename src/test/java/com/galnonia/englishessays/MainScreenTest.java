/*
 * Robolectric tests for MainActivity, each started through start(), which lets 1.5 s pass so
 * startup work completes. They cover the category list, the navigation drawer, the
 * story-of-the-day item, remote config and pending dialogs applied at startup, and the back
 * button. Drawer items are fired through the menu and the next started intent is read from the
 * shadow, so each select call consumes one intent. State is seeded before start() through
 * PrefsManager keys and the TestSupport database, and some results are read from static fields of
 * AdManager.
 */
package com.galnonia.englishessays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.englishessays.activities.AboutActivity;
import com.galnonia.englishessays.activities.DetailActivity;
import com.galnonia.englishessays.activities.MainActivity;
import com.galnonia.englishessays.activities.SettingsActivity;
import com.galnonia.englishessays.activities.VideoListActivity;
import com.galnonia.englishessays.util.AdManager;
import com.galnonia.englishessays.util.PrefsManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.android.material.navigation.NavigationView;
import com.galnonia.englishessays.activities.ShowDetailListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    private MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advances the looper clock 1500 ms so delayed startup work, such as loading categories
        // and showing dialogs, has run before any assertion.
        TestSupport.idleFor(1500);
        return main;
    }

    @Test
    public void listsTheStoredCategoriesByTitleAndATapOpensOne() throws Exception {
        // Categories are inserted out of title order (ids 12, 9, 15), so the check below shows the
        // list is sorted by title, not by id or insertion.
        TestSupport.addCategory(app, 12, "Technology");
        TestSupport.addCategory(app, 9, "IELTS Essays");
        TestSupport.addCategory(app, 15, "Environment");

        MainActivity main = start();
        RecyclerView list = main.findViewById(R.id.catlist_recycler_main_view);
        assertEquals(3, list.getAdapter().getItemCount());
        String[] titles = {"Environment", "IELTS Essays", "Technology"};
        for (int i = 0; i < titles.length; i++) {
            // Child i of the RecyclerView holds the i-th title after sorting.
            assertEquals(titles[i], ((TextView) list.getChildAt(i).findViewById(R.id.author_text_id)).getText().toString());
        }

        // Child 1 is "IELTS Essays"; the opened intent carries its title and its id as a string.
        list.getChildAt(1).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowDetailListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("IELTS Essays", opened.getStringExtra("MAIN_CATEGORY_NAME"));
        assertEquals("9", opened.getStringExtra("MAIN_CATEGORY_ID"));
    }

    /**
     * Fires the drawer item through its menu, settles the queue and returns the next started
     * intent, or null if the item started none.
     */
    private Intent select(MainActivity main, int itemId) {
        NavigationView drawer = main.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(itemId, 0);
        TestSupport.settle();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void drawerItemsOpenTheirScreensAndIntents() {
        MainActivity main = start();

        // The IELTS drawer item opens the same list screen as tapping category 9.
        Intent ielts = select(main, R.id.nav_ielts_essays);
        assertEquals(ShowDetailListActivity.class.getName(), ielts.getComponent().getClassName());
        assertEquals("9", ielts.getStringExtra("MAIN_CATEGORY_ID"));
        // Favourites reuses the list screen and is marked only by the name extra.
        Intent favourites = select(main, R.id.nav_drawer_fav_quotes);
        assertEquals("FAVOURITES", favourites.getStringExtra("MAIN_CATEGORY_NAME"));
        assertEquals(SettingsActivity.class.getName(), select(main, R.id.nav_settings).getComponent().getClassName());
        assertEquals(VideoListActivity.class.getName(), select(main, R.id.nav_videos).getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), select(main, R.id.nav_about).getComponent().getClassName());

        // Share wraps a send intent in a chooser, so the text is read from the chooser's
        // EXTRA_INTENT.
        Intent share = select(main, R.id.nav_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.galnonia.englishessays"));
        // Rate opens this package's store page through a market URI.
        assertEquals("market://details?id=com.galnonia.englishessays", select(main, R.id.nav_rate).getDataString());
        // Feedback is also a chooser; the first recipient in the wrapped intent's EXTRA_EMAIL
        // array is checked.
        Intent feedback = select(main, R.id.nav_feedback).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@example.com", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(select(main, R.id.nav_more_apps).getDataString().startsWith("market://search?q=pub:"));
    }

    @Test
    public void storyOfTheDayOpensTheStoredStoryElseARandomUnreadEssay() {
        MainActivity main = start();
        // With no essays and no stored story, nothing is started and the latest dialog is no
        // longer showing.
        assertNull(select(main, R.id.nav_story_of_day));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Essay 7 is the only unread essay, so the random pick can only be this one.
        TestSupport.addEssay(app, 7, 9, "Free education", "Education should be free.");

        Intent random = select(main, R.id.nav_story_of_day);
        assertEquals(DetailActivity.class.getName(), random.getComponent().getClassName());
        assertEquals("Education should be free.", random.getStringExtra("STORY_DESCRIPTION"));
        assertEquals("Free education", random.getStringExtra("STORY_TITLE"));
        assertEquals("7", random.getStringExtra("STORY_ID"));

        PrefsManager prefs = PrefsManager.getInstance(app);
        // Once STORY_ID, STORY_TITLE and STORY_DESCRIPTION are stored in prefs, they win over a
        // random pick.
        prefs.putString("STORY_ID", "3");
        prefs.putString("STORY_TITLE", "Stored story");
        prefs.putString("STORY_DESCRIPTION", "The stored text.");
        Intent stored = select(main, R.id.nav_story_of_day);
        assertEquals("The stored text.", stored.getStringExtra("STORY_DESCRIPTION"));
        assertEquals("3", stored.getStringExtra("STORY_ID"));
    }

    @Test
    public void startUpAppliesRemoteConfigAndShowsPendingUpdateAndNewApp() throws Exception {
        // Remote config values come from a temporary JSON file whose path is set in the system
        // property named by FirebaseRemoteConfig.FILE_SETTING, before start.
        File config = File.createTempFile("remote-config", ".json");
        Files.write(config.toPath(), "{\"ADMOB_ENABLED\":\"true\",\"INTERSTITIAL_ADS_COUNT\":\"3\",\"VIDEO_COUNT\":\"4\"}".getBytes());
        System.setProperty(FirebaseRemoteConfig.FILE_SETTING, config.getPath());
        PrefsManager prefs = PrefsManager.getInstance(app);
        // The stored video count of 2 is below the remote value of 4, and the drawer's videos item
        // shows a "New" badge.
        prefs.putInt("KEY_VIDEO_COUNT", 2);
        // The update dialog still appears for 1.10 over an installed 1.9, so the versions must not
        // be compared as plain strings.
        prefs.putString("VERSION_NAME", "1.9");
        prefs.putString("NEW_VERSION_NAME", "1.10");
        // The pending new-app record is five fields joined by @@: title, description with br tags,
        // package, banner path and rating.
        prefs.putString("NEW_APP", "Grammar Pro@@Learn grammar<br>fast@@com.example.grammar@@banners/grammar.png@@4.5");

        MainActivity main = start();
        // The AdManager static fields take their values from ADMOB_ENABLED and
        // INTERSTITIAL_ADS_COUNT in the config.
        assertTrue(AdManager.bannerEnabled);
        assertEquals(3, AdManager.clickThreshold);
        NavigationView drawer = main.findViewById(R.id.nav_view);
        assertEquals("New", ((TextView) drawer.getMenu().findItem(R.id.nav_videos).getActionView()).getText().toString());

        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // The last two dialogs shown are the update dialog followed by the new-app dialog.
        Dialog update = dialogs.get(dialogs.size() - 2);
        assertEquals(app.getString(R.string.new_update_heading), ((TextView) update.findViewById(R.id.dialog_newapp_title)).getText().toString());
        Dialog newApp = dialogs.get(dialogs.size() - 1);
        assertEquals("Grammar Pro", ((TextView) newApp.findViewById(R.id.dialog_newapp_title)).getText().toString());
        assertEquals("Learn grammar\nfast", ((TextView) newApp.findViewById(R.id.dialog_newapp_desc)).getText().toString());
        // After they are shown, the pending version is reset to "1.0" and the new-app record is
        // emptied.
        assertEquals("1.0", prefs.getString("NEW_VERSION_NAME", ""));
        assertEquals("", prefs.getString("NEW_APP", "x"));
    }

    @Test
    public void backAsksForARatingOnEveryFourthLaunchElseConfirmsTheExit() {
        // A launch count of 8, a multiple of four, brings up the rating prompt; 5 below does not.
        PrefsManager.getInstance(app).putInt("KEY_APP_LAUNCH_COUNT", 8);
        MainActivity rating = start();
        rating.onBackPressed();
        assertEquals("Rate English Essays App !!!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // After the rating prompt is accepted, the next back press brings up the exit dialog
        // instead.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        rating.onBackPressed();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.exit_dialog_button_yes));

        PrefsManager.getInstance(app).putInt("KEY_APP_LAUNCH_COUNT", 5);
        MainActivity online = start();
        online.onBackPressed();
        // While online, the exit dialog's yes button finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_dialog_button_yes).performClick();
        assertTrue(online.isFinishing());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the first back press only shows a toast and the second one
        // exits.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity offline = start();
        offline.onBackPressed();
        assertEquals(app.getString(R.string.exit_toast_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(offline.isFinishing());
        offline.onBackPressed();
        assertTrue(offline.isFinishing());
    }
}
