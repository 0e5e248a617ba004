package unnamed;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Turns a name (e.g. an image url) into a file name for the internal cache: URL-safe Base64 of
 * its UTF-8 bytes, without padding or line breaks, so no '/' appears in it.
 */
public class FileNameEncoder {

    public static String encode(String name) {
        return Base64.encodeToString(name.getBytes(Charset.forName("UTF-8")),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
