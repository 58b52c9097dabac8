package unnamed;

/**
 * An inclusive range of longs, from a message's "min,max" field.
 */
public class LongRange {
    public final long min;
    public final long max;

    public LongRange(long min, long max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public String toString() {
        return "LongRange[" + min + ", " + max + "]";
    }
}
