/*
 * Drives one essay from the category 9 list into DetailActivity and checks each action against the
 * stored rows. Three essays are seeded, the middle one 900 words long; tapping its row opens the
 * pager at page 0 with all three pages, and favourite, copy, share and text-to-speech all act on
 * the long text. The read flag turns to 1 only after the estimated reading time passes, both in
 * the database and in the shared stories list.
 */
package com.galnonia.englishessays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galnonia.englishessays.activities.DetailActivity;
import com.galnonia.englishessays.activities.ShowDetailListActivity;
import com.galnonia.englishessays.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * 900 copies of "essay" joined by spaces, long enough that text-to-speech has to split it into
     * more than one piece.
     */
    private final String longText = String.join(" ", Collections.nCopies(900, "essay"));

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.addEssay(app, 1, 9, "Short one", "A short essay of a few words.");
        TestSupport.addEssay(app, 2, 9, "Long one", longText);
        TestSupport.addEssay(app, 3, 9, "Third one", "The third essay, also a short one.");
    }

    @Test
    public void opensAtTheTappedEssayAndItsActionsWork() {
        Intent list = new Intent(app, ShowDetailListActivity.class)
                .putExtra("MAIN_CATEGORY_NAME", "IELTS Essays").putExtra("MAIN_CATEGORY_ID", "9");
        ShowDetailListActivity listActivity = Robolectric.buildActivity(ShowDetailListActivity.class, list).setup().get();
        TestSupport.idleFor(600);
        RecyclerView rows = listActivity.findViewById(R.id.recycler_detail_list_view);
        // The row position is looked up by index in the static stories list rather than assuming
        // the list's order.
        int position = ShowDetailListActivity.stories.indexOf(
                ShowDetailListActivity.stories.stream().filter(e -> e.index == 2).findFirst().get());
        rows.getChildAt(position).performClick();

        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                shadowOf(listActivity).getNextStartedActivity()).setup().get();
        TestSupport.idleFor(600);
        assertEquals("IELTS Essays", detail.getSupportActionBar().getTitle().toString());
        ViewPager pager = detail.findViewById(R.id.viewpager);
        // The tapped essay opens as page 0 even though the pager holds all three, so the detail
        // screen puts the tapped essay first.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(3, pager.getAdapter().getCount());
        TextView page = pager.getChildAt(0).findViewById(R.id.storyContent);
        assertEquals(longText, page.getText().toString());

        shadowOf(detail).clickMenuItem(R.id.action_favourite);
        // settle lets the database write finish before the row is read back.
        TestSupport.settle();
        assertEquals("1", TestSupport.essaysOf(app, 9).get(2).favouriteStatus);

        shadowOf(detail).clickMenuItem(R.id.action_copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(longText, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        shadowOf(detail).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(longText, share.getStringExtra(Intent.EXTRA_TEXT));

        detail.findViewById(R.id.ttspeechImageId).performClick();
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The text is spoken in two pieces, the first shorter than the engine's maximum input;
        // joined back they equal the text plus one trailing space.
        assertEquals(2, speech.getSpokenTextList().size());
        assertTrue(speech.getSpokenTextList().get(0).length() < TextToSpeech.getMaxSpeechInputLength());
        assertEquals(longText + " ", String.join("", speech.getSpokenTextList()));

        assertEquals("0", TestSupport.essaysOf(app, 9).get(2).readStatus);
        // Idling for the reading time AppUtils estimates for this text is what marks it read;
        // before that it is still 0.
        TestSupport.idleFor(AppUtils.estimateReadingTime(longText) * 1000L);
        assertEquals("1", TestSupport.essaysOf(app, 9).get(2).readStatus);
        assertEquals("1", ShowDetailListActivity.stories.get(position).readStatus);

        pager.setCurrentItem(1);
        shadowOf(detail).clickMenuItem(R.id.action_favourite);
        TestSupport.settle();
        // After paging to item 1, favourite applies to the essay on that page, found by its index
        // in the detail screen's own list.
        assertEquals("1", TestSupport.essaysOf(app, 9).get(detail.stories.get(1).index).favouriteStatus);
    }
}
