/*
 * Reacts to this app's device-admin status changing. On enable or disable it shows a toast and
 * rewrites the first two slots of the state read from StateFile.txt, saving the result both to the
 * file and to the shared static FileUtils.appState. On disable it also stops CameraDisableService
 * if that service's static running flag is 1, and refreshes the toggle widget icon. When AppUtils
 * has an uninstall flagged, it then writes "Alarm"="cancel" to the default preferences and opens
 * this package's app-details settings screen.
 */
package com.pelrotra.cameraandmicblocker;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.pelrotra.cameraandmicblocker.services.CameraDisableService;
import com.pelrotra.cameraandmicblocker.services.ToggleWidgetService;
import com.pelrotra.cameraandmicblocker.utils.AppUtils;
import com.pelrotra.cameraandmicblocker.utils.FileUtils;
import com.pelrotra.cameraandmicblocker.utils.Logger;

public class CameraDeviceAdminReceiver extends DeviceAdminReceiver {

    final static String TAG = "CameraDeviceAdminReceiver";


    @Override
    public void onEnabled(Context context, Intent intent) {
        super.onEnabled(context, intent);
        try {
            Toast.makeText(context, R.string.device_admin_enabled, Toast.LENGTH_LONG).show();
            // Slot 0 becomes "1" here and "0" in onDisabled; slot 1 becomes "0" in both. The array
            // needs at least two entries, or the catch below swallows the index error and nothing
            // is saved.
            String[] originalAppState = FileUtils.getInstance().getStateFromTxtFile(context, "StateFile.txt");
            originalAppState[0] = "1";
            originalAppState[1] = "0";
            Logger.e("Update App State from onEnabled");
            FileUtils.getInstance().updateStateTxtFile(context, originalAppState);
            // The file and the static copy receive the same array, so readers of either see the
            // same state.
            FileUtils.appState = originalAppState;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        super.onDisabled(context, intent);
        try {

            Toast.makeText(context, R.string.device_admin_disabled, Toast.LENGTH_LONG).show();
            if (CameraDisableService.serviceIsRunning == 1) {
                // The flag is cleared before the service is stopped, so the guard skips this block
                // if onDisabled runs again while the flag is still 0.
                CameraDisableService.serviceIsRunning = 0;
                CameraDisableService.removeLocationUpdates();
                Intent stopService = new Intent(context, CameraDisableService.class);
                stopService.setPackage(context.getPackageName());
                Log.d("CameraDisableService", "Stop service CameraDeviceAdminReceiver : 61");
                context.stopService(stopService);
            }
            String[] originalAppState = FileUtils.getInstance().getStateFromTxtFile(context, "StateFile.txt");
            originalAppState[0] = "0";
            originalAppState[1] = "0";
            Logger.e("Update App State from onDisabled");
            FileUtils.getInstance().updateStateTxtFile(context, originalAppState);
            FileUtils.appState = originalAppState;

            ToggleWidgetService.updateWidgetIcon(context);


            // The flag is reset first, so the settings screen opens only once for each flagged
            // uninstall.
            if (AppUtils.getInstance().isUninstallAppIntent()) {
                AppUtils.getInstance().setUninstallAppIntent(false);
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("Alarm", "cancel");
                edit.apply();
                Intent settingsIntent = new Intent();
                settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                settingsIntent.setData(Uri.fromParts("package", "com.pelrotra.cameraandmicblocker", null));
                // NEW_TASK is needed because a receiver's Context is not an Activity.
                settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(settingsIntent);
            }
        } catch (Exception e) {
            // Any failure above ends the method here, so the steps after the failing one are
            // skipped. These can include the state write, the widget refresh and the settings
            // screen.
            e.printStackTrace();
        }
    }

}
