/*
 * Runs the home screen of an essay-reading app: onCreate forces a fixed font scale, inflates the
 * layout, then calls initData and then initViews. initData loads stored preferences, creates the
 * EssayDao, starts a Firebase Remote Config fetch when online, schedules the daily notification
 * and decides whether the rating dialog is due. initViews builds the toolbar, drawer and category
 * list, which is loaded through a callback, sorted by title and then bound. Remote config results
 * are copied into AdManager's static fields and also drive the video badge and the exit banner.
 * Back presses go through handleExit, which picks a rating dialog, an exit banner dialog or a
 * press-twice-to-exit toast.
 */
package com.galnonia.englishessays.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.galnonia.englishessays.R;
import com.galnonia.englishessays.database.EssayDao;
import com.galnonia.englishessays.database.async.MainThreadCallback;
import com.galnonia.englishessays.adapters.ItemClickListener;
import com.galnonia.englishessays.adapters.MainCategoryAdapter;
import com.galnonia.englishessays.adapters.TrendingAdapter;
import com.galnonia.englishessays.model.EssayDetails;
import com.galnonia.englishessays.model.PageInfo;
import com.galnonia.englishessays.model.TextEntry;
import com.galnonia.englishessays.model.TrendingApp;
import com.galnonia.englishessays.scheduling.AlarmReceiver;
import com.galnonia.englishessays.scheduling.AlarmScheduler;
import com.galnonia.englishessays.util.AdManager;
import com.galnonia.englishessays.util.AppUtils;
import com.galnonia.englishessays.util.PrefsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

