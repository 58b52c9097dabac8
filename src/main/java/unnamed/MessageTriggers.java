/*
 * Decides, for each message type code, whether a message item should exist now, and records the
 * side effects when an action runs for a type. createItem checks live state (scan counters, memory
 * use, Wi-Fi, new installs) and timestamps kept in preferences, returning null when the condition
 * fails. runAction writes those timestamps or clears state, so the matching item stops appearing.
 * The memory, scan and deep scan checks read the same preference keys that their actions write.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MessageTriggers {
    /**
     * Codes 0 to 7 each have a check. Any other code returns null.
     */
    public static MessageItem createItem(int type) {
        MessageItem messageItem = null;
        switch (type) {
            case 1:
                messageItem = createNewInstallItem();
                break;
            case 4:
                messageItem = createSecondaryItem();
                break;
            case 2:
                messageItem = createMemoryItem();
                break;
            case 5:
                messageItem = createCacheItem();
                break;
            case 3:
                messageItem = createPendingCountItem();
                break;
            case 0:
                messageItem = createRecommendItem();
                break;
            case 6:
                messageItem = createDeepScanItem();
                break;
            case 7:
                messageItem = createScanItem();
                break;
        }
        return messageItem;
    }

    public static void runAction(int type) {
        // Only types 1, 2, 3, 6 and 7 have an action. Types 0, 4 and 5, and unknown codes, do
        // nothing.
        switch (type) {
            case 2:
                recordMemoryOverThreshold();
                break;
            case 3:
                resetScanState();
                break;
            case 7:
                recordScanTime();
                break;
            case 6:
                recordDeepScanTime();
                break;
            case 1:
                markNewInstallsShown();
                break;
        }
    }

    private static void recordMemoryOverThreshold() {
        PreferenceStore prefStore = AppComponents.getInstance().getPreferences();
        prefStore.putLong("msg_flow_last_memery_over_threshold", System.currentTimeMillis());
    }

    private static void resetScanState() {
        // Setting the junk count to 0 makes createPendingCountItem return null until the count
        // changes.
        ScanStateManager.getInstance().setJunkFound(0);
    }

    private static void recordScanTime() {
        PreferenceStore prefStore = AppComponents.getInstance().getPreferences();
        prefStore.putLong("msg_flow_last_scan_time", System.currentTimeMillis());
    }

    private static void recordDeepScanTime() {
        PreferenceStore prefStore = AppComponents.getInstance().getPreferences();
        prefStore.putLong("msg_flow_last_deep_scan_time", System.currentTimeMillis());
    }

    private static void markNewInstallsShown() {
        List<String> newInstalls = NewInstallRecords.getNewInstalls();
        // Each unread new-install package is marked read, so createNewInstallItem returns null
        // until another install is recorded today.
        if (newInstalls != null && !newInstalls.isEmpty()) {
            for (String packageName : newInstalls) {
                NewInstallRecords.markNewInstallRead(packageName);
            }
        }
    }

    private static MessageItem createNewInstallItem() {
        MessageItem messageItem = null;
        List<String> newInstalls = NewInstallRecords.getNewInstalls();
        // The payload is the list of today's unread package names, newest first.
        if (!newInstalls.isEmpty()) {
            messageItem = new MessageItem(1);
            messageItem.setPayload(newInstalls);
        }
        return messageItem;
    }

    private static MessageItem createPendingCountItem() {
        return ScanStateManager.getInstance().getJunkFound() == 0
                ? null
                : new MessageItem(3);
    }

    private static MessageItem createMemoryItem() {
        PreferenceStore prefStore = AppComponents.getInstance().getPreferences();
        long overThDate = prefStore.getLong("msg_flow_last_memery_over_threshold", 0);

        // Once the memory action has run today, no memory item appears again until the next
        // calendar day.
        if (isSameDay(new Date(overThDate), new Date())) {
            return null;
        }

        MemoryMonitor instance = MemoryMonitor.getInstance();
        long total = instance.getTotalMemory();
        float abs = (float) (total - instance.getAvailableMemory());
        // Example: total 4000 and available 600 give 3400 used and a ratio of 0.85, which is above
        // 0.8, so an item is created. A total of 0 gives NaN, which fails the comparison.
        return abs * 1.0f / total > 0.8f ? new MessageItem(2) : null;
    }

    private static MessageItem createCacheItem() {
        return ScanStateManager.getInstance().getVirusCount() == 0
                ? null
                : new MessageItem(5);
    }

    private static MessageItem createSecondaryItem() {
        return ScanStateManager.getInstance().getScanCount() == 0
                ? null
                : new MessageItem(4);
    }

    private static MessageItem createDeepScanItem() {
        PreferenceStore prefStore = AppComponents.getInstance().getPreferences();
        long scanTime = prefStore.getLong("msg_flow_last_deep_scan_time", 0);
        // 259200000 ms is three days. With no stored time the default of 0 makes the difference
        // very large, so the item appears until a deep scan is recorded.
        return System.currentTimeMillis() - scanTime <= 259200000l
                ? null
                : new MessageItem(6);
    }

    private static MessageItem createScanItem() {
        PreferenceStore prefStore = AppComponents.getInstance().getPreferences();
        long scanTime = prefStore.getLong("msg_flow_last_scan_time", 0);
        // The item is shown when no scan was recorded today. The default of 0 falls on an earlier
        // day, so the item also appears until the first scan is recorded.
        return !isSameDay(new Date(scanTime), new Date())
                ? new MessageItem(7)
                : null;
    }

    private static MessageItem createRecommendItem() {
        WifiStateMonitor instance = WifiStateMonitor.getInstance();
        String ssid = instance.getSsid();
        int networkId = instance.getNetworkId();
        // All three conditions must hold: a non-empty SSID, a network id other than -1, and no
        // record that this network was scanned.
        return !ssid.isEmpty()
                        && networkId != -1
                        && !AppComponents.getInstance().getAppDataStore().isWifiScanned(ssid, networkId)
                ? new MessageItem(0)
                : null;
    }

    /**
     * Year, month and day of month are compared in the default time zone.
     */
    private static boolean isSameDay(Date date, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
                && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
    }
}
