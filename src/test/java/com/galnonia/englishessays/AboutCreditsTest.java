/*
 * Checks that AboutActivity shows the app name and version, and CreditsActivity the credits
 * string, in the same about_text view, and that the toolbar's back button finishes each one.
 */
package com.galnonia.englishessays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.galnonia.englishessays.activities.AboutActivity;
import com.galnonia.englishessays.activities.CreditsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutCreditsTest {

    private void assertClosesWithBack(Activity activity, int toolbarId) {
        Toolbar toolbar = activity.findViewById(toolbarId);
        // The navigation button is found as the toolbar's ImageButton child; clicking it runs the
        // listener that finishes the activity.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutAndCreditsShowTheirTextAndCloseWithBack() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The expected text is the app name, a newline, then the version line built from the
        // package's versionName.
        assertEquals("English Essays\nVersion 1.7", ((TextView) about.findViewById(R.id.about_text)).getText().toString());
        assertClosesWithBack(about, R.id.about_toolbar);

        CreditsActivity credits = Robolectric.buildActivity(CreditsActivity.class).setup().get();
        assertEquals(credits.getString(R.string.credits_text), ((TextView) credits.findViewById(R.id.about_text)).getText().toString());
        assertClosesWithBack(credits, R.id.about_toolbar);
    }
}
