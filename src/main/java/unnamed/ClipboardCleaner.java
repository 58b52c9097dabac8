/*
 * Singleton that reads the texts in the primary clip and empties the clipboard. read walks every
 * clip item and keeps the non-empty texts; it returns an empty list when the service or the clip
 * is missing. clean uses the system clear call where the platform has it, and otherwise overwrites
 * the clip with an empty plain-text clip.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and clears the texts on the clipboard. Call on the main thread.
 */
public class ClipboardCleaner {
    private static ClipboardCleaner instance;

    public static synchronized ClipboardCleaner getInstance() {
        if (instance == null) {
            instance = new ClipboardCleaner();
        }
        return instance;
    }

    /**
     * The non-empty texts of the current clip.
     */
    public List<String> read(Context context) {
        List<String> texts = new ArrayList<>();
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm == null ? null : cm.getPrimaryClip();
        // The null check on the clip sits in the loop condition, so a missing clip gives zero
        // passes and an empty list.
        for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
            // getText is null for items that hold only a URI or an intent; those items are
            // skipped, as are empty texts.
            CharSequence text = clip.getItemAt(i).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        return texts;
    }

    public void clean(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) {
            return;
        }
        // clearPrimaryClip exists from API 28; older releases can only replace the clip, here with
        // an empty text.
        if (Build.VERSION.SDK_INT >= 28) {
            cm.clearPrimaryClip();
        } else {
            cm.setPrimaryClip(ClipData.newPlainText("", ""));
        }
    }
}
