/*
 * Shows the settings screen by placing a SettingsFragment in settings_container under a toolbar
 * that acts as the action bar. The toolbar's navigation click counts a user click for AdManager,
 * vibrates and closes the activity.
 */
package com.galnonia.englishessays.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.galnonia.englishessays.R;
import com.galnonia.englishessays.fragments.SettingsFragment;
import com.galnonia.englishessays.util.AdManager;
import com.galnonia.englishessays.util.AppUtils;

public class SettingsActivity extends AppCompatActivity {
    Toolbar toolbar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // The toolbar is set up before the fragment transaction, so it becomes the support action
        // bar first.
        setupToolbar();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace leaves exactly one SettingsFragment in the container, even if it already held
        // one.
        transaction.replace(R.id.settings_container, new SettingsFragment());
        transaction.commit();
    }

    public void setupToolbar() {
        // Any failure while setting up the toolbar is reported only with a short error toast, and
        // the activity still opens.
        try {
            toolbar = findViewById(R.id.settings_toolbar);
            toolbar.setTitle(getResources().getString(R.string.activity_settings_header));
            toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_text));
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AdManager.incrementUserClicks();
                    AppUtils.vibrate(SettingsActivity.this);
                    finish();
                }
            });

        } catch (Exception e) {
            AppUtils.showToast(this, getString(R.string.error_msg), Toast.LENGTH_SHORT);
        }
    }
}
