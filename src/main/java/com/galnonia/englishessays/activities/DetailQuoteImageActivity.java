/*
 * Shows the quote images from the shared MainActivity.quoteList in a ViewPager that opens at the
 * STORY_POS position. Buttons page left and right, add or remove a favourite, share or download
 * the image, reload the current image and open a menu. onCreate reads the intent extras and the
 * favourite store, makes this activity the click listener for every button, builds the pager, and
 * then sets the favourite icon from the quote at storyPosition. The icon's tag stores the drawable
 * id it shows, and toggleFavourite reads that tag to decide between adding and removing. Lifecycle
 * callbacks are passed on to adManager only when it was created.
 */
package com.galnonia.englishessays.activities;

import utils.AppDataStore;
import utils.AppUtils;

import H1.g_2;

import ads.AppConfig;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnonia.englishessays.R;
import com.galnonia.englishessays.models.Quote;

import config.ShareConfig;

import java.util.ArrayList;
import java.util.Objects;

import n2.f_2;

import o1.k_2;

import ui.DetailTask;
import ui.ImageLoadListener;
import ui.MenuItemListener;
import ui.PageChangeListener;
import ui.QuotePagerAdapter;
import ui.ReloadImageListener;

public class DetailQuoteImageActivity extends AppCompatActivity implements View.OnClickListener {

    public FrameLayout bannerContainer;
    public FirebaseAnalytics analytics;
    public f_2 adManager;
    /**
     * Read in onCreate from the KEY_SWIPE_QUOTE_TOAST preference, which gives false when the key
     * has never been written.
     */
    public boolean showSwipeQuoteToast = false;
    public boolean adDisplayed = false;
    public DetailQuoteImageActivity activityInstance = null;
    public ProgressDialog progressDialog = null;
    public AppDataStore favouriteManager = null;
    public AppCompatImageView backButton;
    public  AppCompatImageView moreButton,reloadButton;

    public AppCompatImageView favouriteIcon;
    public LinearLayout leftButton;
    public LinearLayout rightButton;
    public LinearLayout favouriteButton;
    public LinearLayout shareButton;
    public LinearLayout downloadButton;

    public RelativeLayout rootLayout;
    public LinearLayout snackbarContainer = null;

    public ViewPager viewPager = null;

