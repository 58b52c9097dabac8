package com.hi.security.ads;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.hi.security.AdNewActivity;
import com.hi.security.R;
import com.hi.security.application.SecurityApplication;
import com.jiubang.commerce.ad.AdSdkApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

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
}
