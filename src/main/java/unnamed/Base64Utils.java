package unnamed;

import android.util.Base64;

/**
 * Base64 text of the scan protocol (no line breaks), used by the key exchange.
 */
public class Base64Utils {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
