// Stand-in for Google Mobile Ads' NativeContentAdView (com.google.android.gms.ads.formats): a plain
// FrameLayout that keeps the ad it shows.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeContentAdView extends FrameLayout {
    private NativeAd nativeAd;

    public NativeContentAdView(Context context) {
        super(context);
    }

    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The asset views are bound by the app itself; the stand-in only accepts them
    public void setHeadlineView(View view) {
    }

    public void setImageView(View view) {
    }

    public void setBodyView(View view) {
    }

    public void setCallToActionView(View view) {
    }

    public void setLogoView(View view) {
    }

    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
    }
}
