/*
 * Handles the Locale/Tasker fire-setting broadcast and ignores any other action. It reads a
 * boolean disable flag and, only with device admin rights, disables or enables the camera. After a
 * successful change it removes the notification, stops location updates, cancels the two scheduled
 * alarms whose numbers are stored in daytimeState, and records the manual option.
 */
package com.pelrotra.cameraandmicblocker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pelrotra.cameraandmicblocker.sharedpref.MySharedPreference;
import com.pelrotra.cameraandmicblocker.utils.AppUtils;
import com.pelrotra.cameraandmicblocker.utils.FileUtils;
import com.pelrotra.cameraandmicblocker.utils.Logger;

import java.util.Locale;

/**
 * The BroadcastReceiver for the Locale/Tasker "fire setting" action, which enables or disables the camera.
 */
public final class FireReceiver extends BroadcastReceiver {
    /**
     * Tag for logging.
     */
    private static final String LOG_TAG = "tasker." + FireReceiver.class.getSimpleName();

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The constant is on the left, so a null action just fails the comparison and is logged
        // instead of throwing.
        if (!com.twofortyfouram.locale.api.Intent.ACTION_FIRE_SETTING.equals(intent.getAction())) {
            Logger.e(String.format(Locale.US, "Received unexpected Intent action %s", intent.getAction()));
            return;
        }

        // true disables the camera. false or a missing extra enables it. The host's bundle comes first.
        Bundle bundle = intent.getBundleExtra(com.twofortyfouram.locale.api.Intent.EXTRA_BUNDLE);
        boolean state = bundle != null ? bundle.getBoolean("com.manyera.simplecameradisable.extra.CAMERA_DISABLE", false)
                : intent.getBooleanExtra("com.manyera.simplecameradisable.extra.CAMERA_DISABLE",false);

        // Entries 9 and 10 supply the numbers passed to cancelAlarm below. The file is read again
        // only when entry 9 has not been loaded yet.
        if(FileUtils.daytimeState[9] == null){
            FileUtils.daytimeState = FileUtils.getInstance().getTimeFromTxtFile(context,"TimeFile.txt");
        }

        // Without admin rights, the broadcast changes nothing.
        if (AppUtils.getInstance().isAdminRights(context)) {
            if (state) {
                // The follow-up steps run only when disableCamera reports success.
                if(AppUtils.getInstance().disableCamera(context, true, "1")){
                    Log.d("RemoveNotification", "FireReceiver : 55");
                    AppUtils.getInstance().removeNotification(context);
                    AppUtils.getInstance().removeLocationUpdates(context);
                    // cancel the scheduled start and end alarms
                    AppUtils.getInstance().cancelAlarm(context, Integer.parseInt(FileUtils.daytimeState[9]),1, false);
                    AppUtils.getInstance().cancelAlarm(context, Integer.parseInt(FileUtils.daytimeState[10]),2, false);
                    // Both branches record the manual option, so any successful Tasker change
                    // switches away from timed or location blocking.
                    MySharedPreference.getInstance(context).setLastSelectedOption(MySharedPreference.BLOCK_MANUALLY_OPTION);
                    Logger.e("New State:->" + MySharedPreference.getInstance(context).getLastSelectedOption());
                }
            } else {
                // Mirrors the disable branch and runs the same follow-up steps once enableCamera
                // succeeds.
                if(AppUtils.getInstance().enableCamera(context, true)){
                    Log.d("RemoveNotification", "FireReceiver : 70");
                    AppUtils.getInstance().removeNotification(context);
                    AppUtils.getInstance().removeLocationUpdates(context);
                    // cancel the scheduled start and end alarms
                    AppUtils.getInstance().cancelAlarm(context, Integer.parseInt(FileUtils.daytimeState[9]),1, false);
                    AppUtils.getInstance().cancelAlarm(context, Integer.parseInt(FileUtils.daytimeState[10]),2, false);
                    MySharedPreference.getInstance(context).setLastSelectedOption(MySharedPreference.BLOCK_MANUALLY_OPTION);
                    Logger.e("New State:->" + MySharedPreference.getInstance(context).getLastSelectedOption());
                }
            }
        }
    }
}
