/*
 * Opens the essay list for category 9 with ads switched on or off through AdManager's static
 * fields, then checks the banner and what a back press does. With ads on and a threshold of 2, a
 * back press below it finishes and counts one click; once the count is past it, the back press
 * shows an interstitial instead of finishing and resets the count, and the next back press
 * finishes.
 */
package com.galnonia.englishessays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.galnonia.englishessays.activities.ShowDetailListActivity;
import com.galnonia.englishessays.util.AdManager;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // AdManager's settings are static and outlive a single test, so each test starts from
        // TestSupport.reset().
        TestSupport.reset();
    }

    private ShowDetailListActivity open() {
        Intent intent = new Intent(app, ShowDetailListActivity.class)
                .putExtra("MAIN_CATEGORY_NAME", "IELTS Essays").putExtra("MAIN_CATEGORY_ID", "9");
        ShowDetailListActivity list = Robolectric.buildActivity(ShowDetailListActivity.class, intent).setup().get();
        // Gives the list's loading time to finish before the caller inspects it.
        TestSupport.idleFor(600);
        return list;
    }

    @Test
    public void withAdsOnTheBannerShowsAndInterstitialsFollowTheClickThreshold() {
        AdManager.bannerEnabled = true;
        AdManager.interstitialEnabled = true;
        AdManager.clickThreshold = 2;

        ShowDetailListActivity first = open();
        FrameLayout banner = first.findViewById(R.id.adView_detail_list);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, banner.getVisibility());

        first.onBackPressed();
        assertTrue(first.isFinishing());
        assertEquals(1, AdManager.userClicks);
        assertFalse(AdManager.interstitialShown);

        // Setting the count past the threshold of 2 makes the next back press the one that shows
        // the interstitial.
        AdManager.userClicks = 5;
        ShowDetailListActivity second = open();
        assertFalse(AdManager.interstitialShown);
        second.onBackPressed();
        assertFalse(second.isFinishing());
        // The interstitial appears only after the looper runs, and showing it resets userClicks to
        // 0.
        TestSupport.idleFor(1000);
        assertTrue(AdManager.interstitialShown);
        assertEquals(0, AdManager.userClicks);
        second.onBackPressed();
        assertTrue(second.isFinishing());
    }

    @Test
    public void withAdsOffScreensCloseDirectly() {
        ShowDetailListActivity list = open();
        FrameLayout banner = list.findViewById(R.id.adView_detail_list);
        assertEquals(0, banner.getChildCount());
        list.onBackPressed();
        assertTrue(list.isFinishing());
        assertFalse(AdManager.interstitialShown);
    }
}
