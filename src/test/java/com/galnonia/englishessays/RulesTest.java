/*
 * Checks helper rules used across the app. These cover an AES round trip with the key PrefsManager
 * decodes into AppUtils, word counts, the reading-time and score formulas, relative time text, br
 * conversion and unzipping. They also cover the search filter of SearchableCategoryAdapter,
 * stopping the loading-dots animation, reminder time formatting and initials on category icons.
 * Most checks call static methods directly, while the adapter and dialog checks build real views
 * under Robolectric.
 */
package com.galnonia.englishessays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ObjectAnimator;
import android.app.Application;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.galnonia.englishessays.activities.AboutActivity;
import com.galnonia.englishessays.adapters.MainCategoryAdapter;
import com.galnonia.englishessays.adapters.SearchableCategoryAdapter;
import com.galnonia.englishessays.fragments.SettingsFragment;
import com.galnonia.englishessays.model.EssayDetails;
import com.galnonia.englishessays.model.TextEntry;
import com.galnonia.englishessays.util.AesCipher;
import com.galnonia.englishessays.util.AppUtils;
import com.galnonia.englishessays.util.PrefsManager;
import com.ixlevia.components.widget.ViewLoadingDotsBounce;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void aesRoundTripsWithTheDecodedKeyOnly() throws Exception {
        // decodeApiKey fills the static AppUtils.encodedKey, which must be 16 characters long.
        PrefsManager.getInstance(app).decodeApiKey(app);
        assertEquals(16, AppUtils.encodedKey.length());
        String stored = AesCipher.encryptAes(AppUtils.encodedKey, "An essay");
        assertNotEquals("An essay", stored);
        assertEquals("An essay", AesCipher.decryptAes(AppUtils.encodedKey, stored));
        // Decoding the key a second time still yields a key that decrypts the same text.
        PrefsManager.getInstance(app).decodeApiKey(app);
        assertEquals("An essay", AesCipher.decryptAes(AppUtils.encodedKey, stored));
        try {
            // Decrypting with a different 16-character key must throw.
            AesCipher.decryptAes("another key 1234", stored);
            throw new AssertionError("decrypted with another key");
        } catch (Exception expected) {
            // a wrong key fails the padding check
        }
    }

    @Test
    public void readingTimeWordCountAndScores() {
        // These values pin the reading-time formula at three points: no text, 360 words and 700
        // words, so a change to its rate or rounding fails here.
        assertEquals(10, AppUtils.estimateReadingTime(null));
        // Words are split on runs of whitespace, newlines included, so the double space counts
        // once; empty text has zero words.
        assertEquals(3, AppUtils.countWords("one  two\nthree"));
        assertEquals(0, AppUtils.countWords(""));
        String words700 = String.join(" ", java.util.Collections.nCopies(700, "w"));
        String words360 = String.join(" ", java.util.Collections.nCopies(360, "w"));
        assertEquals(120, AppUtils.estimateReadingTime(words700));
        assertEquals(62, AppUtils.estimateReadingTime(words360));
        // Scores are compared with zero tolerance, so the result must be exact.
        assertEquals(15f, AppUtils.computeScore(4), 0);
        assertEquals(25f, AppUtils.computeScore(12), 0);
        // formatRating takes hundredths and prints one decimal; 159 gives 1.5, so the second digit
        // is dropped rather than rounded.
        assertEquals("1.0", AppUtils.formatRating(100));
        assertEquals("1.5", AppUtils.formatRating(159));
    }

    @Test
    public void timeAgoBrTagsAndUnzip() throws Exception {
        // timeAgo parses dd-MM-yyyy HH:mm:ss text; text in any other form gives null.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        long now = System.currentTimeMillis();
        assertEquals("5 minutes ago", AppUtils.timeAgo(format.format(new Date(now - 5 * 60_000))));
        assertEquals("3 hours ago", AppUtils.timeAgo(format.format(new Date(now - 3 * 3_600_000))));
        assertEquals("3 days ago", AppUtils.timeAgo(format.format(new Date(now - 3 * 86_400_000L))));
        assertNull(AppUtils.timeAgo("yesterday"));

        // All four spellings of the br tag become newlines, and null gives an empty string.
        assertEquals("a\nb\nc\nd\ne", AppUtils.convertBrTags("a<br>b<br />c<br/>d<br >e"));
        assertEquals("", AppUtils.convertBrTags(null));

        // A one-entry zip built in memory; unzipToString returns that entry's text, and null for
        // empty input.
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
            zip.putNextEntry(new ZipEntry("videos.json"));
            zip.write("[1,2]".getBytes());
        }
        assertEquals("[1,2]", AppUtils.unzipToString(zipped.toByteArray()));
        assertNull(AppUtils.unzipToString(new byte[0]));
    }

    @Test
    public void searchFilterMatchesTitlesIgnoringCaseAndBlankRestoresAll() {
        ArrayList<EssayDetails> shown = new ArrayList<>();
        // A null title is included to show the filter passes over it without failing.
        for (String title : Arrays.asList("Free Education", null, "Education at home")) {
            EssayDetails essay = new EssayDetails();
            essay.subtitle = title;
            shown.add(essay);
        }
        SearchableCategoryAdapter adapter = new SearchableCategoryAdapter(app, shown);
        // filter changes the list given to the constructor in place, and matching ignores case.
        adapter.filter("EDUCATION");
        assertEquals(2, shown.size());
        assertEquals(2, adapter.getItemCount());
        adapter.filter("home");
        assertEquals("Education at home", shown.get(0).subtitle);
        // A query of spaces alone restores all three essays, so the adapter keeps its own full
        // copy.
        adapter.filter("  ");
        assertEquals(3, shown.size());
        adapter.filter("plastic");
        assertEquals(0, shown.size());
    }

    @Test
    public void loadingDotsStopWhenTheDialogClosesWhileTheyWaitToStart() {
        // With the choreographer paused, animators can be started while their frames never run.
        ShadowChoreographer.setPaused(true);
        ProgressDialog dialog = AppUtils.createProgressDialog(Robolectric.buildActivity(AboutActivity.class).setup().get());
        TestSupport.idleFor(100);
        ViewLoadingDotsBounce dots = (ViewLoadingDotsBounce) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(dots.animators[2].isStarted());
        // After dismissing and idling the main looper, every animator must be stopped, including
        // any still waiting to start when the dialog closed.
        AppUtils.dismissSafely(dialog);
        shadowOf(Looper.getMainLooper()).idle();
        for (ObjectAnimator animator : dots.animators) {
            assertFalse(animator.isStarted());
        }
    }

    @Test
    public void reminderTimeIsPaddedAndFormatted() {
        // Single digits get a leading zero.
        assertEquals("07", SettingsFragment.padTwoDigits(7));
        assertEquals("12", SettingsFragment.padTwoDigits(12));
        // formatTime gives 12-hour time with two-digit hour and minute and AM or PM; 20:30 becomes
        // 08:30 PM.
        assertEquals("08:05 AM", SettingsFragment.formatTime(8, 5, app));
        assertEquals("08:30 PM", SettingsFragment.formatTime(20, 30, app));
    }

    @Test
    public void categoryIconsShowTheInitialsOfTheFirstTwoLongWords() {
        ArrayList<TextEntry> categories = new ArrayList<>();
        for (String title : Arrays.asList("Art of War", "Science and Technology", "An ox", "IELTS")) {
            TextEntry entry = new TextEntry();
            entry.title = title;
            categories.add(entry);
        }
        MainCategoryAdapter adapter = new MainCategoryAdapter(app, categories);
        // Words of two letters or fewer are skipped and the first letters of the next two words
        // are kept as written: "of" is skipped, "and" gives "a", and "An ox" gives nothing.
        String[] initials = {"AW", "Sa", "", "I"};
        for (int i = 0; i < initials.length; i++) {
            // Each position gets a fresh holder created under a plain FrameLayout parent with view
            // type 0.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
            adapter.onBindViewHolder(holder, i);
            ImageView icon = holder.itemView.findViewById(R.id.circleTextImageViewID);
            assertTrue(icon.getDrawable() instanceof TextDrawable);
            assertEquals(initials[i], ((TextDrawable) icon.getDrawable()).getText());
        }
    }
}
