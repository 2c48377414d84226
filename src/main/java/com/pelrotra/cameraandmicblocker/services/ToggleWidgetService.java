/*
 * Handles taps on the home-screen widget that toggle camera or microphone blocking, then redraws
 * the widget and app shortcuts to match. The clicked feature becomes a bit, 2 for camera and 1 for
 * mic, and it is applied to the stored BlockingSettings state. First, a set password redirects the
 * tap to SetPasswordActivity, and an app not yet enabled redirects it to
 * ToggleWidgetAdminActivationActivity. When blocking is running, the bit is toggled in place.
 * Otherwise always-on blocking starts with only that bit. Both paths update the shared
 * FileUtils.appState array, write it to the state file and call updateWidgetIcon, which other code
 * can also call to redraw.
 */
package com.pelrotra.cameraandmicblocker.services;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelrotra.cameraandmicblocker.LaunchUseCamServiceActivity;
import com.pelrotra.cameraandmicblocker.R;
import com.pelrotra.cameraandmicblocker.sharedpref.MySharedPreference;
import com.pelrotra.cameraandmicblocker.ui.activity.SetPasswordActivity;
import com.pelrotra.cameraandmicblocker.ui.activity.ToggleWidgetAdminActivationActivity;
import com.pelrotra.cameraandmicblocker.ui.activity.TransparentWidgetCameraActivity;
import com.pelrotra.cameraandmicblocker.ui.activity.TransparentWidgetMicActivity;
import com.pelrotra.cameraandmicblocker.utils.AppUtils;
import com.pelrotra.cameraandmicblocker.utils.FileUtils;
import com.pelrotra.cameraandmicblocker.utils.Logger;
import com.pelrotra.cameraandmicblocker.utils.state.BlockingSettings;
import com.pelrotra.cameraandmicblocker.widget.CameraWidgetProvider;

import java.util.Collections;

public class ToggleWidgetService extends IntentService {

    /**
     * This is the intent extra key holding MIC_WIDGET or CAMERA_WIDGET.
     */
    public static final String WIDGET_TYPE_CODE = "widget_t";
    public static final int MIC_WIDGET = 1;
    public static final int CAMERA_WIDGET = 2;
    /**
     * Each widget button gets its own request code for its PendingIntent in updateCommonWidget.
     */
    private static final int FIRST_BUTTON_REQUEST_CODE = 23;
    private static final int SECOND_BUTTON_REQUEST_CODE = 27;
    private static final int THIRD_BUTTON_REQUEST_CODE = 31;

