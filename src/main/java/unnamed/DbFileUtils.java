package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a bundled database file into the database folder.
 */
public class DbFileUtils {

    /** The app-trash database file, the one file this copies. */
    private static final String DB_NAME = "ye_app_trash.db";

    /**
     * Writes the stream to the database file in dir and closes the stream; false when the write
     * fails.
     */
    public static boolean copyToDir(Context context, InputStream in, String dir) {
        File dest = new File(dir, DB_NAME);
        OutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            Logger.error("DbFileUtils", "failed to copy db file", e);
            return false;
        } finally {
            try {
                in.close();
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