    public String cachedImageUrl = "";
    /**
     * Comes from the SERVE_URL extra, or stays an empty string when the intent has no such extra.
     */
    public String serveUrl = "";
    public boolean fromNotification = false;
    /**
     * Index into MainActivity.quoteList used by the favourite, share, download and reload actions;
     * it comes from STORY_POS and is 0 when that extra is absent.
     */
    public int storyPosition;
    public final String className = getClass().getSimpleName();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_quote_page);

        try {
            activityInstance = this;

            progressDialog = AppUtils.createProgressDialog(activityInstance);
            AppUtils.prepareActivity(activityInstance);

            analytics = FirebaseAnalytics.getInstance(this);
            try {
                // Banner Ads
                bannerContainer = findViewById(R.id.banner_container);
                // With the ad-manager flag on, banner setup is posted to the container's message
                // queue as DetailTask selector 2; with the flag off, showBanner fills the
                // container straight away.
                if (AppConfig.adManagerEnabled) {
                    adManager = new f_2(this);
                    bannerContainer.post(new DetailTask(this, 2));
                } else {
                    showBanner(bannerContainer);
                }
            } catch (Exception e) {
                AppUtils.logException(e);
            }

            Intent intent = getIntent();
            storyPosition = intent.getIntExtra("STORY_POS", 0);

            fromNotification = intent.hasExtra("IS_FROM_NOTIFICATION") ? intent.getBooleanExtra("IS_FROM_NOTIFICATION", false) : false;
            serveUrl = intent.hasExtra("SERVE_URL") ? intent.getStringExtra("SERVE_URL") : "";

            favouriteManager = AppDataStore.getInstance(this.getApplicationContext());
            // The store's preferences field is cast to SharedPreferences before it is read.
            showSwipeQuoteToast = ((SharedPreferences) favouriteManager.preferences).getBoolean("KEY_SWIPE_QUOTE_TOAST", false);
        } catch (Exception e) {
            // A failure in this block only logs the error and closes the dialog, so the view setup
            // below still runs.
            AppUtils.logException(e);
            AppUtils.dismissProgress(progressDialog);
        }

        try {
            rootLayout = findViewById(R.id.rootLayout);
            snackbarContainer = findViewById(R.id.snackbarContainer);

            backButton = findViewById(R.id.backButton);
            moreButton = findViewById(R.id.moreButton);
            reloadButton = findViewById(R.id.reloadButton);

            favouriteIcon = findViewById(R.id.favouriteIcon);
            AppCompatImageView downloadIcon = findViewById(R.id.downloadIcon);
            AppCompatImageView shareIcon = findViewById(R.id.shareIcon);
            AppCompatImageView leftIcon = findViewById(R.id.leftIcon);
            AppCompatImageView rightIcon = findViewById(R.id.rightIcon);
            favouriteButton = findViewById(R.id.favouriteButton);
            downloadButton = findViewById(R.id.downloadButton);
            shareButton = findViewById(R.id.shareButton);
            leftButton = findViewById(R.id.leftButton);
            rightButton = findViewById(R.id.rightButton);

            // Set OnClick Listeners
            favouriteButton.setOnClickListener(this);
            downloadButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);
            leftButton.setOnClickListener(this);
            rightButton.setOnClickListener(this);
            backButton.setOnClickListener(this);
            moreButton.setOnClickListener(this);
            reloadButton.setOnClickListener(this);
            // The pager is built before the favourite icon is set, and it opens on the same
            // storyPosition the icon reflects.
            setupViewPager();

            // The icon is set only when the list has items; if STORY_POS is past the end, get
            // throws and the catch below shows the general error snackbar.
            if (MainActivity.quoteList != null && (MainActivity.quoteList.size() > 0)) {
                Quote quote = MainActivity.quoteList.get(storyPosition);
                int resId = favouriteManager.isFavourite(quote) ? R.drawable.ic_fav_filled : R.drawable.ic_fav_border;
                favouriteIcon.setImageResource(resId);
                // The tag records which drawable is showing, and toggleFavourite reads it back as
                // the current favourite state.
                favouriteIcon.setTag(resId);
            }
            // Short Delay
            final Handler handler = new Handler();
            // DetailTask selector 0 runs once, AppUtils.DELAY_MILLIS after onCreate.
            handler.postDelayed(new DetailTask(this, 0), AppUtils.DELAY_MILLIS);

            AppConfig.showAd(activityInstance, false);
        } catch (Exception e) {
            AppUtils.showSnackbar(rootLayout, snackbarContainer, getString(R.string.err_msg_general));
            AppUtils.logException(e);
            AppUtils.dismissProgress(progressDialog);
        }
    }

    @Override
    public final void onBackPressed() {
        // The super call runs first; then finish is called when ads are off, and otherwise an ad
        // is requested with true and a click is counted.
        super.onBackPressed();
        try {
            if (!AppConfig.adsEnabled) {
                finish();
                return;
            }

            AppConfig.showAd(activityInstance, true);
            AppConfig.registerClick();
        } catch (Exception e) {
            finish();
            AppUtils.logException(e);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // adManager is only non-null when AppConfig.adManagerEnabled was set during onCreate, so
        // each lifecycle hook checks for null.
        if (adManager != null)
            adManager.a();
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (adManager != null)
            adManager.c();
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (adManager != null)
            adManager.d();

        // The store data is refreshed on every resume before DetailTask selector 1 runs after the
        // delay.
        AppDataStore.refreshData();
        final Handler handler = new Handler();
        handler.postDelayed(new DetailTask(this, 1), AppUtils.DELAY_MILLIS);
    }

    public final void showBanner(FrameLayout banner) {
        try {
            // Nothing happens without both a container and AppConfig.bannerAd; otherwise the
            // container is emptied and sized to AppConfig.bannerHeight before the banner loads.
            if (banner != null && AppConfig.bannerAd != null) {
                banner.removeAllViews();
                LinearLayout.LayoutParams bannerLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AppConfig.bannerHeight);
                banner.setLayoutParams(bannerLp);
                AppConfig.loadBanner(this, banner, analytics);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    @Override
    public void onClick(View v) {
        // itemName stays empty for the back, reload and more buttons, so the shared log call at
        // the end skips them; reload logs its own event.
        String itemName = "";

        try {
            AppUtils.performClickFeedback(activityInstance);
            AppUtils.animateView(activityInstance, v);
            int buttonID = v.getId();

            if (buttonID == R.id.favouriteButton) {
                itemName = "PIC_FAVOURITE";
                AppConfig.registerClick();
                toggleFavourite();
            } else if (buttonID == R.id.downloadButton) {
                itemName = "PIC_DOWNLOAD";
                AppConfig.registerClick();
                // The download and share buttons both start loadShareImage and differ only in the
                // analytics name they log.
                loadShareImage();
            } else if (buttonID == R.id.shareButton) {
                itemName = "PIC_SHARE";
                AppConfig.registerClick();
                loadShareImage();
            } else if (buttonID == R.id.leftButton) {
                itemName = "LEFT_BUTTON";

                // Wraps backwards: on page 0 the target -1 becomes size minus 1, so with 10 quotes
                // the pager moves to item 9.
                int viewPagerPosition =  viewPager.getCurrentItem() - 1;
                if(MainActivity.quoteList != null && (viewPagerPosition < 0)) viewPagerPosition = MainActivity.quoteList.size() - 1;

                viewPager.setCurrentItem(viewPagerPosition);
            } else if (buttonID == R.id.rightButton) {
                itemName = "RIGHT_BUTTON";

                int viewPagerPosition =  viewPager.getCurrentItem() + 1;
                // Wraps forwards: on item 9 of 10 the target 10 is greater than 9, so the pager
                // returns to item 0.
                if(MainActivity.quoteList != null && (viewPagerPosition > MainActivity.quoteList.size() - 1)) viewPagerPosition = 0;

                viewPager.setCurrentItem(viewPagerPosition);
            } else if (buttonID == R.id.backButton) {
                // The on-screen back button goes through onBackPressed, so it follows the same ad
                // and finish logic as the system back.
                onBackPressed();
            } else if (buttonID == R.id.reloadButton) {
                reloadImage();
                AppUtils.logEvent(analytics, className, "DETAIL_IMAGE_QUOTE", "RELOAD IMAGE");
            } else if (buttonID == R.id.moreButton) {
                showPopupMenu(v);
            }

            if (!itemName.isEmpty())
                AppUtils.logEvent(analytics, className, "DETAIL_IMAGE_QUOTE", itemName);
        } catch (Exception e) {
            AppUtils.logException(e);
            AppUtils.showSnackbar(rootLayout, snackbarContainer, getString(R.string.err_msg_general));
        }
    }

    public void showPopupMenu(View view) {
        try {
            PopupMenu popup = new PopupMenu(this, view);
            popup.inflate(R.menu.quote_detail_menu);

            // Menu selections go to MenuItemListener with selector 0, which has this activity to
            // act on.
            popup.setOnMenuItemClickListener(new MenuItemListener(this, 0));

            popup.show();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    public final void setupViewPager() {
        try {
            viewPager = findViewById(R.id.viewPager);
            QuotePagerAdapter adapter = new QuotePagerAdapter(this);
            viewPager.setAdapter(adapter);
            // setCurrentItem must follow setAdapter so the pager has pages to select, and the
            // listener is added afterwards so it is not told about this first jump.
            viewPager.setCurrentItem(storyPosition);
            viewPager.addOnPageChangeListener(new PageChangeListener(this));
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    public final void loadShareImage(){
        try{
            // An empty or null list returns before the progress dialog appears, so no dialog is
            // left open.
            if(MainActivity.quoteList == null || (MainActivity.quoteList.size() == 0)) return;

            progressDialog.show();

            // The share URL is built by AppUtils from the getP value of the quote at
            // storyPosition, and the request result goes to ImageLoadListener, which is given this
            // activity.
            String imageUrl = AppUtils.getShareImageUrl(MainActivity.quoteList.get(storyPosition).getP());
            RequestBuilder loadProgress = Glide.e(activityInstance.getApplicationContext()).b().U(imageUrl);
            loadProgress.N(new ImageLoadListener(this), null, loadProgress, g_2.a);
        } catch (Exception e){
            AppUtils.logException(e);
            AppUtils.dismissProgress(progressDialog);
        }
    }

    public final void  reloadImage() {
        try {
            viewPager.getCurrentItem();
            // The page view is found by the tag "View" plus the pager index, so the fourth page is
            // found as "View3".
            String viewTag = "View" + viewPager.getCurrentItem();
            View viewPagerView = (View)viewPager.findViewWithTag(viewTag);
            AppCompatImageView quoteImageView = (AppCompatImageView) viewPagerView.findViewById(R.id.ivImage);

            if (MainActivity.quoteList == null || MainActivity.quoteList.get(storyPosition) == null)
                return;

            progressDialog.show();

            // The URL uses the quote at storyPosition, and the watermark text is encoded only when
            // ShareConfig.useWatermark is set; otherwise an empty string is passed to getImageUrl.
            String imageUrl = MainActivity.quoteList.get(storyPosition).getP();
            String watermarkText = ShareConfig.useWatermark ? AppUtils.encodeText(ShareConfig.watermarkText) : "";
            imageUrl = AppUtils.getImageUrl(imageUrl, watermarkText);

            // The request targets the page's ivImage view, uses 15000 and the image_placeholder
            // drawable, and reports to a ReloadImageListener that holds this activity.
            Glide
                    .b(activityInstance)
                    .c(activityInstance)
                    .t(imageUrl)
                    .z(15000)
                    .g(R.drawable.image_placeholder)
                    .p()
                    .Y()
                    .e(k_2.b)
            .P(new ReloadImageListener(this)).O(quoteImageView);


        } catch (Exception e) {
            AppUtils.logException(e);
            AppUtils.dismissProgress(progressDialog);
        }
    }

    public final void toggleFavourite() {
        Quote quote = null;
        int favouriteIconId = -1;
        try {
            if(MainActivity.quoteList == null || (MainActivity.quoteList.size() == 0)) return;

            quote = MainActivity.quoteList.get(storyPosition);
            // The state comes from the icon tag, and a missing tag or icon is read as 0; so only
            // ic_fav_filled leads to removal, and any other value leads to adding.
            favouriteIconId = (favouriteIcon != null && favouriteIcon.getTag() != null) ? (int) favouriteIcon.getTag() : 0;
        } catch (Exception ex) {
            // If the list lookup fails, the method shows the general error and returns before any
            // store change.
            AppUtils.showSnackbar(rootLayout, snackbarContainer, getString(R.string.err_msg_general));
            AppUtils.logException(ex);
            AppUtils.dismissProgress(progressDialog);
            return;
        }

        String className = this.className;
        String favouriteStatus = "0";
        String msg = "";
        try {
            if (favouriteIconId == R.drawable.ic_fav_filled) {
                // Update Local Cache
                quote.getId();
                try {
                    ArrayList favourites = favouriteManager.getFavourites();
                    if (favourites != null) {
                        // ArrayList.remove(Object) matches by Quote.equals; when nothing matches,
                        // the list is saved back unchanged.
                        favourites.remove(quote);
                        favouriteManager.saveFavourites(favourites);
                    }
                } catch (Exception e) {
                    // A store failure is only logged; the message and icon below still change to
                    // the new state.
                    AppUtils.logException(e);
                }

                AppUtils.logEvent(analytics, className, "DETAIL_IMAGE_QUOTE", "REMOVED_FAV");
            } else {
                favouriteStatus = "1";
                Objects.toString(quote);

                // Update Local Cache
                quote.getId();
                try {
                    ArrayList favourites = favouriteManager.getFavourites();
                    // A missing favourites list starts as a new empty list, so the first favourite
                    // can still be saved.
                    if (favourites == null) {
                        favourites = new ArrayList<>();
                    }
                    // The shared quote object is marked with "1" before it is added, so the
                    // marking is stored with it.
                    quote.setFavourite("1");
                    favourites.add(quote);
                    favouriteManager.saveFavourites(favourites);
                } catch (Exception e) {
                    AppUtils.logException(e);
                }

                AppUtils.logEvent(analytics, className, "DETAIL_IMAGE_QUOTE", "ADDED_FAV");
            }

            msg = (favouriteStatus.equals("1"))
                    ? getString(R.string.quote_added_to_favorites_msg)
                    : getString(R.string.quote_removed_from_favorites_msg);

            // Show Message for both fav and unfav
            AppUtils.showSnackbar(rootLayout, snackbarContainer, msg);

            // Change Favourite Button
            if (favouriteStatus.equals("1")) {
                favouriteIcon.setImageResource(R.drawable.ic_fav_filled);
                favouriteIcon.setTag(R.drawable.ic_fav_filled);

                // onFavouriteAdded runs only on the adding path and gets the store, dialog and
                // analytics it may use.
                AppUtils.onFavouriteAdded(this, favouriteManager, progressDialog, analytics);
            } else {
                favouriteIcon.setImageResource(R.drawable.ic_fav_border);
                favouriteIcon.setTag(R.drawable.ic_fav_border);
            }
        } catch (Exception ex) {
            AppUtils.showSnackbar(rootLayout, snackbarContainer, getString(R.string.err_msg_general));
            AppUtils.logException(ex);
            AppUtils.dismissProgress(progressDialog);
        }
    }
}