    public ToggleWidgetService() {
        // IntentService handles queued intents one at a time on a worker thread, so onHandleIntent
        // never runs twice at once.
        super("ToggleWidget");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing or unknown type yields bit 0, and XOR with 0 leaves the state unchanged.
        int widgetType = intent.getIntExtra(WIDGET_TYPE_CODE, -1);
        int widgetClicked;
        if (widgetType == CAMERA_WIDGET) {
            widgetClicked = 2; // camera bit
        } else if (widgetType == MIC_WIDGET) {
            widgetClicked = 1; // mic bit
        } else {
            widgetClicked = 0 ;
        }

        SharedPreferences sharedPreferences = MySharedPreference.getInstance(this).getSharedPref();
        BlockingSettings blockingSettings = BlockingSettings.getInstance(sharedPreferences);
        // The clicked bit flips in the current state. For example, state 3 (both blocked) with a
        // camera click gives 3 ^ 2 = 1, so only the mic stays blocked. State 2 with a camera click
        // gives 0, which stops all blocking below.
        int setReversedUpdatedBlockSettings = blockingSettings.getState() ^ widgetClicked;
        Log.d("ToggleWidgetService", "widgetClicked - " + widgetType);


        try {

            // Any non-null value other than the "NoPasswordForMeToday" marker counts as a set
            // password. In that case the toggle is not done here, and the password screen opens
            // instead with source "widget".
            if(FileUtils.passAndRate[0] != null && !FileUtils.passAndRate[0].equals("NoPasswordForMeToday")){
                Intent setPassword =new Intent(ToggleWidgetService.this,SetPasswordActivity.class);
                setPassword.putExtra("source", "widget");
                setPassword.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                setPassword.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(setPassword);
                return;
            }

            String from = "click";
            if(intent.getExtras()!=null && intent.getExtras().containsKey("from"))
            {
                from= intent.getExtras().getString("from");
            }

            // Index 0 of appState is the enabled flag. "0" sends the user to activation instead of
            // toggling.
            if (FileUtils.appState[0].equals("0")) {

                Intent activation = new Intent(ToggleWidgetService.this, ToggleWidgetAdminActivationActivity.class);
                activation.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activation.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(activation);

                return;
            }


            // Active blocking means appState[1] is not "0" and is not daytime mode ("2") while the
            // service status is DEVICE_STATUS_ENABLED; other cases take the start path below.
            if (!FileUtils.appState[1].equals("0")
                    && (!FileUtils.appState[1].equals("2") || CameraDisableService.serviceBlockingStatus != CameraDisableService.DEVICE_STATUS_ENABLED)) {
                // Blocking is active: toggle the clicked feature.

                if (MySharedPreference.getInstance(this).getLastSelectedOptionNormal() == MySharedPreference.BLOCK_BY_LOC_OPTION) {
                    // In location-based mode, the mode switches to manual and listeners are told
                    // through the "camera_widget_state_change" local broadcast before location
                    // updates stop.
                    MySharedPreference.getInstance(getApplicationContext()).setLastSelectedOption(MySharedPreference.BLOCK_MANUALLY_OPTION);
                    Intent i = new Intent("camera_widget_state_change");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(i);

                    CameraDisableService.removeLocationUpdates();
                } else {
                    CameraDisableService.removeLocationUpdates();
                    // The alarm ids come from daytimeState entries 9 and 10. If either entry is
                    // not numeric, parseInt throws, the catch below ends the handling, and no
                    // toggle happens.
                    AppUtils.getInstance().cancelAlarm(this, Integer.parseInt(FileUtils.daytimeState[9]), 1, false);
                    AppUtils.getInstance().cancelAlarm(this, Integer.parseInt(FileUtils.daytimeState[10]), 1, false);
                    MySharedPreference.getInstance(getApplicationContext()).setLastSelectedOption(MySharedPreference.BLOCK_MANUALLY_OPTION);
                    Intent i = new Intent("camera_widget_state_change");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(i);
                }


                // With no bits left, all blocking stops and appState[1] becomes "0". The stored
                // bits are not cleared, so they keep their old value.
                if (setReversedUpdatedBlockSettings == 0) {
                        // stop all blocking
                    AppUtils.getInstance().blockDevice(this, false);
                    FileUtils.appState[1] = "0";
                } else {
                    // The new bits are saved before blockDevice(true) is called.
                    BlockingSettings.getInstance(MySharedPreference.getInstance(this).getSharedPref()).setState(setReversedUpdatedBlockSettings);
                    FileUtils.appState[1] = "1";
                    AppUtils.getInstance().blockDevice(this, true);
                }

                // The in-memory array is written to the state file and then the icons are redrawn,
                // so both reflect the same state.
                FileUtils.getInstance().updateStateTxtFile(this, FileUtils.appState);
                updateWidgetIcon(getApplicationContext());
            } else {
                // Blocking is off or waiting for daytime: start always-on blocking of the clicked feature.

                CameraDisableService.removeLocationUpdates();

                    // The start path also cancels both daytime alarms and switches to manual mode.
                    // A bad entry here ends handling through the catch, before blocking starts.
                    AppUtils.getInstance().cancelAlarm(this, Integer.parseInt(FileUtils.daytimeState[9]), 1, false);
                    AppUtils.getInstance().cancelAlarm(this, Integer.parseInt(FileUtils.daytimeState[10]), 2, false);
                    MySharedPreference.getInstance(getApplicationContext()).setLastSelectedOption(MySharedPreference.BLOCK_MANUALLY_OPTION);

                // The "finish_view" local broadcast goes out before blocking starts.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("finish_view"));

                // The bits are replaced, not toggled. For example, a mic click gives state 1
                // whatever was stored before.
                BlockingSettings.getInstance(MySharedPreference.getInstance(this).getSharedPref()).setState(widgetClicked);
                AppUtils.getInstance().blockDevice(this, true);
                FileUtils.appState[1] = "1";
                Logger.e("Update App State from ToggleWidgetService");
                FileUtils.getInstance().updateStateTxtFile(this, FileUtils.appState);

                // Alarm is set to "cancel" in the default preferences, which are separate from
                // MySharedPreference.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ToggleWidgetService.this);
                SharedPreferences.Editor editor = prefs.edit();
                String ALARM = "cancel";
                editor.putString("Alarm", ALARM);
                editor.apply();


                Log.d("RemoveNotification", "ToggleService : 128");
                // The app's notification is removed once always-on blocking starts.
                AppUtils.getInstance().removeNotification(ToggleWidgetService.this);


                updateWidgetIcon(getApplicationContext());
            }
        } catch (Exception ex){
            // Every exception is only printed. Steps that ran before the failure, such as changes
            // to appState, stay in place.
            ex.printStackTrace();
        }
    }

