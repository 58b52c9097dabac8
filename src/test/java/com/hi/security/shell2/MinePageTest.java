/*
 * Tests the level on the mine page and the module unlocks stored as boolean preferences. Tests
 * feed experience through LevelConfig, place a PersonalActivity view in a MenuFeedbackActivity
 * host, switch to page 1, then idle the main looper so posted work finishes before reading the
 * level view and preferences. The first test counts ExpGainedEvent posts with an anonymous
 * subscriber on the application's event bus. The last test inflates the mine layout alone and
 * checks the level thresholds directly on PersonalLevelView.
 */
package com.hi.security.shell2;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.hi.security.PersonalActivity;
import com.hi.security.R;
import com.hi.security.application.SecurityApplication;
import com.hi.security.function.menu.activity.MenuFeedbackActivity;
import com.hi.security.view.PersonalLevelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppComponents;
import unnamed.ExpGainedEvent;
import unnamed.LevelConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MinePageTest {


    /**
     * A finished scan earns experience; the mine page shows the level it reaches, what the next
     * level needs, and unlocks the first module.
     */
    @Test
    public void levelFromTheEarnedExperience() {
        final List<Integer> gained = new ArrayList<>();
        // Anonymous subscriber that records each gained amount, so the test can count how many
        // events were posted.
        Object listener = new Object() {
            public void onEventMainThread(ExpGainedEvent event) {
                gained.add(event.exp);
            }
        };
        SecurityApplication.getEventBus().register(listener);
        LevelConfig.refresh();

        MenuFeedbackActivity host = Robolectric.buildActivity(MenuFeedbackActivity.class).setup().get();
        PersonalActivity page = new PersonalActivity(host);
        host.setContentView(page);
        // Page 1 is the page that holds the level view.
        page.setCurrentPage(1);
        // Idling runs the work the page posted to the main thread; without it the level and
        // unlocks may not be set yet.
        shadowOf(Looper.getMainLooper()).idle();
        // Unregistered before the assertions so the listener does not stay on the bus for later
        // tests.
        SecurityApplication.getEventBus().unregister(listener);

        PersonalLevelView level = page.findViewById(R.id.rl_mine_exp);
        assertEquals(LevelConfig.getTotalExp(), level.getCurExp());
        assertEquals(1, level.getCurLevel());
        // At level 1 the hint shows what is still missing to reach 50; at 30 experience it would
        // say 20.
        assertEquals(host.getString(R.string.mine_next_level_description, 50 - level.getCurExp()),
                ((TextView) page.findViewById(R.id.mine_next_level_exp_text)).getText().toString());
        // Level 1 stores the privacy unlock but not the app-lock one; the keys are spelled as the
        // code stores them.
        assertTrue(AppComponents.getInstance().getPreferences().getBoolean("PRIVACY_MODULE_PERMISSION", false));
        assertFalse(AppComponents.getInstance().getPreferences().getBoolean("APPLCOK_MODULE_PERMISSION", false));
        // Exactly one ExpGainedEvent was posted.
        assertEquals(1, gained.size());
    }

    /**
     * A level above 3 unlocks what level 3 unlocks.
     */
    @Test
    public void levelAboveThreeUnlocksTheModules() {
        // This many resolved items reaches level 5, as asserted below.
        LevelConfig.addResolved(2500000);
        MenuFeedbackActivity host = Robolectric.buildActivity(MenuFeedbackActivity.class).setup().get();
        PersonalActivity page = new PersonalActivity(host);
        host.setContentView(page);
        page.setCurrentPage(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(5, ((PersonalLevelView) page.findViewById(R.id.rl_mine_exp)).getCurLevel());
        assertTrue(AppComponents.getInstance().getPreferences().getBoolean("NOTIFICATION_MODULE_PERMISSION", false));
    }

    /**
     * A VIP's modules open through the purchase alone: its visit stores no unlock that would
     * outlast premium.
     */
    @Test
    public void vipStoresNoModuleUnlock() {
        LevelConfig.addResolved(2500000);
        // Setting this key to 0 puts the app in the VIP state the test describes.
        AppComponents.getInstance().getPreferences().putInt("key_gp_out_of_data", 0);
        MenuFeedbackActivity host = Robolectric.buildActivity(MenuFeedbackActivity.class).setup().get();
        PersonalActivity page = new PersonalActivity(host);
        host.setContentView(page);
        page.setCurrentPage(1);
        shadowOf(Looper.getMainLooper()).idle();

        // Despite level 5, no unlock is written while the user is VIP.
        assertFalse(AppComponents.getInstance().getPreferences().getBoolean("NOTIFICATION_MODULE_PERMISSION", false));
        assertFalse(AppComponents.getInstance().getPreferences().getBoolean("PRIVACY_MODULE_PERMISSION", false));
    }

    /**
     * Levels start at 0, 20, 50 and 150 experience.
     */
    @Test
    public void levelThresholds() {
        MenuFeedbackActivity host = Robolectric.buildActivity(MenuFeedbackActivity.class).setup().get();
        // Inflated without a parent; only the level view's arithmetic is used, not its layout.
        View mine = LayoutInflater.from(host).inflate(R.layout.layout_mine, null);
        PersonalLevelView level = mine.findViewById(R.id.rl_mine_exp);
        // Each pair is experience and expected level, testing every boundary and the value just
        // below it.
        int[][] cases = {{0, 0}, {19, 0}, {20, 1}, {49, 1}, {50, 2}, {149, 2}, {150, 3}};
        for (int[] c : cases) {
            level.setCurExp(c[0]);
            assertEquals("exp " + c[0], c[1], level.getCurLevel());
        }
        level.setCurExp(30);
        // 30 lies in level 1, which ends at 50, so 20 more are needed.
        assertEquals(20, level.getNextExp());
    }
}
