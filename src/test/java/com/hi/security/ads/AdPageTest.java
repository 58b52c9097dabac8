package com.hi.security.ads;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hi.security.AdNewActivity;
import com.hi.security.R;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.hi.security.application.SecurityApplication;
import com.hi.security.common.ui.adview.ContainerView;
import com.jiubang.commerce.ad.AdSdkApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import unnamed.AdInfo;
import unnamed.AdItem;
import unnamed.AdManager;
import unnamed.AppComponents;
import unnamed.PrivacyUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdPageTest {

    /** A free user sees the stand-in's ad on the scan-result page, and a tap on it is reported as a click. */
    @Test
    public void adPageShowsAdsAndReportsClick() throws Exception {
        PrivacyUtil.agreePrivacy();
        // The preference store outlives a test; start as a free user
        AppComponents.getInstance().getPreferences().putInt("key_gp_out_of_data", -1);
        AdManager.getInstance().requestAd(21);
        shadowOf(Looper.getMainLooper()).idle();
        String title = AdManager.getInstance().getAds().get(0).getFacebookAd().getAdTitle();

        int shows = AdSdkApi.getShows().size();
        int clicks = AdSdkApi.getClicks().size();
        ActivityController<AdNewActivity> page = Robolectric.buildActivity(AdNewActivity.class,
                new Intent(SecurityApplication.getAppContext(), AdNewActivity.class).putExtra("no-virus", true)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AdNewActivity activity = page.get();
        assertEquals(activity.getString(R.string.finish_no_threads),
                ((TextView) activity.findViewById(R.id.tv_desc)).getText().toString());
        TextView adTitle = activity.findViewById(R.id.tv_ad_title);
        assertEquals(title, adTitle.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_container).getVisibility());
        assertEquals(shows + 1, AdSdkApi.getShows().size());

        activity.findViewById(R.id.btn_ad_download).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(clicks + 1, AdSdkApi.getClicks().size());
        // The clicked ad is used up, and the page reported the click and how it was left
        assertFalse(AdManager.getInstance().hasAvailableAd());
        String log = new String(Files.readAllBytes(new File(activity.getFilesDir(), "statistics.log").toPath()));
        assertTrue(log, log.contains("||exa_ad_click||1||1||"));
        assertTrue(log, log.contains("||adv_scan_page||1||1||1||"));
    }

    /** Three ads make a stack of cards; after a swipe each card still shows the ad bound to it. */
    @Test
    public void swipedAdCardKeepsItsOwnAd() throws Exception {
        PrivacyUtil.agreePrivacy();
        AppComponents.getInstance().getPreferences().putInt("key_gp_out_of_data", -1);
        AdManager.getInstance().requestAd(21);
        shadowOf(Looper.getMainLooper()).idle();
        // Only Google native layouts go onto the cards; each also carries a stand-in ad for its text
        ArrayList<AdItem> ads = AdManager.getInstance().getAds();
        ads.clear();
        for (int i = 0; i < 3; i++) {
            AdInfo info = new AdInfo();
            info.contentAd = new NativeContentAd() {
            };
            info.fbNativeAd = new NativeAd("Card ad " + i, "A plain test ad.", "Install", 0xFF4CAF50);
            ads.add(new AdItem(info, null));
        }
        AdNewActivity activity = Robolectric.buildActivity(AdNewActivity.class,
                new Intent(SecurityApplication.getAppContext(), AdNewActivity.class).putExtra("no-virus", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ContainerView cards = activity.findViewById(R.id.cv_AdContainer);
        assertEquals(3, cards.getChildCount());
        assertEquals("Card ad 0", ((TextView) cards.getChildAt(2).findViewById(R.id.tv_ad_title)).getText().toString());

        // a finger drags the front card (the last child) sideways
        float dx = Math.max(cards.getWidth(), 100) / 2f;
        long t = SystemClock.uptimeMillis();
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10 + dx, 10, 0));
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10 + dx, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();

        for (int i = 0; i < 3; i++) {
            assertEquals(1, ((ViewGroup) cards.getChildAt(i).findViewById(R.id.fl_adplaceholder)).getChildCount());
        }
        // the swiped card went to the back with its own ad; the second ad is in front
        assertEquals("Card ad 0", ((TextView) cards.getChildAt(0).findViewById(R.id.tv_ad_title)).getText().toString());
        assertEquals("Card ad 1", ((TextView) cards.getChildAt(2).findViewById(R.id.tv_ad_title)).getText().toString());
    }
}
