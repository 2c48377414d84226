/*
 * Stand-in for Fabric's Crashlytics, which no package registry serves. It holds only the one
 * member that Logger calls and writes each message to the Android log instead of a crash
 * reporting service.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }
}
