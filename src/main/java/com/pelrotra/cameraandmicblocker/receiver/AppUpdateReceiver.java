/*
 * Reapplies the saved camera state from the text state file when the broadcast arrives. State "2"
 * selects the location option and starts StartServiceActivity, "3" starts timed disabling, and "1"
 * disables the camera. Any other value does nothing.
 */
package com.pelrotra.cameraandmicblocker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrotra.cameraandmicblocker.StartServiceActivity;
import com.pelrotra.cameraandmicblocker.sharedpref.MySharedPreference;
import com.pelrotra.cameraandmicblocker.utils.AppUtils;
import com.pelrotra.cameraandmicblocker.utils.FileUtils;
import com.pelrotra.cameraandmicblocker.utils.Logger;

/**
 * BroadcastReceiver that listens to an update broadcaster after app update
 */
public class AppUpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Logger.e("AppUpdateReceiver", "AppUpdateReceiver");

            // With no state file, the receiver does nothing.
            if (context.getFileStreamPath("StateFile.txt").exists()) {
                String appState[] = FileUtils.getInstance().getStateFromTxtFile(context, "StateFile.txt");
                Logger.e("appStateOnAppUpdate>->" + appState[1]);
                if (appState[1].equals("2")) {
                    MySharedPreference.getInstance(context).setLastSelectedOption(MySharedPreference.BLOCK_BY_LOC_OPTION);

                    Intent mIntent = new Intent(context, StartServiceActivity.class);
                    mIntent.putExtra("screen_state", "on");
                    mIntent.putExtra("starterApp", "BOOT_RECEIVER");
                    mIntent.putExtra("service", "dis_cam");
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mIntent);
                } else if (appState[1].equals("3")) {
                    AppUtils.getInstance().disableCameraTime(context, 1);
                } else if (appState[1].equals("1")) {
                    AppUtils.getInstance().disableCamera(context, false, "1");
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            Logger.e(e.getLocalizedMessage());
        }
    }
}
