/*
 * Runs the camera-unblock requests from the widget or a whitelisted app, and the later re-check
 * that blocks the camera again. A request without the alarm extra reads the state file, routes
 * through SetPasswordActivity when a password is stored, and otherwise lifts the device block,
 * writes mode "0" to the state file and schedules a re-block through scheduleAlarm, or through
 * startChecker for the whitelist case. Work marked as an alarm re-reads the state and probes the
 * camera. While another app holds the camera it schedules again; once the camera is free it calls
 * disableCamera with the mode saved before unblocking. The static appState, pass and oldState
 * arrays and fields carry that mode and the delay between jobs run in the same process.
 */
package com.pelrotra.cameraandmicblocker.services;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.camera2.CameraDevice;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelrotra.cameraandmicblocker.CameraDeviceAdminReceiver;
import com.pelrotra.cameraandmicblocker.StartServiceActivity;
import com.pelrotra.cameraandmicblocker.receiver.TakePicAlarmReciever;
import com.pelrotra.cameraandmicblocker.sharedpref.MySharedPreference;
import com.pelrotra.cameraandmicblocker.ui.activity.SetPasswordActivity;
import com.pelrotra.cameraandmicblocker.utils.AppUtils;
import com.pelrotra.cameraandmicblocker.utils.FileUtils;
import com.pelrotra.cameraandmicblocker.utils.Logger;
import com.pelrotra.cameraandmicblocker.utils.appforground.AppChecker;

import java.util.ArrayList;
import java.util.GregorianCalendar;

public class UseCameraNowService extends JobIntentService {

    /**
     * JobIntentService needs the same job id every time work is enqueued for this class.
     */
    static final int JOB_ID = 1000;

    /**
     * Static so that a later startChecker call can stop a watcher left running by an earlier job.
     */
    private static AppChecker appChecker;
    /**
     * Holds the probe opened by getCameraInstance; it is released right after a successful open,
     * and again in onDestroy.
     */
    Camera isCameraInUse;
    static ComponentName myDeviceAdmin;
    static DevicePolicyManager devicePolicyManager;
    private static final String LOG_TAG = UseCameraNowService.class.getSimpleName();
    protected static final String LOG_ERROR = "::WidgetError";
    /**
     * Replaced by the array read from StateFile.txt. Index 0 is compared with "1"/"0" to decide
     * whether blocking applies, and index 1 holds the mode ("0" while unblocked here, "1", "2" or
     * "3" otherwise).
     */
    static String[] appState = new String[16];
    /**
     * Keeps its previous contents when encFile.txt is missing. pass[0] is checked against the
     * no-password marker, and pass[2] is the delay in minutes passed to scheduleAlarm.
     */
    static String[] pass = new String[FileUtils.passAndRate.length];
    private CameraDevice cameraDevice;
    /**
     * The last mode saved before unblocking. It is the fallback when an alarm intent lacks
     * "originalAppState1" and lasts only as long as the process.
     */
    private static String oldState;

