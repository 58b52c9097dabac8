/*
 * Holds the selectable languages and the current one, applies a choice to AppResources and
 * persists it. prepare, run by start, fills the list from a resource array and applies the saved
 * key or the device locale. applyLanguage updates resources, marks the matching entry selected,
 * optionally saves the key and posts a LanguageChangeEvent. refresh, run after prepare, posts a
 * LocaleChangedEvent on the event bus.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.hi.security.R;
import com.hi.security.application.SecurityApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

public class LanguageManager extends BasePresenter {
    private String currentLanguage;
    private final Context context;
    private AppResources resourceManager;
    private final HashMap<String, Object> cache = new HashMap<>();
    /**
     * Keyed by the code after '#', in resource order, which getLanguages keeps.
     */
    private final LinkedHashMap<String, ScanEntry> languages = new LinkedHashMap<>();

    public LanguageManager(Context context) {
        currentLanguage = "en_US";
        this.context = context.getApplicationContext();
        resourceManager = new AppResources(this.context.getResources());
    }

    private void loadLanguages() {
        String[] internalLanguages = context.getResources().getStringArray(R.array.internal_languages);
        for (String entry : internalLanguages) {
            // Items are "name#code"; any without exactly one '#' are skipped, and a repeated code
            // overwrites the earlier entry.
            String[] parts = entry.split("#");
            if (parts.length == 2 && parts[1] != null) {
                ScanEntry item = new ScanEntry();
                item.setName(parts[0]);
                String[] codeParts = PairSplitter.splitPair(parts[1]);
                item.setLanguageCode(codeParts[0]);
                item.setCountryCode(codeParts[1]);
                languages.put(parts[1], item);
            }
        }
    }

    /**
     * Marks only the entry findLanguage resolves for currentLanguage with state 1; if none
     * resolves, all get 0.
     */
    private void updateLanguageStates() {
        if (!TextUtils.isEmpty(currentLanguage)) {
            ScanEntry current = findLanguage(currentLanguage);
            for (ScanEntry item : languages.values()) {
                if (item == current) {
                    item.setState(1);
                } else {
                    item.setState(0);
                }
            }
        }
    }

    public ArrayList<ScanEntry> getLanguages() {
        updateLanguageStates();
        return new ArrayList<>(languages.values());
    }

    public AppResources getResourceManager() {
        return resourceManager;
    }

    public void setLanguage(String key) {
        applyLanguage(key, true, true);
    }

    private void applyLanguage(String key, boolean notify, boolean persist) {
        // Empty or unresolvable keys are ignored: no locale change, no save, no event.
        if (!(TextUtils.isEmpty(key) || findLanguage(key) == null)) {
            String[] parts = PairSplitter.splitPair(key);
            resourceManager.applyLocale(parts[0], parts[1]);
            updateCurrentLanguage(key, persist);
            if (notify) {
                postEvent(new LanguageChangeEvent(key));
            }
        }
    }

    private void updateCurrentLanguage(String key, boolean persist) {
        ScanEntry oldLang = findLanguage(currentLanguage);
        if (oldLang != null) {
            oldLang.setState(0);
        }
        ScanEntry newLang = findLanguage(key);
        if (newLang != null) {
            currentLanguage = key;
            newLang.setState(1);
        }
        if (persist) {
            AppComponents.getInstance().getPreferences().saveLanguage(key);
        }
    }

    public ScanEntry findLanguage(String str) {
        ScanEntry language = languages.get(str);
        // Falls back to the language part, e.g. a missing "pt_BR" tries "pt"; str must not be
        // null.
        return (language != null || !str.contains("_")) ? language : languages.get(str.split("_")[0]);
    }

    @Override
    public void prepare() {
        loadLanguages();
        // flag is set only when nothing was saved, so the device-derived key is persisted while an
        // existing saved key is not rewritten.
        boolean flag = false;
        String savedLang = AppComponents.getInstance().getPreferences().getLanguage();
        if (TextUtils.isEmpty(savedLang)) {
            flag = true;
            savedLang = getDefaultLanguage();
        }
        // The list uses "id" for Indonesian instead of the legacy "in"
        if (savedLang.equals("in_ID")) {
            savedLang = "id_ID";
        }
        // An unsupported key falls back to currentLanguage, en_US unless changed earlier, and
        // saves it.
        if (findLanguage(savedLang) == null) {
            applyLanguage(currentLanguage, false, true);
        } else {
            applyLanguage(savedLang, false, flag);
        }
    }

    public String getDefaultLanguage() {
        Locale locale = Locale.getDefault();
        // E.g. a Brazilian Portuguese locale gives "pt_BR"; an empty country gives "pt_", which
        // findLanguage reduces to "pt".
        return locale.getLanguage().toLowerCase(Locale.US) + "_" + locale.getCountry().toUpperCase(Locale.US);
    }

    @Override
    public void release() {
    }

    @Override
    public void refresh() {
        postEvent(new LocaleChangedEvent());
    }

    public String getCurrentLanguage() {
        return currentLanguage;
    }

    public String getCurrentLanguageCode() {
        if (TextUtils.isEmpty(currentLanguage)) {
            return currentLanguage;
        }
        // E.g. "zh_CN" gives "zh"; empty or null is returned unchanged.
        return currentLanguage.contains("_") ? currentLanguage.split("_")[0] : currentLanguage;
    }

    public static String buildLanguageCode(String language, String country) {
        if (TextUtils.isEmpty(language)) {
            throw new IllegalArgumentException("languageCode can't not be EMPTY!");
        }
        // E.g. ("PT", "br") gives "pt_BR"; with an empty country no underscore is added.
        StringBuffer buffer = new StringBuffer();
        buffer.append(language.toLowerCase(Locale.US));
        if (!TextUtils.isEmpty(country)) {
            buffer.append("_");
            buffer.append(country.toUpperCase(Locale.US));
        }
        return buffer.toString();
    }

    private void postEvent(Object obj) {
        SecurityApplication.getEventBus().post(obj);
    }

    public void reapplyLanguage() {
        // Reapplies resources, saves the key again and posts a LanguageChangeEvent, since it goes
        // through setLanguage.
        setLanguage(currentLanguage);
    }
}
