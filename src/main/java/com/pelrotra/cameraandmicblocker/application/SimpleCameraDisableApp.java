/*
 * Runs the process-wide setup once per process start. It first stores itself as the static
 * instance and loads FileUtils state. When preferences still mark the version as "old", it
 * migrates from the text state file. It then creates the MicroBlocker, sets the default font,
 * opens the single DataBaseHelper, makes sure the service state file exists, registers the
 * airplane-mode and headset/Bluetooth receivers, and publishes two launcher shortcuts. Other code
 * reaches the database helper and mic blocker through getInstance(), so both stay null until
 * onCreate has reached the lines that set them.
 */
package com.pelrotra.cameraandmicblocker.application;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.pelrotra.cameraandmicblocker.R;
import com.pelrotra.cameraandmicblocker.StartServiceActivity;
import com.pelrotra.cameraandmicblocker.database.DataBaseHelper;
import com.pelrotra.cameraandmicblocker.receiver.AirplaneModeReceiver;
import com.pelrotra.cameraandmicblocker.receiver.HeadsetPlugInOutReceiver;
import com.pelrotra.cameraandmicblocker.services.CameraDisableService;
import com.pelrotra.cameraandmicblocker.services.MicroBlocker;
import com.pelrotra.cameraandmicblocker.sharedpref.MySharedPreference;
import com.pelrotra.cameraandmicblocker.ui.activity.TransparentWidgetCameraActivity;
import com.pelrotra.cameraandmicblocker.ui.activity.TransparentWidgetMicActivity;
import com.pelrotra.cameraandmicblocker.utils.DatabaseUtil;
import com.pelrotra.cameraandmicblocker.utils.FileUtils;
import com.pelrotra.cameraandmicblocker.utils.LocaleHelper;
import com.pelrotra.cameraandmicblocker.utils.Logger;