    /**
     * Entry point for callers; the work then runs on the JobIntentService background thread in
     * onHandleWork.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, UseCameraNowService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Log.d(LOG_TAG, "onHandleIntent " + intent);

        // Checking for null first avoids a NullPointerException when the extra is absent; any
        // other value takes the request path below.
        if (intent.getStringExtra("ThisIsAnAlarm") != null && intent.getStringExtra("ThisIsAnAlarm").equals("YES")) {

            //The calling intent was the alarm manager -> the scheduled time passed

            Log.d(LOG_TAG, "this is an alarm");

            // The static policy handles are refreshed on every alarm because getCameraDisabled
            // below needs them even if this process never ran the request path.
            devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
            myDeviceAdmin = new ComponentName(this, CameraDeviceAdminReceiver.class);

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // "cancel" suppresses the re-block entirely; scheduleAlarm writes "active", so an
            // alarm set by this class proceeds unless something else later stores "cancel".
            String cancelScheduledDisabling = sharedPreferences.getString("Alarm", "");

            Logger.e("UseCameraService:-->"+cancelScheduledDisabling);

                if (cancelScheduledDisabling.equals("cancel")) {
                    Log.d(LOG_TAG, "cancel");
                } else {
                    Log.d(LOG_TAG, "not cancel");
                    appState = FileUtils.getInstance().getStateFromTxtFile(this, "StateFile.txt");

                    // Re-blocks only while the policy currently allows the camera, the stored mode
                    // is "0" (unblocked by this service) and appState[0] is "1". Any other
                    // combination just logs the values.
                    if (!devicePolicyManager.getCameraDisabled(myDeviceAdmin)
                            && appState[1].equals("0")
                            && appState[0].equals("1")) {

                        Log.d(LOG_TAG, " this stuff is true");
                        // getCameraInstance returns null when the open fails, so null is read as
                        // "still in use" and the re-block is postponed by another full delay.
                        isCameraInUse = getCameraInstance();
                        if (isCameraInUse == null) {
                            Log.d(LOG_TAG, "camera in use == null");
                            if (getFileStreamPath("encFile.txt").exists())
                                pass = FileUtils.getInstance().getPasswordFromTxtFile(this, "encFile.txt");

                            String originalAppState = intent.getStringExtra("originalAppState1");

                            if (originalAppState == null) {
                                originalAppState = oldState;
                            }
                            // Passing the same mode forward keeps it intact across repeated
                            // postponements; if both the extra and oldState are null, null is
                            // scheduled.
                            scheduleAlarm(pass[2], originalAppState);
                        } else {//isCamerainUse != null
                            // The camera opened fine, so nobody is using it: release it at once,
                            // then restore the saved mode.
                            isCameraInUse.release();
                            Log.d(LOG_TAG, "camera is not in use ?!");

                            // The mode is taken from the intent extra, then oldState, then "1" as
                            // the default.
                            String originalAppState = intent.getStringExtra("originalAppState1");
                            if (originalAppState != null) {
                                disableCamera(this, intent.getStringExtra("originalAppState1"));
                                sendCameraChangedBroadcast(intent.getStringExtra("originalAppState1"));
                            } else {
                                if (oldState != null) {
                                    disableCamera(this, oldState);
                                    sendCameraChangedBroadcast(oldState);
                                } else {
                                    disableCamera(this, "1");
                                    sendCameraChangedBroadcast("1");
                                }
                            }
                        }
                    } else {
                        Log.e(LOG_ERROR, "#Real_ERROR!!!! appState[0]=" + appState[0] + " appState[1]=" + appState[1]);
                    }
                }


        } else {

            // Without StateFile.txt the request does nothing at all.
            if (getFileStreamPath("StateFile.txt").exists()) {
                appState = FileUtils.getInstance().getStateFromTxtFile(this, "StateFile.txt");
                // Remembers the mode as read, before this request changes it, for later alarms
                // that lack the extra.
                oldState = appState[1];
                if (getFileStreamPath("encFile.txt").exists())
                    pass = FileUtils.getInstance().getPasswordFromTxtFile(this, "encFile.txt");
                String passValue = pass[0];

                // A stored password sends the user to SetPasswordActivity with source "widget"
                // instead of unlocking here; a null value or the no-password marker falls through.
                if (passValue != null && !passValue.equals("NoPasswordForMeToday")) {

                    Intent setPassword = new Intent(this, SetPasswordActivity.class);
                    setPassword.putExtra("source", "widget");
                    setPassword.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    setPassword.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(setPassword);

                } else {

                    Logger.e("App State In UseCameraNowService", "appstate[0] Value:- " + appState[0] + "    And appstate[1] Value:- " + appState[1]);

                    // A whitelist request unblocks without opening the camera and defers the
                    // re-block timer until the whitelisted app leaves the foreground.
                    if (intent.hasExtra("whitelist_app_package")) {

                        if (appState[0].equals("1")) {
                            if (getFileStreamPath("encFile.txt").exists()) {
                                pass = FileUtils.getInstance().getPasswordFromTxtFile(this, "encFile.txt");
                            }
                            devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
                            myDeviceAdmin = new ComponentName(this, CameraDeviceAdminReceiver.class);
                            AppUtils.getInstance().blockDevice(this, false);
                            ToggleWidgetService.updateWidgetIcon(UseCameraNowService.this);
                            String origAppState = appState[1];
                            // Writing "0" before the watcher starts lets the later alarm pass the
                            // mode check in the alarm branch.
                            appState[1] = "0";
                            Logger.e("Update App State from Enable Camera");
                            FileUtils.getInstance().updateStateTxtFile(UseCameraNowService.this, appState);

                            startChecker(pass[2], origAppState);
                        }

                    } else {
                        // When appState[0] is "0" no blocking is in force, so the still-image
                        // camera is simply opened.
                        if (appState[0].equals("0")) {
                            Intent cameraIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                            cameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            cameraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(cameraIntent);
                        } else {
                            // Stops CameraDisableService and then waits in 50 ms slices until its
                            // static flag reads 0. The wait loop has no other exit, and it keeps
                            // this worker thread busy until then.
                            if (CameraDisableService.serviceIsRunning == 1) {
                                Intent locationService = new Intent(this, CameraDisableService.class);
                                Log.d("CameraDisableService", "Stop service UserCameraNowService : 224");
                                this.stopService(locationService);

                                while (CameraDisableService.serviceIsRunning == 1) {
                                    long endTime = System.currentTimeMillis() + 50;
                                    while (System.currentTimeMillis() < endTime) {
                                        synchronized (this) {
                                            try {
                                                wait(Math.max(1, endTime - System.currentTimeMillis()));
                                            } catch (Exception e) {
                                            }
                                        }
                                    }
                                }

                            }

                            // Mode "3" reads TimeFile.txt, removes the notification and cancels
                            // the two alarms whose ids are stored at indices 9 and 10.
                            // Integer.parseInt throws if those entries are not numeric.
                            if (appState[1].equals("3")) {
                                FileUtils.daytimeState = FileUtils.getInstance().getTimeFromTxtFile(this, "TimeFile.txt");
                                Log.d("RemoveNotification", "UseCameraNowService : 244");
                                AppUtils.getInstance().removeNotification(UseCameraNowService.this);
                                AppUtils.getInstance().cancelAlarm(this, Integer.parseInt(FileUtils.daytimeState[9]), 1, false);
                                AppUtils.getInstance().cancelAlarm(this, Integer.parseInt(FileUtils.daytimeState[10]), 2, false);
                            }
                        }

                        if (appState[0].equals("0")) {

                            Intent cameraIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                            cameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            cameraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(cameraIntent);

                        } else {

                            devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
                            myDeviceAdmin = new ComponentName(this, CameraDeviceAdminReceiver.class);
                            AppUtils.getInstance().blockDevice(this, false);
                            ToggleWidgetService.updateWidgetIcon(UseCameraNowService.this);
                            // The mode is captured before it is overwritten with "0"; a null entry
                            // defaults to "1", so the re-block still fully blocks.
                            String origAppState = appState[1];

                            if (origAppState == null) {
                                origAppState = "1";
                            }
                            appState[1] = "0";
                            Logger.e("Update App State from Enable Camera");
                            FileUtils.getInstance().updateStateTxtFile(UseCameraNowService.this, appState);

                            Intent cameraIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                            cameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            cameraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(cameraIntent);

                            // Re-blocking happens pass[2] minutes after the camera is opened; the
                            // alarm branch postpones it while the camera is still held.
                            scheduleAlarm(pass[2], origAppState);
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the mode back to the state file first, then re-applies that mode's blocking.
     * origAppState must be non-null. The "3" and last-selected-option checks are not exclusive
     * with "1", so mode "1" with option 0 also runs the timed branch.
     */
    public void disableCamera(Context appContext, String origAppState) {
        // The in-memory array and the file are updated before any blocking, so the state file
        // already shows the restored mode when the widget icon refreshes.
        appState[1] = origAppState;
        Logger.e("Update App State from disableCamera Camera");
        FileUtils.getInstance().updateStateTxtFile(appContext, appState);
        if (origAppState.equals("1")) {
            if (CameraDisableService.serviceIsRunning == 1) {

                // The static flag is cleared before stopService, which also ends any wait loop in
                // onHandleWork watching it.
                CameraDisableService.serviceIsRunning = 0;
                CameraDisableService.removeLocationUpdates();
                Intent locationService = new Intent(this, com.pelrotra.cameraandmicblocker.services.CameraDisableService.class);
                locationService.setAction("com.manyera.simplecameradisable.services.CameraDisableService");
                Log.d("CameraDisableService", "Stop service UseCameraNowService : 308");
                appContext.stopService(locationService);
            }
            // Mode "1" applies the device block directly.
            AppUtils.getInstance().blockDevice(this, true);
            ToggleWidgetService.updateWidgetIcon(appContext);
        }

        // Mode "2" starts StartServiceActivity with the current screen state ("off" or "on") and
        // fixed extras that tell it which service to run.
        if (origAppState.equals("2")) {
            String powerStateOff;
            if (isScreenOff()) {
                powerStateOff = "off";
            } else {
                powerStateOff = "on";
            }
            Intent i = new Intent(this, StartServiceActivity.class);
            i.putExtra("screen_state", powerStateOff);
            i.putExtra("starterApp", "BOOT_RECEIVER");
            i.putExtra("service", "dis_cam");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(i);
        }

        // Mode "3" only re-arms the timed block. The option-0 case also turns the camera off and
        // sets the notification view before re-arming.
        if (origAppState.equals("3") || MySharedPreference.getInstance(this).getLastSelectedOption() == 0) {

            if (origAppState.equals("3")) {
                AppUtils.getInstance().disableCameraTime(this, 1);
            } else {
                if (MySharedPreference.getInstance(this).getLastSelectedOption() == 0) {
                    AppUtils.getInstance().enableCamera(this, false);
                    AppUtils.getInstance().setNotificationView(this, false);
                    AppUtils.getInstance().disableCameraTime(this, 1);
                }
            }
        }
    }

