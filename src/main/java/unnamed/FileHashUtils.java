package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 sums as lower-case hex text: of a file, of a stream and of a byte array.
 */
public class FileHashUtils {

    /** The MD5 of the file's bytes, or null when it cannot be read. */
    public static String getFileMd5(File file) {
        try {
            return hashStream(new FileInputStream(file));
        } catch (IOException e) {
            Logger.logError(e);
            return null;
        }
    }

    /** The same as getFileMd5. */
    public static String hashFile(File file) {
        return getFileMd5(file);
    }

    /** The MD5 of the rest of the stream, which is then closed; null when it cannot be read. */
    public static String hashStream(InputStream input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = input.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            Logger.logError(e);
            return null;
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                Logger.logError(e);
            }
        }
    }

    /** The MD5 of the bytes. */
    public static String md5Hex(byte[] bytes) throws Exception {
        return toHex(MessageDigest.getInstance("MD5").digest(bytes));
    }

    private static String toHex(byte[] hash) {
        StringBuilder sb = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