import java.util.Arrays;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class SimpleCameraDisableApp extends Application {

    /**
     * Static handle returned by getInstance(); it stays null until onCreate assigns it.
     */
    private static SimpleCameraDisableApp iAppInstance;
    /**
     * Filled and opened in onCreate and handed out by getDatabaseHelper().
     */
    private DataBaseHelper dbHelper;
    private MicroBlocker iHardMicroBlocker;
    /**
     * Kept in a field so onTerminate can unregister the same instance that onCreate registered.
     */
    private HeadsetPlugInOutReceiver headsetReceiver;

    /**
     * Fixed shortcut ids. setDynamicShortcuts replaces the whole dynamic set on each start, so
     * reusing these ids updates the two shortcuts instead of adding more.
     */
    public static final String SWITCH_CAMERA_SHORTCUT_ID = "switch_camera";
    public static final String SWITCH_MIC_SHORTCUT_ID = "switch_mic";


    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance() already returns this object for any code reached from the
        // steps below.
        iAppInstance = this;
        // Runs before the migration check and before any receiver is registered, so the static
        // FileUtils state is loaded before anything below reads it.
        doInstantiateFileUtilsAppState();


        Logger.e("Application", "OnCreate Application......");

        // The migration runs only while the stored version marker is "old". It is replaced only
        // inside the state-"2" branch, so a state file holding "1" leaves the marker at "old" and
        // the check runs again on the next start.
        if (MySharedPreference.getInstance(this).getAppVersion().equals("old")) {
            if (getFileStreamPath("StateFile.txt").exists()) {
                String appState[] = FileUtils.getInstance().getStateFromTxtFile(this, "StateFile.txt");
                // A missing second entry makes the file be rewritten and read again, so the equals
                // call below has a value to compare.
                if (appState[1] == null) {
                    FileUtils.getInstance().createStateTxtFile(this);
                    appState = FileUtils.getInstance().getStateFromTxtFile(this, "StateFile.txt");
                }

                // State "2" maps to the location option. The activity is then started with the
                // same extras a boot start would send.
                if (appState[1].equals("2")) {
                    MySharedPreference.getInstance(this).setLastSelectedOption(MySharedPreference.BLOCK_BY_LOC_OPTION);
                    Intent intent = new Intent(this, StartServiceActivity.class);
                    intent.setPackage(this.getPackageName());
                    intent.putExtra("screen_state", "on");
                    intent.putExtra("starterApp", "BOOT_RECEIVER");
                    intent.putExtra("service", "dis_cam");
                    // The start comes from the Application context, not from an Activity, so
                    // NEW_TASK is required.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.startActivity(intent);
                    try {
                        // The versionCode is stored as text. For example, versionCode 42 becomes
                        // "42", which no longer equals "old", so this branch does not run again.
                        PackageInfo pinfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
                        int currentversionNumber = pinfo.versionCode;
                        MySharedPreference.getInstance(this).setAppVersion("" + currentversionNumber);
                    } catch (Exception e) {
                        // Any failure still replaces "old", so the migration is not retried.
                        MySharedPreference.getInstance(this).setAppVersion("new");
                    }

                }
            }
        }

        iHardMicroBlocker = new MicroBlocker();

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/regular.otf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        // The name matches the helper's own DB_NAME. Only the first call creates the shared
        // helper.
        dbHelper = DataBaseHelper.getDataBaseHelper(getApplicationContext(), "simple_camera_disable_db.db");
        // The helper's query methods all use the database field set here, so they need this open()
        // call first.
        dbHelper.open();
        DatabaseUtil.getInstance(this);

        // The file is created only when absent, so an existing service state survives a restart.
        if (!getFileStreamPath("ServiceStateFile.txt").exists()) {
            CameraDisableService.createServiceStateTxtFile(this);
        }


        // Each airplane-mode change forwards to CameraDisableService for as long as the process
        // lives.
        AirplaneModeReceiver receiver = new AirplaneModeReceiver();
        IntentFilter filter = new IntentFilter("android.intent.action.AIRPLANE_MODE");
        registerReceiver(receiver, filter);

        createShortcuts();

        // One receiver covers wired plug events and Bluetooth link connect and disconnect, so the
        // audio route can be reset in each case.
        headsetReceiver = new HeadsetPlugInOutReceiver();
        IntentFilter headsetFilter = new IntentFilter();
        headsetFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        headsetFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        headsetFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

        registerReceiver(headsetReceiver, headsetFilter);
    }

    @Override
    public void onTerminate() {
      // Releases the receiver that onCreate registered in the headsetReceiver field.
      unregisterReceiver(headsetReceiver);


        super.onTerminate();
    }


    /**
     * Creates or checks the files first, then loads state, password and day-time data into
     * FileUtils. Index 6 of the shared static appState array is then forced to "1" on every start.
     */
    private void doInstantiateFileUtilsAppState() {
        FileUtils.getInstance().createAndCheckFiles(this);
        FileUtils.getInstance().initState(this);
        FileUtils.getInstance().initPassword(this);
        FileUtils.getInstance().initDayTime(this);
        FileUtils.appState[6] = "1";
    }

    private void createShortcuts() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // Dynamic shortcuts exist only from API 25 on
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
            shortcutManager.setDynamicShortcuts(Arrays.asList(declareCameraShortcut(), declareMicShortcut()));
        }
    }


    /**
     * Builds the camera shortcut, which opens TransparentWidgetCameraActivity in a new task. The
     * short label is a fixed literal, and the long label comes from resources.
     */
    private ShortcutInfo declareCameraShortcut() {
        Intent shortcutIntent = new Intent(SimpleCameraDisableApp.this, TransparentWidgetCameraActivity.class);
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shortcutIntent.setAction(Intent.ACTION_VIEW);

        return new ShortcutInfo.Builder(SimpleCameraDisableApp.this, SWITCH_CAMERA_SHORTCUT_ID)
                .setShortLabel("Disable")
                .setLongLabel(getString(R.string.disable_camera))
                .setIcon(Icon.createWithResource(SimpleCameraDisableApp.this, R.drawable.bg_widget_cam_en))
                .setIntent(shortcutIntent)
                .build();
    }

    /**
     * Same shape as the camera shortcut, but it targets TransparentWidgetMicActivity with the mic
     * label and icon.
     */
    private ShortcutInfo declareMicShortcut() {
        Intent shortcutIntent = new Intent(SimpleCameraDisableApp.this, TransparentWidgetMicActivity.class);
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shortcutIntent.setAction(Intent.ACTION_VIEW);

        return new ShortcutInfo.Builder(SimpleCameraDisableApp.this, SWITCH_MIC_SHORTCUT_ID)
                .setShortLabel("Disable")
                .setLongLabel(getString(R.string.disable_mic))
                .setIcon(Icon.createWithResource(SimpleCameraDisableApp.this, R.drawable.bg_widget_mic_en))
                .setIntent(shortcutIntent)
                .build();
    }


    public DataBaseHelper getDatabaseHelper() {
        return dbHelper;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is passed through LocaleHelper.onAttach before the Application attaches
        // it. Resource lookups on this object, such as the shortcut labels, then go through the
        // returned context.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    /**
     * Returns null if it is called before onCreate has run in this process.
     */
    public static SimpleCameraDisableApp getInstance() {
        return iAppInstance;
    }

    public MicroBlocker getHardMicroBlocker() {
        return iHardMicroBlocker;
    }

}
