/*
 * Requests a garbage collection on every broadcast it receives, without reading anything from the
 * intent.
 */
package com.pelrotra.cameraandmicblocker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * {@link BroadcastReceiver} which basically runs garbage collection.
 */
public class GarbageCollectorAlarmReceiver extends BroadcastReceiver {

    /**
     * Logging tag.
     */
    private static final String LOG_TAG = "GarbageCollector";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.d(LOG_TAG, "onReceive()");

        // gc() is only a hint to the runtime and may not collect at once.
        Runtime.getRuntime().gc();
    }
}
