package unnamed;

/**
 * Posted by each part of the one-key scan when it ends. type: 0 virus, 1 privacy, 2 junk,
 * 3 memory, 4 app lock; value: what it found (viruses, items or bytes).
 */
public class ScanResultEvent {
    public final int type;
    public final int value;
    public final int extra;

    public ScanResultEvent(int type, int value, int extra) {
        this.type = type;
        this.value = value;
        this.extra = extra;
    }
}
