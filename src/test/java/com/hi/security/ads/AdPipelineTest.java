/*
 * Robolectric tests of the ad pipeline as seen through AdManager. Before each test the user is
 * reset to free and every AdEvent posted on the app's event bus is recorded. The tests then check
 * loading, request gating, the 45-minute expiry, the premium gate, an empty SDK answer and
 * ListAdCache expiry. The number of recorded events for an entrance is read as the number of loads
 * that finished for it. Each request is followed by idling the main looper, because results come
 * back through it.
 */
package com.hi.security.ads;

import android.os.Looper;

import com.hi.security.application.SecurityApplication;
import com.jiubang.commerce.ad.bean.AdModuleInfoBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

import unnamed.AdDataManager;
import unnamed.AdEvent;
import unnamed.AdInfo;
import unnamed.AdItem;
import unnamed.AdManager;
import unnamed.AppComponents;
import unnamed.AppUtils;
import unnamed.EventSubscriber;
import unnamed.ListAdCache;
import unnamed.PremiumState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdPipelineTest {
    /**
     * Filled by the subscriber registered in listen; read through countFor and through the last
     * element.
     */
    private final ArrayList<AdEvent> events = new ArrayList<>();

    @Before
    public void listen() {
        // The preference store outlives a test; start as a free user
        AppComponents.getInstance().getPreferences().putInt("key_gp_out_of_data", -1);
        // Registered before each test, so events from the very first request are recorded;
        // delivery runs on the main looper, which is why tests idle before counting.
        SecurityApplication.getEventBus().register(new EventSubscriber<AdEvent>() {
            @Override
            public void onEventMainThread(AdEvent event) {
                events.add(event);
            }
        });
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A request goes AdManager → AdLoader → AdDataManager → SDK and comes back as AdItems. */
    @Test
    public void requestBringsAdItemsToTheScreen() {
        // A one-element array lets the anonymous callback set a flag that the test reads
        // afterwards.
        final boolean[] told = {false};
        AdManager.getInstance().setCallback(new AdManager.AdCallback() {
            @Override
            public void onLoaded() {
                told[0] = true;
            }
        });
        AdManager.getInstance().requestAd(21);
        idle();
        assertTrue(told[0]);
        assertTrue(AdManager.getInstance().hasAvailableAd());
        ArrayList<AdItem> ads = AdManager.getInstance().getAds();
        assertEquals(1, ads.size());
        assertTrue(ads.get(0).isFacebookAd());
        // An item's id is the hash code of its Facebook ad.
        assertEquals(ads.get(0).getFacebookAd().hashCode(), ads.get(0).getId());
    }

    /** Gates: a pending request and a fresh cache send nothing; 45 minutes later a new one goes out. */
    @Test
    public void requestGatesAndExpiry() {
        AdManager.getInstance().requestAd(21);
        // The second call comes while the first is still pending, so after idling there is still
        // only one event for entrance 21.
        AdManager.getInstance().requestAd(21);
        idle();
        assertEquals(1, countFor(21));
        // The cache is still fresh here, so this request sends nothing either and the count stays
        // 1.
        AdManager.getInstance().requestAd(21);
        idle();
        assertEquals(1, countFor(21));

        // Forty-six minutes passes the 45-minute lifetime, so the ad is gone and the next request
        // brings a second event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(46));
        assertFalse(AdManager.getInstance().hasAvailableAd());
        AdManager.getInstance().requestAd(21);
        idle();
        assertEquals(2, countFor(21));
        assertTrue(AdManager.getInstance().hasAvailableAd());
    }

    /** Premium gate: no request for a subscriber, and a confirmed purchase drops the shown ads. */
    @Test
    public void premiumGate() {
        assertFalse(PremiumState.hasAppLockPermission());
        AdManager.getInstance().requestAd(21);
        idle();
        assertTrue(AdManager.getInstance().hasAvailableAd());

        // Marks the user as paid; once the looper runs, the shown ads are dropped and the stored
        // flag reads 1.
        AppUtils.setGpOutOfData(true);
        idle();
        assertTrue(PremiumState.hasAppLockPermission());
        assertFalse(AdManager.getInstance().hasAvailableAd());
        AdManager.getInstance().requestAd(25);
        idle();
        // Entrance 25 had no earlier request, so zero events shows the premium gate stopped this
        // one.
        assertEquals(0, countFor(25));
        assertEquals(1, AppComponents.getInstance().getPreferences().getInt("key_gp_out_of_data", -1));
    }

    /** An empty SDK answer still completes the load, so the manager can ask again. */
    @Test
    public void emptyAnswerCompletesTheLoad() {
        AdDataManager dm = new AdDataManager(SecurityApplication.getAppContext());
        // Simulates an SDK answer with no ad list; an event with null infos is still posted, so
        // the load counts as finished.
        dm.handleAdInfoLoaded(true, null, 27, false, false);
        assertEquals(1, countFor(27));
        assertNull(events.get(events.size() - 1).getAdInfos());
        // Unregistered so this extra instance does not receive events in later tests.
        SecurityApplication.getEventBus().unregister(dm);
    }

    /** The per-entrance cache hands out nothing once its time is up. */
    @Test
    public void cacheExpires() {
        // The lifetime is one hour in milliseconds; idling the looper for an hour moves the clock
        // up to it.
        ListAdCache cache = new ListAdCache(true, 3600000L);
        ArrayList<AdInfo> items = new ArrayList<>();
        items.add(new AdInfo());
        cache.setItems(items);
        assertEquals(1, cache.getValidCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        assertEquals(0, cache.getValidCount());
        assertNull(cache.selectAds());
    }

    /**
     * For example, after one load for 21 and none for 25, this returns 1 for 21 and 0 for 25.
     */
    private int countFor(int entrance) {
        int n = 0;
        for (AdEvent e : events) {
            if (e.isModule(entrance)) {
                n++;
            }
        }
        return n;
    }
}
