/*
 * Static logger over android.util.Log under one fixed tag, switched by a single enabled flag that
 * every writing method checks. Each level method splits long messages into pieces of at most 4096
 * characters so each log line stays within that size. The many short-named overloads join their
 * arguments with spaces, expanding throwables to stack traces, and hand the text to the matching
 * level.
 */
package unnamed;

import android.util.Log;

public class Logger {
    /**
     * Tag shared by every line written here.
     */
    private static String logTag = "Sample_plugin_base";

    /**
     * Global switch read on each call; when false, every method here, logException included,
     * writes nothing.
     */
    private static boolean enabled = true;
    private static long startTime = 0L;

    public static void logInfo(String logMsg) {
        if (enabled) {
            if (logMsg != null && logMsg.length() > 0) {
                // Chunk size: a 10000-character message is logged as 0–4096 and 4096–8192 by the
                // loop, then 8192–10000 by the line after it; a message of exactly 4096 characters
                // skips the loop and is logged whole.
                int p = 4096;
                int len  = logMsg.length();
                int start = 0;
                // The strict comparison leaves the last piece, which may be a full 4096
                // characters, for the call after the loop, so an empty piece is never logged.
                while (start + p < len) {
                    Log.i(logTag, logMsg.substring(start, start + p));
                    start += p;
                }
                Log.i(logTag, logMsg.substring(start, len));
            } else {
                // Null and empty messages skip chunking; a null message is logged as "null".
                Log.i(logTag, String.valueOf(logMsg));
            }
        }
    }

    /**
     * Same chunking as logInfo, at verbose level.
     */
    public static void logVerbose(String logMsg) {
        if (enabled) {
            if (logMsg != null && logMsg.length() > 0) {
                int p = 4096;
                int len  = logMsg.length();
                int start = 0;
                while (start + p < len) {
                    Log.v(logTag, logMsg.substring(start, start + p));
                    start += p;
                }
                Log.v(logTag, logMsg.substring(start, len));
            } else {
                Log.v(logTag, String.valueOf(logMsg));
            }
        }
    }

    public static void logDebug(String logMsg) {
        if (enabled) {
            if (logMsg != null && logMsg.length() > 0) {
                int p = 4096;
                int len  = logMsg.length();
                int start = 0;
                while (start + p < len) {
                    Log.d(logTag, logMsg.substring(start, start + p));
                    start += p;
                }
                Log.d(logTag, logMsg.substring(start, len));
            } else {
                Log.d(logTag, String.valueOf(logMsg));
            }
        }
    }

    public static void logWarn(String logMsg) {
        if (enabled) {
            if (logMsg != null && logMsg.length() > 0) {
                int p = 4096;
                int len  = logMsg.length();
                int start = 0;
                while (start + p < len) {
                    Log.w(logTag, logMsg.substring(start, start + p));
                    start += p;
                }
                Log.w(logTag, logMsg.substring(start, len));
            } else {
                Log.w(logTag, String.valueOf(logMsg));
            }
        }
    }

    public static void logError(String logMsg) {
        if (enabled) {
            if (logMsg != null && logMsg.length() > 0) {
                int p = 4096;
                int len  = logMsg.length();
                int start = 0;
                while (start + p < len) {
                    Log.e(logTag, logMsg.substring(start, start + p));
                    start += p;
                }
                Log.e(logTag, logMsg.substring(start, len));
            } else {
                Log.e(logTag, String.valueOf(logMsg));
            }
        }
    }

    /**
     * Logs the throwable's stack trace under an empty message.
     */
    public static void logException(Throwable e){
        if (enabled) {
            Log.e(logTag, "", e);
        }
    }

    /**
     * Turns every writing method here on or off at once.
     */
    public static void setEnabled(boolean enable) {
        Logger.enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Reports the same flag as isEnabled, as isDebugEnabled does.
     */
    public static boolean isDebug() {
        return enabled;
    }

    public static boolean isDebugEnabled() {
        return enabled;
    }

    /*
     * The same levels under the other names the code calls them by. Each takes a message, a
     * throwable, or a tag/message/throwable row, and logs the parts joined by spaces.
     */
    public static void d(Object... parts) { logDebug(join(parts)); }
    public static void c(Object... parts) { logDebug(join(parts)); }
    public static void debug(Object... parts) { logDebug(join(parts)); }
    public static void log(Object... parts) { logDebug(join(parts)); }
    public static void print(Object... parts) { logDebug(join(parts)); }
    public static void i(Object... parts) { logInfo(join(parts)); }
    public static void info(Object... parts) { logInfo(join(parts)); }
    public static void verbose(Object... parts) { logVerbose(join(parts)); }
    public static void trace(Object... parts) { logVerbose(join(parts)); }
    public static void logTrace(Object... parts) { logVerbose(join(parts)); }
    public static void logWithStack(Object... parts) { logVerbose(join(parts)); }
    public static void w(Object... parts) { logWarn(join(parts)); }
    public static void warn(Object... parts) { logWarn(join(parts)); }
    public static void logIgnored(Object... parts) { logWarn(join(parts)); }
    public static void e(Object... parts) { logError(join(parts)); }
    public static void error(Object... parts) { logError(join(parts)); }
    /**
     * Overloads logError(String): a call with one String argument picks that method, so the String
     * from join goes there rather than back here.
     */
    public static void logError(Object... parts) { logError(join(parts)); }
    public static void printError(Object... parts) { logError(join(parts)); }
    public static void printException(Object... parts) { logError(join(parts)); }
    public static void exception(Object... parts) { logError(join(parts)); }
    public static void logThrowable(Object... parts) { logError(join(parts)); }

    /**
     * Full stack trace text as android.util.Log formats it.
     */
    public static String stackTraceToString(Throwable e) {
        return Log.getStackTraceString(e);
    }

    /**
     * Example: join("scan", 3, ex) gives scan, 3 and the stack trace of ex separated by single
     * spaces; with no arguments it returns an empty string, which logs an empty line.
     */
    private static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            // A space goes before every part but the first, so there is no leading or trailing
            // space.
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(part instanceof Throwable ? stackTraceToString((Throwable) part) : String.valueOf(part));
        }
        return sb.toString();
    }

    /**
     * Splash messages are plain info lines.
     */
    public static void logSplash(String msg) {
        logInfo(msg);
    }

    /**
     * Logs only the stack trace, with an empty message.
     */
    public static void logSplashError(Throwable e) {
        logException(e);
    }
}
