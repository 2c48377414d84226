package com.pelrotra.cameraandmicblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.media.AudioManager;
import android.provider.MediaStore;
import android.view.View;

import com.pelrotra.cameraandmicblocker.application.SimpleCameraDisableApp;
import com.pelrotra.cameraandmicblocker.receiver.TakePicAlarmReciever;
import com.pelrotra.cameraandmicblocker.services.CameraDisableService;
import com.pelrotra.cameraandmicblocker.services.ToggleWidgetService;
import com.pelrotra.cameraandmicblocker.sharedpref.MySharedPreference;
import com.pelrotra.cameraandmicblocker.ui.activity.ToggleWidgetAdminActivationActivity;
import com.pelrotra.cameraandmicblocker.ui.activity.TransparentWidgetCameraActivity;
import com.pelrotra.cameraandmicblocker.ui.activity.TransparentWidgetMicActivity;
import com.pelrotra.cameraandmicblocker.utils.AppUtils;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private SimpleCameraDisableApp app;
    /**
     * Fetched in setUp through MySharedPreference, after the previous test's reset nulled the
     * stored instance.
     */
    private BlockingSettings settings;

    @Before
    public void setUp() {
        app = (SimpleCameraDisableApp) RuntimeEnvironment.getApplication();
        settings = BlockingSettings.getInstance(MySharedPreference.getInstance(app).getSharedPref());
        TestSupport.activateAdmin(app);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetProcessState();
    }

    /** A toggle activity hands its service intent on; the service then handles it. */
    private void toggle(Class<? extends Activity> toggleActivity) {
        // The toggle activity must finish at once; if it started no service, getNextStartedService
        // returns null and getComponent throws.
        Activity activity = Robolectric.buildActivity(toggleActivity).setup().get();
        assertTrue(activity.isFinishing());
        Intent toService = shadowOf(app).getNextStartedService();
        assertEquals(ToggleWidgetService.class.getName(), toService.getComponent().getClassName());
        // handleIntent runs the IntentService's work synchronously on the test thread.
        Robolectric.buildIntentService(ToggleWidgetService.class, toService).create().handleIntent();
    }

    private String shortLabel(String id) {
        for (ShortcutInfo shortcut : app.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            if (shortcut.getId().equals(id)) return shortcut.getShortLabel().toString();
        }
        // null when no dynamic shortcut has the id, so a label assertion then fails.
        return null;
    }

    private void assertBlocked(String state, boolean camera, boolean mic) throws Exception {
        assertEquals(state, TestSupport.fileLines(app, "StateFile.txt").get(1));
        assertEquals(camera, TestSupport.isCameraDisabled(app));
        assertEquals(mic, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isMicrophoneMute());
    }

    private void assertToggled(String state, boolean camera, boolean mic) throws Exception {
        assertBlocked(state, camera, mic);
        // Each label names the next action: "Enable" while that device is blocked.
        assertEquals(camera ? "Enable" : "Disable", shortLabel("switch_camera"));
        assertEquals(mic ? "Enable" : "Disable", shortLabel("switch_mic"));
    }

    @Test
    public void theShortcutsToggleEachDeviceAndTheLabelsFollow() throws Exception {
        assertEquals("Disable", shortLabel("switch_camera"));
        assertEquals("Disable", shortLabel("switch_mic"));

        // Worked sequence: the camera toggle gives state 2, camera only; the mic toggle gives 3,
        // both; the camera toggle gives 1, mic only; the mic toggle frees both and the file reads
        // "0".
        toggle(TransparentWidgetCameraActivity.class);
        assertEquals(2, settings.getState());
        assertToggled("1", true, false);
        toggle(TransparentWidgetMicActivity.class);
        assertEquals(3, settings.getState());
        assertToggled("1", true, true);
        toggle(TransparentWidgetCameraActivity.class);
        assertEquals(1, settings.getState());
        assertToggled("1", false, true);
        toggle(TransparentWidgetMicActivity.class);
        assertToggled("0", false, false);
    }

    @Test
    public void theWidgetShowsTheStateAndItsButtonsOpenTheirActivities() {
        settings.setState(BlockingSettings.ONLY_CAMERA_BLOCK_STATE);
        // The camera block is put in force before the widget exists, so createWidget's first
        // update has to draw it.
        AppUtils.getInstance().disableCamera(app, true, "1");
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int id = shadowOf(widgets).createWidget(CameraWidgetProvider.class, R.layout.widget_layout);
        View widget = shadowOf(widgets).getViewFor(id);

        assertEquals(R.drawable.bg_widget_cam_dis, shadowOf(widget.findViewById(R.id.btn_cam).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.bg_widget_mic_en, shadowOf(widget.findViewById(R.id.btn_mic).getBackground()).getCreatedFromResId());

        // The two arrays pair by index; each click must start its matching activity, taken from
        // the shadow's queue in order.
        int[] buttons = {R.id.btn_cam, R.id.btn_mic, R.id.btn_take_pic};
        Class<?>[] opens = {TransparentWidgetCameraActivity.class, TransparentWidgetMicActivity.class, LaunchUseCamServiceActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            widget.findViewById(buttons[i]).performClick();
            assertEquals(opens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aToggleBeforeTheAppIsEnabledAsksForTheAdmin() throws Exception {
        // Only the in-memory flag is cleared, and the toggle should then ask for the admin instead
        // of toggling.
        FileUtils.appState[0] = "0";
        toggle(TransparentWidgetCameraActivity.class);
        assertEquals(ToggleWidgetAdminActivationActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        ActivityController<ToggleWidgetAdminActivationActivity> ask = Robolectric.buildActivity(ToggleWidgetAdminActivationActivity.class).setup();
        Intent request = shadowOf(ask.get()).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        // Cancelling the admin request leaves both StateFile.txt lines at "0".
        shadowOf(ask.get()).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals("0", TestSupport.fileLines(app, "StateFile.txt").get(0));
        assertEquals("0", TestSupport.fileLines(app, "StateFile.txt").get(1));

        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // The widget exists before the admin is accepted, so its mic button can show whether
        // acceptance refreshes it.
        View widget = shadowOf(widgets).getViewFor(shadowOf(widgets).createWidget(CameraWidgetProvider.class, R.layout.widget_layout));
        ask = Robolectric.buildActivity(ToggleWidgetAdminActivationActivity.class).setup();
        request = shadowOf(ask.get()).getNextStartedActivityForResult().intent;
        // Accepting should enable the app and leave only the microphone blocked, with the widget's
        // mic button switched to its disabled drawable.
        shadowOf(ask.get()).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals("1", TestSupport.fileLines(app, "StateFile.txt").get(0));
        assertBlocked("1", false, true);
        assertTrue(ask.get().isFinishing());
        assertEquals(R.drawable.bg_widget_mic_dis, shadowOf(widget.findViewById(R.id.btn_mic).getBackground()).getCreatedFromResId());

        // The next toggle toggles at once: the camera joins the microphone.
        shadowOf(app).clearNextStartedActivities();
        toggle(TransparentWidgetCameraActivity.class);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertToggled("1", true, true);
    }

    @Test
    public void useCameraNowLiftsBlockingOpensTheCameraAndBlocksAgainAfterTheDelay() throws Exception {
        Activity launcher = Robolectric.buildActivity(LaunchUseCamServiceActivity.class).setup().get();
        // Without the permission, the launcher must ask for CAMERA; once it is granted, a second
        // launch finishes at once.
        assertEquals(Manifest.permission.CAMERA, shadowOf(launcher).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(Robolectric.buildActivity(LaunchUseCamServiceActivity.class).setup().get().isFinishing());

        settings.setState(BlockingSettings.CAMERA_MIC_BLOCK_STATE);
        AppUtils.getInstance().disableCamera(app, true, "1");
        // Slot 2 holds the delay in minutes. Worked number: "5" means the alarm must fall between
        // before + 300000 ms and before + 360000 ms.
        FileUtils.passAndRate[2] = "5";
        FileUtils.getInstance().updatePasswordTxtFile(app, FileUtils.passAndRate);

        long before = System.currentTimeMillis();
        // With ThisIsAnAlarm "NO" the work lifts both blocks, opens the still-image camera and
        // schedules the re-block alarm.
        Context service = TestSupport.handleWork(new Intent().putExtra("ThisIsAnAlarm", "NO"));

        assertBlocked("0", false, false);
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(app).getNextStartedActivity().getAction());
        ShadowAlarmManager.ScheduledAlarm again = TestSupport.alarmsFor(service, TakePicAlarmReciever.class).get(0);
        assertTrue(again.triggerAtTime >= before + 5 * 60000 && again.triggerAtTime < before + 6 * 60000);

        // The alarm's receiver is run by hand on the saved intent; the alarm-path work with
        // originalAppState1 "1" then restores both blocks.
        new TakePicAlarmReciever().onReceive(app, shadowOf(again.operation).getSavedIntent());
        TestSupport.handleWork(new Intent().putExtra("ThisIsAnAlarm", "YES").putExtra("originalAppState1", "1"));
        assertBlocked("1", true, true);
    }

    @Test
    public void useCameraNowBeforeTheAppIsEnabledOnlyOpensTheCamera() throws Exception {
        FileUtils.appState[0] = "0";
        // Here the cleared flag is also written to the file; the work should then only open the
        // camera and schedule no alarm.
        FileUtils.getInstance().updateStateTxtFile(app, FileUtils.appState);
        Context service = TestSupport.handleWork(new Intent().putExtra("ThisIsAnAlarm", "NO"));
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(TestSupport.alarmsFor(service, TakePicAlarmReciever.class).isEmpty());
    }

    @Test
    public void startServiceActivityStartsTheNamedServiceAndFinishes() {
        // "dis_cam" selects CameraDisableService, and starterApp must reach the started service
        // intent unchanged.
        Intent intent = new Intent(app, StartServiceActivity.class).putExtra("service", "dis_cam")
                .putExtra("screen_state", "on").putExtra("starterApp", "BOOT_RECEIVER");
        Activity activity = Robolectric.buildActivity(StartServiceActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        Intent started = TestSupport.lastStartedService(app);
        assertEquals(CameraDisableService.class.getName(), started.getComponent().getClassName());
        assertEquals("BOOT_RECEIVER", started.getStringExtra("starterApp"));
        // putExtra changes the same intent, so this launch carries "other". The activity still
        // finishes, and because the queue was drained above, null shows that no service started.
        assertTrue(Robolectric.buildActivity(StartServiceActivity.class, intent.putExtra("service", "other")).setup().get().isFinishing());
        assertEquals(null, TestSupport.lastStartedService(app));
    }
}
