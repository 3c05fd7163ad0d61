/*
 * Sets up process-wide state when the application starts: onCreate applies the saved night-mode
 * preference as the AppCompat default and then starts the mobile ads SDK through initMobileAds.
 * Both steps catch and log their own exceptions, so a failure in either one does not stop the
 * process from starting.
 */
package com.galnonia.englishessays;

import android.app.Application;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.galnonia.englishessays.util.AppUtils;

public class App extends Application {


    /**
     * Initialization runs asynchronously and the listener only logs completion, so nothing here
     * waits for ads to be ready; a failure to start it is logged and ignored.
     */
    public void initMobileAds() {

        try {

            AppUtils.logDebug("initMobileAds+++++++++");
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    AppUtils.logDebug("initMobileAds onInitializationComplete++++++++++");
                }
            });
        } catch (Exception ex) {
            AppUtils.logError(ex);
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // The preference defaults to false when absent, so a fresh install starts in day mode;
            // doing this in onCreate sets the mode before any activity inflates its views.
            boolean isNightMode = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(getString(R.string.key_Night_Mode), false);
            AppUtils.logDebug("App key_Night_Mode: " + isNightMode);
            if (isNightMode) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
            // Ads start only after the theme step, so if reading the preference throws, the shared
            // catch below skips initMobileAds as well.
            initMobileAds();
        } catch (Exception e) {
            AppUtils.logError(e);
        }
    }
}