/**
 * Serves as the drawer's item listener and as the click listener for the page list. Its own
 * onItemClick reads the static pageInfoList, while category rows use a separate listener set in
 * setupCategories.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,ItemClickListener {
    ConstraintLayout rootLayout;
    // Member Variables.
    Toolbar toolbar = null;
    AppCompatImageView searchButton = null;
    /**
     * Starts empty in initData and is replaced by the list from getCategoryListByType, which
     * sortCategories then sorts in place by title.
     */
    ArrayList<TextEntry> categories;
    /**
     * Static, so other classes can read and fill it. onItemClick looks up entries in it by adapter
     * position.
     */
    public static ArrayList<PageInfo> pageInfoList = new ArrayList<>();
    /**
     * Starts null. Code that uses it checks for null and for an empty list before reading it, both
     * when the trending dialog opens and when one of its items is tapped.
     */
    public static ArrayList<TrendingApp> trendingAppList = null;
    public static String videosResponse = "";
    PrefsManager prefs = null;
    ProgressDialog loadingDialog;
    private FrameLayout adContainer;
    private FirebaseAnalytics analytics;
    /**
     * Copied from the MORE_APPS_ALERT_ENABLED remote key when the fetch succeeds, and false until
     * then.
     */
    boolean moreAppsAlertEnabled;
    /**
     * Marks the three-second window after the first offline back press; a second press inside that
     * window finishes the activity.
     */
    private boolean exitPending = false;
    /**
     * Read from KEY_APP_RATING in initData. Only markAppRated sets it to true during a session.
     */
    boolean appRated;
    /**
     * Set when the user taps the image in the exit dialog; after that, a connected back press
     * finishes straight away instead of showing the dialog again.
     */
    boolean exitBannerClicked;
    AppCompatImageView rateButton = null;
    private String tag = MainActivity.class.getSimpleName();
    /**
     * Set once in initData by the launch-count rule and cleared by markAppRated. While it is true
     * and the device is online, back presses show the rating dialog.
     */
    boolean showRatingDialog = false;
    /**
     * Network state sampled once in initData. initViews uses it to decide whether to fetch the
     * messaging token and run the delayed startup dialogs.
     */
    boolean online = false;
    /**
     * Filled from AdManager.exitBannerInfo when the exit dialog opens; while that JSON is empty,
     * both fields keep their previous values, which are null at first.
     */
    String exitBannerUrl = null;
    String exitBannerPackage = null;
    /**
     * Static copy of KEY_APP_LAUNCH_COUNT, read in initData, which uses it for the rating-dialog
     * rule.
     */
    public static int appLaunchCount;

    /**
     * Builds the rating prompt that handleExit shows on back press. The neutral button logs the
     * choice and closes the activity, so "later" also means leaving. The positive button opens the
     * store page and marks the app as rated, but leaves the activity open. If building the dialog
     * throws, the method logs the error, finishes the activity and returns null.
     */
    private AlertDialog createRatingDialog() {
        try {
            Resources res = getResources();
            String title = "Rate " + res.getString(R.string.app_name) + " App !!!";
            String text = res.getString(R.string.rate_heading_text);
            final String appPackageName = getPackageName();
            // A typed null variable selects the inflate(int, ViewGroup) overload with no parent,
            // so the view is inflated without being attached anywhere.
            ViewGroup nullParent = null;
            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View decorView = li.inflate(R.layout.rating, nullParent);

            return new AlertDialog.Builder(this)
                    .setNeutralButton(getString(R.string.rate_neutral_text), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            AppUtils.vibrate(MainActivity.this);
                            AppUtils.logEvent(analytics, tag, "EVENT", "RATING_TAP", "LATER");
                            dialog.dismiss();
                            // Finishing here completes the exit that the back press started.
                            finish();
                        }
                    })
                    .setPositiveButton(getString(R.string.rate_positive_text), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            AppUtils.vibrate(MainActivity.this);
                            AppUtils.openAppPage(MainActivity.this, appPackageName);
                            // The last segment of the package name is used as the analytics label.
                            // For example, "com.galnonia.englishessays" gives "englishessays".
                            String[] info = appPackageName.split("\\.");
                            String appName = info[info.length - 1];
                            AppUtils.logDebug("appName: " + appName);
                            AppUtils.logEvent(analytics, tag, "EVENT", "RATING_TAP", appName);
                            // This updates both the stored KEY_APP_RATING flag and the in-memory
                            // appRated field, and stops the rating dialog from coming back.
                            markAppRated();
                        }
                    })
                    .setMessage(text).setTitle(title).setView(decorView)
                    .create();
        } catch (Exception e) {
            AppUtils.logError(e);
            finish();
            return null;
        }
    }
    /**
     * Shows "New" on the Videos drawer item when the remote VIDEO_COUNT is higher than the stored
     * KEY_VIDEO_COUNT, and clears it otherwise. For example, a stored 12 and a server value of 15
     * give "New", while equal counts give an empty label. This method never writes KEY_VIDEO_COUNT
     * itself. Tapping the Videos item calls it with 0, which clears the label for any non-negative
     * stored count.
     */
    private void setVideoNewBadge(long serverVideoCount) {
        try {
            int localVideoCount = prefs.getInt("KEY_VIDEO_COUNT",0);
            AppUtils.logDebug("setVideoNewBadge: old value: New value - " + localVideoCount+"::"+serverVideoCount);
            String videoNewText = "";
            if (serverVideoCount > localVideoCount) {
                videoNewText = "New";
            }
            AppUtils.logDebug("setVideoNewBadge: BBB");
            NavigationView navigationView = findViewById(R.id.nav_view);
            if(navigationView!=null) {
                // The item's action view is cast to TextView. A missing item or a different view
                // type throws, and the exception is caught and logged below.
                TextView navVideo = (TextView) navigationView.getMenu()
                    .findItem(R.id.nav_videos).getActionView();
                if(navVideo!=null)
                    navVideo.setText(videoNewText);
                AppUtils.logDebug("setVideoNewBadge: navigationView ");
            }
        } catch (Exception e) {
            AppUtils.logError(e);
        }
    }

    /**
     * Decides what a back press does when the drawer is closed. Online, a pending rating dialog
     * comes first; after that, the exit banner dialog appears unless its image was already tapped,
     * in which case the activity finishes. Offline, the first press shows a toast and a second
     * press within three seconds finishes. If anything throws, the activity finishes so that the
     * back press never leaves the user stuck.
     */
    private void handleExit() {
        try
        {
            boolean connected = AppUtils.isNetworkConnected(this);
            if(showRatingDialog && connected) {
                createRatingDialog().show();
            }
            else if(connected){
                if(exitBannerClicked)
                    finish();
                else
                    showExitBannerDialog();
            }else {
                if(connected && trendingAppsEnabled && moreAppsAlertEnabled
                        && trendingAppList!=null && trendingAppList.size()>0){
                    showTrendingAppsDialog();
                }
                else {
                    // Example: a press at 0 s shows the toast, and a press at 2 s finishes. If the
                    // second press comes at 4 s instead, the reset posted at 0 s has already
                    // cleared the flag, so the toast shows again.
                    if (exitPending) {
                        finish();
                    } else {
                        exitPending = true;
                        String toastMessage = getResources().getString(R.string.exit_toast_msg);
                        AppUtils.showToast(this, toastMessage, Toast.LENGTH_LONG);
                    }
                    // A reset is posted on every offline press, including the one that finishes,
                    // so the flag always returns to false three seconds after a press.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            exitPending = false;
                        }
                    }, 3000);
                }
            }
        }catch (Exception e){
            AppUtils.logError(e);
            finish();
        }

    }
    /**
     * Cleared when the user picks an app or cancels the trending dialog, so the dialog is not
     * offered again while this activity instance lives.
     */
    Boolean trendingAppsEnabled = true;
    /**
     * Shows a full-width dialog that lists trendingAppList. Tapping an item closes the dialog,
     * opens that app's store page and logs the last part of its package name. Exit finishes the
     * activity, while cancel only closes the dialog.
     */
    private void showTrendingAppsDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            View decorView = getLayoutInflater().inflate(R.layout.dialog_trending_apps_dialog, null);

            Button exitButton = decorView.findViewById(R.id.exit_button);
            Button cancelButton = decorView.findViewById(R.id.cancel_button);
            RecyclerView trendingRecyclerView = decorView.findViewById(R.id.trending_recycler_view);
            trendingRecyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);

            trendingRecyclerView.setLayoutManager(layoutManager);
            TrendingAdapter trendingAdapter = new TrendingAdapter(MainActivity.this, trendingAppList);
            trendingRecyclerView.setAdapter(trendingAdapter);
            trendingAdapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    AppUtils.logDebug("Click Position+++++++: " + position);
                    dialog.dismiss();
                    // The static list is read again at tap time rather than when the dialog was
                    // built, so it is checked again before get(position).
                    if(trendingAppList!=null && trendingAppList.size()>0) {
                        if(trendingAppList.get(position)!=null) {
                            TrendingApp trendingApp = trendingAppList.get(position);
                            AppUtils.openAppPage(MainActivity.this, trendingApp.getPackageName());
                            String[] info = trendingApp.getPackageName().split("\\.");
                            // For example, a package "org.example.reader" is logged as "reader".
                            String appName = info[info.length-1];
                            AppUtils.logDebug("appName: "+appName);
                            AppUtils.logEvent(analytics, tag, "EVENT", "TRENDING_APP", appName);
                            trendingAppsEnabled = false;
                            AppUtils.vibrate(MainActivity.this);
                        }
                    }
                }
            });

            dialog.setContentView(decorView);
            // copyFrom keeps the dialog's existing window attributes; only width and height are
            // then changed, so the dialog spans the screen width and fits its content in height.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(layoutParams);
            dialog.show();

            // The listeners are attached after show(), which works because taps are only handled
            // once the dialog's views get input events.
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.vibrate(MainActivity.this);
                    AppUtils.logEvent(analytics, tag, "EVENT", "TRENDING_APP", "EXIT");
                    dialog.dismiss();
                    finish();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.vibrate(MainActivity.this);
                    AppUtils.logEvent(analytics, tag, "EVENT", "TRENDING_APP", "CANCEL");
                    trendingAppsEnabled = false;
                    dialog.dismiss();
                }
            });
        }catch (Exception e){
            AppUtils.logError(e);
        }
    }
    /**
     * Requests the Firebase instance ID asynchronously. Only on success does it subscribe this
     * install to the "all" messaging topic; on failure it logs and stops. initViews calls it on
     * each online start, and subscribing again to the same topic does no harm.
     */
    public void fetchFcmToken() {
        try {
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(Task<InstanceIdResult> task) {
                    if (!task.isSuccessful()) {
                        AppUtils.logDebug("getInstanceId failed: " + task.getException());
                        return;
                    }
                    // Get new Instance ID token
                    FirebaseMessaging.getInstance().subscribeToTopic("all");
                    String token = task.getResult().getToken();
                    // The token itself is not written to the log
                    AppUtils.logDebug("token: " + (token != null ? "[received]" : "null"));
                }
            });
        }catch (Exception e){
            AppUtils.logError(e);
        }
    }
    /**
     * Forces a font scale of 1 so the system's text-size setting does not enlarge layouts.
     * scaledDensity is set to 1 times density, so for a density of 2.75 it becomes 2.75 and sp
     * sizes render like dp. onCreate calls this before setContentView so that the inflated views
     * pick up the changed metrics.
     */
    public void resetFontScale() {
        try{
            Configuration configuration = getResources().getConfiguration();
            configuration.fontScale = 1f;
            //0.85 small size, 1 normal size, 1,15 big etc
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getMetrics(metrics);
            // Without this line, text would still scale by the old scaledDensity, because sp units
            // convert through it rather than through fontScale.
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            getBaseContext().getResources().updateConfiguration(configuration, metrics);

        }catch (Exception e){
            AppUtils.logError(e);
        }
    }
    /**
     * Shows an update dialog when NEW_VERSION_NAME holds a value other than "1.0", which works as
     * the "nothing pending" default. The key is reset to "1.0" before the comparison, so each
     * stored version name produces at most one dialog, even when the comparison fails or shows
     * that no update is needed.
     */
    public void checkForAppUpdate() {
        try {
            String newAppVersion = prefs.getString("NEW_VERSION_NAME","1.0");
            AppUtils.logDebug("newAppVersion:"+newAppVersion);
            if(newAppVersion!=null && !newAppVersion.equals("1.0")) {
                String currentAppVersion = prefs.getString("VERSION_NAME", "1.0");
                prefs.putString("NEW_VERSION_NAME", "1.0");
                String heading = this.getResources().getString(R.string.new_update_heading);
                String description = this.getResources().getString(R.string.new_update_content);
                // Versions are compared part by part; for example, "1.10" against a current "1.9"
                // shows the dialog. A non-numeric name throws NumberFormatException, which is
                // caught and logged, so no dialog appears.
                if(AppUtils.compareVersions(currentAppVersion, newAppVersion) < 0){
                    final Dialog dialog = new Dialog(this);
                    dialog.setContentView(R.layout.dialog_newapp);
                    AppCompatImageView bannerImageView = dialog.findViewById(R.id.newapp_banner);
                    TextView titleTextView = dialog.findViewById(R.id.dialog_newapp_title);
                    TextView descriptionTextView = dialog.findViewById(R.id.dialog_newapp_desc);
                    LinearLayout dialog_new_app_row2 = dialog.findViewById(R.id.dialog_new_app_row2);
                    // The shared new-app layout has a second row that this dialog hides;
                    // showNewAppDialog leaves that row visible.
                    dialog_new_app_row2.setVisibility(View.GONE);
                    Button haveALookButton = dialog.findViewById(R.id.dialog_newapp_havealook);
                    ImageView closeImageView = (AppCompatImageView)  dialog.findViewById(R.id.dialog_newapp_close);
                    bannerImageView.setImageResource(R.drawable.app_update_banner);
                    titleTextView.setText(heading);
                    descriptionTextView.setText(description);
                    haveALookButton.setText("Update");
                    closeImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppUtils.vibrate(MainActivity.this);
                            dialog.dismiss();
                            AppUtils.logEvent(analytics,tag,"EVENT","NEW_APP","CLOSE");
                        }
                    });
                    haveALookButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppUtils.vibrate(MainActivity.this);
                            AppUtils.openAppPage(MainActivity.this,MainActivity.this.getPackageName());
                            dialog.dismiss();
                            AppUtils.logEvent(analytics,tag,"EVENT","NEW_APP","NEW_APP_UPDATE");
                        }
                    });

                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    int width = metrics.widthPixels;
                    int height = metrics.heightPixels;
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    layoutParams.copyFrom(dialog.getWindow().getAttributes());
                    float dialogWidth =  0.90f; // 90%
                    float dialogHeight =  0.6f; // 60%
                    // On a 1080 x 2340 screen, this gives a 972 x 1404 pixel dialog, which is 90%
                    // of the width and 60% of the height.
                    layoutParams.width = (int) (width * dialogWidth);
                    layoutParams.height = (int) (height * dialogHeight);
                    dialog.getWindow().setAttributes(layoutParams);
                    // Because the dialog cannot be cancelled, back and outside taps do nothing;
                    // only the close icon or the Update button dismisses it.
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        }catch (Exception e){
            AppUtils.logError(e);
        }
    }
    /**
     * Cancels the notification that launched this screen. When the intent has no "notificationId"
     * extra, the ID defaults to 0 and notification 0 is cancelled.
     */
    public void cancelNotification() {
        try{
            int notificationId = getIntent().getIntExtra("notificationId",0);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(notificationId);
        }
        catch (Exception e){
            AppUtils.logError(e);
        }
    }
    /**
     * Fetches and activates Remote Config, with defaults from R.xml.remote_config_defaults and
     * values cached for at least 3600 seconds between fetches. Passing the activity to
     * addOnCompleteListener ties the listener to this activity's lifecycle. On success, the ad
     * switches and counts go into AdManager's static fields, the exit banner info is stored only
     * when its app is not installed, ads load if AdMob is enabled, and the video badge is updated.
     * On failure, every field keeps its current value.
     */
    public void fetchRemoteConfig() {
        try {
            AppUtils.logDebug("fetchRemoteConfigValues++++++++++");
            final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings.Builder firebaseRemoteConfigSettings = new FirebaseRemoteConfigSettings.Builder();
            firebaseRemoteConfigSettings.setMinimumFetchIntervalInSeconds(3600);
            remoteConfig.setConfigSettingsAsync(firebaseRemoteConfigSettings.build());
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
            remoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(Task<Boolean> task) {
                    if (task.isSuccessful()) {
                        boolean updated = task.getResult();

                        AppUtils.logDebug("firebase Config params updated: "+updated);
                        boolean admobEnabled = remoteConfig.getBoolean("ADMOB_ENABLED");
                        boolean isInterstitialAdsEnabled = remoteConfig.getBoolean("INTERSTITIAL_ADS_ENABLED");
                        boolean isRewardedVideoAdsEnabled = remoteConfig.getBoolean("REWARDED_ADS_ENABLED");
                        long nativeAdsPercentage = remoteConfig.getLong("NATIVE_ADS_PERCENTAGE");
                        long interstitialAdsCount = remoteConfig.getLong("INTERSTITIAL_ADS_COUNT");
                        boolean moreAppsAlert = remoteConfig.getBoolean("MORE_APPS_ALERT_ENABLED");
                        long videoCount= remoteConfig.getLong("VIDEO_COUNT");
                        String exitBannerInfo = remoteConfig.getString("EXIT_BANNER_INFO");
                        boolean isShowExitBanner = remoteConfig.getBoolean("IS_SHOW_EXIT_BANNER");
                        AdManager.bannerEnabled = admobEnabled;
                        AdManager.interstitialEnabled = isInterstitialAdsEnabled;
                        AdManager.splashAdEnabled = isRewardedVideoAdsEnabled;
                        AdManager.nativeAdsPercentage = nativeAdsPercentage;
                        AdManager.clickThreshold = interstitialAdsCount;
                        moreAppsAlertEnabled = moreAppsAlert;
                        // A separate try makes sure that malformed banner JSON only skips the
                        // banner, while the ad loading and badge update below still run.
                        try{
                            // getString returns an empty string when the key has no value, which
                            // means no exit banner is configured.
                            if(!exitBannerInfo.isEmpty()) {
                                JSONObject jsonObject = new JSONObject(exitBannerInfo);
                                String exitBannerPackage = jsonObject.getString("package");
                                boolean isAppInstalledOrNot = AppUtils.isAppInstalled(exitBannerPackage,MainActivity.this);
                                AppUtils.logDebug("isAppInstalledOrNot: "+isAppInstalledOrNot);
                                // A banner is never stored for an app already on the device.
                                // AdManager then keeps whatever exitBannerInfo and showExitBanner
                                // values it already had.
                                if(!isAppInstalledOrNot) {
                                    AdManager.exitBannerInfo = exitBannerInfo;
                                    AdManager.showExitBanner = isShowExitBanner;
                                }
                            }
                        }
                        catch (Exception e){
                            AppUtils.logError(e);
                        }
                        AppUtils.logDebug("FirebaseRemoteConfig enabledAdmob: "+admobEnabled);
                        AppUtils.logDebug("FirebaseRemoteConfig isInterstitialAdsEnabled: "+isInterstitialAdsEnabled);
                        AppUtils.logDebug("FirebaseRemoteConfig isRewardedVideoAdsEnabled: "+isRewardedVideoAdsEnabled);
                        AppUtils.logDebug("FirebaseRemoteConfig nativeAdsPercentage: "+nativeAdsPercentage);
                        AppUtils.logDebug("FirebaseRemoteConfig interstitialAdsCount: "+interstitialAdsCount);
                        AppUtils.logDebug("FirebaseRemoteConfig moreAppsAlert: "+moreAppsAlert);
                        AppUtils.logDebug("FirebaseRemoteConfig videoCount: "+videoCount);
                        AppUtils.logDebug("FirebaseRemoteConfig exitBannerInfo: "+exitBannerInfo);
                        AppUtils.logDebug("FirebaseRemoteConfig isShowExitBanner: "+isShowExitBanner);

                        if(admobEnabled) {
                            loadAds();
                        }
                        setVideoNewBadge(videoCount);
                    }
                }
            });
        }catch (Exception e){
            AppUtils.logError(e);
        }
    }
    /**
     * Opens the story carried by a notification intent in DetailActivity, copying each STORY_*
     * extra across. It runs from onResume, so it fires on the first start and again on later
     * resumes, and the IS_NOTIFICATION_OPENED preference keeps it from opening the same story more
     * than once.
     */
    public void openNotificationStory() {
        try {
            boolean isNotificationOpened = prefs.getBoolean("IS_NOTIFICATION_OPENED",false);
            if (getIntent().getExtras() != null && getIntent().hasExtra("STORY_DESCRIPTION")) {
                if(!isNotificationOpened) {
                    Intent intent = getIntent();
                    final int pos = intent.getIntExtra("STORY_POS", 0);
                    final String storyId = intent.getStringExtra("STORY_ID");
                    final String storyTitle = intent.getStringExtra("STORY_TITLE");
                    final String storyDescription = intent.getStringExtra("STORY_DESCRIPTION");
                    final String storyRead = intent.getStringExtra("STORY_READ");
                    final String storyFavourite = intent.getStringExtra("STORY_FAVOURITE");
                    final String storyCategoryId = intent.getStringExtra(" STORY_CATEGORY_ID");

                    final Intent detailIntent = new Intent(this, DetailActivity.class);
                    detailIntent.putExtra("STORY_POS", pos);
                    detailIntent.putExtra("STORY_TITLE", storyTitle);
                    detailIntent.putExtra("STORY_DESCRIPTION", storyDescription);
                    detailIntent.putExtra("STORY_ID", storyId);
                    detailIntent.putExtra("STORY_READ", storyRead);
                    detailIntent.putExtra("STORY_FAVOURITE", storyFavourite);
                    detailIntent.putExtra("STORY_CATEGORY_ID", storyCategoryId);
                    detailIntent.putExtra("FROM", tag);
                    Handler handler = new Handler();
                    // Starting the detail screen 500 ms later lets the home screen finish resuming
                    // first.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(detailIntent);
                        }
                    }, 500);
                    // The flag is written right away, before the delayed start runs, so a quick
                    // second resume cannot queue a second detail screen.
                    prefs.putBoolean("IS_NOTIFICATION_OPENED", true);
                    AppUtils.logEvent(analytics, tag, "EVENT", "NOTIFICATION_TAP", "TRUE");
                }
            }
        }catch (Exception e){
            AppUtils.logError(e);
        }
    }
    /**
     * Loads the state that the rest of the activity needs. prefs and dataLoader must be assigned
     * before initViews runs, because initViews calls dataLoader straight away. The rating dialog
     * is due when the launch count is above 2, is a multiple of 4 and the app is not rated: counts
     * 4, 8 and 12 qualify, while 6 does not, and 0 fails the "above 2" test. On any exception it
     * shows an error toast and dismisses the loading dialog.
     */
    public void initData() {
        try {
            loadingDialog = AppUtils.createProgressDialog(this);
            online = AppUtils.isNetworkConnected(MainActivity.this);
            if (online) {
                // The fetch completes asynchronously, so its listener reads the fields that this
                // method assigns further down.
                fetchRemoteConfig();
            }
            categories = new ArrayList<>();
            prefs = PrefsManager.getInstance(this.getApplicationContext());
            dataLoader = new EssayDao(this.getApplicationContext());
            appLaunchCount = prefs.getInt("KEY_APP_LAUNCH_COUNT",0);
            appRated = prefs.getBoolean("KEY_APP_RATING",false);
            // Stored as "HH:mm", with "08:00" when the user has not picked a time;
            // scheduleNotification parses it.
            notificationTime = prefs.getString("KEY_NOTIFICATION_DATE_TIME","08:00");
            prefs.decodeApiKey(this.getApplicationContext());
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
            // The settings screen stores this switch in the default SharedPreferences, and it
            // counts as on when it was never set.
            notificationEnabled = sharedPrefs.getBoolean(getResources().getString(R.string.key_notification_enable), true);
            AppUtils.logDebug("isNotificationEnabled : "+notificationEnabled);
            analytics = FirebaseAnalytics.getInstance(this);
            if(notificationEnabled)
                scheduleNotification();
            if (appLaunchCount > 2 && (appLaunchCount % 4 == 0) && !appRated) {
                showRatingDialog = true;
            }
        } catch (Exception e) {
            String errorMsg = getResources().getString(R.string.error_msg);
            AppUtils.showToast(this, errorMsg, Toast.LENGTH_LONG);
            AppUtils.logError(e);
            AppUtils.dismissSafely(loadingDialog);
        }
    }

    /**
     * Sets up the toolbar, drawer, header image and category list, then the rate and search
     * buttons. The category query is asynchronous: its callback replaces categories, sorts them
     * and binds the adapter. When the device was online in initData, it also requests the
     * messaging token and, one second later, runs the update check, notification cancel and
     * new-app dialog, in that order.
     */
    public void initViews() {
        try {
            rootLayout = findViewById(R.id.MainRootLayout);
            //  Drawing Toolbar.

            toolbar = findViewById(R.id.toolbar);
            toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_text));
            setSupportActionBar(toolbar);

            rateButton = findViewById(R.id.button_rate_id);
            searchButton = findViewById(R.id.button_search_id);

            //  Drawer Toggle Section And event Handler.
            final DrawerLayout drawer = findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer,
                    toolbar,
                    R.string.navigation_drawer_open,
                    R.string.navigation_drawer_close);
            drawer.setDrawerListener(toggle);
            // syncState draws the hamburger icon to match the drawer's current open or closed
            // state.
            toggle.syncState();

            NavigationView navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);
            // A null tint list keeps each menu icon in its own drawable colors instead of the
            // default theme tint.
            navigationView.setItemIconTintList(null);

            View headerLayout = navigationView.getHeaderView(0);
            if (headerLayout != null) {
                ImageView imageView = headerLayout.findViewById(R.id.nav_img_header_bg);
                imageView.setImageResource(R.drawable.list_background_gradient1);
            }

            this.mainRecyclerView = findViewById(R.id.catlist_recycler_main_view);
            mainRecyclerView.setHasFixedSize(true);

            //use a linear layout manager
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
            // setupCategories sets a new layout manager again when the data arrives; this one
            // gives the empty list a layout until then.
            mainRecyclerView.setLayoutManager(layoutManager);

            dataLoader.getCategoryListByType(11, new MainThreadCallback<ArrayList<TextEntry>>() {
                @Override
                protected void onResult(ArrayList<TextEntry> data) {
                    AppUtils.logDebug("onResponse :"+data.size());
                    categories = data;
                    sortCategories();
                    setupCategories();
                }
            });

            if(rateButton!=null) {
                rateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.vibrate(MainActivity.this);
                        final String appPackageName = "com.galnonia.englishessays";
                        AppUtils.openAppPage(MainActivity.this, appPackageName);
                        // Unlike markAppRated, this only writes the stored flag. appRated and
                        // showRatingDialog keep their values until the next launch reads
                        // KEY_APP_RATING.
                        setPrefFlag("KEY_APP_RATING");
                        String rateMsg = getString(R.string.thankyou_toast);
                        AppUtils.showToast(MainActivity.this, rateMsg, Toast.LENGTH_LONG);
                        AppUtils.logEvent(analytics, tag, "EVENT", "RATING_TAP", "TRUE");
                    }
                });
                if (!appRated) {
                    rateButton.setVisibility(View.VISIBLE);
                    Handler handler = new Handler();
                    // Five seconds after start, a Tada animation plays 1500 ms per run with 5
                    // repeats to draw attention to the unrated app's button.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (rateButton != null) {
                                YoYo.with(Techniques.Tada)
                                        .duration(1500)
                                        .repeat(5)
                                        .playOn(rateButton);
                            }
                        }
                    }, 5000);
                }
            }
            if(searchButton!=null) {
                searchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.vibrate(MainActivity.this);
                        Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                        startActivity(intent);
                    }
                });
            }
            if (online){
                fetchFcmToken();
                Handler handler = new Handler();
                // The one-second delay lets the first layout pass happen before these startup
                // dialogs appear.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkForAppUpdate();
                        cancelNotification();
                        showNewAppDialog();
                    }
                },1000);
            }
        } catch (Exception ex) {
            String errorMsg = getResources().getString(R.string.error_msg);
            AppUtils.showToast(this, errorMsg, Toast.LENGTH_LONG);
            AppUtils.logError(ex);
            AppUtils.dismissSafely(loadingDialog);
        }
    }

    /**
     * Writes true under the given key; when prefs is null, nothing is stored and no error appears.
     */
    public void setPrefFlag(String prefKey) {
        try {
            if (prefs != null) {
                prefs.putBoolean(prefKey, true);
            }
        } catch (Exception e) {
            String errorMsg = getResources().getString(R.string.error_msg);
            AppUtils.showToast(this, errorMsg, Toast.LENGTH_LONG);
            AppUtils.logError(e);
        }
    }

    /**
     * Updates the stored flag and both in-memory flags together, so handleExit stops offering the
     * rating dialog right away.
     */
    public void markAppRated() {
        try {
            if (prefs != null) {
                prefs.putBoolean("KEY_APP_RATING", true);
            }
            appRated = true;
            showRatingDialog = false;
        } catch (Exception e) {
            String errorMsg = getResources().getString(R.string.error_msg);
            AppUtils.showToast(this, errorMsg, Toast.LENGTH_LONG);
            AppUtils.logError(e);
        }
    }

    public void showNewAppDialog() {
        try {
            String newAppInfo = prefs.getString("NEW_APP","");
            if(newAppInfo==null || newAppInfo.isEmpty())
                return;
            prefs.putString("NEW_APP","");
            // Fields are separated by "@@": title, description, package, banner path, rating
            String newArray[] = newAppInfo.split("@@");
            String title = newArray[0];
            String description = newArray[1];
            String appLink = newArray[2];
            String appBannerPath = newArray[3];
            String ratings = newArray[4];
            // convertBrTags rewrites the description's br tags before it is shown.
            description = AppUtils.convertBrTags(description);
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_newapp);
            ImageView bannerImageView = dialog.findViewById(R.id.newapp_banner);
            TextView titleTextView = dialog.findViewById(R.id.dialog_newapp_title);
            TextView descriptionTextView = dialog.findViewById(R.id.dialog_newapp_desc);
            TextView rating = dialog.findViewById(R.id.newapp_rating);
            Button haveALookButton = dialog.findViewById(R.id.dialog_newapp_havealook);
            ImageView closeImageView = dialog.findViewById(R.id.dialog_newapp_close);

            FirebaseStorage storage = FirebaseStorage.getInstance();
            StorageReference storageRef = storage.getReference();
            StorageReference appBannerRef = storageRef.child(appBannerPath);
            // 1024 * 1024 = 1,048,576 bytes; a banner larger than this fails the download and
            // takes the failure path, which shows the bundled banner.
            final long ONE_MEGABYTE = 1024 * 1024;
            appBannerRef.getBytes(ONE_MEGABYTE)
                    .addOnSuccessListener(new OnSuccessListener<byte[]>() {
                        @Override
                        public void onSuccess(byte[] bytes) {
                            // decodeByteArray returns null for bytes it cannot decode, and passing
                            // null to setImageBitmap leaves the view with no image.
                            Bitmap bmp = BitmapFactory.decodeByteArray(bytes,0,bytes.length);
                            bannerImageView.setImageBitmap(bmp);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // Handle any errors
                            bannerImageView.setImageResource(R.drawable.new_app_banner);
                        }
                    });
            titleTextView.setText(title);
            descriptionTextView.setText(description);
            // An empty rating field keeps whatever text the layout gives the rating view.
            if(!ratings.isEmpty())
                rating.setText(ratings);

            closeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.vibrate(MainActivity.this);
                    dialog.dismiss();
                    AppUtils.logEvent(analytics,tag,"EVENT","NEW_APP","CLOSE");
                }
            });
            haveALookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.vibrate(MainActivity.this);
                    dialog.dismiss();
                    AppUtils.openAppPage(MainActivity.this,appLink);
                    String rateMsg = getString(R.string.thankyou_toast);
                    AppUtils.showToast(MainActivity.this,rateMsg,Toast.LENGTH_LONG);
                    AppUtils.logEvent(analytics,tag,"EVENT","NEW_APP","NEW_APP_INSTALL");
                }
            });

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            float dialogWidth =  0.90f; // 90%
            float dialogHeight =  0.8f; // 80%
            layoutParams.width = (int) (width * dialogWidth);
            layoutParams.height = (int) (height * dialogHeight);
            dialog.getWindow().setAttributes(layoutParams);
            dialog.setCancelable(false);
            dialog.show();
        }catch (Exception e){
            AppUtils.logError(e);
        }
    }

    public void openAboutScreen() {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    /**
     * Handles drawer taps: each tap counts through AdManager.incrementUserClicks and vibrates,
     * then the matching screen or action starts and the drawer closes. An analytics event is
     * logged only when navItemName is set, so the Rate item logs nothing. The method returns true
     * even after an exception, so the tapped item is still shown as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        try {
            AdManager.incrementUserClicks();
            int id = item.getItemId();

            String navItemName = "";

            AppUtils.vibrate(this);
            if (id == R.id.nav_drawer_home) {
                navItemName = "Home";
            }  else if (id == R.id.nav_ielts_essays) {
                Intent intent = new Intent(this, ShowDetailListActivity.class);
                intent.putExtra("MAIN_CATEGORY_NAME", "IELTS Essays");
                // This entry opens category ID "9" directly, while Favourites passes an empty ID.
                intent.putExtra("MAIN_CATEGORY_ID", "9");
                startActivity(intent);
                navItemName = "IELTS_ESSAYS";
            } else if (id == R.id.nav_drawer_fav_quotes) {
                Intent intent = new Intent(this, ShowDetailListActivity.class);
                intent.putExtra("MAIN_CATEGORY_NAME", "FAVOURITES");
                intent.putExtra("MAIN_CATEGORY_ID", "");
                startActivity(intent);
                navItemName = "FAVOURITES";
            }  else if (id == R.id.nav_share) {
                AppUtils.shareApp(this);
                navItemName = "SHARE_APP";
            } else if (id == R.id.nav_rate) {
                AppUtils.openAppPage(this, getPackageName());
            } else if (id == R.id.nav_feedback) {
                AppUtils.sendFeedbackEmail(this);
                navItemName = "FEEDBACK";
            } else if (id == R.id.nav_about) {
                openAboutScreen();
                navItemName = "ABOUT";
            } else if (id == R.id.nav_more_apps) {
                AppUtils.openDeveloperPage(this);
                navItemName = "MORE_APPS";
            }
            else if (id == R.id.nav_settings) {
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                navItemName = "SETTINGS";
            }
            else if (id == R.id.nav_story_of_day) {
                openStoryOfDay();
                navItemName = "TOPIC_OF_THE_DAY";
            }
           else if (id == R.id.nav_videos) {
                startActivity(new Intent(MainActivity.this, VideoListActivity.class));
                navItemName = "VIDEO_LIST";
                // With 0 as the server count, the badge check is false for any non-negative stored
                // count, so the "New" label is cleared.
                setVideoNewBadge(0);
            }

            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            if(!navItemName.isEmpty())
                AppUtils.logEvent(analytics,tag,"EVENT","NAVIGATION_DRAWER",navItemName);
        } catch (Exception ex) {
            AppUtils.logError(ex);
        }
        return true;
    }
    /**
     * Created in loadAds. onPause, onResume and onDestroy pause, resume and destroy it whenever it
     * is non-null.
     */
    AdView adView;

    /**
     * Requires AdManager.bannerEnabled, which is set from remote config. The AdMob exit banner is
     * requested only when showExitBanner, the remote IS_SHOW_EXIT_BANNER, is false; the
     * interstitial is always requested.
     */
    public void loadAds(){
        // fetchRemoteConfig calls this only after AdManager.bannerEnabled has been set from the
        // fetched values, so the check below uses fresh config.
        try {
            if (AdManager.bannerEnabled) {
                adContainer = findViewById(R.id.adView_main);
                adView = new AdView(this);
                AdManager.showBannerAd(this, adContainer, adView);
                if (!AdManager.showExitBanner)
                    AdManager.loadExitBannerAd(this);
                AdManager.loadInterstitialAd(this);
            }
        }catch (Exception e){
            AppUtils.logError(e);
        }
    }
    /**
     * Assigned in initData from KEY_NOTIFICATION_DATE_TIME before scheduleNotification reads it.
     */
    String notificationTime = null;
    Boolean notificationEnabled = true;
    /**
     * Splits the stored time on ":" and schedules the alarm with AlarmReceiver. For "08:00", the
     * hour is 8 and the minute is 0. Only the first two characters after the colon are used, so
     * "21:30xyz" gives 21 and 30, while "8:5" throws on substring and is logged without scheduling
     * anything.
     */
    public void scheduleNotification() {
        try {
            String[] timeInfo = notificationTime.split(":");
            AlarmScheduler.scheduleAlarm(this,AlarmReceiver.class,Integer.parseInt(timeInfo[0]),Integer.parseInt(timeInfo[1].substring(0,2)));
        }
        catch (Exception e){
            AppUtils.logError(e);
        }
    }

    /**
     * Opens the tapped page's list in ShowDetailListActivity, passing its text and its page number
     * as a string ID. A position outside pageInfoList throws and is caught, and a null entry shows
     * an error toast instead.
     */
    @Override
    public void onItemClick(View v, int position) {
        try {
            AppUtils.vibrate(this);
            AdManager.incrementUserClicks();
            if (pageInfoList != null && pageInfoList.get(position) != null) {
                PageInfo pageInfo = pageInfoList.get(position);
                Intent intent = new Intent(MainActivity.this, ShowDetailListActivity.class);
                intent.putExtra("MAIN_CATEGORY_NAME", pageInfo.pageText);
                intent.putExtra("MAIN_CATEGORY_ID", String.valueOf(pageInfo.getPageNumber()));
                startActivity(intent);
                if(pageInfoList.get(position)!=null)
                    AppUtils.logEvent(analytics,tag,"EVENT","CATEGORY_NAME",pageInfoList.get(position).pageText);

            } else {
                String toastMsg = getString(R.string.error_msg);
                AppUtils.showToast(MainActivity.this, toastMsg, Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            String errorMsg = getResources().getString(R.string.error_msg);
            AppUtils.showToast(this, errorMsg, Toast.LENGTH_LONG);
            AppUtils.dismissSafely(loadingDialog);
            AppUtils.logError(e);
        }
    }

    /**
     * Binds the sorted categories to a new MainCategoryAdapter. A row tap opens
     * ShowDetailListActivity with that category's title and position as its ID. The loading dialog
     * is dismissed one second later whether or not anything was shown.
     */
    public  void  setupCategories(){
        try {
            AppUtils.logDebug("categoryArrayList :"+categories.size());
            categoryAdapter = new MainCategoryAdapter(this, categories);
            mainRecyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
            mainRecyclerView.setLayoutManager(layoutManager);
            mainRecyclerView.setAdapter(categoryAdapter);
            categoryAdapter.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    AppUtils.logDebug("Click Position+++++++: " + position);
                    AdManager.incrementUserClicks();
                    AppUtils.vibrate(MainActivity.this);
                    Intent intent = new Intent(MainActivity.this, ShowDetailListActivity.class);
                    intent.putExtra("MAIN_CATEGORY_NAME", categories.get(position).getTitle());
                    // The category's position, not its list index, becomes the ID that
                    // ShowDetailListActivity receives.
                    intent.putExtra("MAIN_CATEGORY_ID",  String.valueOf(categories.get(position).getPosition()));
                    startActivity(intent);
                    if(categories.get(position)!=null)
                        AppUtils.logEvent(analytics,tag,"EVENT","CATEGORY_NAME",categories.get(position).getTitle());
                }
            });
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppUtils.dismissSafely(loadingDialog);
                }
            },1000);

        } catch (Exception ex) {
            AppUtils.logError(ex);
            String errorMsg = getResources().getString(R.string.error_msg);
            AppUtils.showToast(this, errorMsg, Toast.LENGTH_LONG);
            AppUtils.dismissSafely(loadingDialog);
        }
    }
    /**
     * Builds the online exit dialog in one of three forms. When an AdMob exit ad is loaded, that
     * ad is shown; otherwise, when a banner path is known, Glide loads that image from Firebase
     * Storage; otherwise only the buttons appear. The first two forms use 57% of the screen height
     * and the third uses 24%, so a 2000-pixel-tall screen gives 1140 or 480 pixels. Yes finishes
     * the activity and No only closes the dialog.
     */
    public void showExitBannerDialog() {
        try {
            AppUtils.logDebug("showExitBannerDialog+++++");
            // exitBannerInfo holds the EXIT_BANNER_INFO JSON stored by fetchRemoteConfig, with
            // "bannerUrl" and "package" keys. When it is empty, the two fields keep their previous
            // values.
            if(!AdManager.exitBannerInfo.isEmpty()){
                AppUtils.logDebug("shoExitBannerDialog AAAAA+++++");
                JSONObject jsonObject = new JSONObject(AdManager.exitBannerInfo);
                exitBannerUrl =  jsonObject.getString("bannerUrl");
                exitBannerPackage = jsonObject.getString("package");
            }
            AppUtils.logDebug("bannerURL: "+exitBannerUrl);
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_exit);
            LinearLayout exitDialogContainer = dialog.findViewById(R.id.exit_dialog_container);
            AppCompatImageView imageView = dialog.findViewById(R.id.exit_dialog_ImageView);
            float heightFactor = 0.57f; //57%
            AppUtils.logDebug("isExitAdmobAdLoaded: "+AdManager.exitBannerLoaded);
            if(AdManager.exitBannerLoaded){
                imageView.setVisibility(View.GONE);
                exitDialogContainer.setVisibility(View.VISIBLE);
                // A view can have only one parent, and addView throws IllegalStateException
                // otherwise, so the shared ad view is first removed from the dialog it was shown
                // in last time.
                if(AdManager.exitBannerAd.getParent()!=null){
                    ((ViewGroup)AdManager.exitBannerAd.getParent()).removeView(AdManager.exitBannerAd);
                }
                if(exitDialogContainer!=null)
                    exitDialogContainer.addView(AdManager.exitBannerAd);
            }
            else if(exitBannerUrl!=null) {
                StorageReference imageRef = FirebaseStorage.getInstance().getReference().child(exitBannerUrl);
                Glide.with(this)
                        .load(imageRef)
                        .into(imageView);
                exitDialogContainer.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtils.vibrate(MainActivity.this);
                        dialog.dismiss();
                        // Recording the tap means the next back press finishes at once instead of
                        // showing this dialog again.
                        exitBannerClicked = true;
                        AppUtils.openAppPage(MainActivity.this,exitBannerPackage);
                        AppUtils.logEvent(analytics,tag,"EVENT","NEW_APP","NEW_APP_INSTALL");
                    }
                });
            }
            else{
                heightFactor = 0.24f; //24%
            }
            Button noButton = (AppCompatButton) dialog.findViewById(R.id.exit_dialog_button_no);
            Button yesButton = (AppCompatButton) dialog.findViewById(R.id.exit_dialog_button_yes);
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.vibrate(MainActivity.this);
                    dialog.dismiss();

                }
            });
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.vibrate(MainActivity.this);
                    dialog.dismiss();
                    finish();
                }
            });
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            float dialogWidth =  0.96f; // 96%
            layoutParams.width = (int) (width * dialogWidth);
            layoutParams.height = (int) (height * heightFactor);
            dialog.getWindow().setAttributes(layoutParams);
            // Because the dialog cannot be cancelled, the user must choose Yes, No or the banner.
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            AppUtils.logError(e);
            finish();
        }
    }
    /**
     * Sorts categories in place by title with String.compareTo, which is case-sensitive: "Zebra"
     * comes before "apple" because uppercase letters have lower code points. A null title throws,
     * and the error is caught and logged.
     */
    public void sortCategories() {
        try {
            if(categories!=null && categories.size()>0) {
                Collections.sort(categories, new Comparator<TextEntry>() {
                    @Override
                    public int compare(TextEntry p1, TextEntry p2) {
                        return p1.getTitle().compareTo(p2.getTitle());
                    }
                });
            }
        } catch (Exception ex) {
            AppUtils.logError(ex);
        }
    }
    /**
     * Opens the story of the day in DetailActivity. When a story is stored in preferences under
     * the STORY_* keys, that one opens; otherwise a random unread essay is requested from
     * dataLoader, and the first result opens, if there is one.
     */
    public void openStoryOfDay() {
        try{
            String storyDescription = prefs.getString("STORY_DESCRIPTION","");
            if(storyDescription!=null && storyDescription.length()>0) {

                // Math.min keeps the log to at most 100 characters without going past the end of a
                // shorter description.
                AppUtils.logDebug("storyOftheDayTap:  "+storyDescription.substring(0, Math.min(100, storyDescription.length())));
                final int  storyPos =  prefs.getInt("STORY_POS",0);
                final String storyId =  prefs.getString("STORY_ID","");
                final String storyTitle =  prefs.getString("STORY_TITLE","");
                storyDescription =  prefs.getString("STORY_DESCRIPTION","");
                final String storyRead =  prefs.getString("STORY_READ","");
                final String storyFavourite =  prefs.getString("STORY_FAVOURITE","");
                final String storyCategoryId =  prefs.getString(" STORY_CATEGORY_ID","");
                Intent intent = new Intent(MainActivity.this, DetailActivity.class);
                intent.putExtra("STORY_POS", storyPos);
                intent.putExtra("STORY_TITLE", storyTitle);
                intent.putExtra("STORY_DESCRIPTION", storyDescription);
                intent.putExtra("STORY_ID",  storyId);
                intent.putExtra("STORY_READ",  storyRead);
                intent.putExtra("STORY_FAVOURITE",  storyFavourite);
                intent.putExtra("STORY_CATEGORY_ID", storyCategoryId);

                startActivity(intent);
            }
            else {
                // The loading dialog is dismissed when the result comes back, empty or not.
                loadingDialog.show();
                dataLoader.getRandomUnreadEssay(new MainThreadCallback<ArrayList<EssayDetails>>() {
                    @Override
                    protected void onResult(ArrayList<EssayDetails> data) {
                        AppUtils.dismissSafely(loadingDialog);
                        AppUtils.logDebug("getRandomMessage onHandleIntent onResponse :" + data.size());
                        ArrayList<EssayDetails> storyList = new ArrayList<>();
                        if (data != null && data.size() > 0) {
                            EssayDetails story = data.get(0);
                            // The essay fields are mapped onto the detail keys: subtitle goes to
                            // STORY_TITLE, title to STORY_DESCRIPTION, index to STORY_ID and page
                            // count to STORY_CATEGORY_ID.
                            Intent intent = new Intent(MainActivity.this, DetailActivity.class);
                            intent.putExtra("STORY_POS", 0);
                            intent.putExtra("STORY_TITLE", String.valueOf(story.getSubtitle()));
                            intent.putExtra("STORY_DESCRIPTION", String.valueOf(story.getTitle()));
                            intent.putExtra("STORY_ID", String.valueOf(story.getIndex()));
                            intent.putExtra("STORY_READ", String.valueOf(story.getReadStatus()));
                            intent.putExtra("STORY_FAVOURITE", String.valueOf(story.getFavouriteStatus()));
                            intent.putExtra("STORY_CATEGORY_ID", String.valueOf(story.getPageCount()));
                            startActivity(intent);
                        }
                    }
                });
            }
        }catch (Exception e){
            AppUtils.logError(e);
        }
    }

    /**
     * Closes an open drawer first; only a back press with the drawer closed reaches the exit
     * logic. Any error finishes the activity.
     */
    @Override
    public void onBackPressed() {
        try {
            AppUtils.vibrate(this);
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                handleExit();
            }
        } catch (Exception e) {
            AppUtils.logError(e);
            finish();
        }
    }

    /**
     * The order matters: the font scale must be set before the layout is inflated, and initData
     * must assign prefs and dataLoader before initViews uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetFontScale();
        setContentView(R.layout.activity_main);
        initData();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    RecyclerView mainRecyclerView = null;
    MainCategoryAdapter categoryAdapter = null;

    /**
     * Releases this screen's resources: the banner view is destroyed, the ad container emptied,
     * the database access object closed and nulled, and AdManager asked to release its ads.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
        if(adContainer!=null) {
            adContainer.removeAllViews();
            adContainer = null;
        }
        if(dataLoader!=null) {
            dataLoader.close();
            dataLoader = null;
        }
        AdManager.releaseAds();
    }
    /**
     * setIntent replaces the stored intent, so the onResume that follows lets
     * openNotificationStory see the new notification's extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Created in initData and closed and set to null in onDestroy. initViews and openStoryOfDay
     * query it.
     */
    public EssayDao dataLoader;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    /**
     * Resumes the banner, checks for a notification story on every resume, and redraws the
     * category list. invalidate only redraws the list; it does not reload or rebind its data.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        openNotificationStory();
        if(mainRecyclerView!=null)
            mainRecyclerView.invalidate();
    }
}
