package com.hi.security.shell2;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.hi.security.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;

import java.time.Duration;

import unnamed.AppComponents;
import unnamed.PreferenceStore;
import unnamed.RateCheersDialog;
import unnamed.RateFeedbackDialog;
import unnamed.RateLoveDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {
    private static final long DAY = 24 * 3600 * 1000L;
    private Activity activity;
    private PreferenceStore prefs;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        prefs = AppComponents.getInstance().getPreferences();
        // Taps within 500 ms of the clock's start would count as double taps
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The app's clock, which Robolectric runs apart from the test's. */
    private static long now() {
        return ShadowSystem.currentTimeMillis();
    }

    private RateCheersDialog showCheers(int source) {
        RateCheersDialog dialog = new RateCheersDialog(activity);
        dialog.setSource(source);
        dialog.show();
        return dialog;
    }

    /**
     * After a scan the prompt asks for stars; four stars and the yes button lead to the feedback
     * dialog.
     */
    @Test
    public void fourStarsLeadToFeedback() {
        RateCheersDialog cheers = showCheers(1);
        assertTrue(cheers.isShowing());
        assertEquals(1, prefs.getInt("key_rate_appeartimes", 0));

        cheers.findViewById(R.id.iv_star4).performClick();
        cheers.findViewById(R.id.googleplay_cheers_rate_yes_btn).performClick();

        assertFalse(cheers.isShowing());
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest instanceof RateFeedbackDialog);
        assertTrue(latest.isShowing());
    }

    /**
     * Five stars move on to the love dialog by themselves; its button opens the store, and a return
     * after more than 5 s marks the rating done for good.
     */
    @Test
    public void fiveStarsLeadToTheStore() {
        RateCheersDialog cheers = showCheers(1);
        cheers.findViewById(R.id.iv_star5).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        Dialog love = ShadowDialog.getLatestDialog();
        assertTrue(love instanceof RateLoveDialog);

        love.findViewById(R.id.googleplay_love_rate_yes_btn).performClick();
        assertTrue(shadowOf(activity.getApplication()).getNextStartedActivity().getData().toString().contains("com.hi.security"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        cheers.hideLoveDialog();
        assertTrue(prefs.getBoolean("key_rate_success", false));
        assertFalse(showCheers(1).isShowing());
    }

    /**
     * The gates: at most two appearances; an answered prompt waits until the app is two days old;
     * a quick return from the store blocks it for two days; the upgrade source shows once.
     */
    @Test
    public void gates() {
        prefs.putInt("key_rate_appeartimes", 2);
        assertFalse(showCheers(1).isShowing());

        prefs.putInt("key_rate_appeartimes", 0);
        prefs.putBoolean("key_rate_ispop", true);
        prefs.putLong("key_first_start_app_time", now() - DAY);
        assertFalse(showCheers(0).isShowing());
        prefs.putLong("key_first_start_app_time", now() - 3 * DAY);
        assertTrue(showCheers(0).isShowing());

        prefs.putInt("key_rate_appeartimes", 0);
        prefs.putBoolean("key_rate_stimeexit", true);
        prefs.putLong("key_rate_last", now() - DAY);
        assertFalse(showCheers(0).isShowing());
        prefs.putLong("key_rate_last", now() - 2 * DAY);
        assertTrue(showCheers(0).isShowing());
        assertFalse(prefs.getBoolean("key_rate_stimeexit", true));

        prefs.putInt("key_rate_appeartimes", 0);
        assertTrue(showCheers(2).isShowing());
        assertFalse(showCheers(2).isShowing());
    }

    /**
     * The store visit seen by the guide caps the prompt's count, so it stops appearing.
     */
    @Test
    public void storeVisitEndsThePrompt() {
        showCheers(1);
        unnamed.RateDialogCounter.recordDialogShown();
        assertEquals(2, prefs.getInt("key_rate_appeartimes", 0));
        assertFalse(showCheers(1).isShowing());
    }
}
