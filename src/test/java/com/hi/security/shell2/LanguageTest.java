/*
 * Tests language switching through the shared components: the language manager, the preferences
 * store and the language tip. setUp saves the JVM default locale and tearDown restores it, because
 * one test sets it to Spanish to stand for the system language. Restart.components rebuilds the
 * components over the same stored data, so tests call it after writing preferences to see what a
 * fresh start reads.
 */
package com.hi.security.shell2;

import com.hi.security.R;
import com.hi.security.function.menu.activity.MenuFeedbackActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import unnamed.AlertDialogBuilder;
import unnamed.AppComponents;
import unnamed.LanguageManager;
import unnamed.LanguageTipPresenter;
import unnamed.PairSplitter;
import unnamed.ScanEntry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    /**
     * The default locale from before the test, put back afterwards.
     */
    private Locale system;

    @Before
    public void setUp() {
        system = Locale.getDefault();
    }

    @After
    public void tearDown() {
        // Without this, later tests in the same JVM would run with the Spanish default.
        Locale.setDefault(system);
    }

    /**
     * Choosing another language changes the texts of the open screens at once, and stays after a
     * restart.
     */
    @Test
    public void choosingALanguageChangesTheTextsAtOnce() {
        // Opened before the switch, to show that an already open screen picks up the new language.
        MenuFeedbackActivity open = Robolectric.buildActivity(MenuFeedbackActivity.class).setup().get();
        assertEquals("Feedback", open.getString(R.string.settings_feedback));

        AppComponents.getInstance().getLanguageManager().setLanguage("es");
        // The same activity returns Spanish text right after setLanguage, with no recreation.
        assertEquals("Comentarios", open.getString(R.string.settings_feedback));
        assertEquals("es", AppComponents.getInstance().getPreferences().getLanguage());

        // After the rebuild the new screen reads Spanish, so the saved choice is applied at start.
        Restart.components();
        MenuFeedbackActivity again = Robolectric.buildActivity(MenuFeedbackActivity.class).setup().get();
        assertEquals("Idioma", again.getString(R.string.settings_language));
    }

    /**
     * With the system in a listed language the app does not use, the tip offers it once; OK
     * applies it.
     */
    @Test
    public void tipOffersTheSystemLanguageOnce() {
        AppComponents.getInstance().getPreferences().saveLanguage("en_US");
        Locale.setDefault(new Locale("es", "ES"));
        // The rebuild lets the manager read both the saved en_US and the new Spanish default.
        Restart.components();
        MenuFeedbackActivity activity = Robolectric.buildActivity(MenuFeedbackActivity.class).setup().get();

        // Constructing the presenter is enough to show the tip, read back as the latest dialog.
        LanguageTipPresenter tip = new LanguageTipPresenter(activity);
        AlertDialogBuilder dialog = (AlertDialogBuilder) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_confirm).performClick();
        assertEquals("es", AppComponents.getInstance().getLanguageManager().getCurrentLanguage());
        tip.stop();

        // Clearing the recorded dialogs lets the null check below see only what the second
        // presenter does.
        ShadowDialog.reset();
        AppComponents.getInstance().getLanguageManager().setLanguage("en_US");
        // Back on en_US, a new presenter shows nothing, because the tip has already been offered
        // once.
        new LanguageTipPresenter(activity).stop();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Each offered language other than English shows the app's texts in it.
     */
    @Test
    public void everyOfferedLanguageHasStrings() {
        MenuFeedbackActivity open = Robolectric.buildActivity(MenuFeedbackActivity.class).setup().get();
        LanguageManager languages = AppComponents.getInstance().getLanguageManager();
        for (ScanEntry language : languages.getLanguages()) {
            languages.setLanguage(language.getKey());
            // The language key is the failure message; the language label reads "Language" exactly
            // when the key starts with "en".
            assertEquals(language.getKey(), language.getKey().startsWith("en"),
                    "Language".equals(open.getString(R.string.settings_language)));
        }
    }

    /**
     * Keys split at the first "_"; a key with a country falls back to its bare language, and an
     * unlisted saved one falls back to English.
     */
    @Test
    public void languageKeys() {
        assertArrayEquals(new String[]{"en", "US"}, PairSplitter.splitPair("en_US"));
        // A key with no "_" gives an empty country part.
        assertArrayEquals(new String[]{"zh", ""}, PairSplitter.splitPair("zh"));
        LanguageManager languages = AppComponents.getInstance().getLanguageManager();
        assertEquals("en_US", languages.findLanguage("en_US").getKey());
        // es_MX is not listed, so the lookup drops the country and finds "es"; an unknown language
        // as well yields null.
        assertEquals("es", languages.findLanguage("es_MX").getKey());
        assertNull(languages.findLanguage("xx_YY"));

        // An unlisted saved key is replaced by en_US when the components are rebuilt.
        AppComponents.getInstance().getPreferences().saveLanguage("in_ID");
        Restart.components();
        assertEquals("en_US", AppComponents.getInstance().getLanguageManager().getCurrentLanguage());
    }
}
