/*
 * Suspends device blocking while a phone call is off-hook and restores it when the call ends. Each
 * broadcast reads the block-during-call setting, the pre-call state saved in shared preferences
 * under LAST_STATE_PREF_KEY, and the shared FileUtils.appState array, whose index 1 holds the
 * blocking state as a numeric string. Off-hook saves that state, writes "0" to the state file and
 * unblocks. Idle writes the saved value back and resets it to 0, then, unless the value is "2",
 * re-blocks after a one-second delay through HandlerBlocking.
 */
package com.pelrotra.cameraandmicblocker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.pelrotra.cameraandmicblocker.sharedpref.MySharedPreference;
import com.pelrotra.cameraandmicblocker.utils.AppUtils;
import com.pelrotra.cameraandmicblocker.utils.FileUtils;
import com.pelrotra.cameraandmicblocker.utils.state.BlockingSettings;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IncomingCallReceiver extends BroadcastReceiver {
    private static final String LAST_STATE_PREF_KEY = "last_state";

    private boolean isBlocking = true;

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d("IncomingCallReceiver", "isBlockingDuringCall - " + BlockingSettings.getInstance(MySharedPreference.getInstance(context).getSharedPref()).isBlockDuringCall());

        // While blocking during calls is on, calls leave the blocking as it is.
        if (BlockingSettings.getInstance(MySharedPreference.getInstance(context).getSharedPref()).isBlockDuringCall()) return;

        // 0 is both the default when nothing is stored and the value written after a restore, so a
        // non-zero value means an off-hook call saved a state that has not been restored yet.
        int savedState = getSavedState(context);
        Log.d("IncomingCallReceiver", "savedState - " + savedState);

        Log.d("IncomingCallReceiver", "appState - " + Arrays.toString(FileUtils.appState));

        // Index 1 is compared and parsed below, so a missing array or entry ends handling before
        // any state changes.
        if (FileUtils.appState == null || FileUtils.appState[1] == null) {
            Log.w("IncomingCallReceiver", "Abnormal state with FileUtils.appState");
            return;
        }
        // nothing is blocked and no state was saved before the call
        if (FileUtils.appState[1].equals("0") && savedState == 0)  return;

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Log.d("IncomingCallReceiver", "telephonyManager - " + telephonyManager);

        if(telephonyManager != null) {
            int callState = telephonyManager.getCallState();
            Log.d("IncomingCallReceiver", "TelephonyManager callState - " + callState);

            // Ringing changes nothing; only off-hook and idle act, and other call states fall
            // through the switch.
            switch (callState) {
                case TelephonyManager.CALL_STATE_RINGING:
                    return;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // A non-zero saved state means this call already stored it; saving again would
                    // overwrite the real pre-call state with the "0" written just below.
                    if (savedState != 0) return;

                    // The state is saved before appState[1] is overwritten, and parseInt throws if
                    // the entry is not a number.
                    saveState(context, Integer.parseInt(FileUtils.appState[1]));
                    FileUtils.appState[1] = "0";
                    FileUtils.getInstance().updateStateTxtFile(context, FileUtils.appState);
                    AppUtils.getInstance().blockDevice(context, false);
                    break;

                case TelephonyManager.CALL_STATE_IDLE:
                    // Idle with nothing saved means there was no call-time unblock to undo.
                    if (savedState == 0) return;
                    FileUtils.appState[1] = String.valueOf(savedState);
                    FileUtils.getInstance().updateStateTxtFile(context, FileUtils.appState);
                    // Resetting to 0 lets the next off-hook save the state again.
                    saveState(context, 0);

                    // State "2" is written back to the file but the device is not re-blocked here.
                    if (FileUtils.appState[1].equals("2")) break;

                    // The handler is built on the receiver's thread, but handleMessage is called
                    // directly from the executor thread, so blockDevice runs on that worker thread
                    // rather than through a looper.
                    final HandlerBlocking handler = new HandlerBlocking(context);
                    ExecutorService executorService = Executors.newSingleThreadExecutor();
                    executorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // wait a second before blocking the device again
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                            } finally {
                                // Inside finally, so re-blocking still happens if the sleep is
                                // interrupted.
                                handler.handleMessage(new Message());
                            }
                        }
                    });
                    // shutdown lets the already queued task finish, after which the single thread
                    // ends.
                    executorService.shutdown();
                    break;
            }
        }
    }

    /**
     * apply writes the preference asynchronously; the in-memory value is visible to the next read
     * at once.
     */
    private static void saveState(Context context, int state) {
        MySharedPreference.getInstance(context).getSharedPref().edit().putInt(LAST_STATE_PREF_KEY, state).apply();
    }

    private static int getSavedState(Context context) {
        return MySharedPreference.getInstance(context).getSharedPref().getInt(LAST_STATE_PREF_KEY, 0);
    }

    /**
     * Re-blocks the device and clears the saved state once; after the first message context is
     * null, so any later message does nothing.
     */
    private static class HandlerBlocking extends Handler {
        private Context context;

        public HandlerBlocking(Context context) {
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(context != null) {
                AppUtils.getInstance().blockDevice(context, true);
                saveState(context, 0);
                context = null;
            }
        }
    }
}
