/*
 * Makes sure the CAMERA permission is granted, asking for it if needed, then queues work for
 * UseCameraNowService with ThisIsAnAlarm set to "NO" and closes. A denied or unrelated permission
 * result just closes the activity.
 */
package com.pelrotra.cameraandmicblocker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelrotra.cameraandmicblocker.services.UseCameraNowService;

public class LaunchUseCamServiceActivity extends Activity {
    /**
     * Sent with the permission request and checked in onRequestPermissionsResult to match the
     * answer to it.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 42;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_use_cam_service);
        Log.d("LaunchUseCamService", "onCreate()");
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    CAMERA_PERMISSION_REQUEST_CODE);
        } else {
            // Permission already granted; launch the service
            startCameraService();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            // An empty grantResults array, which Android delivers when the request is interrupted,
            // counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted; now safe to launch camera service
                startCameraService();
            } else {
                // Permission denied; close the activity
                finish();
            }
        } else {
            // Results for any other request code also close the activity without starting
            // anything.
            finish();
        }
    }

    private void startCameraService() {
        Intent serviceIntent = new Intent(LaunchUseCamServiceActivity.this, UseCameraNowService.class);
        serviceIntent.putExtra("ThisIsAnAlarm", "NO");
        // The activity finishes straight after queuing, so it never stays on screen once the work
        // is handed over.
        UseCameraNowService.enqueueWork(LaunchUseCamServiceActivity.this, serviceIntent);
        finish();
    }
}
