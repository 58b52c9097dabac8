/*
 * Decides whether to suggest a supported language matching the device locale and builds that
 * suggestion dialog. checkTip compares the device locale key with the current language and with
 * the key last saved under key_language_apply_tip. When a suggestion is due, showTip resolves a
 * matching entry, stores a LanguageTipsBean and posts a LanguageTipEvent. buildDialog picks title,
 * message and button text from built-in strings keyed by locale, or from resources. markTipShown
 * saves the device key so the same locale is not suggested again.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.hi.security.R;
import com.hi.security.application.SecurityApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LanguageTipper {
    private LanguageTipsBean tipsBean;
    private boolean tipPending = false;
    /**
     * Keys are a locale prefix followed by a resource name, e.g. "ru" + "clean_dialog_title"; a
     * prefix is either a language alone or a full language_COUNTRY key, and each has all three
     * names.
     */
    private Map<String, String> dialogStrings = new HashMap<>();

    /**
     * Holds what buildDialog needs: the entry to offer, the string table, the device key and its
     * language part as fallback prefix.
     */
    public static class LanguageTipsBean {
        private ScanEntry languageBean;
        private Map<String, String> strings;
        private String languageCode;
        private String fallbackCode;

        public LanguageTipsBean(ScanEntry languageBean, Map<String, String> strings, String languageCode, String fallbackCode) {
            this.languageBean = languageBean;
            this.strings = strings;
            this.languageCode = languageCode;
            this.fallbackCode = fallbackCode;
        }

        public ScanEntry getLanguageBean() {
            return languageBean;
        }
    }

    public LanguageTipper() {
        dialogStrings.put("enclean_dialog_title", "Cautions");
        dialogStrings.put("entip_language_support", "Hi Safe Support %s, apply now?");
        dialogStrings.put("enfloat_dialog_ok", "OK");
        dialogStrings.put("idclean_dialog_title", "Perhatian");
        dialogStrings.put("idtip_language_support", "Hi Safe Mendukung %s, daftar sekarang?");
        dialogStrings.put("idfloat_dialog_ok", "OK");
        dialogStrings.put("inclean_dialog_title", "Perhatian");
        dialogStrings.put("intip_language_support", "Dukungan Hi Safe %s, lalukan sekarang?");
        dialogStrings.put("infloat_dialog_ok", "OK");
        dialogStrings.put("ruclean_dialog_title", "Предупреждения");
        dialogStrings.put("rutip_language_support", "Поддержка Hi Safe %s, подать заявку сейчас?");
        dialogStrings.put("rufloat_dialog_ok", "OK");
        dialogStrings.put("thclean_dialog_title", "ข้อควรระวัง");
        dialogStrings.put("thtip_language_support", "Hi Safe รองรับ %s ปรับใช้ตอนนี้?");
        dialogStrings.put("thfloat_dialog_ok", "ตกลง");
        dialogStrings.put("trclean_dialog_title", "Uyarılar");
        dialogStrings.put("trtip_language_support", "Hi Safe %s destekliyor, hemen uygula?");
        dialogStrings.put("trfloat_dialog_ok", "TAMAM");
        dialogStrings.put("vi_VNclean_dialog_title", "Chú ý");
        dialogStrings.put("vi_VNtip_language_support", "Hi Safe hỗ trợ %s, áp dụng ngay?");
        dialogStrings.put("vi_VNfloat_dialog_ok", "Đồng ý");
        dialogStrings.put("arclean_dialog_title", "ملاحظة");
        dialogStrings.put("artip_language_support", "تطبيق Hi Safe يدعم %s, قدم الآن؟");
        dialogStrings.put("arfloat_dialog_ok", "تماما");
        dialogStrings.put("zh_CNclean_dialog_title", "注意");
        dialogStrings.put("zh_CNtip_language_support", "Hi Safe支持%s,你是否愿意切换该语言显示?");
        dialogStrings.put("zh_CNfloat_dialog_ok", "确定");
        dialogStrings.put("zhclean_dialog_title", "注意");
        dialogStrings.put("zhtip_language_support", "Hi Safe支持%s, 你是否願意切換該語言顯示?");
        dialogStrings.put("zhfloat_dialog_ok", "確定");
        dialogStrings.put("jaclean_dialog_title", "注意");
        dialogStrings.put("jatip_language_support", "『Hi Safe』は%sをサポートします。今すぐ適用しますか？");
        dialogStrings.put("jafloat_dialog_ok", "OK");
        dialogStrings.put("pl_PLclean_dialog_title", "Ostrzeżenia");
        dialogStrings.put("pl_PLtip_language_support", "Hi Safe Wsparcie %s, zastosuj teraz?");
        dialogStrings.put("pl_PLfloat_dialog_ok", "OK");
        dialogStrings.put("ptclean_dialog_title", "Precauções");
        dialogStrings.put("pttip_language_support", "Apoio da Hi Safe %s, aplicar agora?");
        dialogStrings.put("ptfloat_dialog_ok", "OK");
    }

    /**
     * Three outcomes: the device key equals the saved tip key, so the tip was already shown for
     * this locale; the current language differs from the device key, so a match is sought; or they
     * agree and nothing is needed. E.g. device "ru_RU", current "en_US", nothing saved leads to
     * showTip.
     */
    public void checkTip(Activity activity) {
        tipPending = true;
        LanguageManager languageManager = AppComponents.getInstance().getLanguageManager();
        String keycode = languageManager.getDefaultLanguage();
        // An empty default means no tip has been marked shown yet.
        String defValue = AppComponents.getInstance().getPreferences().getString("key_language_apply_tip", "");
        String languageCode = languageManager.getCurrentLanguage();
        if (defValue.equals(keycode)) {
            tipPending = false;
            Logger2.log("LanguageTipper", "defValue.equals(keycode) ");
        } else if (!languageCode.equals(keycode)) {
            Logger2.log("LanguageTipper", "语言与地域不一致");
            Logger2.log("LanguageTipper", "直接检查");
            showTip(languageManager, activity, keycode);
        } else {
            tipPending = false;
        }
    }

    private void showTip(LanguageManager languageManager, Activity activity, String languageCode) {
        tipPending = false;
        // The exact or language-only match is tried first. Failing that, the list is scanned by
        // getLanguageCode against the language part.
        ScanEntry languageBean = languageManager.findLanguage(languageCode);
        String[] fallbackCodes = PairSplitter.splitPair(languageCode);
        // The scan runs only when the direct lookup failed and the key has a language part; "in"
        // also matches entries whose language code is "id", e.g. device "in_ID" offers the id_ID
        // entry.
        if (!(TextUtils.isEmpty(languageCode) || TextUtils.isEmpty(fallbackCodes[0]) || languageBean != null)) {
            String langCode = "";
            if (fallbackCodes[0].equals("in")) {
                langCode = "id";
            }
            ArrayList<ScanEntry> languages = languageManager.getLanguages();
            for (int i = 0; i < languages.size(); i++) {
                if (fallbackCodes[0].equals(languages.get(i).getLanguageCode())
                        || langCode.equals(languages.get(i).getLanguageCode())) {
                    languageBean = languages.get(i);
                    // The first match in list order wins.
                    break;
                }
            }
        }

        Logger2.log("LanguageTipper", "mLanguageTipsBean: " + tipsBean);
        // When nothing matches, no event is posted and tipsBean keeps any earlier value.
        if (languageBean != null) {
            // The bean receives this tipper's own map reference.
            tipsBean = new LanguageTipsBean(languageBean, dialogStrings, languageCode, fallbackCodes[0]);
            SecurityApplication.postEvent(new LanguageTipEvent());
        }
    }

    public LanguageTipsBean getTipsBean() {
        // Null until showTip finds a match.
        return tipsBean;
    }

    public void reset() {
    }

    /**
     * Prefers strings under the full device key, e.g. "zh_CN", then under its language part, e.g.
     * "zh" for "zh_TW", then the app's own resources; the entry name fills the %s in the message.
     */
    public static ConfirmDialog buildDialog(Activity activity, LanguageTipsBean languageTipsBean) {
        LanguageManager languageManager = AppComponents.getInstance().getLanguageManager();
        Map<String, String> strings = languageTipsBean.strings;
        String languageCode = languageTipsBean.languageCode;
        final ScanEntry languageBean = languageTipsBean.languageBean;
        String fallbackCode = languageTipsBean.fallbackCode;
        String str;
        String format;
        // Checking only the title key is enough because every prefix in the table carries all
        // three names.
        if (strings.containsKey(languageCode + "clean_dialog_title")) {
            str = strings.get(languageCode + "clean_dialog_title");
            format = String.format(strings.get(languageCode + "tip_language_support"), new Object[]{languageBean.getName()});
            // languageCode is reused from here on to hold the confirm button text.
            languageCode = strings.get(languageCode + "float_dialog_ok");
        } else if (strings.containsKey(fallbackCode + "clean_dialog_title")) {
            str = strings.get(fallbackCode + "clean_dialog_title");
            format = String.format(strings.get(fallbackCode + "tip_language_support"), new Object[]{languageBean.getName()});
            languageCode = strings.get(fallbackCode + "float_dialog_ok");
        } else {
            str = activity.getString(R.string.clean_dialog_title);
            format = activity.getString(R.string.tip_language_support, new Object[]{languageBean.getName()});
            languageCode = activity.getString(R.string.float_dialog_ok);
        }
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity);
        alertDialogBuilder.setTitleText(str);
        alertDialogBuilder.setFirstMessage(format);
        alertDialogBuilder.setConfirmText(languageCode);
        // The cancel text always comes from resources, even when the other texts come from the
        // built-in table.
        alertDialogBuilder.setCancelText(activity.getString(R.string.common_cancel));
        // Only a confirm result switches language, using the entry's getKey value, and uploads a
        // statistic; cancel does nothing.
        alertDialogBuilder.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onResult(boolean z) {
                if (z) {
                    StatisticsUploader.uploadLegacy("lan_swt_con");
                    languageManager.setLanguage(languageBean.getKey());
                }
            }
        });
        return alertDialogBuilder;
    }

    public static void markTipShown() {
        LanguageManager languageManager = AppComponents.getInstance().getLanguageManager();
        // Stores the device key that checkTip later compares against, so the tip stays suppressed
        // until the device locale changes.
        AppComponents.getInstance().getPreferences().putString("key_language_apply_tip", languageManager.getDefaultLanguage());
        // A statistics record is also uploaded each time the tip is shown.
        Statistics101Bean upload101Bean = Statistics101Bean.create();
        upload101Bean.operateId = "lan_tip_swt";
        StatisticsUploader.upload101Bean(upload101Bean);
    }
}
