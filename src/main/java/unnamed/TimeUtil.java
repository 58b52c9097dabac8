package unnamed;

import java.util.Calendar;

/**
 * Date arithmetic on the local calendar.
 */
public class TimeUtil {

    /**
     * Calendar days from the first time to the second, e.g. 23:00 to 01:00 the next day is 1.
     * Negative when the second time is earlier.
     */
    public static int daysBetween(long from, long to) {
        // Rounded, since a day with a clock change is 23 or 25 hours long
        return (int) Math.round((startOfDay(to) - startOfDay(from)) / (24 * 3600000.0));
    }

    private static long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
