/*
 * Enumerates trash categories; TrashScanHandler picks which scanners to run from the requested
 * values.
 */
package unnamed;

/**
 * 实现不同类型文件的归纳。
 */
public enum TrashType {

    INVALID_TYPE,
    LOG_FILE,
    TEMP_FILE,
    EMPTY_FOLDER,
    MUSIC_FILE,
    VIDEO_FILE,
    IMAGE_FILE,
    APK_FILE,
    LARGE_FILE,
    THUMBNAIL,
    APP_CACHE,
    UNINSTALLED_APP,
    APP_TRASH_FILE;
}
