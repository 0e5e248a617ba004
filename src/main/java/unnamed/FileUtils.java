package unnamed;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;

public class FileUtils {

    /**
     * Delete the file or the directory
     *
     * @param targetPath The path of the file or the directory
     * @return If succeed, return true,otherwise, return false
     */
    public static boolean deleteRecursively(String targetPath) {
        // An empty path gives false and a path that does not exist gives true. The first child
        // that cannot be deleted stops the walk and returns false.
        boolean ret = false;
        if (!TextUtils.isEmpty(targetPath)) {
            try {
                File target = new File(targetPath);
                if (target.exists()) {
                    if (target.isFile()) {
                        ret = target.delete();
                    } else {
                        String[] children = target.list();
                        // A null listing is treated as an empty directory. Children are removed
                        // first because File.delete fails on a non-empty directory.
                        int len = (children == null ? 0 : children.length);
                        for (int i = 0; i < len; i++) {
                            String file = targetPath + File.separator + children[i];

                            if (!deleteRecursively(file)) {
                                return ret;
                            }
                        }
                        ret = target.delete();
                    }
                } else {
                    ret = true;
                }
            } catch (Exception e) {
                // Exceptions are swallowed and the result stays false.
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 获取文件的扩展名
     *
     * @param pathname 文件的路径
     * @return 文件的扩展名
     */
    public static String getFileExtension(String pathname) {
        String fileExt = null;
        if (FormatUtils.isEmpty(pathname)) {
            fileExt = FormatUtils.EMPTY;
        } else {
            // 获取文件的后缀名
            int pos = pathname.lastIndexOf('.');
            if (pos >= 0) {
                if (pos != pathname.length() - 1) {
                    fileExt = pathname.substring(pos + 1);
                    if (FormatUtils.isEmpty(fileExt)) {
                        fileExt = null;
                    } else {
                        fileExt = fileExt.toLowerCase();

                    }
                } else {
                    fileExt = FormatUtils.EMPTY;
                }
            } else {
                fileExt = FormatUtils.EMPTY;
            }
        }
        return fileExt;
    }

    /**
     * 获取文件名
     */
    public static String getFileName(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            char sep = File.separatorChar;
            int a = filePath.lastIndexOf(sep);
            // lastIndexOf never returns below -1, so only a trailing separator blocks the cut.
            // "/x/y.apk" gives "y.apk", while "/x/" comes back unchanged.
            if ((a >= -1) && (a < filePath.length() - 1)) {
                filePath = filePath.substring(a + 1);
            }
        }
        return filePath;
    }

    /**
     * 获取文件名
     */
    public static String getFileNameWithoutExtension(String fileName) {
        String ret = FormatUtils.EMPTY;
        if (!FormatUtils.isEmpty(fileName)) {
            String filename = getFileName(fileName);
            if (!FormatUtils.isEmpty(filename)) {
                // Cuts at the first dot, so "a.tar.gz" gives "a". A name with no dot gives
                // FormatUtils.EMPTY, not the name.
                int a = filename.indexOf(".");
                if (a != -1) {
                    ret = filename.substring(0, a);
                }
            }
        }
        return ret;
    }

    /**
     * 获取文件路径的大小
     */
    public static long getPathSize(String path) {
        // A missing or empty path gives 0.
        long ret = 0;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.isDirectory()) {
                ret = getSize(file);
            } else if (file.isFile()) {
                ret = file.length();
            }
        }
        return ret;
    }

    /**
     * 获取文件的大小
     */
    public static long getSize(File file) {
        // Sums file lengths recursively; directories add nothing of their own. A null listing
        // counts as empty.
        long ret = 0;
        if (file == null) {
            ret = 0;
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            int length = files == null ? 0 : files.length;
            for (int i = 0; i < length; i++) {
                if (files[i].isDirectory()) {
                    ret += getSize(files[i]);
                } else {
                    ret += files[i].length();
                }
            }
        } else if (file.isFile()) {
            ret = file.length();
        }
        return ret;
    }

    // ////////////////////////////////// 系统 ////////////////////////////

    /**
     * 系统可用空间
     */
    public static long getDataAvailableSize() {
        File sdcardDir = Environment.getDataDirectory();
        StatFs sf = new StatFs(sdcardDir.getPath());
        // Multiplied as long to avoid int overflow: 4096-byte blocks × 1,000,000 blocks =
        // 4,096,000,000, which is more than an int can hold.
        long blockSize = sf.getBlockSize();
        long availCount = sf.getAvailableBlocks();
        long availableSize = (availCount * blockSize);
        return availableSize;
    }

    /**
     * 系统总空间 Data
     */
    public static long getDataTotalSize() {
        File sdcardDir = Environment.getDataDirectory();
        StatFs sf = new StatFs(sdcardDir.getPath());
        long blockSize = sf.getBlockSize();
        long count = sf.getBlockCount();
        long totalSize = (count * blockSize);
        return totalSize;
    }

    /**
     * SDCard可用空间
     */
    public static long getSdcardAvailableSize() {
        long availableSize = 0;
        // 0 when there is no external storage.
        if (DeviceUtils.hasExternalStorage()) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long availCount = sf.getAvailableBlocks();
            availableSize = availCount * blockSize;
        }
        return availableSize;
    }

    /**
     * SDCard总空间
     */
    public static long getSdcardTotalSize() {
        long count = 0;
        if (DeviceUtils.hasExternalStorage()) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long totalSize = sf.getBlockCount();
            count = totalSize * blockSize;
        }
        return count;
    }


}
