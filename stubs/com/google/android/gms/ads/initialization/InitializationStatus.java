/*
 * Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: the status that
 * MobileAds.initialize reports.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
