package com.pelrotra.cameraandmicblocker.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Patterns;

import com.pelrotra.cameraandmicblocker.CameraDeviceAdminReceiver;
import com.pelrotra.cameraandmicblocker.R;
import com.pelrotra.cameraandmicblocker.receiver.TimeAlarmReceiver;
import com.pelrotra.cameraandmicblocker.services.CameraDisableService;
import com.pelrotra.cameraandmicblocker.sharedpref.MySharedPreference;
import com.pelrotra.cameraandmicblocker.ui.activity.WhitelistAppControllerActivity;
import com.pelrotra.cameraandmicblocker.utils.appforground.Utils;
import com.pelrotra.cameraandmicblocker.utils.state.BlockingSettings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Singleton behind the screens, services and receivers: device admin, blocking, the ongoing
 * notification, the time schedule's alarms, launching screens and the whitelist shortcuts. System
 * services are taken from the application context, so every caller works on the same ones.
 */
public class AppUtils {

    /**
     * SimpleCameraDisable.onActivityResult handles the device admin answer under this code.
     */
    private static final int ADMIN_REQUEST_CODE = 10;

    private static AppUtils appUtils;

    private DevicePolicyManager devicePolicyManager;
    private ComponentName adminComponentName;
    private boolean uninstallAppIntent;

    private AppUtils() {
    }

    public static AppUtils getInstance() {
        if (appUtils == null) {
            appUtils = new AppUtils();
        }
        return appUtils;
    }

    // ----------------------------------------------------------------- device admin

    public void initDevicePolicyManager(Context context) {
        devicePolicyManager = (DevicePolicyManager) context.getApplicationContext()
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponentName = new ComponentName(context, CameraDeviceAdminReceiver.class);
    }

    public DevicePolicyManager getDevicePolicyManager(Context context) {
        initDevicePolicyManager(context);
        return devicePolicyManager;
    }

    public ComponentName getAdminComponentName(Context context) {
        initDevicePolicyManager(context);
        return adminComponentName;
    }

