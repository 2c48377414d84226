/*
 * Covers manual blocking from the main screen and through AppUtils. The seek bar picks what the
 * circle blocks: progress 2 is expected to store ONLY_CAMERA_BLOCK_STATE, and progress 1 to block
 * both the camera and the mic. Each test grants the phone-state and audio permissions, and most of
 * them activate the device admin first. The tests then check the DevicePolicyManager camera
 * policy, the AudioManager mute and mode, StateFile.txt, the status text and the notification.
 * Separate tests cover the admin request, a missing permission, a stored password and uninstall.
 */
package com.pelrotra.cameraandmicblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelrotra.cameraandmicblocker.application.SimpleCameraDisableApp;
import com.pelrotra.cameraandmicblocker.services.CameraDisableService;
import com.pelrotra.cameraandmicblocker.sharedpref.MySharedPreference;
import com.pelrotra.cameraandmicblocker.utils.AppUtils;
import com.pelrotra.cameraandmicblocker.utils.FileUtils;
import com.pelrotra.cameraandmicblocker.utils.state.BlockingSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ManualBlockingTest {

    private SimpleCameraDisableApp app;
    private AudioManager audioManager;

    @Before
    public void setUp() {
        app = (SimpleCameraDisableApp) RuntimeEnvironment.getApplication();
        audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Location is not granted, because these tests never enter location mode.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetProcessState();
    }

    private SimpleCameraDisable start() {
        return Robolectric.buildActivity(SimpleCameraDisable.class).setup().get();
    }

    private void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs any work that the click posted to the main looper before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void chooseOnSeekBar(SimpleCameraDisable activity, int progress) {
        SeekBar seekBar = activity.findViewById(R.id.seek_bar);
        // setProgress reports the change with fromUser false, so the listener is called again with
        // true, as a user drag would report it.
        seekBar.setProgress(progress);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, progress, true);
    }

    /**
     * Runs the notification request that blocking sent to CameraDisableService, as the system
     * would, and returns the ongoing notification.
     */
    private Notification runNotificationService() {
        // The system does not run the service in this test, so the last intent sent to
        // CameraDisableService is run in a fresh instance.
        Robolectric.buildService(CameraDisableService.class, TestSupport.lastStartedService(app)).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(CameraDisableService.ONGOING_NOTIFICATION);
    }

    private String status(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_camera_status)).getText().toString();
    }

    @Test
    public void circleBlocksWhatTheSeekBarSelectsAndASecondTapLiftsIt() throws Exception {
        TestSupport.activateAdmin(app);
        SimpleCameraDisable activity = start();
        chooseOnSeekBar(activity, 2);
        assertEquals(BlockingSettings.ONLY_CAMERA_BLOCK_STATE,
                BlockingSettings.getInstance(MySharedPreference.getInstance(app).getSharedPref()).getState());

        tap(activity, R.id.rl_circle_bg);

        assertTrue(TestSupport.isCameraDisabled(app));
        // With progress 2 only the camera is blocked and the mic stays unmuted.
        assertFalse(audioManager.isMicrophoneMute());
        assertEquals("1", TestSupport.fileLines(app, "StateFile.txt").get(1));
        assertEquals(app.getString(R.string.txt_blocked), status(activity));
        assertEquals(R.drawable.ic_notification_no_cam, runNotificationService().getSmallIcon().getResId());

        tap(activity, R.id.rl_circle_bg);

        assertFalse(TestSupport.isCameraDisabled(app));
        assertEquals("0", TestSupport.fileLines(app, "StateFile.txt").get(1));
        assertEquals(app.getString(R.string.txt_unblocked), status(activity));
    }

    @Test
    public void seekBarChangesWhatIsBlockedWhileBlocked() {
        TestSupport.activateAdmin(app);
        SimpleCameraDisable activity = start();
        chooseOnSeekBar(activity, 1);
        tap(activity, R.id.rl_circle_bg);
        assertTrue(TestSupport.isCameraDisabled(app));
        assertTrue(audioManager.isMicrophoneMute());

        // Moving to progress 0 while blocked takes effect at once. The camera is released, while
        // the mic stays muted, in MODE_IN_CALL, with the hard mic blocker active.
        chooseOnSeekBar(activity, 0);

        assertFalse(TestSupport.isCameraDisabled(app));
        assertTrue(audioManager.isMicrophoneMute());
        assertEquals(AudioManager.MODE_IN_CALL, audioManager.getMode());
        assertTrue(app.getHardMicroBlocker().isMicBlockingActive());
    }

    @Test
    public void blockDeviceFollowsEachStateAndReleasesBoth() {
        TestSupport.activateAdmin(app);
        BlockingSettings settings = BlockingSettings.getInstance(MySharedPreference.getInstance(app).getSharedPref());
        // Each row is {state, camera blocked, mic blocked}. For example, {1, 0, 1} means state 1
        // leaves the camera enabled and mutes the mic.
        int[][] expected = {{1, 0, 1}, {2, 1, 0}, {3, 1, 1}};
        for (int[] row : expected) {
            settings.setState(row[0]);
            AppUtils.getInstance().blockDevice(app, true);
            assertEquals("camera, state " + row[0], row[1] == 1, TestSupport.isCameraDisabled(app));
            assertEquals("mic, state " + row[0], row[2] == 1, audioManager.isMicrophoneMute());
        }

        // Releasing undoes every blocking effect: camera, mute, audio mode and the hard mic
        // blocker.
        AppUtils.getInstance().blockDevice(app, false);

        assertFalse(TestSupport.isCameraDisabled(app));
        assertFalse(audioManager.isMicrophoneMute());
        assertEquals(AudioManager.MODE_NORMAL, audioManager.getMode());
        assertFalse(app.getHardMicroBlocker().isMicBlockingActive());
    }

    @Test
    public void withoutTheAdminTheTapAsksForItAndOnlyOkBlocks() throws Exception {
        ActivityController<SimpleCameraDisable> controller = Robolectric.buildActivity(SimpleCameraDisable.class).setup();
        SimpleCameraDisable activity = controller.get();
        tap(activity, R.id.rl_circle_bg);

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Intent ask = request.intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        // The admin request is expected to use request code 10, and the device stays unblocked
        // until an answer arrives.
        assertEquals(10, request.requestCode);
        assertFalse(TestSupport.isCameraDisabled(app));

        shadowOf(activity).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertEquals("0", TestSupport.fileLines(app, "StateFile.txt").get(0));
        assertEquals("0", TestSupport.fileLines(app, "StateFile.txt").get(1));

        // The admin is activated before the OK result is delivered, as the system would do on
        // approval. State 2 makes the block affect the camera only.
        TestSupport.activateAdmin(app);
        BlockingSettings.getInstance(MySharedPreference.getInstance(app).getSharedPref()).setState(2);
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, null);
        assertTrue(TestSupport.isCameraDisabled(app));
        assertEquals("1", TestSupport.fileLines(app, "StateFile.txt").get(1));
    }

    @Test
    public void aMissingPermissionIsAskedForFirst() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        TestSupport.activateAdmin(app);
        SimpleCameraDisable activity = start();

        tap(activity, R.id.rl_circle_bg);

        // The missing RECORD_AUDIO permission is requested before anything is blocked, and the
        // mode in appState stays "0".
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("0", FileUtils.appState[1]);
        assertFalse(TestSupport.isCameraDisabled(app));
    }

    @Test
    public void withAPasswordTheCircleAndUninstallRefuse() throws Exception {
        TestSupport.activateAdmin(app);
        // With a password stored, the circle only shows a toast, and both uninstall controls are
        // disabled.
        TestSupport.setPassword(app, "secret", "0");
        SimpleCameraDisable activity = start();

        tap(activity, R.id.rl_circle_bg);

        assertEquals(app.getString(R.string.msg_password_block), ShadowToast.getTextOfLatestToast());
        assertFalse(TestSupport.isCameraDisabled(app));
        assertEquals("0", TestSupport.fileLines(app, "StateFile.txt").get(1));
        assertFalse(activity.findViewById(R.id.iv_uninstall).isEnabled());
        assertFalse(activity.findViewById(R.id.tv_uninstall_text).isEnabled());
    }

    @Test
    public void uninstallRemovesTheAdminThenOpensTheAppDetails() throws Exception {
        TestSupport.activateAdmin(app);
        SimpleCameraDisable activity = start();

        tap(activity, R.id.iv_uninstall);

        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        assertFalse(dpm.isAdminActive(AppUtils.getInstance().getAdminComponentName(app)));
        assertEquals("0", TestSupport.fileLines(app, "StateFile.txt").get(0));
        // onDisabled is called directly to play the system's callback after removal, and the
        // receiver responds by opening the app's details settings.
        new CameraDeviceAdminReceiver().onDisabled(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED));
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());

        // The uninstall text opens the details settings straight from the activity.
        tap(activity, R.id.tv_uninstall_text);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
