/*
 * Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: told when
 * MobileAds.initialize completes.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