    /**
     * Works out whether the camera and mic show as blocked, then applies that to the widget and
     * both shortcuts. appState[0] must be "1" and the same active-blocking test as onHandleIntent
     * must pass. Otherwise both show as unblocked.
     */
    public static void updateWidgetIcon(Context context){
        boolean isCameraBlocked;
        boolean isMicBlocked;
        if (FileUtils.appState[0].equals("1")) {
            //Means app is enabled : Now check if we are having full blocking (always/daytime) or not...
            if (!FileUtils.appState[1].equals("0")) {
                // This must match the active-blocking condition in onHandleIntent. If it does not,
                // the icons disagree with what a tap toggles.
                if (!FileUtils.appState[1].equals("2") || CameraDisableService.serviceBlockingStatus != CameraDisableService.DEVICE_STATUS_ENABLED) {
                    // state holds the camera bit (2) and the mic bit (1)
                    int state = BlockingSettings.getInstance(MySharedPreference.getInstance(context).getSharedPref()).getState();
                    // The bits map to the icons this way: 3 is both, 2 is camera only, 1 is mic
                    // only, and any other value is neither.
                    if (state == 3) {
                        isCameraBlocked = true;
                        isMicBlocked = true;
                    } else if (state == 2) {
                        isCameraBlocked = true;
                        isMicBlocked = false;
                    } else if (state == 1) {
                        isCameraBlocked = false;
                        isMicBlocked = true;
                    } else {
                        isCameraBlocked = false;
                        isMicBlocked = false;
                    }
                } else {
                    // daytime blocking
                    isCameraBlocked = false;
                    // Daytime mode with the service status enabled shows both features as
                    // unblocked.
                    isMicBlocked = false;
                }
            } else {
                isCameraBlocked = false;
                isMicBlocked = false;
            }
        } else {
            isCameraBlocked = false;
            isMicBlocked = false;
        }

        updateCommonWidget(context, isCameraBlocked, isMicBlocked);

        updateCameraShortcut(context, isCameraBlocked);

        updateMicShortcut(context, isMicBlocked);
    }

    /**
     * Updates the camera app shortcut.
     */
    private static void updateCameraShortcut(Context context, boolean isCameraBlocked) {
        // App shortcuts need API 25 (N_MR1). Older devices skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {

            ShortcutManager shortcutManager =
                    context.getSystemService(ShortcutManager.class);

            // updateShortcuts only changes a shortcut with id "switch_camera" that is already
            // published. The label names the action a tap will take, so "Enable" appears while the
            // camera is blocked.
            ShortcutInfo shortcut = new ShortcutInfo.Builder(context, "switch_camera")
                    .setShortLabel(isCameraBlocked?"Enable":"Disable")
                    .setLongLabel(isCameraBlocked? context.getString(R.string.enable_camera) : context.getString(R.string.disable_camera))
                    .setIcon(isCameraBlocked? Icon.createWithResource(context, R.drawable.bg_widget_cam_dis)
                            : Icon.createWithResource(context, R.drawable.bg_widget_cam_en))
                    .setIntent(new Intent(context, TransparentWidgetCameraActivity.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .setAction(Intent.ACTION_VIEW)
                                )
                    .build();

            shortcutManager.updateShortcuts(Collections.singletonList(shortcut));
        }
    }

