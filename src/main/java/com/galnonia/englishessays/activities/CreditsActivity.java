package com.galnonia.englishessays.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galnonia.englishessays.R;
import com.galnonia.englishessays.util.AppUtils;

/**
 * Shows the credits under a toolbar whose back button closes it; opened from Settings.
 */
public class CreditsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credits);

        Toolbar toolbar = (Toolbar) findViewById(R.id.credits_toolbar);
        toolbar.setTitle(getString(R.string.activity_credits_header));
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_text));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.vibrate2(CreditsActivity.this);
                finish();
            }
        });

        TextView creditsText = (TextView) findViewById(R.id.credits_text);
        creditsText.setText(R.string.credits_text);
    }
}
