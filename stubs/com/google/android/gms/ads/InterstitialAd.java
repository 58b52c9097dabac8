// Stand-in for Google Mobile Ads' interstitial ad type (com.google.android.gms.ads.InterstitialAd);
// the ad stand-in serves none.
package com.google.android.gms.ads;

public class InterstitialAd {
}