    /**
     * True when the device admin is active. From an activity, a missing admin is asked for.
     */
    public boolean isAdminRights(Context context) {
        boolean isAdmin = isAdminActive(context);
        if (!isAdmin && context instanceof Activity) {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, getAdminComponentName(context));
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, context.getString(R.string.device_admin_message));
            ((Activity) context).startActivityForResult(intent, ADMIN_REQUEST_CODE);
        }
        return isAdmin;
    }

    /**
     * The circle's check: true with an active admin, otherwise it is asked for and false returned.
     */
    public boolean openCameraManagerSetting(Activity activity) {
        return isAdminRights(activity);
    }

    private boolean isAdminActive(Context context) {
        initDevicePolicyManager(context);
        return devicePolicyManager.isAdminActive(adminComponentName);
    }

    // ----------------------------------------------------------------- blocking

    /**
     * true blocks what BlockingSettings selects (camera bit 2, microphone bit 1) and releases the
     * other; false releases both.
     */
    public void blockDevice(Context context, boolean block) {
        int state = BlockingSettings.getInstance(MySharedPreference.getInstance(context).getSharedPref()).getState();
        boolean camera = block && (state & BlockingSettings.ONLY_CAMERA_BLOCK_STATE) != 0;
        boolean mic = block && (state & BlockingSettings.ONLY_MIC_BLOCK_STATE) != 0;

        if (isAdminActive(context)) {
            devicePolicyManager.setCameraDisabled(adminComponentName, camera);
        }
        MicBlockingService.setMicrophoneDisabled(context, mic);
    }

    /**
     * Blocks and records state in StateFile.txt; returns whether the admin let it take effect.
     */
    public boolean disableCamera(Context context, boolean fromUser, String state) {
        blockDevice(context, true);
        FileUtils.appState[1] = state;
        FileUtils.getInstance().updateStateTxtFile(context, FileUtils.appState);
        return isAdminActive(context);
    }

    /**
     * Unblocks and records "0" in StateFile.txt; returns whether the admin let it take effect.
     */
    public boolean enableCamera(Context context, boolean fromUser) {
        blockDevice(context, false);
        FileUtils.appState[1] = "0";
        FileUtils.getInstance().updateStateTxtFile(context, FileUtils.appState);
        return isAdminActive(context);
    }

    // ----------------------------------------------------------------- notification and location

    /**
     * Lets CameraDisableService show the ongoing notification as blocked or not.
     */
    public void setNotificationView(Context context, boolean isBlocked) {
        Intent intent = new Intent(context, CameraDisableService.class);
        intent.putExtra("starterApp", CameraDisableService.STARTER_SET_NOTIFICATION_VIEW);
        intent.putExtra(CameraDisableService.SET_NOTIFICATION_SHOULD_BLOCK, isBlocked);
        startForegroundService(context, intent);
    }

    public void removeNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(CameraDisableService.ONGOING_NOTIFICATION);
    }

    public void removeLocationUpdates(Context context) {
        CameraDisableService.removeLocationUpdates();
    }

    /**
     * With the provider on, marks location mode ("2") and starts the location service from the
     * activity; otherwise asks for the provider.
     */
    public void disableCameraByLocation(Activity activity, LocationManager locationManager, String provider) {
        if (locationManager.isProviderEnabled(provider)) {
            FileUtils.appState[1] = "2";
            FileUtils.getInstance().updateStateTxtFile(activity, FileUtils.appState);
            Intent intent = new Intent(activity, CameraDisableService.class);
            intent.putExtra("starterApp", "SIMPLE_ACTIVITY");
            intent.putExtra("screen_state", "on");
            startForegroundService(activity, intent);
        } else {
            showEnableProviderDialog(activity);
        }
    }

    public boolean isLocationProviderOn(Context context) {
        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public void showEnableProviderDialog(final Activity activity) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setPositiveButton(R.string.enable, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.setMessage(R.string.dialog_message).setTitle(R.string.location_providers_not_active);
        alertDialog.create().show();
    }

    // ----------------------------------------------------------------- time schedule

    /**
     * Arms the start alarm (type 1) at the next start time that falls on a checked day; with no
     * day checked there is none.
     */
    public void setStartTimeAlarm(Context context, int from) {
        int requestCode = Integer.parseInt(FileUtils.daytimeState[9]);
        cancelAlarm(context, requestCode, 1, false);
        long time = getNextStartTime(FileUtils.daytimeState, Calendar.getInstance());
        if (time > 0) {
            setAlarm(context, requestCode, 1, time);
        }
    }

    /**
     * Arms the end alarm (type 2) at the next end time.
     */
    public void setEndTimeAlarm(Context context, int from) {
        int requestCode = Integer.parseInt(FileUtils.daytimeState[10]);
        cancelAlarm(context, requestCode, 2, false);
        setAlarm(context, requestCode, 2, getNextEndTime(FileUtils.daytimeState, Calendar.getInstance()));
    }

    /**
     * Reloads the schedule, arms both alarms and applies the present: inside the window of a
     * checked day blocks ("3"), outside it lifts a block that the schedule set.
     */
    public void disableCameraTime(Context context, int from) {
        FileUtils.daytimeState = FileUtils.getInstance().getTimeFromTxtFile(context, FileUtils.timeTxtFile);
        setStartTimeAlarm(context, from);
        setEndTimeAlarm(context, from);
        if (isInsideSchedule(FileUtils.daytimeState, Calendar.getInstance())) {
            disableCamera(context, false, "3");
        } else if ("3".equals(FileUtils.appState[1])) {
            enableCamera(context, false);
        }
    }

    public void cancelAlarm(Context context, int requestCode, int type, boolean fromUser) {
        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getTimeAlarmIntent(context, requestCode, type));
    }

    private void setAlarm(Context context, int requestCode, int type, long time) {
        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, getTimeAlarmIntent(context, requestCode, type));
    }

    private PendingIntent getTimeAlarmIntent(Context context, int requestCode, int type) {
        Intent intent = new Intent(context, TimeAlarmReceiver.class);
        intent.putExtra("type", type);
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Minutes after midnight of a schedule time written as "hh:mm am" or "hh:mm pm".
     */
    public static int parseScheduleTime(String time) {
        String[] parts = time.trim().split("[: ]+");
        int hour = Integer.parseInt(parts[0]) % 12;
        if (parts.length > 2 && parts[2].equalsIgnoreCase("pm")) {
            hour += 12;
        }
        return hour * 60 + Integer.parseInt(parts[1]);
    }

    public static String formatScheduleTime(int hourOfDay, int minute) {
        int hour = hourOfDay % 12 == 0 ? 12 : hourOfDay % 12;
        return String.format(Locale.US, "%02d:%02d %s", hour, minute, hourOfDay < 12 ? "am" : "pm");
    }

    private static boolean isDayChecked(String[] schedule, Calendar day) {
        return "1".equals(schedule[day.get(Calendar.DAY_OF_WEEK) + 1]);
    }

    private static Calendar atMinutes(Calendar now, int dayOffset, int minutes) {
        Calendar calendar = (Calendar) now.clone();
        calendar.add(Calendar.DAY_OF_YEAR, dayOffset);
        calendar.set(Calendar.HOUR_OF_DAY, minutes / 60);
        calendar.set(Calendar.MINUTE, minutes % 60);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * The next start time after now on a checked day, or -1 when no day is checked.
     */
    public static long getNextStartTime(String[] schedule, Calendar now) {
        int start = parseScheduleTime(schedule[0]);
        for (int offset = 0; offset <= 7; offset++) {
            Calendar candidate = atMinutes(now, offset, start);
            if (candidate.after(now) && isDayChecked(schedule, candidate)) {
                return candidate.getTimeInMillis();
            }
        }
        return -1;
    }

    public static long getNextEndTime(String[] schedule, Calendar now) {
        Calendar candidate = atMinutes(now, 0, parseScheduleTime(schedule[1]));
        if (!candidate.after(now)) {
            candidate.add(Calendar.DAY_OF_YEAR, 1);
        }
        return candidate.getTimeInMillis();
    }

    /**
     * Inside the window that starts on a checked day. A window whose end is before its start runs
     * past midnight into the next day.
     */
    public static boolean isInsideSchedule(String[] schedule, Calendar now) {
        int start = parseScheduleTime(schedule[0]);
        int end = parseScheduleTime(schedule[1]);
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        if (start <= end) {
            return isDayChecked(schedule, now) && minutes >= start && minutes < end;
        }
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        return (minutes >= start && isDayChecked(schedule, now))
                || (minutes < end && isDayChecked(schedule, yesterday));
    }

    // ----------------------------------------------------------------- screens

    public void launchActivity(Context context, Class<?> activityClass) {
        launchActivity(context, activityClass, null);
    }

    public void launchActivity(Context context, Class<?> activityClass, Bundle bundle) {
        Intent intent = new Intent(context, activityClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void launchActivityForResult(Activity activity, Class<?> activityClass, int requestCode) {
        activity.startActivityForResult(new Intent(activity, activityClass), requestCode);
    }

    // ----------------------------------------------------------------- device and input checks

    public boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for");
    }

    public void setUninstallAppIntent(boolean uninstallAppIntent) {
        this.uninstallAppIntent = uninstallAppIntent;
    }

    public boolean isUninstallAppIntent() {
        return uninstallAppIntent;
    }

    public static boolean isAirplaneModeOn(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public void startForegroundService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public boolean needsUsageStatsPermission(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !Utils.hasUsageStatsPermission(context);
    }

    // ----------------------------------------------------------------- whitelist shortcuts

    /**
     * The packages whose whitelist shortcut is pinned and enabled; null before API 25.
     */
    public static List<String> getShortcutsPackages(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return null;
        }
        List<String> packages = new ArrayList<>();
        for (ShortcutInfo shortcut : context.getApplicationContext().getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
            if (shortcut.isEnabled()) {
                packages.add(shortcut.getId());
            }
        }
        return packages;
    }

    /**
     * Pins a shortcut, id = the app's package, that opens the app through
     * WhitelistAppControllerActivity.
     */
    public void createShortCut(Context context, String packageName, String name) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        ShortcutManager shortcutManager = context.getApplicationContext().getSystemService(ShortcutManager.class);
        Intent intent = new Intent(context, WhitelistAppControllerActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("package_name", packageName);
        intent.putExtra("name", name);
        ShortcutInfo shortcut = new ShortcutInfo.Builder(context, packageName)
                .setShortLabel(name)
                .setIcon(Icon.createWithResource(context, R.drawable.ic_cam_unblocked))
                .setIntent(intent)
                .build();
        // A shortcut that was removed before stays pinned but disabled until it is enabled again.
        shortcutManager.enableShortcuts(Collections.singletonList(packageName));
        if (shortcutManager.isRequestPinShortcutSupported()) {
            shortcutManager.requestPinShortcut(shortcut, null);
        }
    }

    /**
     * Pinned shortcuts cannot be removed by the app, so the app's shortcut is disabled.
     */
    public void deleteShortCut(Context context, String packageName, String name) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return;
        }
        context.getApplicationContext().getSystemService(ShortcutManager.class).disableShortcuts(Collections.singletonList(packageName));
    }
}
