package com.galnonia.englishessays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.englishessays.activities.MainActivity;
import com.galnonia.englishessays.activities.ShowDetailListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    private MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idleFor(1500);
        return main;
    }

    @Test
    public void listsTheStoredCategoriesByTitleAndATapOpensOne() throws Exception {
        TestSupport.addCategory(app, 12, "Technology");
        TestSupport.addCategory(app, 9, "IELTS Essays");
        TestSupport.addCategory(app, 15, "Environment");

        MainActivity main = start();
        RecyclerView list = main.findViewById(R.id.catlist_recycler_main_view);
        assertEquals(3, list.getAdapter().getItemCount());
        String[] titles = {"Environment", "IELTS Essays", "Technology"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) list.getChildAt(i).findViewById(R.id.author_text_id)).getText().toString());
        }

        list.getChildAt(1).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowDetailListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("IELTS Essays", opened.getStringExtra("MAIN_CATEGORY_NAME"));
        assertEquals("9", opened.getStringExtra("MAIN_CATEGORY_ID"));
    }
}
