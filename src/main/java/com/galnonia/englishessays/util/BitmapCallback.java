/*
 * Declares a single callback through which a finished Bitmap is handed back to its caller.
 */
package com.galnonia.englishessays.util;

import android.graphics.Bitmap;

// Bitmap callback interface
public interface BitmapCallback {
     void onBitmapReady(Bitmap bitmap);
}
