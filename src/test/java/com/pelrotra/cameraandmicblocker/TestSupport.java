/*
 * Helpers shared by the Robolectric tests, in three groups. One resets the app's static singletons
 * and flags by reflection. One puts the app into states a user would reach, by writing the shared
 * FileUtils arrays and their files. One reads back what Robolectric's shadows recorded: shortcuts,
 * started services, scheduled alarms and visible text. Tests call resetProcessState in @After; the
 * other helpers take the application or a service as context.
 */
package com.pelrotra.cameraandmicblocker;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrotra.cameraandmicblocker.utils.FileUtils;

import org.robolectric.shadows.ShadowAlarmManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app keeps its state in process-wide singletons; Robolectric runs every test in one process,
 * so each test clears them afterwards as a new process would start.
 */
public final class TestSupport {

    /**
     * Each pair is a class name and one of its static fields; resetProcessState sets each to null.
     * Naming a field the class does not declare makes getDeclaredField throw NoSuchFieldException,
     * which fails the reset.
     */
    private static final String[][] STATICS = {
            {"com.pelrotra.cameraandmicblocker.sharedpref.MySharedPreference", "uniqInstance"},
            {"com.pelrotra.cameraandmicblocker.utils.state.BlockingSettings", "instance"},
            {"com.pelrotra.cameraandmicblocker.database.DataBaseHelper", "mInstance"},
            {"com.pelrotra.cameraandmicblocker.utils.DatabaseUtil", "dbDatabaseUtil"},
            {"com.pelrotra.cameraandmicblocker.utils.AppUtils", "appUtils"},
            {"com.pelrotra.cameraandmicblocker.retrofit.ApiCall", "apiCall"},
            {"com.pelrotra.cameraandmicblocker.utils.ProgressDialogUtils", "instance"},
            {"com.pelrotra.cameraandmicblocker.services.CameraDisableService", "listener"},
            {"com.pelrotra.cameraandmicblocker.services.CameraDisableService", "locationManager"},
            {"com.pelrotra.cameraandmicblocker.services.UseCameraNowService", "appChecker"},
            {"com.pelrotra.cameraandmicblocker.services.UseCameraNowService", "oldState"},
            {"androidx.localbroadcastmanager.content.LocalBroadcastManager", "mInstance"},
    };

    /**
     * Holds static helpers only, so no instance is ever made.
     */
    private TestSupport() {
    }

    /**
     * Nulls every STATICS entry, then gives the remaining statics fixed starting values. The
     * literal 0 is boxed to Integer and Field.set unwraps it, so those two fields must be int or a
     * wider primitive, or IllegalArgumentException is thrown. Setting ButterKnife's debounce flag
     * back to true matters because a click that left it false would make the next test's first
     * click be ignored. Class.forName also initializes any class not yet loaded.
     */
    public static void resetProcessState() throws Exception {
        for (String[] entry : STATICS) {
            set(Class.forName(entry[0]), entry[1], null);
        }
        Class<?> service = Class.forName("com.pelrotra.cameraandmicblocker.services.CameraDisableService");
        set(service, "serviceIsRunning", 0);
        set(service, "serviceBlockingStatus", 0);
        set(service, "serviceState", new String[2]);
        set(Class.forName("com.pelrotra.cameraandmicblocker.receiver.BootReceiver"), "isBootCompleted", false);
        set(Class.forName("butterknife.internal.DebouncingOnClickListener"), "enabled", true);
    }

    /**
     * field.set with a null receiver works only because every field written here is static.
     */
    private static void set(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        // Final fields are left untouched without any error, so a listed final field keeps its
        // value from one test to the next.
        if (Modifier.isFinal(field.getModifiers())) return;
        field.set(null, value);
    }

    /**
     * Makes the app's device admin active and the app enabled, as accepting the admin does.
     */
    public static void activateAdmin(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // In Robolectric's device-policy shadow this marks the app's admin receiver as active.
        shadowOf(dpm).setActiveAdmin(new ComponentName(context, CameraDeviceAdminReceiver.class));
        FileUtils.appState[0] = "1";
        FileUtils.getInstance().updateStateTxtFile(context, FileUtils.appState);
    }

