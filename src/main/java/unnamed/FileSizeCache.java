/*
 * Keeps up to ten directory-size records, keyed by absolute path, so a directory's size can be
 * estimated from its current child count instead of by walking it. The singleton loads a
 * tab-separated file from external storage when it is built. Callers add records with pushToCache
 * and read estimates with peekFileSize, and saveCacheToFile writes the map back in the same
 * five-field format. The whole map is discarded once seven days have passed since the timestamp
 * kept in TrashPrefs.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

public class FileSizeCache {
    private static final boolean debugEnabled = AppConfig.debugEnabled;
    private static final String cacheDir = Environment
            .getExternalStorageDirectory().getPath() + "/AndroidOptimizer/space/";
    private static final String cacheFile = cacheDir + ".filesizecache";
    private Context context;
    /**
     * A ConcurrentHashMap lets lookups and pushes run from several threads without a lock; only
     * saving is synchronized.
     */
    private ConcurrentHashMap<String, FileSizeEntry> cacheMap = new ConcurrentHashMap<String, FileSizeCache.FileSizeEntry>(10);

    private static volatile FileSizeCache instance = null;

    private FileSizeCache(Context context) {
        try {
            this.context = context;
            // The timestamp is set only when none is stored, so the expiry counts from when the
            // cache first existed, not from each process start.
            if (TrashPrefs.getFileSizeCacheTime(context) <= 0L) {
                TrashPrefs.setFileSizeCacheTime(context, System.currentTimeMillis());
            }
            loadCacheFromFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Double-checked locking on a volatile field builds one instance; the context passed in later
     * calls is ignored.
     */
    public static FileSizeCache getInstance(Context context) {
        if (instance == null) {
            synchronized (FileSizeCache.class) {
                if (instance == null) {
                    instance = new FileSizeCache(context);
                }
            }
        }

        return instance;
    }

    /**
     * Returns -1 for paths never pushed. Otherwise it multiplies the directory's current number of
     * children by the stored perItemSize, so 30 children at 4096 give 122880. A directory that
     * cannot be listed counts as 0 children and yields 0.
     */
    public long peekFileSize(File file) {
        final long DEFAULT_SIZE = -1;
        long ret = DEFAULT_SIZE;
        String path = file.getAbsolutePath();
        FileSizeEntry entry = cacheMap.get(path);
        if (entry != null) {
            File[] fileList = file.listFiles();
            int fileCount = 0;
            if (fileList != null)
                fileCount = fileList.length;
            if (debugEnabled) {
                Logger.d("FileSizeCache", "peekFileSizeFromCache: " + file.getAbsolutePath());
            }
            ret = fileCount * entry.perItemSize;
        }

        return ret;
    }

    public void pushToCache(FileSizeEntry entry) {
        long now = System.currentTimeMillis();
        // 七天过期时间
        if(now - TrashPrefs.getFileSizeCacheTime(context) >= 604800000L) {
            TrashPrefs.setFileSizeCacheTime(context, System.currentTimeMillis());
            cacheMap.clear();
            if (debugEnabled) {
                Logger.w("FileSizeCache", "three days passed, truncate file size cache.");
            }
        }

        // 最大目录条数
        int maxSize = 10;
        // Once ten entries exist, every push is dropped, even one for a path already cached, so
        // stored values are not refreshed until expiry.
        if (cacheMap.size() >= maxSize) {
            return;
        }
        cacheMap.put(entry.path, entry);
        if (debugEnabled) {
            Logger.d("FileSizeCache", "pushFileSizeToCache: " + entry.path
                    + ",use time: " + entry.useTime + " current Cache size:" + cacheMap.size());
        }
    }

    private void loadCacheFromFile() throws IOException {
        File file = new  File(cacheFile);
        if (file.exists()) {
            FileReader fr = new FileReader(file);
            BufferedReader br = new BufferedReader(fr);
            String line = null;
            while ((line = br.readLine()) != null) {
                if (!TextUtils.isEmpty(line)) {
                    // Each line needs five tab-separated fields. A shorter line throws while its
                    // fields are read, and it is logged and skipped.
                    String[] fields = line.split("\t");
                    FileSizeEntry entry = new FileSizeEntry();
                    try {
                        entry.path = fields[0];
                        entry.size = StringUtils2.parseLong(fields[1], -1);
                        entry.fileCount = StringUtils2.parseInt(fields[2], -1);
                        entry.perItemSize = StringUtils2.parseLong(fields[3], -1);
                        entry.useTime = StringUtils2.parseLong(fields[4], -1);
                        // Entries with size -1 are skipped. Loaded entries go through pushToCache,
                        // so the ten-entry cap and the expiry also apply to what the file holds.
                        if (entry.size != -1) {
                            pushToCache(entry);
                        }
                    } catch (IndexOutOfBoundsException err) {
                        Logger.e("FileSizeCache", "loadCacheFromFile error : malformed data. ", err);
                    }
                }
            }
            if (debugEnabled) {
                Logger.d("FileSizeCache", "loadCacheFromFile done, loaded size: " + cacheMap.size());
            }
            FileUtils.closeQuietly(br);
            FileUtils.closeQuietly(fr);
        }
    }

    public synchronized void saveCacheToFile() {
        if (debugEnabled) {
            Logger.d("FileSizeCache", "saveCacheToFile, size: " + cacheMap.size());
        }
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        File file = new File(cacheFile);
        File parentDir = file.getParentFile();
        // Missing parent directories are created first, because FileOutputStream does not create
        // them.
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }
        try {
            // Each save overwrites the whole file with the current map, one line per entry, with
            // the fields in the order loadCacheFromFile reads them.
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            for (FileSizeEntry entry : cacheMap.values()) {
                String line = new StringBuilder().append(entry.path).append("\t")
                        .append(entry.size).append("\t")
                        .append(entry.fileCount).append("\t")
                        .append(entry.perItemSize).append("\t")
                        .append(entry.useTime).append("\n")
                        .toString();
                bos.write(line.getBytes());
            }
            bos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(bos);
            FileUtils.closeQuietly(fos);
        }
    }

    public static class FileSizeEntry {
        public String path;
        public long size;
        public long perItemSize;
        public int fileCount;
        public long useTime;
    }
}