    /**
     * This mirrors updateCameraShortcut for the "switch_mic" shortcut and the mic icons.
     */
    private static void updateMicShortcut(Context context, boolean isMicBlocked) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {

            ShortcutManager shortcutManager =
                    context.getSystemService(ShortcutManager.class);

            ShortcutInfo shortcut = new ShortcutInfo.Builder(context, "switch_mic")
                    .setShortLabel(isMicBlocked?"Enable":"Disable")
                    .setLongLabel(isMicBlocked? context.getString(R.string.enable_mic) : context.getString(R.string.disable_mic))
                    .setIcon(isMicBlocked? Icon.createWithResource(context, R.drawable.bg_widget_mic_dis) :
                            Icon.createWithResource(context, R.drawable.bg_widget_mic_en))
                    .setIntent(new Intent(context, TransparentWidgetMicActivity.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .setAction(Intent.ACTION_VIEW)
                    )
                    .build();

            shortcutManager.updateShortcuts(Collections.singletonList(shortcut));
        }
    }

    private static void updateCommonWidget(Context context, boolean isCameraBlocked, boolean isMicBlocked) {
        Log.d("ToggleWidgetService", "updateCommonWidget");

        // A fresh RemoteViews sets every button's background and click action, so no earlier
        // widget state is carried over.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        if (isCameraBlocked) {
            remoteViews.setInt(R.id.btn_cam, "setBackgroundResource", R.drawable.bg_widget_cam_dis);
        } else {
            remoteViews.setInt(R.id.btn_cam, "setBackgroundResource", R.drawable.bg_widget_cam_en);
        }

        if (isMicBlocked) {
            remoteViews.setInt(R.id.btn_mic, "setBackgroundResource", R.drawable.bg_widget_mic_dis);

        } else {
            remoteViews.setInt(R.id.btn_mic, "setBackgroundResource", R.drawable.bg_widget_mic_en);
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // These are all placed instances of CameraWidgetProvider. If the list is empty, nothing is
        // updated.
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, CameraWidgetProvider.class));

        //camera widget
        Intent cameraIntent = new Intent(context, TransparentWidgetCameraActivity.class);
        // "from" = "click" marks the launch as a widget tap for the target activity.
        cameraIntent.putExtra("from","click");
        cameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        cameraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent cameraPendingIntent = PendingIntent.getActivity(context, FIRST_BUTTON_REQUEST_CODE, cameraIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.btn_cam, cameraPendingIntent);


        //mic widget
        Intent micIntent = new Intent(context, TransparentWidgetMicActivity.class);
        micIntent.putExtra("from","click");
        micIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        micIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent micPendingIntent = PendingIntent.getActivity(context, SECOND_BUTTON_REQUEST_CODE, micIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.btn_mic, micPendingIntent);

        //camera pic widget
        Intent takePicIntent = new Intent(context, LaunchUseCamServiceActivity.class);
        // "ThisIsAnAlarm" = "NO" marks this launch of LaunchUseCamServiceActivity as a user tap.
        takePicIntent.putExtra("ThisIsAnAlarm","NO");
        takePicIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        takePicIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent takePicPendingIntent = PendingIntent.getActivity(context, THIRD_BUTTON_REQUEST_CODE, takePicIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.btn_take_pic, takePicPendingIntent);

        // One RemoteViews is applied to every instance, so all copies of the widget look the same.
        appWidgetManager.updateAppWidget(ids, remoteViews);

    }


}