    public static boolean isCameraDisabled(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // A null admin asks whether any admin has the camera disabled; the tests read this as
        // whether the camera block is in force.
        return dpm.getCameraDisabled(null);
    }

    /**
     * Stores a password as SetPasswordActivity does; recoveryMail is "1" with a recovery email.
     */
    public static void setPassword(Context context, String password, String recoveryMail) {
        // The whole passAndRate array is written out, so slots not set here keep what earlier
        // steps put there; WidgetTest, for example, puts a delay in slot 2.
        FileUtils.passAndRate[0] = password;
        FileUtils.passAndRate[3] = recoveryMail;
        FileUtils.getInstance().updatePasswordTxtFile(context, FileUtils.passAndRate);
    }

    /**
     * The lines of one of the app's private files.
     */
    public static List<String> fileLines(Context context, String name) throws Exception {
        List<String> lines = new ArrayList<>();
        // openFileInput reads from the app's private files directory and throws
        // FileNotFoundException when the file is absent.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(name)))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                lines.add(line);
            }
        }
        // Lines come back without terminators; an empty file gives an empty list, so a caller's
        // get(1) would then throw.
        return lines;
    }

    /**
     * Runs one work item of UseCameraNowService on this thread, as JobIntentService would on its
     * worker thread.
     */
    public static Context handleWork(Intent work) throws Exception {
        // onHandleWork is protected on JobIntentService, so it is reached by reflection;
        // getDeclaredMethod finds it only because UseCameraNowService declares it itself.
        Class<?> type = Class.forName("com.pelrotra.cameraandmicblocker.services.UseCameraNowService");
        // create() runs onCreate, so the service has its context before the work item runs.
        Object service = org.robolectric.Robolectric.buildService(type.asSubclass(android.app.Service.class)).create().get();
        java.lang.reflect.Method handle = type.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        // Any exception from onHandleWork arrives wrapped in InvocationTargetException.
        handle.invoke(service, work);
        // Returning the service lets callers pass it to alarmsFor, since alarms are looked up
        // through the context that scheduled them.
        return (Context) service;
    }

    /**
     * The ids of the pinned shortcuts that the app has disabled; Robolectric keeps them apart
     * without marking them.
     */
    @SuppressWarnings("unchecked")
    public static java.util.Set<String> disabledShortcuts() throws Exception {
        Field field = org.robolectric.shadows.ShadowShortcutManager.class.getDeclaredField("disabledPinnedShortcuts");
        field.setAccessible(true);
        // field.get(null) reads a static map whose keys are shortcut ids; copying the keys into a
        // new HashSet keeps the result fixed when the map later changes.
        return new java.util.HashSet<>(((java.util.Map<String, ?>) field.get(null)).keySet());
    }

    /**
     * The last service the app started since this was last asked; Robolectric only records them.
     */
    public static Intent lastStartedService(Application app) {
        Intent last = null;
        // getNextStartedService removes the oldest recorded intent, so the loop drains the queue.
        // A second call returns null unless something new was started, which WidgetTest relies on.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            last = intent;
        }
        return last;
    }

    /**
     * The scheduled alarms whose broadcast goes to the given receiver.
     */
    public static List<ShadowAlarmManager.ScheduledAlarm> alarmsFor(Context context, Class<?> receiver) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // Matches on the class name of the saved intent's component; an alarm whose intent has
            // no component would throw NullPointerException here.
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                alarms.add(alarm);
            }
        }
        return alarms;
    }

    /**
     * The texts of the shown TextViews under the activity's content, in layout order.
     */
    public static List<String> shownTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        // Starting at the decor view also takes in any window-level text, such as an action bar
        // title, ahead of the content.
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped together with its whole subtree; children of a
        // visible parent count even if they are off screen.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and CheckBoxes extend TextView, so their labels are collected too; empty texts
        // are not.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
