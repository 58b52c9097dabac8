package com.hi.security;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.hi.security.application.SecurityApplication;
import com.hi.security.privacy.PrivacyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.concurrent.TimeUnit;

import unnamed.PrivacyUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Frames follow the clock, so the scan circle's endless pulse doesn't hold the looper.
     */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /**
     * First start: the launcher goes straight to the home screen, which asks for consent; Start
     * saves it and leaves the home screen with its texts.
     */
    @Test
    public void firstStartAsksConsentThenShowsHome() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SecurityApplication);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        Intent consent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), consent.getComponent().getClassName());

        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, consent).setup().get();
        privacy.findViewById(R.id.start_btn).performClick();
        assertTrue(PrivacyUtil.isPrivacyAgreed());
        assertTrue(privacy.isFinishing());
        assertFalse(main.get().isFinishing());
        TextView title = main.get().findViewById(R.id.tv_home_title);
        assertEquals(main.get().getString(R.string.app_name), title.getText().toString());
    }

    /**
     * Back on the consent screen without agreeing closes the app, home screen included.
     */
    @Test
    public void backWithoutConsentLeavesTheApp() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent consent = shadowOf(main.get()).getNextStartedActivity();
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, consent).setup().get();
        privacy.onBackPressed();
        assertFalse(PrivacyUtil.isPrivacyAgreed());
        assertTrue(privacy.isFinishing());
        assertTrue(main.get().isFinishing());
    }

    /**
     * Once agreed, the splash shows for two seconds before the home screen, which asks nothing.
     */
    @Test
    public void laterStartShowsSplashThenHome() throws InterruptedException {
        PrivacyUtil.agreePrivacy();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertNull(shadowOf(splash).getNextStartedActivity());
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        // The splash thread posts its finish, half a second on, just after starting the home screen
        for (int i = 0; i < 50 && !splash.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Leaving during the splash cancels its wait: the home screen doesn't open behind the user.
     */
    @Test
    public void leavingTheSplashOpensNothing() throws InterruptedException {
        PrivacyUtil.agreePrivacy();
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        splash.pause().stop();
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        assertFalse(splash.get().isFinishing());
    }
}
