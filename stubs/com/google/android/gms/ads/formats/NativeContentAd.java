// Stand-in for Google Mobile Ads' content ad type (com.google.android.gms.ads.formats.NativeContentAd).
package com.google.android.gms.ads.formats;

public abstract class NativeContentAd extends NativeAd {
}
