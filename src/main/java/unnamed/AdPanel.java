/*
 * bind keeps the ad, and for a Facebook native ad fills the card's title and body and registers
 * the card for clicks. Other kinds of ad are kept but leave the views as they were.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.hi.security.R;

import java.util.Collections;

/**
 * Fills one ad card layout of the lock screen with an ad and makes it clickable.
 */
public class AdPanel {
    private final View rootView;
    private AdInfo adInfo;

    public AdPanel(Context context, View rootView) {
        this.rootView = rootView;
    }

    public void bind(AdInfo adInfo) {
        this.adInfo = adInfo;
        if (adInfo.fbNativeAd != null) {
            ((TextView) rootView.findViewById(R.id.applock_ad_title)).setText(adInfo.fbNativeAd.getAdTitle());
            ((TextView) rootView.findViewById(R.id.applock_ad_body)).setText(adInfo.fbNativeAd.getAdBody());
            // Only the card's root view is in the clickable list, so a tap anywhere on it counts
            // as a click.
            adInfo.fbNativeAd.registerViewForInteraction(rootView, Collections.singletonList(rootView));
        }
    }

    public void release() {
        // Only a Facebook ad was registered, so only one is unregistered; on a panel that was
        // never bound this just clears the field.
        if (adInfo != null && adInfo.fbNativeAd != null) {
            adInfo.fbNativeAd.unregisterView();
        }
        adInfo = null;
    }
}
