/*
 * One Robolectric scenario for the full-screen ad shown on unlock. A remote config stored in the
 * preferences allows two shows a day, touch mode 1 and an all-day area. ScanScheduler applies that
 * config and GuardService is created before any unlock. Each USER_PRESENT broadcast acts as an
 * unlock, and the unlock helper builds whatever activity the app started in response. Clicks are
 * counted through the click list recorded by AdSdkApi.
 */
package com.hi.security.ads;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.hi.security.R;
import com.hi.security.application.SecurityApplication;
import com.hi.security.function.fakefullscreenad.FakeFullScreenActivity;
import com.hi.security.service.GuardService;
import com.jiubang.commerce.ad.AdSdkApi;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.AppComponents;
import unnamed.FakeFullAdController;
import unnamed.ScanScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FullScreenAdTest {

    /**
     * On unlock the remote config's count and area let the ad in: the page opens, the first show
     * (touch 1) is clickable as a whole and a tap reports the click and closes it; the second is
     * clickable only on its button; a third unlock that day opens nothing.
     */
    @Test
    public void fullScreenAdShowsOnUnlockAsConfigured() {
        SecurityApplication app = SecurityApplication.getInstance();
        // times 2 allows two shows in the day, touch 1 makes the first show clickable as a whole,
        // and the 00:00 to 23:59 area keeps the time of day from blocking the test.
        AppComponents.getInstance().getPreferences().putString("key_remote_config", "{\"ad_full_config\":"
                + "{\"orgin\":{\"times\":2,\"touch\":1,\"area\":[{\"start\":\"00:00\",\"end\":\"23:59\"}]}}}");
        // Run only after the config has been stored, so the scheduler reads the new values.
        ScanScheduler.getInstance(app).update();
        Robolectric.buildService(GuardService.class).create();

        ActivityController<FakeFullScreenActivity> controller = unlock(app);
        FakeFullScreenActivity page = controller.get();
        String title = FakeFullAdController.getInstance().getAdItems().get(0).getFacebookAd().getAdTitle();
        assertEquals(title, ((TextView) page.findViewById(R.id.text_title)).getText().toString());
        // Only the range of the like count is checked, 1000 to 9999 inclusive.
        int likes = Integer.parseInt(((TextView) page.findViewById(R.id.tv_like_count)).getText().toString());
        assertTrue(likes >= 1000 && likes <= 9999);

        int clicks = AdSdkApi.getClicks().size();
        // On the first show a tap anywhere on the root counts as a click and finishes the page.
        page.findViewById(R.id.fl_fake_full_ad_root).performClick();
        assertEquals(clicks + 1, AdSdkApi.getClicks().size());
        assertTrue(page.isFinishing());
        // Destroying the page clears the controller's ad items, as the null check below confirms.
        controller.pause().stop().destroy();
        assertNull(FakeFullAdController.getInstance().getAdItems());

        page = unlock(app).get();
        // On the second show a tap on the root adds no click; only the button does, which brings
        // the count to clicks + 2.
        page.findViewById(R.id.fl_fake_full_ad_root).performClick();
        assertEquals(clicks + 1, AdSdkApi.getClicks().size());
        page.findViewById(R.id.text_button).performClick();
        assertEquals(clicks + 2, AdSdkApi.getClicks().size());

        // A third unlock: both of the day's shows are used, so no activity starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static ActivityController<FakeFullScreenActivity> unlock(SecurityApplication app) {
        // past the ad loader's 3 s between two loads of an entrance
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        // This is null when no activity was started, so the next line then fails with an exception
        // instead of an assertion.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FakeFullScreenActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(FakeFullScreenActivity.class, started).setup();
    }
}
