package unnamed;

/**
 * Splits a language key: "en_US" gives {"en", "US"}, "zh" gives {"zh", ""}.
 */
public class PairSplitter {
    public static String[] splitPair(String key) {
        int index = key.indexOf('_');
        if (index < 0) {
            return new String[]{key, ""};
        }
        return new String[]{key.substring(0, index), key.substring(index + 1)};
    }
}
