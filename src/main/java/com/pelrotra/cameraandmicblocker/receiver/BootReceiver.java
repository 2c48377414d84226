/*
 * Reacts to clock changes and to boot broadcasts. On a clock change it re-runs timed disabling
 * when the last selected option is 0 or 3. On the first boot-type broadcast in a process, it
 * reapplies the state by option: 2 or 5 starts the foreground service, 0 or 3 restarts timed
 * disabling, and 1 or 4 disables the camera when the state file says "1". Every exception is
 * logged and swallowed.
 */
package com.pelrotra.cameraandmicblocker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelrotra.cameraandmicblocker.services.CameraDisableService;
import com.pelrotra.cameraandmicblocker.sharedpref.MySharedPreference;
import com.pelrotra.cameraandmicblocker.utils.AppUtils;
import com.pelrotra.cameraandmicblocker.utils.FileUtils;
import com.pelrotra.cameraandmicblocker.utils.Logger;

public class BootReceiver extends BroadcastReceiver {

    /**
     * Static, so it lasts for the process. If LOCKED_BOOT_COMPLETED and then BOOT_COMPLETED arrive
     * in the same process, only the first reapplies the state.
     */
    private static boolean isBootCompleted = false;

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("TAG", "onBoot, intent - " + intent);
        try {
            Logger.e("simplecameradisable:-> isBootCompleted " + isBootCompleted + "   intentAction:-->" + intent.getAction());

            // A clock change only reschedules. It does not touch the boot flag.
            if (intent.getAction().equals(Intent.ACTION_TIME_CHANGED)) {
                if ((MySharedPreference.getInstance(context).getLastSelectedOption() == 0) || (MySharedPreference.getInstance(context).getLastSelectedOption() == 3)) {
                    AppUtils.getInstance().disableCameraTime(context, 3);
                }
            }
            // This check is separate from the clock-change check above, so both run for every
            // broadcast.
            if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)
                    || intent.getAction().equals(Intent.ACTION_LOCKED_BOOT_COMPLETED)
                    || intent.getAction().equals(Intent.ACTION_REBOOT)) {

                Logger.e("simplecameradisable:-> bootCompleted ");
                if (!isBootCompleted) {
                    isBootCompleted = true;
                    setCameraState(context, intent);
                }
            }

        } catch (Exception e) {
            Logger.e("simplecameradisable:-> isBootCompleted " + Log.getStackTraceString(e));
            e.printStackTrace();
        }
    }

    private void setCameraState(Context context, Intent intent) {
        // Without the state file, nothing is reapplied, even for the service options.
        if (context.getFileStreamPath("StateFile.txt").exists()) {
            String appState[] = FileUtils.getInstance().getStateFromTxtFile(context, "StateFile.txt");
            Logger.e("appStateOnBoot:-->" + appState[1]);
            Log.d("BOOT", "appState - " + appState[1]
                    + " selected option - " + MySharedPreference.getInstance(context).getLastSelectedOption());
            // The saved option, not the file state, picks the branch. The file value matters only
            // for options 1 and 4.
            if (MySharedPreference.getInstance(context).getLastSelectedOption() == 2
                    || MySharedPreference.getInstance(context).getLastSelectedOption() == 5) {
                Intent iService = new Intent(context, CameraDisableService.class);
                iService.putExtra("screen_state", "on");
                iService.putExtra("starterApp", "BOOT_RECEIVER");
                Log.d("CameraDisableService", "startForeground BootReceiver");
                AppUtils.getInstance().startForegroundService(context, iService);
            } else if (MySharedPreference.getInstance(context).getLastSelectedOption() == 0 || MySharedPreference.getInstance(context).getLastSelectedOption() == 3) {
                AppUtils.getInstance().disableCameraTime(context, 3);
            } else if (MySharedPreference.getInstance(context).getLastSelectedOption() == 1
                    || MySharedPreference.getInstance(context).getLastSelectedOption() == 4) {
                // For options 1 and 4, a file state other than "1" leaves the camera alone.
                if (appState[1].equals("1")) {
                    AppUtils.getInstance().disableCamera(context, false, "1");
                }
            }
        }
    }


}
