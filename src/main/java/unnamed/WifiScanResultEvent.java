package unnamed;

/**
 * Result of a Wi-Fi scan. The manual scan page sends whether problems were found; the automatic
 * switch detector sends its own result code (0 ok, 1 or 2 portal / no internet, 4 no encryption).
 */
public class WifiScanResultEvent {
    public final int result;
    // true when the event comes from the manual scan page, not from the switch detector
    public final boolean manual;

    public WifiScanResultEvent(boolean hasProblems) {
        this.result = hasProblems ? 1 : 0;
        this.manual = true;
    }

    public WifiScanResultEvent(int result) {
        this.result = result;
        this.manual = false;
    }
}
