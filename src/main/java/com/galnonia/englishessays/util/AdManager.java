/*
 * Coordinates banner, exit-banner and interstitial ads through static state, so there is one set
 * of flags and counters per process. Activities record taps with incrementUserClicks.
 * showInterstitialAds then compares userClicks with clickThreshold and adFailCount with
 * maxAdFailures, and hands a ready ad to showLoadedInterstitial, which resets the click count and
 * shows the ad after a one-second delay. loadInterstitialAd must run first to create the ad; its
 * listener keeps adFailCount current and reloads after each close. When isBackPressed is true, the
 * paths that show no ad finish the activity instead.
 */
package com.galnonia.englishessays.util;

import android.app.Activity;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.galnonia.englishessays.R;

public class AdManager {

    /**
     * These switches start as false. The interstitial and banner methods below return early while
     * interstitialEnabled or bannerEnabled is off, so those ads stay off until a caller turns them
     * on.
     */
    public static boolean interstitialEnabled= false;
    public static boolean rewardEnabled= false;
    public static boolean splashAdEnabled= false;
    public static boolean bannerEnabled = false;

    /**
     * loadExitBannerAd builds the exit banner, and exitBannerLoaded records whether its latest
     * request succeeded, so a caller can tell whether it is ready to display.
     */
    public static AdView exitBannerAd;
    public static boolean exitBannerLoaded;

    static InterstitialAd interstitialAd;
    public static com.google.android.gms.ads.rewarded.RewardedAd rewardedAd;

    public static boolean showExitBanner;
    /**
     * Set to true just before show() is called; no method below sets it back to false.
     */
    public static boolean interstitialShown;

    public static long nativeAdsPercentage;
    public static String exitBannerInfo = "";

    /**
     * incrementUserClicks counts taps here. An interstitial becomes due only once userClicks is
     * strictly greater than clickThreshold.
     */
    public static long clickThreshold;
    public static int userClicks = 0;
    /**
     * adFailCount counts interstitial load failures and is cleared by a successful load. Once it
     * reaches maxAdFailures (4), onAdClosed, showLoadedInterstitial and showInterstitialAds stop
     * requesting new interstitials.
     */
    static int maxAdFailures= 4;
    static int adFailCount = 0;

    /**
     * Drops the interstitial and rewarded references, and destroys the exit banner before clearing
     * it. Each step is guarded by a null check, so a second call does nothing more.
     */
    public static void releaseAds(){
        try {

            if (interstitialAd != null) {
                interstitialAd = null;
            }


            if(rewardedAd !=null) {
                rewardedAd = null;

            }

            if(exitBannerAd !=null) {
                exitBannerAd.destroy();
                exitBannerAd =null;
            }

        } catch (Exception e) {
            AppUtils.logError(e);
        }
    }

    /**
     * Returns an anchored adaptive banner size for the full screen width, or null if any step
     * throws.
     */
    public static AdSize createAdSize(Activity act){
        AdSize adSize = null;

        try {
            Display display = act.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;
            // Converts the width to density-independent pixels: 1080 px at density 2.75 gives 392,
            // because the cast truncates 392.7.
            int adWidth = (int) (widthPixels / density);


            adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(act, adWidth);
        } catch (Exception e) {
            AppUtils.logError(e);
        }

        return adSize;

    }

    /**
     * With clickThreshold 3, four recorded clicks are needed before this returns true. The result
     * is always false while interstitialEnabled is off.
     */
    public static boolean shouldShowInterstitial() {
        boolean shouldShow= false;
        if(interstitialEnabled && userClicks > clickThreshold)
            shouldShow= true;

        AppUtils.logDebug("isShowInterstitialAd:" + shouldShow);

        return shouldShow;
    }

