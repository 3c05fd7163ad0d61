/*
 * Robolectric tests for the essay list screen. Each test seeds three essays through TestSupport,
 * opens ShowDetailListActivity with a category name and id in its intent, and inspects the
 * RecyclerView rows. After a row button is clicked the queue is settled and the row is looked up
 * again, so the assertions see the redrawn view and values read back from the database. The second
 * test shows that the name "FAVOURITES" with an empty id turns the screen into a favourites list
 * drawn from every category.
 */
package com.galnonia.englishessays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.englishessays.activities.DetailActivity;
import com.galnonia.englishessays.activities.ShowDetailListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EssayListTest {

    /**
     * Application context shared by seeding, intent building and the clipboard lookup.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Two essays go to category 9 and one to category 12; the first description holds a br tag
        // that the copy button turns into a newline.
        TestSupport.addEssay(app, 1, 9, "Free education", "Education<br>should be free.");
        TestSupport.addEssay(app, 2, 9, "Working from home", "Home is the new office.");
        TestSupport.addEssay(app, 3, 12, "Plastic", "Plastic is everywhere.");
    }

    /**
     * Builds the list screen with the two extras it reads and runs it through create, start and
     * resume.
     */
    private ShowDetailListActivity open(String name, String id) {
        Intent intent = new Intent(app, ShowDetailListActivity.class)
                .putExtra("MAIN_CATEGORY_NAME", name).putExtra("MAIN_CATEGORY_ID", id);
        ShowDetailListActivity list = Robolectric.buildActivity(ShowDetailListActivity.class, intent).setup().get();
        // Advances the clock 600 ms so delayed loading of the rows has finished before the caller
        // inspects the list.
        TestSupport.idleFor(600);
        return list;
    }

    /**
     * Finds a row by its title text; callers repeat the lookup after each click because the
     * adapter may rebind or replace row views.
     */
    private View row(ShowDetailListActivity activity, String title) {
        return TestSupport.row(activity.findViewById(R.id.recycler_detail_list_view), title);
    }

    /**
     * Reads the drawable resource the row's ImageView was created from, via Robolectric's drawable
     * shadow, so icons can be compared with R.drawable ids.
     */
    private int iconOf(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsACategoryAndItsRowButtonsWriteTheDatabaseAndRedraw() {
        ShowDetailListActivity activity = open("IELTS Essays", "9");
        RecyclerView list = activity.findViewById(R.id.recycler_detail_list_view);
        // Category 9 holds only essays 1 and 2; essay 3, in category 12, is left out.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(R.drawable.not_favourite, iconOf(row(activity, "Free education"), R.id.detill_row_favourite));
        assertEquals(R.drawable.unread, iconOf(row(activity, "Free education"), R.id.detill_row_read_status));

        // Each click is followed by settle so the database write and redraw finish before the next
        // click or assertion.
        row(activity, "Free education").findViewById(R.id.detill_row_favourite).performClick();
        TestSupport.settle();
        row(activity, "Free education").findViewById(R.id.detill_row_read_status).performClick();
        TestSupport.settle();
        assertEquals(R.drawable.favourite, iconOf(row(activity, "Free education"), R.id.detill_row_favourite));
        assertEquals(R.drawable.read, iconOf(row(activity, "Free education"), R.id.detill_row_read_status));
        // essaysOf returns the category's essays keyed by id; statuses are stored as the strings
        // "1" and "0", and essay 2 must stay untouched.
        assertEquals("1", TestSupport.essaysOf(app, 9).get(1).favouriteStatus);
        assertEquals("1", TestSupport.essaysOf(app, 9).get(1).readStatus);
        assertEquals("0", TestSupport.essaysOf(app, 9).get(2).favouriteStatus);

        // The copied text is the title, a colon, a blank line, then the description with each br
        // replaced by a newline.
        row(activity, "Free education").findViewById(R.id.detill_row_copy_clipbaord).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Free education:\n\nEducation\nshould be free.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        View working = row(activity, "Working from home");
        // Tapping the row itself opens DetailActivity; the position extra must equal the adapter
        // position of the tapped view.
        working.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(list.getChildAdapterPosition(working), detail.getIntExtra("STORY_POS", -1));
        assertEquals("Home is the new office.", detail.getStringExtra("STORY_DESCRIPTION"));
        assertEquals("2", detail.getStringExtra("STORY_ID"));
    }

    @Test
    public void favouritesListsTheFavouritedEssaysOfEveryCategory() {
        // Favouriting an essay in category 12 before opening favourites shows that favourites are
        // gathered across categories.
        ShowDetailListActivity plastic = open("Environment", "12");
        row(plastic, "Plastic").findViewById(R.id.detill_row_favourite).performClick();
        TestSupport.settle();

        ShowDetailListActivity favourites = open("FAVOURITES", "");
        RecyclerView list = favourites.findViewById(R.id.recycler_detail_list_view);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Plastic", ((TextView) list.getChildAt(0).findViewById(R.id.shortcut_text_id)).getText().toString());
        // The action bar title differs in case from the name extra, so the screen sets its own
        // title for favourites.
        assertEquals("Favourites", favourites.getSupportActionBar().getTitle().toString());
    }
}
