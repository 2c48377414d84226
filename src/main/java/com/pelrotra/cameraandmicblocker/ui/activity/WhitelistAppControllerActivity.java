/*
 * Launches a whitelisted app and queues UseCameraNowService for it, with no screen of its own. It
 * reads the package and label from the intent and asks for the camera permission when it is not
 * granted, continuing only once it is. The target app must still have a launch intent; if it does
 * not, its shortcut and stored row are deleted. Otherwise it records the package in preferences,
 * removes the notification, cancels two alarms in some modes, launches the app and queues the
 * service. Every path ends in finish.
 */
package com.pelrotra.cameraandmicblocker.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelrotra.cameraandmicblocker.services.UseCameraNowService;
import com.pelrotra.cameraandmicblocker.sharedpref.MySharedPreference;
import com.pelrotra.cameraandmicblocker.utils.AppUtils;
import com.pelrotra.cameraandmicblocker.utils.DatabaseUtil;
import com.pelrotra.cameraandmicblocker.utils.FileUtils;
import com.pelrotra.cameraandmicblocker.utils.Logger;

public class WhitelistAppControllerActivity extends Activity {
    private String packageName;
    private String appName;
    /**
     * Matched in onRequestPermissionsResult; a result with any other code finishes the activity.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 42;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The starting intent must carry extras, with the package under "package_name" and the
        // label under "name". getExtras returns null when there are none.
        Bundle extras = getIntent().getExtras();
        packageName = extras.getString("package_name");
        appName = extras.getString("name");

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED) {
            // You can directly ask for the permission.
            ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CAMERA},
                CAMERA_PERMISSION_REQUEST_CODE);
        } else {
            startCameraService();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
        String[] permissions, int[] grantResults) {
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            // An empty result array, as when the request is interrupted, counts as a denial and
            // closes the activity.
            if ((grantResults.length > 0)
                && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                startCameraService();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    private void startCameraService() {
        // A null launch intent means the package is gone or has no launcher entry. In that case
        // its shortcut and stored whitelist row are removed instead of launching it.
        if (this.getPackageManager().getLaunchIntentForPackage(packageName) == null) {
            AppUtils.getInstance().deleteShortCut(this, packageName, appName);
            DatabaseUtil.getInstance(this).deleteWhiteListApp(packageName);
            finish();
            return;
        }
        Logger.e("PackageName:->" + packageName);
        Logger.e("AppName:->" + appName);
        Logger.e("openWhiteListApp", "VAlue:-->" +
            com.pelrotra.cameraandmicblocker.sharedpref.MySharedPreference.getInstance
                (this).getOpenWhiteListApp());
        // Both counters are stored as 0 before the app is opened.
        MySharedPreference.getInstance(this).setOpenWhiteListAppCount(0);
        MySharedPreference.getInstance(this).setAdsState(0);

        setCameraEnabledForApplication(packageName, appName);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setCameraEnabledForApplication(final String packageName, final String appName) {
        // The package is stored as the open whitelist app before the launch check, so it is
        // recorded even when the else branch deletes the app.
        MySharedPreference.getInstance(this).setOpenWhitelistApp(packageName);
        PackageManager pm = this.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {

            Log.d("RemoveNotification", "WhiteList : 102");
            AppUtils.getInstance().removeNotification(this);
            if (MySharedPreference.getInstance(this).getLastSelectedOption() == 0 ||
                FileUtils.appState[1].equals("3")) {
                // A null entry 9 means the times have not been read yet, so the whole array is
                // loaded from TimeFile.txt. Entries 9 and 10 are then parsed as decimal integers
                // for the two cancelAlarm calls, and non-numeric text would throw
                // NumberFormatException.
                if (FileUtils.daytimeState[9] == null) {
                    FileUtils.daytimeState = FileUtils.getInstance().getTimeFromTxtFile
                        (this, "TimeFile.txt");
                }
                AppUtils.getInstance().cancelAlarm(this,
                    Integer.parseInt(FileUtils.daytimeState[9]), 1, false);
                AppUtils.getInstance().cancelAlarm(
                    this, Integer.parseInt(FileUtils.daytimeState[10]), 2, false);
            } else if (
                MySharedPreference.getInstance(this).getLastSelectedOption() == 2) {

            } else if(FileUtils.appState[1].equals("2")){

            }
            // The target app is started before the service is queued.
            startActivity(launchIntent);
            Intent intent = new Intent(this,
                UseCameraNowService.class);
            // UseCameraNowService receives the package name, plus the literal "NO" under
            // ThisIsAnAlarm.
            intent.putExtra("whitelist_app_package", packageName);
            intent.putExtra("ThisIsAnAlarm", "NO");
            // Start the service
            UseCameraNowService.enqueueWork(this, intent);
        } else {
            AppUtils.getInstance().deleteShortCut(this, packageName, appName);
            DatabaseUtil.getInstance(this).deleteWhiteListApp(packageName);
        }
        // Runs on both branches, so this activity never stays in the back stack.
        finish();
    }
}
