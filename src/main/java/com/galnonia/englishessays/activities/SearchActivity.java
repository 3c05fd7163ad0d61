/*
 * Shows a searchable list of all essays and lets the user open one or flip its favourite and read
 * flags. onCreate builds the toolbar, list and search box, shows a progress dialog and asks
 * EssayDao for every essay. The main-thread callback stores the rows in the static stories list,
 * and setupList binds them to a SearchableCategoryAdapter. Typing is debounced for one second
 * before the adapter filters. Row clicks are routed by view id: the favourite and read toggles
 * write to the database and mirror the change in stories, and any other click loads the essay by
 * id and starts DetailActivity.
 */
package com.galnonia.englishessays.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnonia.englishessays.R;
import com.galnonia.englishessays.adapters.ItemClickListener;
import com.galnonia.englishessays.adapters.SearchableCategoryAdapter;
import com.galnonia.englishessays.database.EssayDao;
import com.galnonia.englishessays.database.async.MainThreadCallback;
import com.galnonia.englishessays.model.EssayDetails;
import com.galnonia.englishessays.util.AdManager;
import com.galnonia.englishessays.util.AppUtils;

import java.util.ArrayList;

public class SearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    Toolbar toolbar = null;
    RecyclerView recyclerView = null;
    SearchView searchView;

    private EssayDao repository = null;

    SearchableCategoryAdapter adapter = null;
    /**
     * Static, so every instance of this activity shares it. It is filled by the getAllEssays
     * callback, indexed by adapter position in the toggles and the click handler, and set back to
     * null in onDestroy.
     */
    public static ArrayList<EssayDetails> stories = null;
    /**
     * Sent as the STORY_AUTHOR extra; nothing in this class changes it from the empty string.
     */
    public String author = "";

    AdView adView;
    private FrameLayout adContainer;

    /**
     * Holds the latest search text; the delayed filter runnable reads it only for its debug log.
     */
    public String queryText = "";
    // Debounces search filtering while the user types
    public Handler handler = new Handler();
    /**
     * Used as the screen name in analytics events and as the prefix of the onDestroy log line.
     */
    private String screenName = SearchActivity.class.getSimpleName();
    ProgressDialog progressDialog;

    //Analytics
    private FirebaseAnalytics analytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Any exception during setup shows the generic error toast, logs the exception and
        // dismisses the progress dialog.
        try {
            progressDialog = AppUtils.createProgressDialog(this);
            // Stays visible until setupList dismisses it one second after the essays arrive, or
            // until the catch block below dismisses it.
            progressDialog.show();
            toolbar = findViewById(R.id.abbreviations_toolbar);
            toolbar.setTitle("Search Essays");
            toolbar.setTitleTextColor(getResources().getColor(R.color.white));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.vibrate(SearchActivity.this);
                    finish();
                }
            });

            recyclerView = findViewById(R.id.recycler_search_detail_view);
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);

            // Replaces the layout manager set just above with one whose orientation is explicitly
            // vertical.
            LinearLayoutManager ll = new LinearLayoutManager(this);
            ll.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(ll);

            searchView = findViewById(R.id.search);
            // The close button and magnifier icon are internal views of the appcompat SearchView,
            // found by the widget's own ids and given app drawables.
            ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
            closeButton.setImageResource(R.drawable.close_button_36dp);
            ImageView image = searchView.findViewById(R.id.search_mag_icon);
            image.setImageResource(R.drawable.ic_search_black_24dp);
            searchView.setOnQueryTextListener(this);

            // A click anywhere on the search view expands it so the user can type without first
            // tapping the icon.
            searchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchView.setIconified(false);
                }
            });
            analytics = FirebaseAnalytics.getInstance(this);

            repository = new EssayDao(this);
            // The query runs asynchronously and its result arrives on the main thread, so
            // setupList can touch views directly; until then adapter stays null and the search
            // filter does nothing.
            repository.getAllEssays(new MainThreadCallback<ArrayList<EssayDetails>>() {
                @Override
                protected void onResult(ArrayList<EssayDetails> result) {
                    AppUtils.logDebug("onResponse normal:" + result.size());
                    stories = result;
                    setupList();
                }
            });

            EditText searchEditText = searchView.findViewById(R.id.search_src_text);
            // The inner text field may be missing, so it is recolored only when found.
            if (searchEditText != null) {
                searchEditText.setHintTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                searchEditText.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            }
            loadAd();
            AdManager.showInterstitialAds(this, false);
        } catch (Exception e) {
            AppUtils.showToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logError(e);
            progressDialog.dismiss();
        }
    }

    /**
     * Loads one essay by id and, from the first row of the result, builds DetailActivity extras as
     * strings; position is passed along as STORY_POS.
     */
    public void openStoryDetail(int storyId, int position) {
        try {
            progressDialog.show();
            repository.getEssayById(storyId, new MainThreadCallback<ArrayList<EssayDetails>>() {
                @Override
                protected void onResult(ArrayList<EssayDetails> result) {
                    AppUtils.logDebug("onResponse normal:" + result.size());
                    EssayDetails details = result.get(0);
                    if (details != null) {
                        Intent detailActivityIntent = new Intent(SearchActivity.this, DetailActivity.class);
                        detailActivityIntent.putExtra("STORY_POS", position);
                        detailActivityIntent.putExtra("STORY_AUTHOR", author);
                        detailActivityIntent.putExtra("STORY_DESCRIPTION", String.valueOf(details.getTitle()));
                        detailActivityIntent.putExtra("STORY_TITLE", String.valueOf(details.getSubtitle()));
                        detailActivityIntent.putExtra("STORY_ID", String.valueOf(details.getIndex()));
                        detailActivityIntent.putExtra("STORY_CAT_ID", "4");
                        // STORY_CAT_ID ends up holding the page count, because this later putExtra
                        // replaces the value stored under the same key on the line above.
                        detailActivityIntent.putExtra("STORY_CAT_ID", String.valueOf(details.getPageCount()));
                        detailActivityIntent.putExtra("STORY_READ", String.valueOf(details.getReadStatus()));
                        detailActivityIntent.putExtra("STORY_FAVOURITE", String.valueOf(details.getFavouriteStatus()));
                        startActivity(detailActivityIntent);
                        // The progress dialog stays up for 500 ms after startActivity and is then
                        // dismissed.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                            }
                        }, 500);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a banner only when AdManager.bannerEnabled is set, creating a new AdView on each call
     * and handing it with its container to AdManager; failures are only printed.
     */
    public void loadAd() {
        try {
            if (AdManager.bannerEnabled) {
                adContainer = findViewById(R.id.adView_searchview);
                adView = new AdView(this);
                AdManager.showBannerAd(this, adContainer, adView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * position indexes stories. The flag flips from "0" to "1" and from any other value to "0", so
     * "1" becomes "0". The database row is updated by essay id and the same value is written into
     * the in-memory entry, so the adapter redraws without reloading.
     */
    public void toggleFavourite(final int position) {
        try {
            String favouriteStatus = "0";
            EssayDetails details = stories.get(position);
            if (details != null) {
                String essayId = String.valueOf(details.getIndex());
                favouriteStatus = details.getFavouriteStatus().equals("0") ? "1" : "0";

                repository.updateEssayField(essayId, "FAVOURITE", favouriteStatus);
                stories.get(position).setFavouriteStatus(favouriteStatus);
                AppUtils.showToast(this, favouriteStatus.equals("1") ? getString(R.string.add_to_fav_toast) : getString(R.string.remove_to_fav_toast), Toast.LENGTH_SHORT);

                // Redraws every row rather than only the changed one.
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            AppUtils.showToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logError(e);
            progressDialog.dismiss();
        }
    }

    /**
     * Same flow as toggleFavourite, for the READ column: "0" becomes "1", and any other value,
     * such as "1", becomes "0".
     */
    public void toggleRead(final int position) {
        try {
            String readStatus = "0";
            EssayDetails details = stories.get(position);
            if (details != null) {
                String essayId = String.valueOf(details.getIndex());
                readStatus = details.getReadStatus().equals("0") ? "1" : "0";

                repository.updateEssayField(essayId, "READ", readStatus);
                stories.get(position).setReadStatus(readStatus);
                AppUtils.showToast(this, readStatus.equals("1") ? getString(R.string.read_toast) : getString(R.string.unread_toast), Toast.LENGTH_SHORT);

                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            AppUtils.showToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logError(e);
            progressDialog.dismiss();
        }
    }

    /**
     * Called from the getAllEssays callback once stories is set. A new adapter is bound over that
     * list, and its click listener decides what a tap does.
     */
    public void setupList() {
        try {
            adapter = new SearchableCategoryAdapter(this, stories);
            recyclerView.setAdapter(adapter);

            adapter.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    AppUtils.logDebug("Click Position+++++++: " + position);
                    AppUtils.vibrate(SearchActivity.this);
                    AdManager.incrementUserClicks();

                    String itemName = "";
                    // The view id tells a tap on the favourite icon or the read-status icon apart
                    // from a tap anywhere else on the row, which opens the essay.
                    if (v.getId() == R.id.detill_row_favourite) {
                        toggleFavourite(position);
                        itemName = "FAVOURITE";
                        // Toggles are followed by an interstitial request; opening the detail view
                        // is not.
                        AdManager.showInterstitialAds(SearchActivity.this, false);
                    } else if (v.getId() == R.id.detill_row_read_status) {
                        toggleRead(position);
                        itemName = "READ";
                        AdManager.showInterstitialAds(SearchActivity.this, false);
                    } else {
                        AppUtils.logDebug("allCategoryQuotesArrayList.get(position).getCategoryId()): " + stories.get(position).getPageCount());
                        openStoryDetail(stories.get(position).getIndex(), position);
                        itemName = "OPEN DETAIL VIEW";
                    }
                    // Logs which of the three actions ran, under the BOTTOM_BUTTONS label.
                    AppUtils.logEvent(analytics, screenName, "EVENT", "BOTTOM_BUTTONS", itemName);
                }
            });

            // The progress dialog shown in onCreate closes one second after the adapter is
            // attached.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                }
            }, 1000);
        } catch (Exception e) {
            AppUtils.showToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logError(e);
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onQueryTextChange(final String newText) {
        queryText = newText;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppUtils.logDebug("onQueryTextChange postDelayed:" + queryText);
                    if (adapter != null)
                        adapter.filter(newText);
                }
            }, 1000);
        }
        // Returning true marks the text change as handled.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; filtering happens
        // only through text changes.
        return false;
    }

    @Override
    public void onBackPressed() {
        try {
            // With banners disabled the activity finishes at once. In both cases a user click is
            // counted and an interstitial is requested with true.
            if (!AdManager.bannerEnabled) {
                finish();
            }
            AdManager.incrementUserClicks();
            AdManager.showInterstitialAds(this, true);
        } catch (Exception e) {
            AppUtils.showToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onDestroy() {
        // Clears references to the list, adapter and static stories, so the next instance reloads
        // from the database, then destroys any banner and empties its container.
        super.onDestroy();
        AppUtils.logDebug(screenName + " : onDestroy");
        if (recyclerView != null) {
            recyclerView = null;
        }
        if (adapter != null) {
            adapter = null;
        }

        if (stories != null) {
            stories = null;
        }

        if (adView != null) {
            adView.destroy();
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
    }
}
