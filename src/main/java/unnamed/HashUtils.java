package unnamed;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Standard Base64 (RFC 4648 alphabet, with padding, on one line): the key exchange sends its
 * numbers this way, the push channel's messages come this way, and a post link is passed on this
 * way.
 */
public class HashUtils {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** The UTF-8 bytes of text, encoded. */
    public static String encode(String text) {
        return encode(text.getBytes(Charset.forName("UTF-8")));
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    public static byte[] base64Decode(String text) {
        return decode(text);
    }
}
