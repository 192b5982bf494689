/*
 * Logging facade with logcat-style methods. When Config.REPORT_EXCEPTIONS is set, messages and
 * stack traces go to Crashlytics; otherwise they go to logcat or standard error.
 */
package com.zenmebex.android.util;

import com.crashlytics.android.Crashlytics;
import com.zenmebex.android.Config;

public class Log {

    public static void e(final String tag, final String message) {
        if (Config.REPORT_EXCEPTIONS) {
            logCrashlytics(LogLevel.ERROR, tag, message);
        } else {
            android.util.Log.e(tag, message);
        }
    }

    public static void w(final String tag, final String message) {
        if (Config.REPORT_EXCEPTIONS) {
            logCrashlytics(LogLevel.WARN, tag, message);
        } else {
            android.util.Log.w(tag, message);
        }
    }

    public static void i(final String tag, final String message) {
        if (Config.REPORT_EXCEPTIONS) {
            logCrashlytics(LogLevel.INFO, tag, message);
        } else {
            android.util.Log.i(tag, message);
        }
    }

    public static void d(final String tag, final String message) {
        if (Config.REPORT_EXCEPTIONS) {
            logCrashlytics(LogLevel.DEBUG, tag, message);
        } else {
            android.util.Log.d(tag, message);
        }
    }

    public static void v(final String tag, final String message) {
        if (Config.REPORT_EXCEPTIONS) {
            logCrashlytics(LogLevel.VERBOSE, tag, message);
        } else {
            android.util.Log.v(tag, message);
        }
    }

    public static void printStackTrace(Throwable e) {
        if (Config.REPORT_EXCEPTIONS) {
            final String tag = "SysErr";
            // With reporting on, the stack trace text is sent through i, so it is recorded at INFO
            // level under the tag "SysErr".
            i(tag, android.util.Log.getStackTraceString(e));
        } else {
            e.printStackTrace();
        }
    }

    public static void logException(Throwable e) {
        e.printStackTrace(); // Make sure it shows up in the log cat as well.
        if (Config.REPORT_EXCEPTIONS) {
            // Recorded as a non-fatal exception, on top of the stack trace printed above.
            Crashlytics.logException(e);
        }
    }

    private static void logCrashlytics(final LogLevel logLevel, final String tag, final String message) {
        // The numbers match the android.util.Log priorities (VERBOSE 2 to ERROR 6), so below 4
        // means DEBUG and VERBOSE. In production these are sent as one string, e.g. "D/Tag: text".
        if (Config.PRODUCTION && logLevel.logLevel < 4) { // In production, logs below Info are written as plain messages
            Crashlytics.log(logLevel.prefix + "/" + tag + ": " + message);
        } else {
            Crashlytics.log(logLevel.logLevel, tag, message);
        }
    }

    public enum LogLevel {
        ERROR(6, "E"),
        WARN(5, "W"),
        INFO(4, "I"),
        DEBUG(3, "D"),
        VERBOSE(2, "V");
        
        /**
         * The priority number passed to Crashlytics.log and used for the production cutoff.
         */
        private int logLevel;
        public String prefix;

        LogLevel(final int logLevel, final String logPrefix) {
            this.logLevel = logLevel;
            this.prefix = logPrefix;
        }
    }

}
