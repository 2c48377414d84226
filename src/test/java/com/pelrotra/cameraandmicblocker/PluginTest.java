/*
 * Robolectric tests for the app as a plug-in of a host automation app. The edit screen returns a
 * bundle describing block or unblock, and a receiver applies that bundle when the host fires the
 * setting. edit finds the edit activity through the package manager by its action, as a host
 * would, builds it and presses a button. fire sends the returned bundle back as a broadcast to
 * this package and idles the looper so the receiver runs. setUp stores blocking state 2 before
 * each test, and tearDown resets process state.
 */
package com.pelrotra.cameraandmicblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.pelrotra.cameraandmicblocker.application.SimpleCameraDisableApp;
import com.pelrotra.cameraandmicblocker.receiver.TimeAlarmReceiver;
import com.pelrotra.cameraandmicblocker.sharedpref.MySharedPreference;
import com.pelrotra.cameraandmicblocker.utils.AppUtils;
import com.pelrotra.cameraandmicblocker.utils.state.BlockingSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {

    /**
     * Action and extra names of the host protocol; DISABLE is the boolean extra the edit result
     * carries, and BLURB is the text a host shows for the setting.
     */
    private static final String EDIT = "com.twofortyfouram.locale.intent.action.EDIT_SETTING";
    private static final String FIRE = com.twofortyfouram.locale.api.Intent.ACTION_FIRE_SETTING;
    private static final String DISABLE = "com.manyera.simplecameradisable.extra.CAMERA_DISABLE";
    private static final String BLURB = "com.twofortyfouram.locale.intent.extra.BLURB";

    private SimpleCameraDisableApp app;

    @Before
    public void setUp() {
        app = (SimpleCameraDisableApp) RuntimeEnvironment.getApplication();
        BlockingSettings.getInstance(MySharedPreference.getInstance(app).getSharedPref()).setState(2);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetProcessState();
    }

    /** Opens the plug-in's edit screen as a host app does and presses one of its buttons. */
    private Intent edit(int button) throws Exception {
        Intent edit = new Intent(EDIT).setPackage(app.getPackageName());
        // Resolves the activities that handle EDIT within this package; get(0) takes the first
        // match and fails the test with an exception if there is none.
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(edit, 0);
        edit.setClassName(app, found.get(0).activityInfo.name);
        // The activity class is loaded by the resolved name, so the test follows the manifest
        // rather than a hard-coded class.
        Activity activity = Robolectric.buildActivity(Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class), edit).setup().get();
        activity.findViewById(button).performClick();
        assertTrue(activity.isFinishing());
        // Back must cancel, and the block and unblock buttons must return RESULT_OK.
        assertEquals(button == R.id.iv_back ? Activity.RESULT_CANCELED : Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Null when the screen set no result data, which the back case relies on.
        return shadowOf(activity).getResultIntent();
    }

    /** Fires the setting as a host following the Locale API does: with the bundle the edit screen returned. */
    private void fire(String action, Intent result) {
        // Only EXTRA_BUNDLE is copied, so the receiver must act on the bundle alone.
        send(new Intent(action).putExtra(com.twofortyfouram.locale.api.Intent.EXTRA_BUNDLE,
                result.getBundleExtra(com.twofortyfouram.locale.api.Intent.EXTRA_BUNDLE)));
    }

    private void send(Intent fire) {
        // setPackage limits delivery to this app's receivers, and idling runs their onReceive.
        app.sendBroadcast(fire.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void blockAndUnblockRoundTripThroughTheHost() throws Exception {
        TestSupport.activateAdmin(app);
        MySharedPreference.getInstance(app).setLastSelectedOption(0);
        // Called with 1 before the fire; afterwards no alarm for TimeAlarmReceiver may remain.
        AppUtils.getInstance().disableCameraTime(app, 1);

        Intent block = edit(R.id.btn_block_camera);
        assertTrue(block.getBooleanExtra(DISABLE, false));
        assertEquals("Disable Camera", block.getStringExtra(BLURB));
        fire(FIRE, block);

        assertTrue(TestSupport.isCameraDisabled(app));
        assertEquals("1", TestSupport.fileLines(app, "StateFile.txt").get(1));
        // The fire also sets the last selected option from 0 to 1.
        assertEquals(1, MySharedPreference.getInstance(app).getLastSelectedOption());
        assertTrue(TestSupport.alarmsFor(app, TimeAlarmReceiver.class).isEmpty());

        Intent unblock = edit(R.id.btn_unblock_camera);
        assertFalse(unblock.getBooleanExtra(DISABLE, true));
        assertEquals("Enable Camera", unblock.getStringExtra(BLURB));
        fire(FIRE, unblock);
        assertFalse(TestSupport.isCameraDisabled(app));
        assertEquals("0", TestSupport.fileLines(app, "StateFile.txt").get(1));

        // A fire with the loose extra alone, as the edit result also carries it, still blocks.
        send(new Intent(FIRE).putExtra(DISABLE, true));
        assertTrue(TestSupport.isCameraDisabled(app));
    }

    @Test
    public void withoutTheAdminOrWithAnotherActionNothingChanges() throws Exception {
        Intent block = edit(R.id.btn_block_camera);
        fire(FIRE, block);
        assertEquals("0", TestSupport.fileLines(app, "StateFile.txt").get(1));

        TestSupport.activateAdmin(app);
        // Called directly with an unrelated action, the receiver ignores even the block extras.
        new com.pelrotra.cameraandmicblocker.receiver.FireReceiver().onReceive(app, new Intent("other.action").putExtras(block));
        assertFalse(TestSupport.isCameraDisabled(app));
        assertEquals("0", TestSupport.fileLines(app, "StateFile.txt").get(1));
        assertEquals(null, edit(R.id.iv_back));
    }

    @Test
    public void withAPasswordTheEditScreenRefusesAndCloses() {
        TestSupport.setPassword(app, "1234", "0");
        // With a password stored, the plug-in screen shows the block toast and finishes during
        // setup, before any button can be used.
        Activity activity = Robolectric.buildActivity(com.pelrotra.cameraandmicblocker.ui.activity.PluginActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.msg_password_block), ShadowToast.getTextOfLatestToast());
    }
}
