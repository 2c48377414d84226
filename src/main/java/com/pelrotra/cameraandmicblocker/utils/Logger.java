/*
 * Wraps logging behind one static switch, logstatus, which silences every method when it is false.
 * The two warning methods w(tag, msg) and warn write to Android's Log.w; every other method sends
 * its text to Crashlytics.log at DEBUG priority, whatever level its name suggests. Every message
 * gets the prefix ":->", and the methods without a tag use the shared TAG, which setTag replaces
 * for all later calls.
 */
package com.pelrotra.cameraandmicblocker.utils;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Logger {

    /**
     * Static and mutable, so setTag changes the tag for every caller from then on.
     */
    private static String TAG = "TAG";
    /**
     * Starts true, so logging runs until setLogStatus(false) is called.
     */
    private static boolean logstatus = true;

    public static void setLogStatus(boolean statuslog) {
        logstatus = statuslog;
    }

    public static void setTag(String tag) {
        TAG = tag;
    }

    public static void w(String tag, String msg) {
        if (logstatus)
            Log.w(tag, ":->" + msg);
    }

    /**
     * Unlike w(tag, msg), this overload sends to Crashlytics rather than to Log.w.
     */
    public static void w(String msg) {
        if (logstatus) {
            Crashlytics.log(Log.DEBUG, TAG, ":->" + msg);
        }
    }

    public static void warn(String msg) {
        if (logstatus)
            Log.w(TAG, ":->" + msg);
    }

    public static void i(String tag, String msg) {
        if (logstatus) {
            Crashlytics.log(Log.DEBUG, tag, ":->" + msg);
        }
    }

    public static void i(String msg) {
        if (logstatus) {
            Crashlytics.log(Log.DEBUG, TAG, ":->" + msg);
        }
    }

    public static void info(String msg) {
        if (logstatus) {
            Crashlytics.log(Log.DEBUG, TAG, ":->" + msg);

        }
    }

    /**
     * Log.getStackTraceString turns t into text, which is appended after " : ".
     */
    public static void info(String msg, Throwable t) {
        if (logstatus) {
            Crashlytics.log(Log.DEBUG, TAG, ":->" + msg + " : " + Log.getStackTraceString(t));

        }
    }

    public static void e(String tag, String msg) {
        if (logstatus) {
            Crashlytics.log(Log.DEBUG, tag, ":->" + msg);

        }
    }

    public static void e(String msg) {
        if (logstatus) {
            Crashlytics.log(Log.DEBUG, TAG, ":->" + msg);

        }
    }

    public static void error(String msg) {
        if (logstatus) {
            Crashlytics.log(Log.DEBUG, TAG, ":->" + msg);

        }
    }

    public static void error(String tag, String msg) {
        if (logstatus) {
            Crashlytics.log(Log.DEBUG, tag, ":->" + msg);

        }
    }

    public static void error(Throwable t) {
        if (logstatus) {
            Crashlytics.log(Log.DEBUG, TAG, ":->" + Log.getStackTraceString(t));

        }
    }

    public static void error(String msg, Throwable t) {
        if (logstatus) {
            Crashlytics.log(Log.DEBUG, TAG, ":->" + msg + " : " + Log.getStackTraceString(t));

        }
    }

    public static void d(String tag, String msg) {
        if (logstatus) {
            Crashlytics.log(Log.DEBUG, tag, ":->" + msg);

        }
    }

    public static void d(String msg) {
        if (logstatus) {
            Crashlytics.log(Log.DEBUG, TAG, ":->" + msg);

        }
    }

    public static void debug(String msg) {
        if (logstatus) {
            Crashlytics.log(Log.DEBUG, TAG, ":->" + msg);
        }
    }
}
