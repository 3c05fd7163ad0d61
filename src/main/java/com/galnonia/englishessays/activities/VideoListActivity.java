/*
 * onCreate creates the progress dialog and the empty videos list, loads two one-time hint flags,
 * checks the network once, and then calls setupViews. setupViews configures the toolbar and list
 * and, once JSON text is available, calls parseVideos and then setupAdapter. parseVideos appends
 * Article objects to videos. setupAdapter binds them and opens a tapped video's URL through an app
 * chooser. Each hint toast is tracked by a preference flag.
 */
package com.galnonia.englishessays.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnonia.englishessays.R;
import com.galnonia.englishessays.adapters.ItemClickListener;
import com.galnonia.englishessays.adapters.VideoAdapter;
import com.galnonia.englishessays.model.Article;
import com.galnonia.englishessays.util.AdManager;
import com.galnonia.englishessays.util.AppUtils;
import com.galnonia.englishessays.util.BytesCallback;
import com.galnonia.englishessays.util.FirebaseDownloader;
import com.galnonia.englishessays.util.PrefsManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a list of videos parsed from a JSON array. The data comes from MainActivity.videosResponse
 * when present, otherwise it is downloaded from Firebase and then stored there for reuse.
 */
public class VideoListActivity extends AppCompatActivity {
    RecyclerView recyclerView = null;
    VideoAdapter adapter = null;
    /**
     * Created empty in onCreate and never cleared; every parse appends to it.
     */
    ArrayList<Article> videos = null;
    ProgressDialog progressDialog;

    private FirebaseAnalytics analytics;
    private String tag = VideoListActivity.class.getSimpleName();

    PrefsManager preferences = null;
    boolean guideToastShown = false;
    /**
     * likeShareToastShown is updated in memory after the first tap. guideToastShown is only read,
     * so it keeps its onCreate value.
     */
    boolean likeShareToastShown = false;
    /**
     * Checked once in onCreate and not refreshed later.
     */
    boolean networkAvailable = false;

