/*
 * Static file and storage helpers built on java.io.File and Android's StatFs and Environment. They
 * cover recursive delete and size, parsing names and extensions, free and total space of the data
 * and external storage, existence and permission checks, copying, reading and writing streams and
 * text, and chmod through a process. Most methods return false, 0, null or the empty string for a
 * null or empty path instead of throwing. copyFile feeds writeToFile, which clears an existing
 * target through deleteRecursively. closeQuietly is the shared close step for the streams opened
 * here.
 */
package unnamed;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FileUtils {

    /**
     * Delete the file or the directory
     *
     * @param targetPath The path of the file or the directory
     * @return If succeed, return true,otherwise, return false
     */
    public static boolean deleteRecursively(String targetPath) {
        // The walk is depth-first: each child path is the parent path plus File.separator plus the
        // child name. The first child that cannot be deleted stops the walk with false, leaving
        // later children and the directory in place. A path that does not exist counts as deleted.
        // An empty path, or any exception, gives false.
        boolean ret = false;
        if (!TextUtils.isEmpty(targetPath)) {
            try {
                File target = new File(targetPath);
                if (target.exists()) {
                    if (target.isFile()) {
                        ret = target.delete();
                    } else {
                        String[] children = target.list();
                        // list() returns null for a directory it cannot read; that is treated as
                        // having no children, so only the final delete of the directory decides
                        // the result.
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
        // Takes the text after the last dot anywhere in the path and lowercases it. Examples:
        // "a/Photo.JPG" gives "jpg"; "name." and "README" give FormatUtils.EMPTY; a null or empty
        // path also gives EMPTY.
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
        // Keeps the text after the last File.separatorChar, so "/sdcard/a.apk" becomes "a.apk".
        // With no separator, lastIndexOf gives -1 and substring(0) keeps the whole string. A path
        // that ends in a separator, such as "/sdcard/", is returned unchanged.
        if (!TextUtils.isEmpty(filePath)) {
            char sep = File.separatorChar;
            int a = filePath.lastIndexOf(sep);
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
        // Cuts the name at its first dot, so "/x/a.tar.gz" gives "a" and ".nomedia" gives the
        // empty string. A name with no dot also returns FormatUtils.EMPTY, not the name itself.
        String ret = FormatUtils.EMPTY;
        if (!FormatUtils.isEmpty(fileName)) {
            String filename = getFileName(fileName);
            if (!FormatUtils.isEmpty(filename)) {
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
        // A path that is neither a directory nor a file, such as a missing one, gives 0.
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
        // Sums the lengths of the files by recursing into subdirectories. A null file, or a
        // directory whose listFiles() is null, adds 0.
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
        // The block count and block size are held as long before they are multiplied, so large
        // volumes do not overflow int. Example: 1,000,000 available blocks of 4096 bytes give
        // 4,096,000,000 bytes.
        File sdcardDir = Environment.getDataDirectory();
        StatFs sf = new StatFs(sdcardDir.getPath());
        long blockSize = sf.getBlockSize();
        long availCount = sf.getAvailableBlocks();
        long availableSize = (availCount * blockSize);
        return availableSize;
    }

    /**
     * 系统总空间 Data
     */
    public static long getDataTotalSize() {
        // The total is all blocks times the block size, in bytes, computed in long as above.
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
        // Returns 0 when DeviceUtils.hasExternalStorage() reports no external storage.
        long availableSize = 0;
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
        // count ends up holding bytes, not blocks: the block count times the block size.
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

    /**
     * Whether a file or directory stands at the path; a null path gives false.
     */
    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Whether the path names a file that holds at least one byte.
     */
    public static boolean isValidFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // A directory, a missing path or a zero-length file gives false.
        return file.isFile() && file.length() > 0;
    }

    /**
     * Length of the file at the path; 0 when there is none.
     */
    public static long getFileLength(String path) {
        return path == null ? 0 : new File(path).length();
    }

    public static boolean isReadable(String path) {
        return path != null && new File(path).canRead();
    }

    public static boolean isWritable(String path) {
        return path != null && new File(path).canWrite();
    }

    /**
     * Whether the storage that holds the path is there: its directory exists and can be written.
     */
    public static boolean isStorageAvailable(String path) {
        if (path == null) {
            return false;
        }
        // Only the parent directory is checked, so the path itself need not exist yet. A bare name
        // with no separator has no parent and gives false.
        File dir = new File(path).getParentFile();
        return dir != null && dir.isDirectory() && dir.canWrite();
    }

    /**
     * Makes the directory and its parents.
     *
     * @return true when the directory stands afterwards
     */
    public static boolean makeDirs(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        // An existing directory gives true without calling mkdirs. A plain file standing at the
        // path makes mkdirs fail, which gives false.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Deletes what the directory holds and keeps the directory.
     */
    public static boolean clearDirectory(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // list() is null for a path that is not a listable directory, and that case returns true.
        // With &=, one failing child makes the result false, but the remaining children are still
        // attempted.
        String[] children = new File(path).list();
        boolean ret = true;
        if (children != null) {
            for (String child : children) {
                ret &= deleteRecursively(path + File.separator + child);
            }
        }
        return ret;
    }

    /**
     * Copies a file; the target's directory is made when missing.
     */
    public static boolean copyFile(File src, File dest) {
        if (src == null || dest == null || !src.isFile()) {
            return false;
        }
        File parent = dest.getParentFile();
        // The result of mkdirs is not checked here; if the directory is still missing, opening the
        // output throws FileNotFoundException, and writeToFile reports false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        try {
            in = new FileInputStream(src);
            // overwrite is true, so whatever stands at dest, even a directory, is removed before
            // the copy is written.
            return writeToFile(in, dest.getAbsolutePath(), true);
        } catch (IOException e) {
            Logger.logError(e);
            return false;
        } finally {
            // The input stream is closed here, because writeToFile leaves closing it to the
            // caller.
            closeQuietly(in);
        }
    }

    /**
     * Writes the stream to the file. The caller closes the stream.
     *
     * @param overwrite whether whatever stands at the path is replaced; without it an existing
     *            path is left as it is and false returned
     */
    public static boolean writeToFile(InputStream in, String path, boolean overwrite) {
        if (in == null || TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (file.exists()) {
            // With overwrite set, an existing path is removed through deleteRecursively, so even a
            // directory can be replaced by a file. Without overwrite, or if the delete fails,
            // nothing is written.
            if (!overwrite || !deleteRecursively(path)) {
                return false;
            }
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Copies in 8 KB chunks until read returns -1 at the end of the stream, writing only
            // the len bytes filled on each pass.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            Logger.logError(e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Writes the text as UTF-8.
     *
     * @param append whether the text goes after what the file holds
     */
    public static boolean writeString(String text, String path, boolean append) {
        if (text == null || TextUtils.isEmpty(path)) {
            return false;
        }
        Writer writer = null;
        try {
            // FileOutputStream creates the file when it is missing. When append is false it
            // truncates the file first.
            writer = new OutputStreamWriter(new FileOutputStream(path, append), "UTF-8");
            writer.write(text);
            writer.flush();
            return true;
        } catch (IOException e) {
            Logger.logError(e);
            return false;
        } finally {
            closeQuietly(writer);
        }
    }

    /**
     * The file read as UTF-8 text, lines joined by "\n"; null when it cannot be read.
     */
    public static String readString(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // The newline goes only between lines, so "a\nb\n" reads back as "a\nb" and an
                // empty file gives "". Line endings of "\r\n" come back as "\n".
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(line);
            }
            return sb.toString();
        } catch (IOException e) {
            Logger.logError(e);
            return null;
        } finally {
            closeQuietly(reader);
        }
    }

    /**
     * Sets the file's mode, e.g. "604", with the system's chmod.
     */
    public static boolean chmod(String path, String mode) {
        try {
            // The array form of exec passes the mode and path as separate arguments without a
            // shell. waitFor blocks until chmod exits, and only exit code 0 counts as success.
            Process process = Runtime.getRuntime().exec(new String[] { "chmod", mode, path });
            return process.waitFor() == 0;
        } catch (Exception e) {
            Logger.logError(e);
            return false;
        }
    }

    /**
     * IOExceptions from close are dropped so that callers can use this in a finally block; a null
     * argument is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

}