    /**
     * Each call replaces exitBannerAd with a newly created view and starts its load.
     */
    public static void loadExitBannerAd(final Activity   mActivity){
        try {

            if(!bannerEnabled)
                return;


            AppUtils.logDebug("loadExitBottomSheetAd");

            exitBannerAd = new AdView(mActivity);
            exitBannerAd.setAdUnitId(mActivity.getResources().getString(R.string.banner_ad_unit_id));

            exitBannerAd.setAdSize(AdSize.SMART_BANNER);

            AdRequest 		adRequest = new AdRequest.Builder()
                    .build();
            exitBannerAd.loadAd(adRequest);
            // The listener only records the outcome in exitBannerLoaded; this method does not
            // attach the view to any container.
            exitBannerAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {

                    AppUtils.logDebug("loadExitBottom: Admob onAdLoaded: " + i);
                    exitBannerLoaded =false;

                }

                @Override
                public void onAdLoaded() {
                    AppUtils.logDebug("loadExitBottom: Admob onAdLoaded");

                    exitBannerLoaded=true;
                }
            });

        }catch (Exception e) {
            AppUtils.logError(e);
        }

    }

    /**
     * Called when an interstitial is about to be shown, so the count toward clickThreshold starts
     * over.
     */
    public static void resetUserClicks() {
        userClicks=0;
        AppUtils.logDebug("resetUserClicks:" + userClicks);
    }

    /**
     * Creates the shared interstitial and requests its first ad. The listener then keeps
     * adFailCount current and asks for the next ad each time one is closed, as long as failures
     * stay below the cap.
     */
    public static void loadInterstitialAd(Activity mActivity){
        try {
            if(!interstitialEnabled)
                return;

            AppUtils.logDebug("setAdmobInterstialAd+++++");
            interstitialAd = new InterstitialAd(mActivity);
            interstitialAd.setAdUnitId(mActivity.getResources().getString(R.string.interstitial_add_id));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    AppUtils.logDebug("Admob InterstialAd ad onAdFailedToLoad: " + errorCode);
                    // Failures build up across requests until a load succeeds.
                    AdManager.adFailCount++;
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    AppUtils.logDebug("Admob InterstialAd ad onAdLoaded!");
                    adFailCount =0;
                }

                @Override
                public void onAdClosed() {
                    AppUtils.logDebug("Admob InterstialAd ad onAdClosed!");
                    // Preloads the next interstitial right after the user dismisses one, so a
                    // later showLoadedInterstitial finds it ready.
                    if (adFailCount < maxAdFailures)
                        interstitialAd.loadAd(new AdRequest.Builder().build());

                }
            });
            interstitialAd.loadAd(new AdRequest.Builder().build());

        }catch (Exception e) {
            AppUtils.logError(e);
        }

    }

    /**
     * Puts adView into container, sizes it, and requests an ad. Screens of 7 inches or more get a
     * medium rectangle, and smaller screens get an adaptive width. Does nothing when banners are
     * off, the network is down or adView is null.
     */
    public static void showBannerAd(final Activity activity, final FrameLayout container, AdView adView){
        try {
            AppUtils.logDebug("showAdmobBannerAd++++++++");

            if(!bannerEnabled)
                return;

            if(!AppUtils.isNetworkConnected(activity) ||  adView==null)
                return;

           adView.setAdUnitId(activity.getString(R.string.banner_ad_unit_id));
           container.removeAllViews(); // clear the container before adding the ad view
           container.addView(adView);

            AdRequest 		 adRequest = new AdRequest.Builder()
                    .build();

            AdSize adSize = null;

            if(AppUtils.isTablet(activity)){
                adSize = AdSize.MEDIUM_RECTANGLE;
            }else {
                adSize = createAdSize(activity);
            }

            // request an ad only when a size could be determined
            if(adSize !=null) {
                adView.setAdSize(adSize);
                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        // INVISIBLE rather than GONE keeps the container's space in the layout, so
                        // the screen does not shift when no ad arrives.
                        container.setVisibility(View.INVISIBLE);
                        AppUtils.logDebug("AdmobBanner onAdFailedToLoad: " + errorCode);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        container.setVisibility(View.VISIBLE);
                        AppUtils.logDebug("AdmobBanner onAdLoaded");
                    }

                    @Override
                    public void onAdClosed() {
                        AppUtils.logDebug("AdmobBanner onAdClosed!");
                    }
                });
            }
        }catch (Exception e) {
            AppUtils.logError(e);
        }

    }

    /**
     * Shows the preloaded interstitial after a one-second delay. If none is ready, it finishes the
     * activity when isBackPressed is true, and asks for another ad while failures are under the
     * cap.
     */
    public static void showLoadedInterstitial(final Activity mActivity, final boolean isBackPressed){
        try {
            AppUtils.logDebug("showAdmobInterestialAd+++++");
            if(!interstitialEnabled){
                if(isBackPressed)
                    mActivity.finish();
                return;
            }
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                // With an ad ready, the activity is not finished here even when isBackPressed is
                // true.
                resetUserClicks();
                // A Handler built with no arguments uses the calling thread's Looper, so this must
                // run on a thread that has one, such as the main thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Checked again because releaseAds may clear interstitialAd during the
                        // one-second wait.
                        if(interstitialAd !=null) {
                            interstitialShown = true;
                            interstitialAd.show();
                        }

                    }
                }, 1000);


            } else {

                if(isBackPressed)
                    mActivity.finish();

                if(adFailCount <maxAdFailures && interstitialAd !=null){
                    AppUtils.logDebug("showAdmobInterestialAd loadAD");
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }
            }
        }catch (Exception e) {
            AppUtils.logError(e);
        }

    }

    /**
     * Called on taps or back presses. It shows an interstitial only when ads are enabled, the
     * click threshold is passed, failures are under the cap, the device is online and an ad is
     * already loaded. Otherwise it starts a load where it can and, for a back press, finishes the
     * activity.
     */
    public static void showInterstitialAds(final Activity mActivity, final boolean isBackPressed){
        try {
            AppUtils.logDebug("showInterestialAds isBackPressed: " + isBackPressed);
            AppUtils.logDebug("showInterestialAds noOfTries Ad fails: " + adFailCount);

            if(!interstitialEnabled){
                if(isBackPressed)
                    mActivity.finish();
                return;
            }

            boolean shouldShow = shouldShowInterstitial();

            if(!shouldShow || adFailCount >=maxAdFailures ||!interstitialEnabled ){
                if(isBackPressed)
                    mActivity.finish();
                return;

            }

            if (interstitialAd != null) {
                AppUtils.logDebug("showInterestialAds mInterstitialAd: " + interstitialAd.isLoaded());
            }

            if (shouldShow  && AppUtils.isNetworkConnected(mActivity)) {

                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    showLoadedInterstitial(mActivity , isBackPressed);

                } else {
                    // No ad object exists yet, so this creates and loads one for next time; the
                    // current request shows nothing.
                    if(interstitialAd ==null) {
                        loadInterstitialAd(mActivity);
                        if(isBackPressed)
                            mActivity.finish();
                    }else if(adFailCount <maxAdFailures) {

                        AppUtils.logDebug("showAdmobInterestialAd loadAD+++");
                        interstitialAd.loadAd(new AdRequest.Builder().build());
                        if(isBackPressed)
                            mActivity.finish();
                    }
                }

            }else{
                if(isBackPressed)
                    mActivity.finish();

            }

        }catch (Exception e) {
            AppUtils.logError(e);
        }

    }



    /**
     * Adds one tap toward clickThreshold; the count keeps growing until resetUserClicks runs.
     */
    public static void incrementUserClicks(){
        userClicks++;
        AppUtils.logDebug("updateUserClicks:" + userClicks);
    }
}