    /**
     * Each array element must have all seven string keys. A missing key throws JSONException,
     * which stops the loop, keeps the videos added so far and shows the error toast. The callers
     * still call setupAdapter afterwards.
     */
    private void parseVideos(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            int totalCount = jsonArray.length();
            for (int i = 0; i < totalCount; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String NAME = jsonObject.getString("NAME");
                String TITLE = jsonObject.getString("TITLE");
                String THUMBNAIL = jsonObject.getString("THUMBNAIL");
                String UPLOADED_ON = jsonObject.getString("UPLOADED_ON");
                String DURATION = jsonObject.getString("DURATION");
                String URL = jsonObject.getString("URL");
                String SUB_URL = jsonObject.getString("SUB_URL");

                // Article fields are reused for video data: URL goes in tags, TITLE in summary,
                // THUMBNAIL in footer, SUB_URL in body, UPLOADED_ON in imageUrl and DURATION in
                // heading. The tap handler reads the link back from getTags.
                Article obj = new Article();
                obj.setName(NAME);
                obj.setSummary(TITLE);
                obj.setTags(URL);
                obj.setFooter(THUMBNAIL);
                obj.setBody(SUB_URL);
                obj.setImageUrl(UPLOADED_ON);
                obj.setHeading(DURATION);
                videos.add(obj);
            }
            // The count is stored only when at least one video exists; for example, a
            // three-element array stores 3.
            if (videos != null && videos.size() > 0) {
                preferences.putInt("KEY_VIDEO_COUNT", videos.size());
            }
        } catch (JSONException je) {
            AppUtils.logError(je);
            AppUtils.dismissSafely(progressDialog);
            AppUtils.showToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
        }
    }

    public void setupViews() {
        try {
            Toolbar toolbar = findViewById(R.id.videolist_toolbar);

            toolbar.setTitle(getResources().getString(R.string.activity_videos_header));
            toolbar.setTitleTextColor(getResources().getColor(R.color.white));
            setSupportActionBar(toolbar);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            recyclerView = findViewById(R.id.recycler_video_list_view);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            // A non-empty cached response skips the network entirely, even when the device is
            // offline.
            if (MainActivity.videosResponse != null && !MainActivity.videosResponse.isEmpty()) {
                parseVideos(MainActivity.videosResponse);
                setupAdapter();
            } else {

                String VIDEO_DATA_URL = "data/videos_info.json";
                if (networkAvailable) {
                    FirebaseDownloader.downloadFromFirebase(1, VIDEO_DATA_URL, new BytesCallback() {
                        @Override
                        public void onBytesReady(byte[] bytes) {
                            AppUtils.logDebug("onTaskCompleted ++++++++++");
                            if (bytes != null) {
                                // The bytes are decoded with the platform default charset.
                                String response = new String(bytes);
                                parseVideos(response);
                                setupAdapter();
                                // The raw text is cached after parsing, so the next opening of
                                // this screen reuses it without downloading.
                                MainActivity.videosResponse = response;
                            } else {
                                AppUtils.showToast(
                                        VideoListActivity.this,
                                        getResources().getString(R.string.error_msg),
                                        Toast.LENGTH_LONG);

                                AppUtils.dismissSafely(progressDialog);
                            }
                        }
                    });
                }
                else {
                    // Without a network and without a cached response, the list stays empty and no
                    // adapter is attached.
                    AppUtils.showToast(this, getResources().getString(R.string.no_network_msg), Toast.LENGTH_LONG);
                    AppUtils.dismissSafely(progressDialog);
                }
            }
        } catch (Exception e) {
            AppUtils.showToast(this, getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.dismissSafely(progressDialog);
        }
    }

    /**
     * Logs the size first, which dereferences videos before the adapter is built.
     */
    public void setupAdapter() {
        try {
            AppUtils.logDebug("setRecyclerAdapter+++++++: " + videos.size());
            adapter = new VideoAdapter(VideoListActivity.this, videos);
            recyclerView.setAdapter(adapter);

            adapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (videos.get(position) != null) {
                        AppUtils.vibrate(VideoListActivity.this);

                        String VIDEO_URL = videos.get(position).getTags();
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(VIDEO_URL));
                        Intent appChooser = Intent.createChooser(intent, "Open With");
                        // The chooser opens only when some app can handle the plain view intent;
                        // otherwise the error toast is shown.
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(appChooser);
                        } else {
                            AppUtils.showToast(VideoListActivity.this, getString(R.string.error_msg), Toast.LENGTH_LONG);
                        }

                        // The like-and-share hint is shown on the first tap only. The in-memory
                        // flag is then set together with the preference.
                        if (!likeShareToastShown)
                            AppUtils.showToast(VideoListActivity.this, getString(R.string.video_watch_user_toast_msg), Toast.LENGTH_LONG);
                        if (!guideToastShown)
                            preferences.putBoolean("KEY_VIDEO_TAP_USER_GUIDE_TOAST", true);
                        if (!likeShareToastShown) {
                            preferences.putBoolean("KEY_VIDEO_LIKE_SHARE_WATCH_TOAST", true);
                            likeShareToastShown = true;
                        }
                        String videoName = videos.get(position).getName();
                        AppUtils.logDebug(videoName);

                        AppUtils.logEvent(analytics, tag, "EVENT", "VIDEO_WATCH", videoName);

                    } else {
                        AppUtils.showToast(VideoListActivity.this, getString(R.string.error_msg), Toast.LENGTH_LONG);
                    }
                }
            });

            // The dialog is dismissed after 250 ms. When the network is available, the second
            // runnable dismisses it again at 1500 ms and shows the tap guide if it has never been
            // shown and the list is not empty.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppUtils.dismissSafely(progressDialog);
                }
            }, 250);

            if (networkAvailable) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.dismissSafely(progressDialog);
                        if (!guideToastShown) {
                            if (videos.size() > 0) {
                                AppUtils.showToast(VideoListActivity.this, getString(R.string.video_tap_watch_toast_msg), Toast.LENGTH_LONG);
                            }
                        }
                    }
                }, 1500);
            }
        } catch (Exception ex) {
            AppUtils.showToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logError(ex);
            AppUtils.dismissSafely(progressDialog);
        }
    }

    /**
     * Same flow as in the other list screens: finish directly without banners, otherwise count a
     * click and let showInterstitialAds(true) handle leaving; any exception falls back to finish.
     */
    @Override
    public void onBackPressed() {
        try {
            AppUtils.vibrate(this);
            if (!AdManager.bannerEnabled) {
                finish();
            } else {
                AdManager.incrementUserClicks();
                AdManager.showInterstitialAds(VideoListActivity.this, true);
            }
        } catch (Exception e) {
            finish();
            AppUtils.logError(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        // Every field that setupViews, parseVideos and the download callback use is set before
        // setupViews is called.
        progressDialog = AppUtils.createProgressDialog(this);
        videos = new ArrayList<>();
        preferences = PrefsManager.getInstance(this);
        guideToastShown = preferences.getBoolean("KEY_VIDEO_TAP_USER_GUIDE_TOAST", false);
        likeShareToastShown = preferences.getBoolean("KEY_VIDEO_LIKE_SHARE_WATCH_TOAST", false);
        analytics = FirebaseAnalytics.getInstance(this);
        networkAvailable = AppUtils.isNetworkConnected(this);


        setupViews();

    }

}
