package unnamed;

/**
 * Posted when a clean has finished; type as in ScanResultEvent.
 */
public class ScanCompleteEvent {
    public final int type;

    public ScanCompleteEvent(int type) {
        this.type = type;
    }
}
