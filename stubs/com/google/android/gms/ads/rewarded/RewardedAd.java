/*
 * Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: a rewarded ad,
 * which the app only declares.
 */
package com.google.android.gms.ads.rewarded;

public class RewardedAd {
}
