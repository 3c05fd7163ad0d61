/*
 * Drives the search screen in Robolectric against three essays seeded in categories 9, 12 and 15.
 * It checks that all of them are listed and that a typed query narrows the list only after a
 * delay. It checks that a row's favourite and read toggles are stored through EssayDao, and that
 * tapping a row starts DetailActivity with the essay's extras, which the detail page then shows.
 */
package com.galnonia.englishessays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.englishessays.activities.DetailActivity;
import com.galnonia.englishessays.activities.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // addEssay stores the title as the subtitle and the body as the title; this essay goes in
        // category 12, which essaysOf reads back below.
        TestSupport.addEssay(app, 1, 9, "Free education", "Education should be free.");
        TestSupport.addEssay(app, 2, 12, "Plastic pollution", "Plastic is everywhere.");
        TestSupport.addEssay(app, 3, 15, "Smartphones", "Children and phones.");
    }

    @Test
    public void listsEveryEssayFiltersAsYouTypeAndOpensTheEssay() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The list is filled from the database thread, so a second passes on the main looper
        // before the rows are counted.
        TestSupport.idleFor(1000);
        RecyclerView list = search.findViewById(R.id.recycler_search_detail_view);
        assertEquals(3, list.getAdapter().getItemCount());

        ((SearchView) search.findViewById(R.id.search)).setQuery("PLAST", false);
        // The filter only applies after a delay: after 900 ms all three rows remain, and the next
        // 100 ms (1000 in total) leaves only the plastic essay, even though the query is in
        // capitals.
        TestSupport.idleFor(900);
        assertEquals(3, list.getAdapter().getItemCount());
        TestSupport.idleFor(100);
        assertEquals(1, list.getAdapter().getItemCount());

        // Each toggle is written through the database thread, so settle runs before the next click
        // and before reading back; both flags come back as the string "1" for essay 2.
        TestSupport.row(list, "Plastic pollution").findViewById(R.id.detill_row_favourite).performClick();
        TestSupport.settle();
        TestSupport.row(list, "Plastic pollution").findViewById(R.id.detill_row_read_status).performClick();
        TestSupport.settle();
        assertEquals("1", TestSupport.essaysOf(app, 12).get(2).favouriteStatus);
        assertEquals("1", TestSupport.essaysOf(app, 12).get(2).readStatus);

        // Opening the essay is delayed, hence the 600 ms before the started intent is read; its
        // STORY_FAVOURITE extra carries the flag set just above.
        TestSupport.row(list, "Plastic pollution").performClick();
        TestSupport.idleFor(600);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Plastic is everywhere.", detail.getStringExtra("STORY_DESCRIPTION"));
        assertEquals("Plastic pollution", detail.getStringExtra("STORY_TITLE"));
        assertEquals("2", detail.getStringExtra("STORY_ID"));
        assertEquals("1", detail.getStringExtra("STORY_FAVOURITE"));

        // The detail page is built from the captured intent, so its content comes from
        // STORY_DESCRIPTION.
        DetailActivity page = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
        TestSupport.idleFor(600);
        TextView text = page.findViewById(R.id.storyContent);
        assertEquals("Plastic is everywhere.", text.getText().toString());
    }
}
