/*
 * Handles the start and end alarms of a scheduled blocking period, chosen by the intent's "type"
 * extra: 1 disables the camera and 2 enables it. After a successful change it updates the
 * notification view and sends a local "camera_state_change" broadcast to in-process listeners.
 * Either way it reloads FileUtils.daytimeState from TimeFile.txt and schedules the next alarm of
 * the same kind with argument 2.
 */
package com.pelrotra.cameraandmicblocker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelrotra.cameraandmicblocker.utils.AppUtils;
import com.pelrotra.cameraandmicblocker.utils.FileUtils;
import com.pelrotra.cameraandmicblocker.utils.Logger;

public class TimeAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.e("Alarm Execute................" + intent.getExtras().getInt("type"));

        int timeType = intent.getExtras().getInt("type");
        // Any type other than 1 or 2 does nothing.
        if (timeType == 1) {  // Start Time
            AppUtils.getInstance().initDevicePolicyManager(context);
            boolean isSuccessCameraDisable = AppUtils.getInstance().disableCamera(context, false, "3");

            if (isSuccessCameraDisable) {

                // Change Notification View
                changeNotificationView(context, false);
                Intent cameraChangeIntent = new Intent("camera_state_change");
                LocalBroadcastManager.getInstance(context).sendBroadcast(cameraChangeIntent);
            }

            // Get and Set daytime state from time txt file
            FileUtils.daytimeState = FileUtils.getInstance().getTimeFromTxtFile(context, "TimeFile.txt");

            // Rescheduled whether or not the camera change succeeded, so a failed disable still
            // leaves the next start alarm set.
            AppUtils.getInstance().setStartTimeAlarm(context, 2);

        } else if (timeType == 2) {    // End Time

            AppUtils.getInstance().initDevicePolicyManager(context);

            boolean isSuccessCameraEnable = AppUtils.getInstance().enableCamera(context, false);
            if (isSuccessCameraEnable) {

                // Change Notification View
                changeNotificationView(context, true);
                Intent cameraChangeIntent = new Intent("camera_state_change");
                LocalBroadcastManager.getInstance(context).sendBroadcast(cameraChangeIntent);
            }

            // Get and Set daytime state from time txt file
            FileUtils.daytimeState = FileUtils.getInstance().getTimeFromTxtFile(context, "TimeFile.txt");

            // As with the start alarm, the end alarm is rescheduled regardless of the enable
            // result.
            AppUtils.getInstance().setEndTimeAlarm(context, 2);
        }
    }

    /**
     * Passes the inverse of camState: an enabled camera (true) sets the notification view with
     * false, and a disabled camera with true.
     */
    private void changeNotificationView(Context context, boolean camState) {
        if (camState) {
            // Enable
            AppUtils.getInstance().setNotificationView(context, false);
        } else {
            // Disable
            AppUtils.getInstance().setNotificationView(context, true);
        }
    }
}
