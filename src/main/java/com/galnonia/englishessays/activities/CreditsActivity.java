package com.galnonia.englishessays.activities;

import com.galnonia.englishessays.R;

/**
 * Shows the credits, as AboutActivity shows its page; opened from Settings.
 */
public class CreditsActivity extends AboutActivity {

    /**
     * Only the header and the text differ; the layout and back button come from AboutActivity.
     */
    @Override
    protected int headerId() {
        return R.string.activity_credits_header;
    }

    @Override
    protected CharSequence pageText() {
        return getString(R.string.credits_text);
    }
}
