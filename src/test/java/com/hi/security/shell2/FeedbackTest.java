/*
 * Robolectric tests drive the feedback screen and the common-problems page through their views and
 * check the mail intent, toasts and loaded URL that result. Most tests build a fresh feedback
 * activity with open(), type into the text box, tap the title bar's extra button, then pop the
 * next started intent from the activity's shadow. The forced-install test opens a second instance
 * to show that hiding the banner lasts beyond the first one. The common-problems test writes the
 * URL preference before building its activity, so the value is in place when setup loads the page.
 */
package com.hi.security.shell2;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.hi.security.R;
import com.hi.security.function.menu.activity.MenuFeedbackActivity;
import com.sytadex.go.feedback.fdbk.web.FeedbackCommonProblemActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppComponents;
import unnamed.CommonProblemConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {


    /**
     * setup() runs the activity through create, start and resume so its views exist and accept
     * clicks; each call returns a new instance.
     */
    private MenuFeedbackActivity open() {
        return Robolectric.buildActivity(MenuFeedbackActivity.class).setup().get();
    }

    /**
     * Text and the chosen category go into a mail to the feedback address, with the device info.
     */
    @Test
    public void sendBuildsTheMail() {
        MenuFeedbackActivity activity = open();
        ((EditText) activity.findViewById(R.id.container_setting_feedback)).setText("  The scan hangs  ");
        // The title bar's extra button is the send action; the padded input shows that surrounding
        // spaces are trimmed before the text goes into the body.
        activity.findViewById(R.id.common_title_main_extra_btn).performClick();

        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // read only once.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getData().toString());
        // With no category chosen the subject carries the default "Common".
        assertEquals("Feedback, Common", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // startsWith is used because device info follows the fixed text; the body is the trimmed
        // input, a blank line, then the feedback_content string.
        assertTrue(body.startsWith("The scan hangs\n\n" + activity.getString(R.string.feedback_content)));
        assertTrue(body.contains("Category: Common"));
        // A successful send finishes the screen.
        assertTrue(activity.isFinishing());
    }

    /**
     * The forced-install banner switches the category, adds the spam address and hides for good.
     */
    @Test
    public void forcedInstallGoesToBothAddresses() {
        MenuFeedbackActivity activity = open();
        // Tapping OK on the banner switches the category label shown in the menu selector.
        activity.findViewById(R.id.force_install_ok).performClick();
        assertEquals(activity.getString(R.string.activity_setting_feedback_forceinstall),
                ((TextView) activity.findViewById(R.id.setting_feedback_menu_select)).getText().toString());
        ((EditText) activity.findViewById(R.id.container_setting_feedback)).setText("Installed by itself");
        activity.findViewById(R.id.common_title_main_extra_btn).performClick();

        Intent mail = shadowOf(activity).getNextStartedActivity();
        // Both recipients share one mailto URI, separated by ";".
        assertEquals("mailto:feedback@mail.example;spam-report@mail.example", mail.getData().toString());
        assertEquals("Feedback, Forced/Tricked Installation - Ace Security", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // A second, freshly opened screen starts with the banner GONE, so the hidden state is
        // stored and not kept only on the first instance.
        assertEquals(android.view.View.GONE, open().findViewById(R.id.force_install_container).getVisibility());
    }

    /**
     * Empty or blank text sends nothing and keeps the screen open with a hint.
     */
    @Test
    public void emptyTextIsRefused() {
        MenuFeedbackActivity activity = open();
        ((EditText) activity.findViewById(R.id.container_setting_feedback)).setText("   ");
        // Spaces alone count as empty once trimmed.
        activity.findViewById(R.id.common_title_main_extra_btn).performClick();

        // Null here means no mail intent was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.no_contain_setting_feedback), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Without a network the screen stays open with the typed text and a hint.
     */
    @Test
    public void noNetworkKeepsTheText() {
        MenuFeedbackActivity activity = open();
        // A null active network makes the connectivity shadow report that the device is offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((EditText) activity.findViewById(R.id.container_setting_feedback)).setText("The scan hangs");
        activity.findViewById(R.id.common_title_main_extra_btn).performClick();

        assertFalse(activity.isFinishing());
        // The typed text stays in the box, so the user can send it later without retyping.
        assertEquals("The scan hangs", ((EditText) activity.findViewById(R.id.container_setting_feedback)).getText().toString());
        assertEquals(activity.getString(R.string.checknet_setting_feedback), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The common-problems page loads the address its setting names.
     */
    @Test
    public void commonProblemsPageLoadsTheConfiguredAddress() {
        AppComponents.getInstance().getPreferences().putString(CommonProblemConfig.KEY_URL, "http://127.0.0.1:8765/summary.html");
        FeedbackCommonProblemActivity activity = Robolectric.buildActivity(FeedbackCommonProblemActivity.class).setup().get();
        // The WebView is found by its tag through the decor view rather than by an id.
        WebView web = (WebView) activity.getWindow().getDecorView().findViewWithTag("feedback_common_problem_webview");
        // getLastLoadedUrl records the last URL passed to the WebView's load call.
        assertEquals("http://127.0.0.1:8765/summary.html", shadowOf(web).getLastLoadedUrl());
    }
}
