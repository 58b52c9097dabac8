// Stand-in for Google Mobile Ads' native ad base type (com.google.android.gms.ads.formats.NativeAd);
// the ad stand-in serves none.
package com.google.android.gms.ads.formats;

public abstract class NativeAd {
}
