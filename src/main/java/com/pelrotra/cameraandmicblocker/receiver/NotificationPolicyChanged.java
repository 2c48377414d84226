/*
 * Only logs each received intent under the NotificationChanged tag; it changes no state and starts
 * no work.
 */
package com.pelrotra.cameraandmicblocker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationPolicyChanged extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("NotificationChanged", "onReceive - " + intent);
    }
}
