/*
 * Enumerates file categories, from INVALID_TYPE and TYPE_UNKNOWN through archive, media, document
 * and others.
 */
package unnamed;

/**
 * 实现不同类型文件的归纳。
 *
 */
public enum FileType {

    INVALID_TYPE,
    TYPE_UNKNOWN,
    TYPE_ARCHIVE,
    TYPE_VIDEO,
    TYPE_AUDIO,
    TYPE_DOCUMENT,
    TYPE_DIRECTORY,
    TYPE_APK,
    TYPE_FONT,
    TYPE_TEMP,
    TYPE_LOG,
    TYPE_PICTURE;

}
