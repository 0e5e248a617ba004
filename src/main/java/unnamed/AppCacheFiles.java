package unnamed;

import android.content.Context;

import java.io.DataOutputStream;

/**
 * Deletes an app's internal cache files directly, as root.
 */
public class AppCacheFiles {

    /** Empties /data/data/&lt;package&gt;/cache through su; true when the shell reports success. */
    public static boolean clearPackage(Context context, String packageName) {
        Process process = null;
        try {
            process = new ProcessBuilder("su").redirectErrorStream(true).start();
            DataOutputStream out = new DataOutputStream(process.getOutputStream());
            out.writeBytes("rm -rf '/data/data/" + packageName.replace("'", "") + "/cache/'*\n");
            out.writeBytes("exit\n");
            out.flush();
            return process.waitFor() == 0;
        } catch (Exception e) {
            Logger.logException(e);
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