    /**
     * Camera.open() opens the first back-facing camera and returns null when the device has none;
     * an exception, such as the camera being held elsewhere, also yields null here.
     */
    public static Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open(); // attempt to get a Camera instance
        } catch (Exception e) {
            e.printStackTrace();
            // Camera is not available (in use or does not exist)
        }
        return c; // returns null if camera is unavailable
    }

    /**
     * The delay string is in minutes, except "0", which means two seconds. For example, "5" gives
     * now + 5 × 60 × 1000 = now + 300000 ms. A non-numeric or null value throws.
     */
    public void scheduleAlarm(String timeFromSharedPreferences, String origAppState) {

        Logger.d(LOG_TAG, "scheduleAlarm - min: " + timeFromSharedPreferences + " origAppState - " + origAppState);
        Long time;
        GregorianCalendar calendar = new GregorianCalendar();
        Long currentTime = calendar.getTimeInMillis();
        if (timeFromSharedPreferences.equals("0")) {
            time = currentTime + 2 * 1000;

        } else {
            time = currentTime + Long.parseLong(timeFromSharedPreferences) * 60 * 1000;
        }
        Intent intentAlarm = new Intent(this, TakePicAlarmReciever.class);
        // The alarm intent carries the mode so the receiver can hand it back; oldState keeps a
        // copy in case it doesn't.
        intentAlarm.putExtra("oldState", origAppState);
        oldState = origAppState;
        AlarmManager alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
        // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each call replaces
        // the previous pending re-block instead of adding another.
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, PendingIntent.getBroadcast(this, 1, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT));
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Marks the alarm as active so the alarm branch does not treat it as cancelled.
        editor.putString("Alarm", "active");
        editor.apply();
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers in this process see the previous mode.
     */
    private void sendCameraChangedBroadcast(String prevState) {
        Intent intentSend = new Intent("widget-change-camera-state");
        intentSend.putExtra("message", prevState);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentSend);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the probe when the service ends; nothing here clears the field after the
        // earlier release.
        if (isCameraInUse != null)
            isCameraInUse.release();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (cameraDevice != null) cameraDevice.close();
        }
    }

    /**
     * A non-interactive device counts as screen off, using isInteractive on API 20 and later and
     * isScreenOn before that.
     */
    public Boolean isScreenOff() {
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        Boolean result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // Here we use the new isInteractive() API.
            result = !powerManager.isInteractive();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            // Here we use the deprecated isScreenOn() API.
            result = !powerManager.isScreenOn();
        } else {
            result = Boolean.TRUE;
        }

        return result;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void camera2ApiValidation(Intent intent) {
        Log.e("OnLogginh,.........", "CAmer2API....");
        if (cameraDevice == null) {
            if (getFileStreamPath("encFile.txt").exists())
                pass = FileUtils.getInstance().getPasswordFromTxtFile(this, "encFile.txt");
            scheduleAlarm(pass[2], intent.getStringExtra("originalAppState1"));
        } else {
            cameraDevice.close();
            disableCamera(this, intent.getStringExtra("originalAppState1"));
            sendCameraChangedBroadcast(intent.getStringExtra("originalAppState1"));
        }
    }

    /**
     * Any previous watcher is stopped first so that only one reschedules the alarm.
     */
    private void startChecker(final String timeForOrgState, final String originState) {

        Logger.e("StartChecker", "TimeDuration:->" + timeForOrgState + "  " + "oldState:->" + originState);
        if (appChecker != null) {
            appChecker.stop();
            appChecker = null;
        }

        appChecker = new AppChecker();
        appChecker.whenOther(new AppChecker.Listener() {
            @Override
            public void onForeground(ArrayList<String> list) {
                Logger.e("OnForeground All List:-->" + list.size());
                // Ad states 3 and 0 are the only ones that end the watch. The whitelisted app
                // counts as still in use when it is on top, or when it is second behind
                // "com.android.camera". For example, with whitelist "x" and list
                // ["com.android.camera","x"], watching continues; a top app "y" stops it and
                // schedules the re-block. list.get(0) requires a non-empty list.
                if ((MySharedPreference.getInstance(UseCameraNowService.this).getAdsState() == 3 || MySharedPreference.getInstance(UseCameraNowService.this).getAdsState() == 0)) {
                    if (!MySharedPreference.getInstance(UseCameraNowService.this).getWhiteListApp().equals(list.get(0))
                            && (!(list.size() > 1 && MySharedPreference.getInstance(UseCameraNowService.this).getWhiteListApp().equals(list.get(1)) && "com.android.camera".equals(list.get(0))))) {
                        stopChecker();
                        MySharedPreference.getInstance(UseCameraNowService.this).setOpenWhitelistApp("");
                        scheduleAlarm(timeForOrgState, originState);
                    }
                }
            }
        }).timeout(3000).start(UseCameraNowService.this);
    }

    /**
     * appChecker is assumed non-null; the only caller is the listener of the watcher just created.
     */
    private void stopChecker() {
        appChecker.stop();
    }
}
