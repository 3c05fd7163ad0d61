/*
 * Builds a one-screen text page: onCreate inflates the layout, sets the toolbar title from
 * headerId() and the body from pageText(), so a subclass only overrides those two hooks to show
 * other text in the same frame. The toolbar's navigation click vibrates and then finishes the
 * activity.
 */
package com.galnonia.englishessays.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galnonia.englishessays.R;
import com.galnonia.englishessays.util.AppUtils;

/**
 * Shows the app's name and version under a toolbar whose back button closes it; CreditsActivity
 * shows its own text the same way.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar toolbar = findViewById(R.id.about_toolbar);
        toolbar.setTitle(getString(headerId()));
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_text));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.vibrate(AboutActivity.this);
                finish();
            }
        });

        TextView pageText = findViewById(R.id.about_text);
        pageText.setText(pageText());
    }

    /**
     * The string resource used as the toolbar title; CreditsActivity returns its own header here.
     */
    protected int headerId() {
        return R.string.activity_about_header;
    }

    protected CharSequence pageText() {
        // Stays empty if the package lookup throws, so the page still shows a version line, with
        // an empty name, rather than failing to open.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            AppUtils.logError(e);
        }
        return getString(R.string.app_name) + "\n" + getString(R.string.about_version, versionName);
    }
}
