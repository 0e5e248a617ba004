/*
 * Works out a file's category from its lowercased, space-stripped name suffix and builds
 * LargeFileItem records that carry the path, size and that category. detectFileType checks the
 * extension tables in a fixed order and returns the first match, so the order of the checks
 * settles names that fit more than one table.
 */
package unnamed;

import java.io.File;

public class FileClassifier {
    private static final String[] VIDEO_EXTENSIONS = new String[]{
            ".avi", ".rm", ".rmvb", ".3gp", ".mkv", ".mp4", ".m4v",
            ".flv", ".mpg", ".wmv", ".mov", ".f4v", ".bdv"
    };

    private static final String[] AUDIO_EXTENSIONS = new String[]{
            ".mp3", ".ogg", ".wav", ".ape", ".aac", ".midi", ".flac"
    };

    private static final String[] DOCUMENT_EXTENSIONS = new String[]{
            ".doc", ".docx", ".ppt", ".pptx", ".xls", ".xlsx", ".pdf",
            ".txt", ".epub", ".umd", ".ebk3", ".mobi"
    };

    private static final String[] ARCHIVE_EXTENSIONS = new String[]{
            ".zip", ".rar", ".7z", ".bz", ".gz", ".gzip", ".tar", ".tgz"
    };

    /**
     * MISC_TYPES runs parallel to this array: entry i here maps to entry i there, so both must
     * keep the same length and order. For example, ".ttf" at index 1 gives TYPE_FONT.
     */
    private static final String[] MISC_EXTENSIONS = new String[]{
            ".apk", ".ttf", ".tmp", ".log"
    };

    private static final String[] PICTURE_EXTENSIONS = new String[] {
            ".bmp", ".psd", ".raw", ".gif", ".png", ".jpg", ".jpeg"
    };

    private  static final FileType[] MISC_TYPES = new FileType[] {
            FileType.TYPE_APK, FileType.TYPE_FONT, FileType.TYPE_TEMP, FileType.TYPE_LOG
    };

    /**
     * The fileName argument is not read; the category is taken from the File itself.
     */
    public static LargeFileItem createFileItem(File file, String fileName) {
        LargeFileItem item = new LargeFileItem();
        item.path = file.getAbsolutePath();
        item.size = file.length();
        item.category = detectFileType(file);

        return item;
    }

    /**
     * A null file gives INVALID_TYPE, and a directory gives TYPE_DIRECTORY before any name test
     * runs.
     */
    public static FileType detectFileType(File file) {
        if (file == null) {
            return FileType.INVALID_TYPE;
        }

        if (file.isDirectory()) {
            return FileType.TYPE_DIRECTORY;
        }

        String fileName = file.getName().toLowerCase();
        // Removing spaces lets "clip .mp4" still end with ".mp4". The suffix test needs the
        // leading dot but no other boundary, so "a.tar.gz" ends with ".gz" and counts as an
        // archive.
        fileName = fileName.replace(" ", "");
        // Archives are tested first, so a name that matches several tables gets the type of the
        // earliest table checked.
        for (String suffix : ARCHIVE_EXTENSIONS) {
            if (fileName.endsWith(suffix)) {
                return FileType.TYPE_ARCHIVE;
            }
        }

        for (String suffix : PICTURE_EXTENSIONS) {
            if (fileName.endsWith(suffix)) {
                return FileType.TYPE_PICTURE;
            }
        }

        for (String suffix : VIDEO_EXTENSIONS) {
            if (fileName.endsWith(suffix)) {
                return FileType.TYPE_VIDEO;
            }
        }

        for (String suffix : AUDIO_EXTENSIONS) {
            if (fileName.endsWith(suffix)) {
                return FileType.TYPE_AUDIO;
            }
        }

        for (String suffix : DOCUMENT_EXTENSIONS) {
            if (fileName.endsWith(suffix)) {
                return FileType.TYPE_DOCUMENT;
            }
        }

        for (int i = 0; i < MISC_EXTENSIONS.length; i++) {
            if (fileName.endsWith(MISC_EXTENSIONS[i])) {
                return MISC_TYPES[i];
            }
        }

        // Reached for names with no listed suffix, including names without any extension.
        return FileType.TYPE_UNKNOWN;
    }
}
