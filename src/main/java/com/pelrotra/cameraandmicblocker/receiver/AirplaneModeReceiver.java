/*
 * Forwards each airplane-mode change to CameraDisableService as a foreground service start.
 */
package com.pelrotra.cameraandmicblocker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelrotra.cameraandmicblocker.services.CameraDisableService;
import com.pelrotra.cameraandmicblocker.utils.AppUtils;

public class AirplaneModeReceiver extends BroadcastReceiver {
    private static final String STATE_EXTRA = "state";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing state extra is read as false. The value travels on to the service in the "air"
        // extra.
        boolean info = intent.getBooleanExtra(STATE_EXTRA, false);
        Intent iService = new Intent(context, CameraDisableService.class);
        iService.putExtra("screen_state", "on");
        iService.putExtra("starterApp", "air_ch");
        iService.putExtra("air", info);

        Log.d("CameraDisableService", "startForeground AirplaneModeReceiver");
        AppUtils.getInstance().startForegroundService(context, iService);
    }
}
