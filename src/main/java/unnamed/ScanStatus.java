package unnamed;

/**
 * Whether the device has had a full scan: a deep scan of its storage, whose time
 * FullDiskScanActivity records.
 */
public class ScanStatus {
    private final PreferenceStore preferences;

    public ScanStatus(PreferenceStore preferences) {
        this.preferences = preferences;
    }

    public boolean isFull() {
        return preferences.getLong("msg_flow_last_deep_scan_time", 0L) > 0L;
    }
}
