/*
 * Checks the home-screen message cards that MessageCards.show adds to a plain LinearLayout inside
 * a bare Activity. The card helper finds a card by its title; the test taps the no-scan-today
 * card, checks the intent it starts, and shows that the card stays gone even when show runs again.
 */
package com.hi.security.shell2;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hi.security.MainActivity;
import com.hi.security.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.MessageCards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageCardsTest {


    /**
     * Searches the direct children only and returns null when none has the title; every child is
     * expected to hold a title view.
     */
    private static View card(LinearLayout cards, String title) {
        for (int i = 0; i < cards.getChildCount(); i++) {
            TextView text = cards.getChildAt(i).findViewById(R.id.tv_message_card_title);
            // contentEquals compares against the CharSequence from getText without converting it
            // to a String.
            if (title.contentEquals(text.getText())) {
                return cards.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * With no scan today the home screen shows that card; a tap starts the one-key scan and the
     * card does not come back.
     */
    @Test
    public void cardActionOpensTheFeatureAndHidesTheCard() {
        // The day is compared with java.util.Date, which reads the real clock
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout cards = new LinearLayout(activity);
        MessageCards.show(activity, cards);
        String title = activity.getString(R.string.msg_card_scan_today);
        View card = card(cards, title);
        assertEquals(View.VISIBLE, cards.getVisibility());

        card.performClick();
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), scan.getComponent().getClassName());
        // The one_key_scan extra tells the main screen to start the scan.
        assertTrue(scan.getBooleanExtra("one_key_scan", false));
        // The card is removed as soon as it is tapped.
        assertNull(card(cards, title));

        // Calling show again does not bring the tapped card back.
        MessageCards.show(activity, cards);
        assertNull(card(cards, title));
    }
}
