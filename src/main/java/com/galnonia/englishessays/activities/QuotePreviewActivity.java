/*
 * Shows the quote image that MainActivity left in its static quoteBitmap field and offers save,
 * share and open actions on it, along with a banner area and a rating prompt. onCreate wires the
 * views and routes clicks to onClick. onClick records the chosen action in pendingAction before
 * acting, so the permission result and onResume can restart a save once storage access is granted.
 * Saving and sharing each run on a one-off background executor with a main-looper handler for
 * reporting back. onDestroy clears the shared bitmap unless the screen is only being recreated.
 */
package com.galnonia.englishessays.activities;

import tasks.FileTask;

import utils.AppUtils;
import utils.AppDataStore;
import utils.BannerAdListener;

import config.AppConfig;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnonia.englishessays.R;

import g.j_2;
import g.q_2;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import n2.d_2;
import n2.e;
import n2.f_2;

import rating.RatingConfig;

import runnables.ActivityRunnable;

import workers.HandlerTask;

import listeners.ToolbarClickListener;
import listeners.MediaScanListener;

public class QuotePreviewActivity extends j_2 implements View.OnClickListener {

    /**
     * Set to this instance in onCreate and used as the context for permission checks, user-action
     * tracking and the media scan listener.
     */
    public QuotePreviewActivity activity=null;
    public ProgressDialog progressDialog;
    public FrameLayout adContainer;
    public f_2 adView;
    public AppDataStore settings=null;
    public RelativeLayout rootLayout=null;
    public AppCompatImageView previewImage=null;
    public Toolbar toolbar=null;
    public LinearLayout shareOption,saveOption,previewOption,footerOption,wallpaperOption;
    public TextView headerText=null;
    /**
     * No code in this class assigns this field; while it is null, the preview option shows the
     * unavailable message and logs OPEN-IMAGE_FAILED.
     */
    public File savedFile=null;
    /**
     * Holds the FROM intent extra, or an empty string when the extra is absent, and is sent with
     * the screen's analytics event.
     */
    public String sourceScreen="";
    /**
     * Takes one of SAVE, SHARE, SET_WALLPAPER or PREVIEW on each click; only SAVE is acted on
     * again after a permission grant or in onResume.
     */
    public String pendingAction="";

    public Dialog permissionDialog=null;
    public static final int defaultMode= Activity.MODE_PRIVATE;
    /**
     * saveImage refuses to start while isBusy is true. onResume rechecks permissions only when
     * pendingPermissionCheck is true and resets it first, so each setting triggers at most one
     * recheck.
     */
    public boolean isBusy=false,pendingPermissionCheck=false;


    /**
     * Taken from the runtime class, so a subclass would report its own name as the analytics
     * screen.
     */
    public final String screenName= this.getClass().getSimpleName();


