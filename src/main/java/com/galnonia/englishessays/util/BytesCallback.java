/*
 * Callback that receives downloaded bytes; FirebaseDownloader passes null when a download fails.
 */
package com.galnonia.englishessays.util;

public interface BytesCallback {
     void onBytesReady(byte[] bytes);
}
