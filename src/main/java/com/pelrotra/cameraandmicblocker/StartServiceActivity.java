/*
 * Starts one of two services, chosen by the "service" extra of the launching intent, copying
 * selected extras across, then finishes within the same onCreate. "dis_cam" or a missing extra
 * starts CameraDisableService as a foreground service. "use_cam" queues UseCameraNowService work
 * with ThisIsAnAlarm set to "YES", and any other value starts nothing.
 */
package com.pelrotra.cameraandmicblocker;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pelrotra.cameraandmicblocker.services.CameraDisableService;
import com.pelrotra.cameraandmicblocker.services.UseCameraNowService;
import com.pelrotra.cameraandmicblocker.utils.AppUtils;

public class StartServiceActivity extends AppCompatActivity {
    /**
     * The values for this extra are the two constants below, matched by the switch in onCreate.
     */
    public static final String SERVICE_KEY_EXTRA = "service";

    public static final String CAMERA_DISABLE_SERVICE = "dis_cam";

    public static final String USE_CAMERA_NOW_SERVICE = "use_cam";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String serviceKey = intent.getStringExtra(SERVICE_KEY_EXTRA);

        if (serviceKey != null) {
            switch (serviceKey) {
                case CAMERA_DISABLE_SERVICE:
                    startDisableCameraService(intent);
                    break;
                case USE_CAMERA_NOW_SERVICE:
                    startUseCameraNowService(intent);
                    break;
            }
        } else {
            // Without a service key, the disable service is the default.
            startDisableCameraService(intent);
        }

        // Runs on every path, including an unrecognized key, so the activity never stays open.
        finish();
    }

    private void startDisableCameraService(Intent intent) {
        Intent serviceIntent = new Intent(StartServiceActivity.this, CameraDisableService.class);
        // getStringExtra returns null when the extra is absent, so these two values may be
        // forwarded as null.
        serviceIntent.putExtra("screen_state", intent.getStringExtra("screen_state"));
        serviceIntent.putExtra("starterApp", intent.getStringExtra("starterApp"));
        // "air" is copied only when present, so the service can tell a missing flag from false.
        if (intent.hasExtra("air")) {
            serviceIntent.putExtra("air", intent.getBooleanExtra("air", false));
        }
        AppUtils.getInstance().startForegroundService(this, serviceIntent);
    }

    private void startUseCameraNowService(Intent intent) {
        Intent serviceIntent = new Intent(StartServiceActivity.this, UseCameraNowService.class);
        serviceIntent.putExtra("ThisIsAnAlarm", "YES");
        // The caller's "oldState" is passed on under a different key, originalAppState1.
        serviceIntent.putExtra("originalAppState1", intent.getStringExtra("oldState"));
        UseCameraNowService.enqueueWork(StartServiceActivity.this, serviceIntent);
    }
}
