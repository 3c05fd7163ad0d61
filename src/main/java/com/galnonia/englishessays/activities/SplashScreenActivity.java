/*
 * Splash screen that counts app launches in preferences and records the current version name.
 * After splashDelay milliseconds (1500), it starts MainActivity and finishes itself.
 */
package com.galnonia.englishessays.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galnonia.englishessays.R;
import com.galnonia.englishessays.util.AppUtils;
import com.galnonia.englishessays.util.PrefsManager;

public class SplashScreenActivity extends AppCompatActivity {

    long splashDelay = 1500;
    int launchCount = 0;
    PrefsManager preferences = null;
    TextView splashText = null;
    String versionName;

    /**
     * Needs versionName loaded in onCreate first. It compares the stored name with the fixed "1.7"
     * and writes "1.7" when they differ, as on a first run with the "1.0" default. Otherwise it
     * only logs.
     */
    public void checkVersion() {
        // Check for new version
        String currentVersion = "1.7";
        if (!versionName.equals(currentVersion)) {
            preferences.putString("VERSION_NAME", currentVersion);
            AppUtils.logDebug("New version: " + currentVersion);
        } else
            AppUtils.logDebug("current version: " + currentVersion);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        splashText = findViewById(R.id.splash_text);
        splashText.setText(getResources().getString(R.string.splash_title));

        preferences = PrefsManager.getInstance(getApplicationContext());
        versionName = preferences.getString("VERSION_NAME", "1.0");
        launchCount = preferences.getInt("KEY_APP_LAUNCH_COUNT", 0);
        // The launch count is saved immediately, so a stored 4 becomes 5 on this launch.
        launchCount = launchCount + 1;
        preferences.putInt("KEY_APP_LAUNCH_COUNT", launchCount);
        checkVersion();
        String currentAppPackage = getPackageName();
        AppUtils.logDebug("Packagename :" + currentAppPackage + "; appLaunchCount: " + launchCount);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                startActivity(intent);
                // The splash finishes after starting MainActivity, so Back from there does not
                // return to it.
                finish();
            }
        }, splashDelay);

    }
}
