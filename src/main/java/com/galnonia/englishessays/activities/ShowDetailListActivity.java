/*
 * Lists the essays of one category, or the user's favourites, from the local essay database, and
 * lets the user open, copy, favourite or mark each one as read. onCreate runs initData, then
 * setupViews, then setupAds. initData reads the intent extras and preferences and creates the
 * progress dialog, the database object and analytics. setupViews configures the toolbar and list,
 * then starts an asynchronous query whose callback fills the static stories list and calls
 * setupAdapter. Row clicks are routed by view id to toggleFavourite, copyToClipboard, toggleRead
 * or DetailActivity, and each of these looks up stories by position. The toolbar's navigation
 * button and back presses go through AdManager.
 */
package com.galnonia.englishessays.activities;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnonia.englishessays.R;
import com.galnonia.englishessays.adapters.CategoryDetailAdapter;
import com.galnonia.englishessays.adapters.ItemClickListener;
import com.galnonia.englishessays.database.EssayDao;
import com.galnonia.englishessays.database.async.MainThreadCallback;
import com.galnonia.englishessays.model.EssayDetails;
import com.galnonia.englishessays.util.AdManager;
import com.galnonia.englishessays.util.AppUtils;
import com.galnonia.englishessays.util.PrefsManager;

import java.util.ArrayList;

public class ShowDetailListActivity extends AppCompatActivity {

    Toolbar toolbar = null;
    RecyclerView recyclerView = null;
    CategoryDetailAdapter adapter = null;
    PrefsManager preferences = null;

    /**
     * The list is static, so every instance of this activity shares it and it is publicly
     * reachable. It is replaced by the query callback and set to null in onDestroy.
     */
    public static ArrayList<EssayDetails> stories = null;

    /**
     * categoryName starts as the raw intent extra. For the favourites list it is renamed from
     * "FAVOURITES" to "Favourites" before the title is set and before it is passed on to
     * DetailActivity.
     */
    String categoryName = "";
    String categoryId = "";
    /**
     * Set to the category name by the category query callback, except for "TOP_ESSAYS", where it
     * stays "". It is sent to DetailActivity as STORY_AUTHOR.
     */
    String authorName = "";

    //flag indicates whether or not full-screen mode toast has been shown
    boolean fullScreenToastShown = false;
    /**
     * To show Ads banner
     */
    private FrameLayout adContainer;
    AdView adView;
    ProgressDialog progressDialog;
    private FirebaseAnalytics analytics;
    /**
     * Created in initData; closed and set to null in onDestroy.
     */
    private EssayDao repository = null;
    private String tag = ShowDetailListActivity.class.getSimpleName();

    /**
     * Builds the clip text as the subtitle, a colon and a blank line, then the title with each
     * "<br>" turned into a newline. For example, subtitle "Rain" and title "A<br>B" give
     * "Rain:\n\nA\nB". The clip label is empty. An out-of-range position, a null list or a null
     * title throws, and the catch shows the error toast instead.
     */
    public void copyToClipboard(int position) {
        try {

            EssayDetails story = stories.get(position);
            if (story != null) {
                String title = story.getTitle();
                String subTitle = story.getSubtitle();
                // Only the title is converted; the subtitle is used as stored.
                title = title.replaceAll("<br>", "\n");
                title = subTitle + ":\n\n" + title;
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("", title);
                clipboard.setPrimaryClip(clip);
                String toastMsg = getString(R.string.copy_clipbaord_toast);
                AppUtils.showToast(this, toastMsg, Toast.LENGTH_SHORT);
            } else {
                AppUtils.showToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            }
        } catch (Exception ex) {
            AppUtils.showToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logError(ex);
            AppUtils.dismissSafely(progressDialog);
        }
    }

    /**
     * Must run before setupViews, which reads categoryName, fullScreenToastShown, repository and
     * progressDialog set here. If MAIN_CATEGORY_NAME is absent, categoryName is null, and the
     * equals call in setupViews throws into its catch.
     */
    public void initData() {
        try {
            // Gives stories an empty, non-null value until the asynchronous query replaces it.
            stories = new ArrayList<>();
            progressDialog = AppUtils.createProgressDialog(ShowDetailListActivity.this);
            Intent intent = getIntent();
            categoryName = intent.getStringExtra("MAIN_CATEGORY_NAME");
            categoryId = intent.getStringExtra("MAIN_CATEGORY_ID");
            String appPackageName = getApplicationContext().getPackageName();
            preferences = PrefsManager.getInstance(getApplicationContext());
            // Read once per creation. setupViews shows the full-screen hint while this is false,
            // and opening an essay stores true so that later creations skip the hint.
            fullScreenToastShown = preferences.getBoolean("KEY_FULL_SCREEN_MODE_TOAST", false);

            repository = new EssayDao(ShowDetailListActivity.this);
            analytics = FirebaseAnalytics.getInstance(ShowDetailListActivity.this);
        } catch (Exception e) {
            AppUtils.showToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logError(e);
            AppUtils.dismissSafely(progressDialog);
        }
    }

