/*
 * Callback the adapters call with the tapped view and its adapter position.
 */
package com.galnonia.englishessays.adapters;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View v, int position);
}
