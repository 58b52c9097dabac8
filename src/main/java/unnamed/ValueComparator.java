/*
 * Casts both arguments to IntruderRecord, so any other type throws ClassCastException, and
 * compares timestamps with explicit branches rather than subtraction, which cannot overflow. For
 * example, 100 against 250 gives -1, and equal timestamps give 0.
 */
package unnamed;

import java.util.Comparator;

/**
 * Orders two intruder records by timestamp, ascending.
 */
public class ValueComparator implements Comparator {
    @Override
    public int compare(Object objectOne, Object objectTwo) {
        IntruderRecord one = (IntruderRecord) objectOne;
        IntruderRecord two = (IntruderRecord) objectTwo;
        return compareValues(one, two);
    }

    public int compareValues(final IntruderRecord one, final IntruderRecord two) {
        if (one.getTimestamp() < two.getTimestamp()) {
            return -1;
        } else if (one.getTimestamp() > two.getTimestamp()) {
            return 1;
        }
        return 0;
    }
}
