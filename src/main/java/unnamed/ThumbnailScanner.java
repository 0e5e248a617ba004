/*
 * Reports every regular file directly inside known thumbnail directories as a THUMBNAIL item. The
 * constructor finds the candidate directories under each root, plus .thumbnails in the public DCIM
 * directory, and scan walks them one level deep.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class ThumbnailScanner extends ScanTask {
    private static final boolean DEBUG = AppConfig.DEBUG;

    private static final String[] THUMBNAIL_DIRS = new String[]{
            "/DCIM/.thumbnails",
            "/Camera/.thumbnails",
            "/DCIM/Camera/.thumbnails",
            "/DCIM/camera/.thumbnails",
            "/.thumbnails"
    };

    private File[] thumbnailDirs;

    @TargetApi(Build.VERSION_CODES.FROYO)
    public ThumbnailScanner(Context context, String[] rootDirs, ScanCallback listener) {
        super(context, listener);
        // File.equals compares pathnames, so the same directory reached through identical paths is
        // listed once. HashSet order is not defined, so the scan order of directories can vary.
        HashSet<File> dirSet = new HashSet<>();

        for (String rootDir : rootDirs) {
            for (String dir : THUMBNAIL_DIRS) {
                File f = new File(rootDir, dir);
                if (f.exists() && f.isDirectory()) {
                    dirSet.add(f);
                }
            }
        }

        // getExternalStoragePublicDirectory needs API level 8, hence the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            if (DEBUG) Logger.d("ThumbnailScanner", "scan thumbnails root dir: " + root);
            File f = new File(root, ".thumbnails");
            if (f.exists() && f.isDirectory()) {
                dirSet.add(f);
            }
        }

        thumbnailDirs = dirSet.toArray(new File[dirSet.size()]);
    }

    @Override
    public void scan(List<TrashItem> items, int start, int end) {
        if (DEBUG) Logger.d("ThumbnailScanner", "scan thumbnails: " + Arrays.toString(thumbnailDirs));
        if (ModuleManager.getInstance(context).isModuleEnabled(ModuleManager.ModuleId.MODULE_ID_TRASH)) {
            StatsReporter.getInstance(context).reportEvent("ye_trash", "tr_sthu", 1);
        }

        // Example: start 0, end 100 and two directories give the progress positions 0 and 50.
        int totalRange = end - start;
        int scannedCount = thumbnailDirs.length;
        // Cancellation is checked per directory and per file; items found before a cancel stay in
        // the list.
        for (int i = 0; i < scannedCount && !cancelled; i++) {
            File thumbnailDir = thumbnailDirs[i];
            if (listener != null) {
                int position = start + i * totalRange / scannedCount;
                listener.onScanError(position, thumbnailDir.getAbsolutePath());
            }

            File[] files = thumbnailDir.listFiles();
            if (files == null || files.length <= 0) {
                continue;
            }

            int fileCount = files.length;
            for (int j = 0; j < fileCount; j++) {
                if (cancelled) return;

                File f = files[j];
                // Subdirectories are skipped, with no recursion.
                if (f.isFile()) {
                    TrashItem item = new TrashItem();
                    item.type = TrashType.THUMBNAIL;
                    item.path = f.getAbsolutePath();
                    item.size = f.length();

                    items.add(item);
                    if (listener != null) {
                        listener.onItemFound(item);
                    }
                }
            }
        }
    }
}
