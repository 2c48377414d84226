/*
 * Robolectric tests of how the app brings its blocking back after a reboot, a package update, a
 * device-admin change and a fresh Application.onCreate. Each test first writes the state a new
 * process would find: the second line of StateFile.txt through the static FileUtils.appState
 * array, the last selected option in MySharedPreference, and sometimes TimeFile.txt. It then fires
 * the trigger and checks the camera, the alarms filed for TimeAlarmReceiver, the services or
 * activities started, and the files. setUp activates the device admin, and tearDown calls
 * TestSupport.resetProcessState so no static state carries from one test to the next.
 */
package com.pelrotra.cameraandmicblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DeviceAdminReceiver;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.pelrotra.cameraandmicblocker.application.SimpleCameraDisableApp;
import com.pelrotra.cameraandmicblocker.receiver.TimeAlarmReceiver;
import com.pelrotra.cameraandmicblocker.services.CameraDisableService;
import com.pelrotra.cameraandmicblocker.sharedpref.MySharedPreference;
import com.pelrotra.cameraandmicblocker.utils.FileUtils;
import com.pelrotra.cameraandmicblocker.utils.state.BlockingSettings;
import com.pelrotra.cameraandmicblocker.widget.CameraWidgetProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RestartTest {

    private SimpleCameraDisableApp app;

    @Before
    public void setUp() {
        app = (SimpleCameraDisableApp) RuntimeEnvironment.getApplication();
        BlockingSettings.getInstance(MySharedPreference.getInstance(app).getSharedPref()).setState(2);
        TestSupport.activateAdmin(app);
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, since stored() writes the static FileUtils.appState array, which
        // would otherwise carry into the next test.
        TestSupport.resetProcessState();
    }

    /** The state a new process finds: StateFile.txt with this second line, option as stored. */
    private void stored(String state, int option) {
        // appState is the array that updateStateTxtFile writes out, so setting index 1 first makes
        // the file's second line equal to state.
        FileUtils.appState[1] = state;
        FileUtils.getInstance().updateStateTxtFile(app, FileUtils.appState);
        MySharedPreference.getInstance(app).setLastSelectedOption(option);
    }

    /** Sends a broadcast to the app's manifest receivers, as the system does. */
    private void send(String action) {
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
        // Idling the main looper delivers the broadcast and runs the manifest receivers before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootRestoresManualBlockingOncePerProcess() throws Exception {
        // State "1" with option 1 is expected to replay as manual blocking, so the camera ends up
        // disabled.
        stored("1", 1);
        send(Intent.ACTION_BOOT_COMPLETED);
        assertTrue(TestSupport.isCameraDisabled(app));

        // A time-mode state arriving with a second boot action would arm alarms if it were
        // replayed, so an empty alarm list shows the repeat was ignored within this process.
        stored("3", 0);
        send(Intent.ACTION_LOCKED_BOOT_COMPLETED);
        assertTrue("a second boot action in the same process does nothing",
                TestSupport.alarmsFor(app, TimeAlarmReceiver.class).isEmpty());
    }

    private void checkTuesdays() {
        String[] times = FileUtils.getInstance().getTimeFromTxtFile(app, FileUtils.timeTxtFile);
        // TimeFile.txt keeps one day flag at index DAY_OF_WEEK + 1, so index 4 is Tuesday
        // (Calendar.TUESDAY = 3).
        times[4] = "1";
        FileUtils.getInstance().updateTimeTxtFile(app, times);
    }

    @Test
    public void bootInTimeModeReArmsTheSchedule() throws Exception {
        checkTuesdays();
        stored("0", 0);
        send(Intent.ACTION_REBOOT);
        // With Tuesday checked and option 0, the reboot is expected to arm one start alarm and one
        // end alarm, hence a size of 2.
        assertEquals(2, TestSupport.alarmsFor(app, TimeAlarmReceiver.class).size());
    }

    @Test
    public void bootInLocationModeStartsTheServiceWithItsStoredStatus() throws Exception {
        stored("2", 2);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The service's own status file is written as {"2", "0"}; the service started from the
        // boot intent is expected to read it and block the camera.
        CameraDisableService.updateServiceStateTxtFile(app, new String[]{"2", "0"});
        send(Intent.ACTION_BOOT_COMPLETED);

        Intent start = TestSupport.lastStartedService(app);
        assertEquals("BOOT_RECEIVER", start.getStringExtra("starterApp"));
        // Robolectric records service starts without running them, so the test creates the service
        // from the recorded intent and delivers one start command itself.
        Robolectric.buildService(CameraDisableService.class, start).create().startCommand(0, 1);
        assertTrue(TestSupport.isCameraDisabled(app));
    }

    @Test
    public void anUpdateReplaysTheStoredState() throws Exception {
        stored("1", 1);
        send(Intent.ACTION_MY_PACKAGE_REPLACED);
        assertTrue(TestSupport.isCameraDisabled(app));

        checkTuesdays();
        stored("3", 0);
        send(Intent.ACTION_MY_PACKAGE_REPLACED);
        assertEquals(2, TestSupport.alarmsFor(app, TimeAlarmReceiver.class).size());

        // State "2" with option 1 shows the update path goes by the state, not the option: it
        // relaunches blocking through StartServiceActivity with service "dis_cam" and rewrites the
        // option to 2.
        stored("2", 1);
        send(Intent.ACTION_MY_PACKAGE_REPLACED);
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(StartServiceActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("dis_cam", restart.getStringExtra("service"));
        assertEquals(2, MySharedPreference.getInstance(app).getLastSelectedOption());
    }

    @Test
    public void adminEnabledAndDisabledKeepTheStateFileServiceAndWidgetInStep() throws Exception {
        // The receiver is called directly rather than by broadcast, so onEnabled and onDisabled
        // run synchronously.
        CameraDeviceAdminReceiver receiver = new CameraDeviceAdminReceiver();
        receiver.onEnabled(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));
        assertEquals(app.getString(R.string.device_admin_enabled), ShadowToast.getTextOfLatestToast());
        assertEquals("1", TestSupport.fileLines(app, "StateFile.txt").get(0));
        assertEquals("0", TestSupport.fileLines(app, "StateFile.txt").get(1));

        // Besides the file, the static appState copy must hold the new first line.
        assertEquals("1", FileUtils.appState[0]);

        stored("1", 1);
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        View widget = shadowOf(widgets).getViewFor(shadowOf(widgets).createWidget(CameraWidgetProvider.class, R.layout.widget_layout));
        assertEquals(R.drawable.bg_widget_cam_dis, shadowOf(widget.findViewById(R.id.btn_cam).getBackground()).getCreatedFromResId());
        // Marks the service as running so that onDisabled has a service to stop, which the
        // stopped-service check below expects.
        CameraDisableService.serviceIsRunning = 1;
        receiver.onDisabled(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED));
        assertEquals(app.getString(R.string.device_admin_disabled), ShadowToast.getTextOfLatestToast());
        assertEquals(CameraDisableService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("0", TestSupport.fileLines(app, "StateFile.txt").get(0));
        assertEquals("0", FileUtils.appState[1]);
        assertEquals(R.drawable.bg_widget_cam_en, shadowOf(widget.findViewById(R.id.btn_cam).getBackground()).getCreatedFromResId());
        // Disabling the admin must start no activity at all.
        assertNull("no uninstall was asked for", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aPasswordFileWithTwoLinesGetsItsMissingLinesOnStart() throws Exception {
        // Mode 0 (MODE_PRIVATE) replaces encFile.txt with a file of only two lines.
        try (java.io.OutputStream out = app.openFileOutput("encFile.txt", 0)) {
            out.write("secret\n2\n".getBytes());
        }
        // Calling onCreate again stands for a new process start; the file is expected to come back
        // as four lines, with its second line now "3".
        app.onCreate();
        assertEquals(java.util.Arrays.asList("secret", "3", "5", "0"), TestSupport.fileLines(app, "encFile.txt"));
    }

    @Test
    public void theApplicationRestartsLocationBlockingAfterAnUpdateFromTheOldVersion() throws Exception {
        stored("2", 1);
        // The stored version starts as "old", so this onCreate runs as the first start after an
        // update and must rewrite the version to "14".
        assertEquals("old", MySharedPreference.getInstance(app).getAppVersion());

        app.onCreate();

        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(StartServiceActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("BOOT_RECEIVER", restart.getStringExtra("starterApp"));
        assertEquals(2, MySharedPreference.getInstance(app).getLastSelectedOption());
        assertEquals("14", MySharedPreference.getInstance(app).getAppVersion());
        assertFalse(app.getHardMicroBlocker().isMicBlockingActive());
    }
}
