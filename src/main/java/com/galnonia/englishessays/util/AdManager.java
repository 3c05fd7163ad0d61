package com.galnonia.englishessays.util;

import android.app.Activity;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.e_2;
import com.google.android.gms.ads.f_2;
import com.google.android.gms.ads.h;
import com.google.android.gms.ads.k;
import com.galnonia.englishessays.R;

public class AdManager {

    public static boolean interstitialEnabled= false;
    public static boolean rewardEnabled= false;
    public static boolean splashAdEnabled= false;
    public static boolean bannerEnabled = false;

    public static h exitBannerAd;
    public static boolean exitBannerLoaded;

    static k interstitialAd;
    public static com.google.android.gms.ads.b0.c_2 rewardedAd;

    public static boolean bannerLoaded;

    public static long lastAdTime;
    public static String adLogPrefix = "";

    public static long clickThreshold;
    public static int userClicks = 0;
    static int maxAdFailures= 4;
    static int adFailCount = 0;

    public static void releaseAds(){
        try {

            if (interstitialAd != null) {
                interstitialAd = null;
            }


            if(rewardedAd !=null) {
                rewardedAd = null;

            }

            if(exitBannerAd !=null) {
                exitBannerAd.a();
                exitBannerAd =null;
            }

        } catch (Exception e) {
            AppUtils.logError(e);
        }
    }

    public static f_2 createAdSize(Activity act){
        f_2 adSize = null;

        try {
            Display display = act.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;
            int adWidth = (int) (widthPixels / density);


            adSize = f_2.a(act, adWidth);
        } catch (Exception e) {
            AppUtils.logError(e);
        }

        return adSize;

    }

    public static boolean shouldShowInterstitial() {
        boolean shouldShow= false;
        if(interstitialEnabled && userClicks > clickThreshold)
            shouldShow= true;

        AppUtils.logDebug("isShowInterstitialAd:" + shouldShow);

        return shouldShow;
    }

    public static void loadExitBannerAd(final Activity   mActivity){
        try {

            if(!bannerEnabled)
                return;


            AppUtils.logDebug("loadExitBottomSheetAd");

            exitBannerAd = new h(mActivity);
            exitBannerAd.setAdUnitId(mActivity.getResources().getString(R.string.banner_ad_unit_id));

            exitBannerAd.setAdSize(f_2.k);

            e_2 		adRequest = new e_2.a()
                    .d();
            exitBannerAd.b(adRequest);
            exitBannerAd.setAdListener(new c_2() {
                @Override
                public void g(int i) {

                    AppUtils.logDebug("loadExitBottom: Admob onAdLoaded: " + i);
                    exitBannerLoaded =false;

                }

                @Override
                public void k() {
                    AppUtils.logDebug("loadExitBottom: Admob onAdLoaded");

                    exitBannerLoaded=true;
                }
            });

        }catch (Exception e) {
            AppUtils.logError(e);
        }

    }

    public static void resetUserClicks() {
        userClicks=0;
        AppUtils.logDebug("resetUserClicks:" + userClicks);
    }

    public static void loadInterstitialAd(Activity mActivity){
        try {
            if(!interstitialEnabled)
                return;

            AppUtils.logDebug("setAdmobInterstialAd+++++");
            interstitialAd = new k(mActivity);
            interstitialAd.f(mActivity.getResources().getString(R.string.interstitial_add_id));
            interstitialAd.d(new c_2() {
                @Override
                public void g(int errorCode) {
                    super.g(errorCode);
                    AppUtils.logDebug("Admob InterstialAd ad onAdFailedToLoad: " + errorCode);
                    AdManager.adFailCount++;
                }

                @Override
                public void k() {
                    super.k();
                    AppUtils.logDebug("Admob InterstialAd ad onAdLoaded!");
                    adFailCount =0;
                }

                @Override
                public void f() {
                    AppUtils.logDebug("Admob InterstialAd ad onAdClosed!");
                    if (shouldShowInterstitial())
                        interstitialAd.c(new e_2.a().d());

                }
            });

        }catch (Exception e) {
            AppUtils.logError(e);
        }

    }

    public static void showBannerAd(final Activity activity, final FrameLayout container, h adView){
        try {
            AppUtils.logDebug("showAdmobBannerAd++++++++");

            if(!bannerEnabled)
                return;

            if(!AppUtils.isNetworkConnected(activity) ||  adView==null)
                return;

           adView.setAdUnitId(activity.getString(R.string.banner_ad_unit_id));
           container.removeAllViews(); // clear the container before adding the ad view
           container.addView(adView);

            e_2 		 adRequest = new e_2.a()
                    .d();

            f_2 adSize = null;

            if(AppUtils.isTablet(activity)){
                adSize = f_2.i;
            }else {
                adSize = createAdSize(activity);
            }

            // request an ad only when a size could be determined
            if(adSize !=null) {
                adView.setAdSize(adSize);
                adView.b(adRequest);
                adView.setAdListener(new c_2() {
                    @Override
                    public void g(int errorCode) {
                        super.g(errorCode);
                        container.setVisibility(View.INVISIBLE);
                        AppUtils.logDebug("AdmobBanner onAdFailedToLoad: " + errorCode);
                    }

                    @Override
                    public void k() {
                        super.k();
                        container.setVisibility(View.VISIBLE);
                        AppUtils.logDebug("AdmobBanner onAdLoaded");
                    }

                    @Override
                    public void f() {
                        AppUtils.logDebug("AdmobBanner onAdClosed!");
                    }
                });
            }
        }catch (Exception e) {
            AppUtils.logError(e);
        }

    }

    public static void showLoadedInterstitial(final Activity mActivity, final boolean isBackPressed){
        try {
            AppUtils.logDebug("showAdmobInterestialAd+++++");
            if(!interstitialEnabled){
                if(isBackPressed)
                    mActivity.finish();
                return;
            }
            if (interstitialAd != null && interstitialAd.b()) {
                resetUserClicks();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if(interstitialAd !=null)
                        interstitialAd.i();

                    }
                }, 1000);


            } else {

                if(isBackPressed)
                    mActivity.finish();

                if(adFailCount <maxAdFailures && interstitialAd !=null){
                    AppUtils.logDebug("showAdmobInterestialAd loadAD");
                    interstitialAd.c(new e_2.a().d());
                }
            }
        }catch (Exception e) {
            AppUtils.logError(e);
        }

    }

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
                AppUtils.logDebug("showInterestialAds mInterstitialAd: " + interstitialAd.b());
            }

            if (shouldShow  && AppUtils.isNetworkConnected(mActivity)) {

                if (interstitialAd != null && interstitialAd.b()) {
                    showLoadedInterstitial(mActivity , isBackPressed);

                } else {
                    if(interstitialAd ==null) {
                        loadInterstitialAd(mActivity);
                        if(isBackPressed)
                            mActivity.finish();
                    }else if(adFailCount <maxAdFailures) {

                        AppUtils.logDebug("showAdmobInterestialAd loadAD+++");
                        interstitialAd.c(new e_2.a().d());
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



    public static void incrementUserClicks(){
        userClicks++;
        AppUtils.logDebug("updateUserClicks:" + userClicks);
    }
}
