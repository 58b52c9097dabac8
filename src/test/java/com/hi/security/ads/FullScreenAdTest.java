package com.hi.security.ads;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.hi.security.R;
import com.hi.security.application.SecurityApplication;
import com.hi.security.function.fakefullscreenad.FakeFullScreenActivity;
import com.jiubang.commerce.ad.AdSdkApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.AppComponents;
import unnamed.FakeFullAdController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FullScreenAdTest {

    /** The loaded ad opens the full-screen page; a tap anywhere (type 1) reports the click and closes it. */
    @Test
    public void fullScreenAdShowsAndClicks() {
        AppComponents.getInstance().getPreferences().putInt("key_gp_out_of_data", -1);
        FakeFullAdController.getInstance().requestAd(1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(SecurityApplication.getInstance()).getNextStartedActivity();
        assertEquals(FakeFullScreenActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<FakeFullScreenActivity> controller =
                Robolectric.buildActivity(FakeFullScreenActivity.class, started).setup();
        FakeFullScreenActivity page = controller.get();
        String title = FakeFullAdController.getInstance().getAdItems().get(0).getFacebookAd().getAdTitle();
        assertEquals(title, ((TextView) page.findViewById(R.id.text_title)).getText().toString());
        int likes = Integer.parseInt(((TextView) page.findViewById(R.id.tv_like_count)).getText().toString());
        assertTrue(likes >= 1000 && likes <= 9999);

        int clicks = AdSdkApi.getClicks().size();
        page.findViewById(R.id.fl_fake_full_ad_root).performClick();
        assertEquals(clicks + 1, AdSdkApi.getClicks().size());
        assertTrue(page.isFinishing());
        controller.pause().stop().destroy();
        assertNull(FakeFullAdController.getInstance().getAdItems());
    }
}
