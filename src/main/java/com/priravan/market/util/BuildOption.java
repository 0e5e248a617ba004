package com.priravan.market.util;

/**
 * Switches of this build. The plugins receive this class and read the same fields.
 */
public final class BuildOption {

    /** Debug build: the splash offers the debug dialog. */
    public static final boolean DEBUG = false;

    /** The login screen comes before anything else; network work waits for the login. */
    public static final boolean LOGIN_FIRST = false;

    /** The channel and launch parameters are read from the zip comment of the installed apk. */
    public static final boolean READ_ZIP_COMMENT = false;

    /** Self update sends the MD5 written in the apk's zip comment instead of hashing the file. */
    public static final boolean READ_APK_COMMENT = false;

    private BuildOption() {
    }
}
