/*
 * Drives the premium screen through one purchase. The screen is opened on guide index 2 as a free
 * user, and both plan prices are checked. The test then selects the monthly plan and taps buy. The
 * purchase does not succeed, so the test checks the error toast and that the paid flag stays -1.
 * It also checks that the screen keeps its guide title and that ads still load afterwards.
 */
package com.hi.security.ads;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.hi.security.PremiumNewActivity;
import com.hi.security.R;
import com.hi.security.application.SecurityApplication;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.AdManager;
import unnamed.AppComponents;
import unnamed.PremiumState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    /** The premium screen offers both plans; a purchase ends unpaid, the screen says so and ads stay on. */
    @Test
    public void purchaseEndsUnpaid() {
        // Reset because preferences outlive a test; -1 is the free-user value that the later
        // assertions expect.
        AppComponents.getInstance().getPreferences().putInt("key_gp_out_of_data", -1);
        PremiumNewActivity page = Robolectric.buildActivity(PremiumNewActivity.class,
                new Intent(SecurityApplication.getAppContext(), PremiumNewActivity.class).putExtra("guide_index", 2))
                .setup().get();
        // Runs the work the screen posted during setup before its texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page.getString(R.string.premium_guide_new_title),
                ((TextView) page.findViewById(R.id.premiumTitle)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.premium_guide_container).getVisibility());
        assertEquals(page.getString(R.string.premium_guide_new_price_year_right_2399),
                ((TextView) page.findViewById(R.id.premiumYearDesc2)).getText().toString());
        assertEquals(page.getString(R.string.premium_guide_new_price_month_right_299),
                ((TextView) page.findViewById(R.id.premiumMonthDesc2)).getText().toString());

        page.findViewById(R.id.premiumMonth).performClick();
        // The buy button drops taps within 0.5 s of the clock's start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the one-second idle this tap falls outside the 0.5 s window, so it is handled.
        page.findViewById(R.id.premiumBuyButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page.getString(R.string.premium_gp_error), ShadowToast.getTextOfLatestToast());
        // Still -1, so the failed purchase did not mark the user as paid.
        assertEquals(-1, AppComponents.getInstance().getPreferences().getInt("key_gp_out_of_data", -1));
        assertFalse(PremiumState.hasAppLockPermission());
        assertEquals(page.getString(R.string.premium_guide_new_title),
                ((TextView) page.findViewById(R.id.premiumTitle)).getText().toString());

        // Entrance 21 still yields an ad, which shows the failed purchase left the ad gate open.
        AdManager.getInstance().requestAd(21);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AdManager.getInstance().hasAvailableAd());
    }
}
