// Stand-in for Google Mobile Ads' app-install ad type (com.google.android.gms.ads.formats.NativeAppInstallAd).
package com.google.android.gms.ads.formats;

public abstract class NativeAppInstallAd extends NativeAd {
}
