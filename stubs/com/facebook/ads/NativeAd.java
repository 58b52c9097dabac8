// Stand-in for the Facebook Audience Network native ad (com.facebook.ads.NativeAd): a plain
// placeholder ad with a title, a body, a button text and a solid-colour image. A tap on a
// registered view reports the click to the ad SDK's listener.
package com.facebook.ads;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import com.jiubang.commerce.ad.manager.AdSdkManager;

public class NativeAd {
    private final String title;
    private final String body;
    private final String callToAction;
    private final int imageColor;
    private AdSdkManager.ILoadAdvertDataListener clickListener;
    private final List<View> registeredViews = new ArrayList<View>();

    public NativeAd(String title, String body, String callToAction, int imageColor) {
        this.title = title;
        this.body = body;
        this.callToAction = callToAction;
        this.imageColor = imageColor;
    }

    public void setClickListener(AdSdkManager.ILoadAdvertDataListener listener) {
        clickListener = listener;
    }

    public String getAdTitle() {
        return title;
    }

    public String getAdBody() {
        return body;
    }

    public String getAdCallToAction() {
        return callToAction;
    }

    /** The colour of the placeholder icon and cover image. */
    public int getAdImageColor() {
        return imageColor;
    }

    /** A tap on the view or on one of the clickable views reports a click. */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        unregisterView();
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onAdClicked(NativeAd.this);
                }
            }
        };
        registeredViews.add(view);
        for (View v : clickableViews) {
            if (v != null) {
                registeredViews.add(v);
            }
        }
        for (View v : registeredViews) {
            v.setOnClickListener(onClick);
        }
    }

    public void unregisterView() {
        for (View v : registeredViews) {
            v.setOnClickListener(null);
            v.setClickable(false);
        }
        registeredViews.clear();
    }
}