    public void setupViews() {
        try {
            toolbar = findViewById(R.id.show_detail_list_toolbar);
            toolbar.dismissPopupMenus();
            toolbar.setTitleTextColor(getResources().getColor(R.color.white));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            recyclerView = findViewById(R.id.recycler_detail_list_view);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            // "FAVOURITES" selects the favourite query; any other name queries by categoryId. In
            // both branches, onResult replaces the static list and rebuilds the adapter. The
            // callback parameter shadows the field, hence the class-qualified assignment.
            if (categoryName.equals("FAVOURITES")) {
                repository
                        .getFavouriteEssays(new MainThreadCallback<ArrayList<EssayDetails>>() {
                            @Override
                            protected void onResult(ArrayList<EssayDetails> stories) {
                                AppUtils.logDebug("onResponse FAVOURITES:" + stories.size());
                                ShowDetailListActivity.stories = stories;
                                setupAdapter();
                            }
                        });

                // Renamed right after the query starts, so the title set below already shows
                // "Favourites".
                categoryName = "Favourites";
            } else {
                repository
                        .getEssaysByCategory(categoryId, new MainThreadCallback<ArrayList<EssayDetails>>() {
                            @Override
                            protected void onResult(ArrayList<EssayDetails> stories) {
                                AppUtils.logDebug("onResponse normal:" + stories.size());
                                ShowDetailListActivity.stories = stories;
                                setupAdapter();
                                if (!categoryName.equals("TOP_ESSAYS"))
                                    authorName = categoryName;

                            }
                        });
            }
            // The navigation button counts a user click and calls showInterstitialAds with true,
            // the same call onBackPressed makes when banners are enabled; this handler does not
            // call finish itself.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AdManager.incrementUserClicks();
                    AppUtils.vibrate(ShowDetailListActivity.this);
                    AdManager.showInterstitialAds(ShowDetailListActivity.this, true);
                }
            });
            if (!fullScreenToastShown)
                AppUtils.showToast(this, getResources().getString(R.string.fullScreen_mode_toast), Toast.LENGTH_LONG);
            getSupportActionBar().setTitle(categoryName);
            // Requested with false on every creation of the screen.
            AdManager.showInterstitialAds(this, false);

        } catch (Exception ex) {
            AppUtils.showToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logError(ex);
            AppUtils.dismissSafely(progressDialog);
        }
    }

    /**
     * A banner is created only when AdManager.bannerEnabled is set. Otherwise adView stays
     * null, and the null checks in onPause, onResume and onDestroy skip it.
     */
    public void setupAds() {
        try {
            if (AdManager.bannerEnabled) {
                adContainer = findViewById(R.id.adView_detail_list);
                adView = new AdView(this);
                AdManager.showBannerAd(ShowDetailListActivity.this, adContainer, adView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The essay's favouriteStatus holds the favourite flag as "0" or "1". Any value other than "0"
     * counts as favourited and toggles to "0". The database row is updated first, then the
     * in-memory copy, so the list matches without a reload.
     */
    public void toggleFavourite(int position) {
        try {
            String favValue = "0";
            EssayDetails story = stories.get(position);
            if (story != null) {
                String id = String.valueOf(story.getIndex());
                String favouriteStatus = story.getFavouriteStatus();
                // A null status throws here and ends in the error toast, so the database row is
                // left unchanged.
                if (favouriteStatus.equals("0")) {
                    favValue = "1";
                } else {
                    favValue = "0";
                }
                repository.updateEssayField(id, "FAVOURITE", favValue);
                stories.get(position).setFavouriteStatus(favValue);
                String toastMsg = "";
                if (favValue.equals("1"))
                    toastMsg = getString(R.string.add_to_fav_toast);
                else
                    toastMsg = getString(R.string.remove_to_fav_toast);
                AppUtils.showToast(this, toastMsg, Toast.LENGTH_SHORT);
                // Rebinds every row, so the favourite icon of the changed row is redrawn.
                adapter.notifyDataSetChanged();
            } else {
                AppUtils.showToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            }
        } catch (Exception ex) {
            AppUtils.showToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logError(ex);
            AppUtils.dismissSafely(progressDialog);
        }
    }

    /**
     * Same toggle as toggleFavourite, but for the read flag in readStatus. "0"
     * becomes "1", and anything else becomes "0".
     */
    public void toggleRead(int position) {
        try {
            String readValue = "0";
            EssayDetails story = stories.get(position);
            if (story != null) {
                String id = String.valueOf(story.getIndex());
                String readStatus = story.getReadStatus();

                if (readStatus.equals("0")) {
                    readValue = "1";
                } else {
                    readValue = "0";
                }
                repository.updateEssayField(id, "READ", readValue);
                // The stored row is written before the in-memory copy. If the update throws, the
                // list keeps its old value.
                stories.get(position).setReadStatus(readValue);

                String toastMsg = "";
                if (readValue.equals("1"))
                    toastMsg = getString(R.string.read_toast);
                else
                    toastMsg = getString(R.string.unread_toast);
                AppUtils.showToast(this, toastMsg, Toast.LENGTH_SHORT);
                adapter.notifyDataSetChanged();
            } else {
                AppUtils.showToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            }
        } catch (Exception ex) {
            AppUtils.showToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logError(ex);
            AppUtils.dismissSafely(progressDialog);
        }
    }

    /**
     * Called from each query callback. It replaces the adapter with a new one around the current
     * static list and attaches the click routing.
     */
    public void setupAdapter() {
        try {
            adapter = new CategoryDetailAdapter(this, stories);
            recyclerView.setAdapter(adapter);

            adapter.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    AppUtils.logDebug("Click Position+++++++: " + position);
                    String clickLabel = "";
                    AdManager.incrementUserClicks();
                    AppUtils.vibrate(ShowDetailListActivity.this);

                    // The clicked child view's id picks the action. Any view not matched here,
                    // such as the row itself, opens the essay in DetailActivity.
                    if (view.getId() == R.id.detill_row_favourite) {
                        toggleFavourite(position);
                        AdManager.showInterstitialAds(ShowDetailListActivity.this, false);
                        clickLabel = "FAVOURITE";
                    } else if (view.getId() == R.id.detill_row_copy_clipbaord) {
                        copyToClipboard(position);
                        AdManager.showInterstitialAds(ShowDetailListActivity.this, false);
                        clickLabel = "COPY";
                    } else if (view.getId() == R.id.detill_row_read_status) {
                        toggleRead(position);
                        AdManager.showInterstitialAds(ShowDetailListActivity.this, false);
                        clickLabel = "READ";
                    } else {
                        // Only the stored flag is written; the in-memory flag keeps its value
                        // until the screen is created again.
                        if (!fullScreenToastShown)
                            preferences.putBoolean("KEY_FULL_SCREEN_MODE_TOAST", true);

                        EssayDetails story = stories.get(position);
                        if (story != null) {
                            Intent intent = new Intent(ShowDetailListActivity.this, DetailActivity.class);
                            intent.putExtra("MAIN_CATEGORY_NAME", categoryName);
                            // STORY_POS is the only int extra; every other value is converted with
                            // String.valueOf.
                            intent.putExtra("STORY_POS", position);
                            intent.putExtra("STORY_AUTHOR", authorName);
                            intent.putExtra("STORY_DESCRIPTION", String.valueOf(story.getTitle()));
                            intent.putExtra("STORY_TITLE", String.valueOf(story.getSubtitle()));
                            intent.putExtra("STORY_ID", String.valueOf(story.getIndex()));
                            // STORY_CAT_ID is filled from getPageCount, not from categoryId.
                            intent.putExtra("STORY_CAT_ID", String.valueOf(story.getPageCount()));
                            intent.putExtra("STORY_READ", String.valueOf(story.getReadStatus()));
                            intent.putExtra("STORY_FAVOURITE", String.valueOf(story.getFavouriteStatus()));

                            startActivity(intent);
                            clickLabel = "OPEN DETAIL VIEW";
                        }
                    }

                    // A null story leaves the label empty, so no analytics event is logged for it.
                    if(!clickLabel.isEmpty()) {
                        AppUtils.logEvent(analytics, tag, "EVENT", "BOTTOM_BUTTONS", clickLabel);
                    }
                }
            });

            // The progress dialog is dismissed 500 ms after the adapter is attached.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppUtils.dismissSafely(progressDialog);
                }
            }, 500);
        } catch (Exception ex) {
            AppUtils.showToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logError(ex);
            AppUtils.dismissSafely(progressDialog);
        }
    }

    /**
     * With banners disabled, the activity finishes directly. Otherwise it counts a click and
     * leaves closing to AdManager.showInterstitialAds(true). super.onBackPressed is not called,
     * and any exception falls back to finish.
     */
    @Override
    public void onBackPressed() {
        try {
            AppUtils.vibrate(this);
            if (!AdManager.bannerEnabled) {
                finish();
            } else {
                AdManager.incrementUserClicks();
                AdManager.showInterstitialAds(ShowDetailListActivity.this, true);
            }
        } catch (Exception e) {
            finish();
            AppUtils.logError(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupViews and setupAds look up views by id.
        setContentView(R.layout.activity_show_detail_list);
        initData();
        setupViews();
        setupAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Releases the banner, closes the database object and nulls the static list. Because the list
     * is shared, this also clears it for any other live instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null)
            adView.destroy();
        if (adContainer != null)
            adContainer.removeAllViews();
        if (repository != null) {
            repository.close();
            repository = null;
        }
        if (stories != null) {
            stories = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    /**
     * The banner is paused before the superclass pause runs.
     */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.logDebug("onResume+++++++: ");
        // Rebinds all rows each time the screen returns to the foreground, so any change made to
        // the list's items since the last draw is shown.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (adView != null) {
            adView.resume();
        }
    }
}