    public FirebaseAnalytics analytics;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote_preview);


        try {

            activity=  QuotePreviewActivity.this;
            rootLayout = findViewById(R.id.parent_container);

            progressDialog= AppUtils.createProgressDialog(QuotePreviewActivity.this);

            analytics= FirebaseAnalytics.getInstance(QuotePreviewActivity.this);



            loadAd();

            if(getIntent().hasExtra("FROM"))
                sourceScreen=getIntent().getStringExtra("FROM");
            else sourceScreen="";



            settings = AppDataStore.getInstance(getApplicationContext());
            // Both values are read through settings.preferences cast to SharedPreferences, with
            // false and 0 as defaults when the keys were never stored.
            boolean ratingFlag= ((SharedPreferences) settings.preferences).getBoolean("KEY_APP_RATING", false);
            int launchCount=((SharedPreferences) settings.preferences).getInt("KEY_APP_LAUNCH_COUNT", 0);

            // The rating dialog needs a launch count of 7 or more, the stored rating flag and
            // RatingConfig.ratingEnabled. For example, a count of 6 shows nothing even when both
            // flags are true.
            if(launchCount>6){
                if(ratingFlag&& RatingConfig.ratingEnabled){
                    AppUtils.showRatingDialog(QuotePreviewActivity.this);
                }
            }


        }catch (Exception e){
            AppUtils.logException(e);
        }




        // Kept in its own try block so a failure during ad, analytics or rating setup above still
        // lets the views and click handlers be wired.
        try {

            toolbar = findViewById(R.id.toolbar);
            O(toolbar);

            toolbar.setNavigationOnClickListener(new ToolbarClickListener(this, 0));

            previewImage = findViewById(R.id.preview_image);
            saveOption = findViewById(R.id.save_image_option);
            shareOption = findViewById(R.id.share_image_option);
            wallpaperOption = findViewById(R.id.set_wallpaper_option);
            previewOption = findViewById(R.id.preview_image_option);
            headerText = findViewById(R.id.header_text);
            footerOption = findViewById(R.id.footer_banner);


            // With no shared bitmap, a message is shown instead of the image, but the option
            // buttons are still wired below.
            if (MainActivity.quoteBitmap != null) {

                previewImage.setImageBitmap(MainActivity.quoteBitmap);
            }
            else
                AppUtils.showMessage(rootLayout,previewImage,getString(R.string.preview_unavailable));

            saveOption.setOnClickListener(this);
            shareOption.setOnClickListener(this);
            wallpaperOption.setOnClickListener(this);
            previewOption.setOnClickListener(this);

            AppConfig.showInterstitial(QuotePreviewActivity.this,false);

AppUtils.logEvent(analytics,screenName,"PREVIEW_SCREEN","FROM: " + sourceScreen);

            // The no-argument Handler uses the looper of the calling thread, which is the main
            // thread here, so ActivityRunnable runs on the UI thread after AppUtils.delayMillis.
            Handler delayHandler=new Handler();
            Runnable runnable=new ActivityRunnable(15, this);
            delayHandler.postDelayed(runnable,AppUtils.delayMillis);


        }catch (Exception e){
            AppUtils.showMessage(rootLayout,previewImage,getString(R.string.preview_unavailable));
            AppUtils.logException(e);
        }
    }

    public final void loadAd(){


         try {

             adContainer=findViewById(R.id.ad_container);
             // When AppConfig.admobEnabled is false, the fallback banner is shown in the same
             // container.
             if(AppConfig.admobEnabled){
                 adView=new f_2(this);
                 adView.setAdSize(e.j);
                 adView.setAdUnitId(getString(R.string.EXYBANNER_ID));
                 // The container is emptied first so that a repeated loadAd call does not stack a
                 // second view beside the first.
                 adContainer.removeAllViews();
                 adContainer.addView(adView);
                 q_2 adRequestBuilder = new q_2(9);

                 d_2 adRequest=new d_2(adRequestBuilder);
                 adView.b(adRequest);
                 adView.setAdListener(new BannerAdListener(1, this));
             }
             else {
                 showFallbackAd(adContainer);
             }


        }catch (Exception e){
            AppUtils.logException(e);
        }

    }



    public final void showFallbackAd(FrameLayout adContainer){
        try {
            // Nothing changes unless both the container and AppConfig.fallbackBanner are non-null.
            if(adContainer!=null){
                if(AppConfig.fallbackBanner!=null){
                    adContainer.removeAllViews();
                    // The container is resized to wrap its content horizontally, given the fixed
                    // height AppConfig.fallbackBannerHeight and pinned to the bottom of its
                    // parent.
                    RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, AppConfig.fallbackBannerHeight);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    adContainer.setLayoutParams(params);

                    AppConfig.showFallbackBanner(QuotePreviewActivity.this,adContainer,analytics);

                }
            }
        }catch (Exception e){
            AppUtils.logException(e);
        }
    }


    @Override
    public void onClick(View v) {

                // Every click, whichever option it hits, counts as a user action and advances the
                // ad counter before the dispatch below.
                AppUtils.onUserAction(activity);
                AppConfig.updateAdCounter();
                int id = v.getId();
        if (id == R.id.save_image_option) {

            // Set before saveImage so that, if saveImage has to request permissions, the grant
            // callback knows to retry the save.
            pendingAction = "SAVE";

            saveImage();

            AppUtils.logEvent(analytics, screenName,"PREVIEW_SCREEN", "DOWNLOAD");


        } else if (id == R.id.share_image_option) {
            //Perform Image Sharing
            pendingAction = "SHARE";

        try {

            // With no bitmap there is nothing to share, so the unavailable message is shown.
            if (MainActivity.quoteBitmap != null) {

                AppUtils.showMessage(rootLayout,previewImage,getString(R.string.sharing_quote_success));
                ExecutorService executor1 = Executors.newSingleThreadExecutor();
                Handler handler1 = new Handler(Looper.getMainLooper());
                // The sharing work runs off the UI thread. Calling shutdown right after execute
                // still lets the queued task finish, and then the thread ends.
                executor1.execute(new HandlerTask(this, 4, handler1));
                executor1.shutdown();

            } else {
                AppUtils.showMessage(rootLayout,previewImage,getString(R.string.preview_unavailable));
            }


        }catch (Exception e){

            AppUtils.showMessage(rootLayout,previewImage,getString(R.string.preview_unavailable));
            AppUtils.logException(e);
        }

            // SHARE_IMAGE is logged whether sharing started, found no bitmap or threw.
            AppUtils.logEvent( analytics, screenName,  "PREVIEW_SCREEN","SHARE_IMAGE");


        } else if (id == R.id.set_wallpaper_option) {
            pendingAction="SET_WALLPAPER";
        } else if (id == R.id.preview_image_option) {
            pendingAction="PREVIEW";
            File file=savedFile;

            try {

                if(file!=null){

                    String[] paths = {file.getAbsolutePath()};
                    // The saved file is scanned by its absolute path with no MIME type hint, and
                    // MediaScanListener receives the completion callback.
                    MediaScannerConnection.scanFile(getApplicationContext(), paths, null, new MediaScanListener(activity));
                }else {
                    AppUtils.showMessage(rootLayout,previewImage,getString(R.string.preview_unavailable));
                    AppUtils.logEvent(analytics,screenName,"PREVIEW_SCREEN","OPEN-IMAGE_FAILED");

                }



            }catch (Exception e){
                AppUtils.showMessage(rootLayout,previewImage,getString(R.string.preview_unavailable));

                AppUtils.logException(e);
            }

// VIEW_PHOTO is logged on every press, including those that failed above.
AppUtils.logEvent(analytics, screenName, "PREVIEW_SCREEN", "VIEW_PHOTO");




        }
    }



    public final void saveImage() {

        try {

            // A second save request while one is in progress only shows the please-wait message.
            if (isBusy) {
                    AppUtils.showMessage(rootLayout,previewImage,getString(R.string._please_wait_));
            } else {

                String[] permissionsList = AppUtils.getStoragePermissions();
                boolean hasAllPermissions = true;

                // A single denied permission makes hasAllPermissions false. For example, with two
                // storage permissions and one denied, the else branch requests the whole list
                // again.
                for (String perm : permissionsList) {
                    if (F.f_2.a(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                        hasAllPermissions = false;
                    }
                }

                if (hasAllPermissions) {

                    String folderName = getString(R.string.folder_name);
                    // The target is a subfolder of the public Pictures directory named by the
                    // folder_name string resource, created with its parents if missing.
                    File homeDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);

                    if (!homeDir.exists())
                        homeDir.mkdirs();


                    if (MainActivity.quoteBitmap != null) {


                        try {



        // The dialog is shown on the UI thread before the background work starts; if anything
        // throws before then, the outer catch dismisses it.
        progressDialog.show();
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Handler handler = new Handler(Looper.getMainLooper());
          // A new executor is created on every save and shut down once its task is queued, so its
          // thread ends with the task. The handler on the main looper lets the task report back on
          // the UI thread.
          executor.execute(new FileTask(
            QuotePreviewActivity.this,
           homeDir,
            handler,
           8

        ));
          executor.shutdown();


                        } catch (Exception e) {

                            AppUtils.logException(e);
                            AppUtils.showMessage(rootLayout,previewImage,getString(R.string.preview_unavailable));

                            AppUtils.logEvent( analytics, screenName, "PREVIEW_SCREEN","DOWNLOAD_FAILED");

                        }

                    } else {
                        AppUtils.showMessage(rootLayout,previewImage,getString(R.string.preview_unavailable));

                        AppUtils.logEvent( analytics, screenName, "PREVIEW_SCREEN","DOWNLOAD_FAILED");
                    }

                } else {
                    Arrays.toString(AppUtils.getStoragePermissions());
                    // Request code 111 is the only code handled in onRequestPermissionsResult, so
                    // the result comes back there.
                    requestPermissions(AppUtils.getStoragePermissions(), 111);
                    AppUtils.logEvent( analytics, screenName, "PREVIEW_SCREEN","REQUEST_PERM");
                }

            }



        } catch (Exception e) {

            AppUtils.logException(e);
            AppUtils.showMessage(rootLayout,previewImage,getString(R.string.preview_unavailable));
            AppUtils.dismissDialog(progressDialog);
            AppUtils.logEvent( analytics, screenName, "PREVIEW_SCREEN","DOWNLOAD_FAILED");

            }

    }


    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            case 111: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Only a pending save is retried; other pending actions just log the grant.
                    if(pendingAction.equals("SAVE")){
                        //Save File
                        saveImage();
                    }

                    AppUtils.logEvent( analytics, screenName, "PREVIEW_SCREEN","GRANTED_PERM");

                } else {

                    //Display Go to settings Dialog

                    try {

                        // Built as a non-cancelable dialog, so back presses and outside touches do
                        // not close it, and only its three buttons can act on it.
                        permissionDialog = new Dialog(QuotePreviewActivity.this);
                        permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        permissionDialog.setCancelable(false);
                        permissionDialog.setContentView(R.layout.storage_permission_denied_dialog);


                        // The animation style and background are applied through the dialog's
                        // window after the content view is set.
                        permissionDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
                        permissionDialog.getWindow().setBackgroundDrawableResource(R.color.dialog_bg);

                        TextView infoText = permissionDialog.findViewById(R.id.storage_permission_info);

                        AppCompatImageView closeButton = permissionDialog.findViewById(R.id.close_button);
                        MaterialButton cancelButton = permissionDialog.findViewById(R.id.cancel_button);
                        MaterialButton appSettings = permissionDialog.findViewById(R.id.app_settings);
                        infoText.setText(getString(R.string.storage_permission_info, getResources().getString(R.string.app_name)));

                        appSettings.setOnClickListener(new ToolbarClickListener(QuotePreviewActivity.this, 2));
                        cancelButton.setOnClickListener(new ToolbarClickListener(QuotePreviewActivity.this, 1));
                        closeButton.setOnClickListener(new ToolbarClickListener(QuotePreviewActivity.this, 3));


                        permissionDialog.show();

                        AppUtils.logEvent( analytics, screenName, "PREVIEW_SCREEN","STORAGE_DIALOG_SHOW");

                    }catch (Exception e){
                        AppUtils.logException(e);
                        }

                }
                return;
            }
        }
    }


    @Override
    public final void onBackPressed() {
        super.onBackPressed();

        try {
            // With interstitials disabled, the screen finishes directly. Otherwise the ad counter
            // is advanced and the interstitial call is made with true.
            if(!AppConfig.interstitialEnabled){
                finish();
            }
            else {
                AppConfig.updateAdCounter();
                AppConfig.showInterstitial(QuotePreviewActivity.this,true);
            }

        }catch (Exception e){
            // Any failure in the interstitial path still closes the screen.
            finish();
            AppUtils.logException(e);
        }
    }


    @Override
    public final void onDestroy() {

        super.onDestroy();

        try {

            // The shared bitmap is cleared when this screen is destroyed for good, so returning here
            // later shows the unavailable message until MainActivity sets a new one; a rotation
            // keeps it for the recreated screen.
            if (MainActivity.quoteBitmap != null && !isChangingConfigurations()) {
                MainActivity.quoteBitmap = null;
            }

            // A showing dialog is cancelled so that its window is not left attached to the
            // destroyed activity.
            if (permissionDialog != null && permissionDialog.isShowing()) {
                permissionDialog.cancel();
            }
        }catch (Exception e){
            AppUtils.logException(e);
        }

    }

    @Override
    public final void onResume() {
        super.onResume();

        // The flag is cleared before the check, so a later resume without a new request does
        // nothing here.
        if (pendingPermissionCheck) {
            pendingPermissionCheck = false;

            String[] permissionsList = AppUtils.getStoragePermissions();
            boolean hasAllPermissions = true;

            for (String perm : permissionsList) {
                if (F.f_2.a(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                    hasAllPermissions = false;
                }
            }


            // The save resumes only when every storage permission is now granted and the last
            // chosen action was SAVE.
            if (hasAllPermissions && pendingAction.equals("SAVE")) {

                saveImage();

            }

        }

    }


}
