/*
 * Robolectric tests of the settings screen opened from the main screen's drawer, and of the
 * receivers whose behaviour those settings change. Each test opens SettingsActivity, taps a row to
 * get a single-choice dialog or flips a switch. It then checks the stored value in
 * BlockingSettings or encFile.txt, the row's summary text, and the effect on AudioManager, the mic
 * blocker or the camera. Blocking is triggered directly through AppUtils, and call and headset
 * events by calling the receivers' onReceive. setUp activates the admin, and tearDown resets the
 * process-wide state.
 */
package com.pelrotra.cameraandmicblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.pelrotra.cameraandmicblocker.application.SimpleCameraDisableApp;
import com.pelrotra.cameraandmicblocker.receiver.HeadsetPlugInOutReceiver;
import com.pelrotra.cameraandmicblocker.receiver.IncomingCallReceiver;
import com.pelrotra.cameraandmicblocker.sharedpref.MySharedPreference;
import com.pelrotra.cameraandmicblocker.ui.activity.SettingsActivity;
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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private SimpleCameraDisableApp app;
    private AudioManager audio;
    private BlockingSettings settings;

    @Before
    public void setUp() {
        app = (SimpleCameraDisableApp) RuntimeEnvironment.getApplication();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        settings = BlockingSettings.getInstance(MySharedPreference.getInstance(app).getSharedPref());
        TestSupport.activateAdmin(app);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetProcessState();
    }

    private SettingsActivity openFromDrawer() {
        SimpleCameraDisable main = Robolectric.buildActivity(SimpleCameraDisable.class).setup().get();
        ListView drawer = main.findViewById(R.id.navigation_drawer_menu);
        // Position 1 of the drawer list is the settings entry; getView builds that row so its
        // click handler can run.
        drawer.getAdapter().getView(1, null, drawer).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
    }

    /** Taps a row and picks an item of the single-choice dialog it opens. */
    private static void choose(SettingsActivity activity, int row, int item) {
        activity.findViewById(row).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // The item position is passed as both the position and the id.
        list.performItemClick(list.getChildAt(item), item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(SettingsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void widgetDelayIsShownChosenAndSaved() throws Exception {
        SettingsActivity activity = openFromDrawer();
        assertEquals(app.getString(R.string.widget_delay_info, "immediately"), text(activity, R.id.text_ww_delay));

        choose(activity, R.id.rl_widget_delay, 2);

        // Item 2 stores "5" as the third line of encFile.txt and changes the summary to "5
        // minutes".
        assertEquals("5", TestSupport.fileLines(app, "encFile.txt").get(2));
        assertEquals(app.getString(R.string.widget_delay_info, "5 minutes"), text(activity, R.id.text_ww_delay));
        activity.findViewById(R.id.rl_widget_delay).performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Reopening the dialog shows four choices, with the saved one checked.
        assertEquals(4, list.getCount());
        assertEquals(2, list.getCheckedItemPosition());

        String[] shown = {"immediately", "1 minute", "5 minutes", "15 minutes"};
        String[] stored = {"0", "1", "5", "15"};
        for (int i = 0; i < 4; i++) {
            // onItemSelected is called directly for each position, mapping 0, 1, 2, 3 to the
            // stored minutes 0, 1, 5, 15 and their matching texts.
            activity.onItemSelected(i);
            assertEquals(stored[i], TestSupport.fileLines(app, "encFile.txt").get(2));
            assertEquals(app.getString(R.string.widget_delay_info, shown[i]), text(activity, R.id.text_ww_delay));
        }
    }

    @Test
    public void micPowerAppliesAtOnceWhileBlocked() {
        settings.setState(BlockingSettings.ONLY_MIC_BLOCK_STATE);
        // A second state line of "1" marks blocking as on, so the power change below must take
        // effect at once.
        FileUtils.appState[1] = "1";
        AppUtils.getInstance().blockDevice(app, true);
        assertTrue(app.getHardMicroBlocker().isMicBlockingActive());
        SettingsActivity activity = openFromDrawer();
        assertEquals(app.getString(R.string.settings_strong), text(activity, R.id.tv_mic_blocking_mode));

        // Item 0, battery saver, stops the hard blocker and leaves the microphone muted through
        // AudioManager; item 1 turns the hard blocker back on.
        choose(activity, R.id.rl_mic_blocking_power, 0);
        assertFalse(settings.isStrongMicBlockingMode());
        assertFalse(app.getHardMicroBlocker().isMicBlockingActive());
        assertTrue(audio.isMicrophoneMute());
        assertEquals(app.getString(R.string.settings_battery_saver), text(activity, R.id.tv_mic_blocking_mode));

        choose(activity, R.id.rl_mic_blocking_power, 1);
        assertTrue(app.getHardMicroBlocker().isMicBlockingActive());
    }

    @Test
    public void alternativeImplementationRoutesAudioAndFollowsAHeadset() {
        settings.setState(BlockingSettings.ONLY_MIC_BLOCK_STATE);
        SettingsActivity activity = openFromDrawer();
        // Item 1 selects the alternative implementation.
        choose(activity, R.id.rl_mic_blocking_implementation, 1);
        assertEquals(BlockingSettings.MIC_BLOCK_ALTERNATIVE_IMPLEMENTATION, settings.getCurrentMicBlockingImplementation());
        assertEquals(app.getString(R.string.settings_alternative), text(activity, R.id.tv_mic_blocking_implementation_mode));

        AppUtils.getInstance().blockDevice(app, true);
        // Blocking under it switches audio to communication mode with the speakerphone on.
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertTrue(audio.isSpeakerphoneOn());

        // Plugging in a wired headset is expected to turn the speakerphone off.
        audio.setWiredHeadsetOn(true);
        new HeadsetPlugInOutReceiver().onReceive(app, new Intent(Intent.ACTION_HEADSET_PLUG));
        assertFalse(audio.isSpeakerphoneOn());

        // Back on item 0, the next block uses MODE_IN_CALL instead.
        choose(activity, R.id.rl_mic_blocking_implementation, 0);
        AppUtils.getInstance().blockDevice(app, true);
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
    }

    @Test
    public void blockDuringCallsNeedsThePhonePermissionToGoOff() {
        SettingsActivity activity = openFromDrawer();
        SwitchCompat duringCalls = activity.findViewById(R.id.switch_blocking_during_calls);
        assertTrue(duringCalls.isChecked());

        // Turning the switch off without READ_PHONE_STATE asks for that permission; a denial puts
        // the switch back on and keeps blocking during calls.
        duringCalls.setChecked(false);
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(42, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(duringCalls.isChecked());
        assertTrue(settings.isBlockDuringCall());

        // Once the permission is granted, the same change goes through at once.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        duringCalls.setChecked(false);
        assertFalse(settings.isBlockDuringCall());

        // The notification row opens the app's system details page, and the status still reads
        // active.
        activity.findViewById(R.id.rl_location_notification).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(app.getString(R.string.active), text(activity, R.id.tv_notification_status));
    }

    private void call(int state) {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Sets the shadow call state and delivers the phone-state broadcast straight to the
        // receiver; the intent carries no state extra.
        shadowOf(telephony).setCallState(state);
        new IncomingCallReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }

    @Test
    public void aCallLiftsBlockingOnlyWhenBlockingDuringCallsIsOff() throws Exception {
        settings.setState(BlockingSettings.ONLY_CAMERA_BLOCK_STATE);
        // Blocks the camera and records "1" as the state.
        AppUtils.getInstance().disableCamera(app, true, "1");

        call(TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue("switch on: the call changes nothing", TestSupport.isCameraDisabled(app));

        // With blocking during calls off, an off-hook call unblocks the camera and sets the state
        // line in appState to "0".
        settings.blockDuringCall(false);
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(TestSupport.isCameraDisabled(app));
        assertEquals("0", FileUtils.appState[1]);

        // When the call ends, the file's state line returns to "1" at once, but the camera is
        // blocked again later in real time, so the loop polls for up to 40 × 100 ms = 4 s.
        call(TelephonyManager.CALL_STATE_IDLE);
        assertEquals("1", TestSupport.fileLines(app, "StateFile.txt").get(1));
        for (int i = 0; i < 40 && !TestSupport.isCameraDisabled(app); i++) {
            Thread.sleep(100);
        }
        assertTrue("blocked again a second after the call", TestSupport.isCameraDisabled(app));
    }
}
