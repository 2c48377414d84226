package com.pelrotra.cameraandmicblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.pelrotra.cameraandmicblocker.application.SimpleCameraDisableApp;
import com.pelrotra.cameraandmicblocker.services.ToggleWidgetService;
import com.pelrotra.cameraandmicblocker.ui.activity.ResetPasswordActivity;
import com.pelrotra.cameraandmicblocker.ui.activity.SetPasswordActivity;
import com.pelrotra.cameraandmicblocker.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    private SimpleCameraDisableApp app;

    @Before
    public void setUp() {
        app = (SimpleCameraDisableApp) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
        TestSupport.activateAdmin(app);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetProcessState();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A null intent is passed when the test only needs a plain launch.
     */
    private SetPasswordActivity openPasswordScreen(Intent intent) {
        return Robolectric.buildActivity(SetPasswordActivity.class, intent).setup().get();
    }

    /** The form's button, the last child of its form. */
    private static void pressFormButton(Activity activity, int formId, int childIndex) {
        ((ViewGroup) activity.findViewById(formId)).getChildAt(childIndex).performClick();
        // Idles after the click so that work posted by the click, such as the toasts asserted
        // next, has run.
        idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Clears old toasts, runs the action and idles, then expects the password-block message. The
     * action must be refused with exactly that toast, not merely ignored.
     */
    private void assertRefused(Runnable action) {
        ShadowToast.reset();
        action.run();
        idle();
        assertEquals(app.getString(R.string.msg_password_block), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPasswordLocksTheMainScreenUntilItIsUnlocked() throws Exception {
        ActivityController<SimpleCameraDisable> mainController = Robolectric.buildActivity(SimpleCameraDisable.class).setup();
        final SimpleCameraDisable main = mainController.get();
        final ListView drawer = main.findViewById(R.id.navigation_drawer_menu);
        // Drawer position 4 opens the password screen.
        drawer.getAdapter().getView(4, null, drawer).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SetPasswordActivity.class.getName(), opened.getComponent().getClassName());

        SetPasswordActivity set = openPasswordScreen(opened);
        assertEquals(View.VISIBLE, set.findViewById(R.id.ll_set_password).getVisibility());
        type(set, R.id.et_password, "1234");
        type(set, R.id.et_retype_password, "1234");
        // The set button is index 3 of the set form, as in pressSet of the recovery tests.
        pressFormButton(set, R.id.ll_set_password, 3);

        assertEquals("1234", TestSupport.fileLines(app, "encFile.txt").get(0));
        assertEquals("0", TestSupport.fileLines(app, "encFile.txt").get(3));
        assertTrue(set.isFinishing());
        // The main screen's seek bar is disabled as soon as the password is saved.
        assertFalse(main.findViewById(R.id.seek_bar).isEnabled());
        // Pausing and resuming lets the main screen refresh its lock state before the uninstall
        // icon is checked.
        mainController.pause().resume();
        assertFalse(main.findViewById(R.id.iv_uninstall).isEnabled());
        // A launch carrying the unInstallCode extra must leave the stored password unchanged.
        Robolectric.buildActivity(SimpleCameraDisable.class,
                new Intent().putExtra("unInstallCode", "Please UnInstallNow")).setup();
        assertEquals("another app cannot reset it", "1234", TestSupport.fileLines(app, "encFile.txt").get(0));
        // Tapping the circle background, touching the chart at (40, 150) and clicking drawer rows
        // 1, 3 and 5 must each show the block toast.
        assertRefused(() -> main.findViewById(R.id.rl_circle_bg).performClick());
        assertRefused(() -> main.findViewById(R.id.semi_circle_chart).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 150, 0)));
        for (int item : new int[]{1, 3, 5}) {
            assertRefused(() -> drawer.getAdapter().getView(item, null, drawer).performClick());
        }
        // None of the refused actions started an activity or disabled the camera.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertFalse(TestSupport.isCameraDisabled(app));

        // Reopening with the same intent now shows only the unlock form, and the send-password
        // link stays hidden because no mail was registered.
        SetPasswordActivity unlock = openPasswordScreen(opened);
        assertEquals(View.GONE, unlock.findViewById(R.id.ll_set_password).getVisibility());
        assertEquals(View.GONE, unlock.findViewById(R.id.tv_send_password).getVisibility());
        type(unlock, R.id.et_unlock_password, "12345");
        // The unlock button is index 1 of the unlock form; a wrong password shows a toast and
        // clears the field.
        pressFormButton(unlock, R.id.ll_unlock_password, 1);
        assertEquals(app.getString(R.string.msg_wrong_password), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) unlock.findViewById(R.id.et_unlock_password)).getText().toString());

        type(unlock, R.id.et_unlock_password, "1234");
        pressFormButton(unlock, R.id.ll_unlock_password, 1);

        assertEquals(FileUtils.noPassword, TestSupport.fileLines(app, "encFile.txt").get(0));
        assertTrue(main.findViewById(R.id.seek_bar).isEnabled());
        main.findViewById(R.id.rl_circle_bg).performClick();
        assertEquals("1", TestSupport.fileLines(app, "StateFile.txt").get(1));
    }

    @Test
    public void theSetFormChecksItsFields() throws Exception {
        SetPasswordActivity set = openPasswordScreen(null);
        pressFormButton(set, R.id.ll_set_password, 3);
        assertEquals(app.getString(R.string.txt_insert_password), ShadowToast.getTextOfLatestToast());

        type(set, R.id.et_password, "1234");
        type(set, R.id.et_retype_password, "1243");
        pressFormButton(set, R.id.ll_set_password, 3);
        assertEquals(app.getString(R.string.txt_password_not_match), ShadowToast.getTextOfLatestToast());

        type(set, R.id.et_retype_password, "1234");
        type(set, R.id.et_recovery_mail, "someone@");
        pressFormButton(set, R.id.ll_set_password, 3);
        assertEquals(app.getString(R.string.txt_valid_email_id), ShadowToast.getTextOfLatestToast());

        assertEquals(FileUtils.noPassword, TestSupport.fileLines(app, "encFile.txt").get(0));
        assertFalse(set.isFinishing());
    }

    @Test
    public void unlockFromTheWidgetOpensTheMainScreen() {
        // The mail flag "1" is what makes the send-password link visible on the unlock screen.
        TestSupport.setPassword(app, "1234", "1");
        // The "source" extra set to "widget" changes what a correct unlock does: the screen starts
        // the main activity and finishes.
        SetPasswordActivity unlock = openPasswordScreen(new Intent(app, SetPasswordActivity.class).putExtra("source", "widget"));
        assertEquals(View.VISIBLE, unlock.findViewById(R.id.tv_send_password).getVisibility());
        type(unlock, R.id.et_unlock_password, "1234");
        pressFormButton(unlock, R.id.ll_unlock_password, 1);

        assertEquals(SimpleCameraDisable.class.getName(), shadowOf(unlock).getNextStartedActivity().getComponent().getClassName());
        assertTrue(unlock.isFinishing());
    }

    @Test
    public void resetPasswordClearsTheRightOneOnly() throws Exception {
        TestSupport.setPassword(app, "1234", "0");
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        type(reset, R.id.my_password, "0000");
        ((ViewGroup) ((ViewGroup) reset.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        assertEquals(app.getString(R.string.msg_wrong_password), ShadowToast.getTextOfLatestToast());
        assertEquals("1234", TestSupport.fileLines(app, "encFile.txt").get(0));

        type(reset, R.id.my_password, "1234");
        ((ViewGroup) ((ViewGroup) reset.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        assertEquals(FileUtils.noPassword, TestSupport.fileLines(app, "encFile.txt").get(0));
        assertEquals(SimpleCameraDisable.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());

        TestSupport.setPassword(app, "1234", "0");
        // Opened from the widget, a successful reset only finishes the screen and starts nothing.
        ResetPasswordActivity fromWidget = Robolectric.buildActivity(ResetPasswordActivity.class,
                new Intent(app, ResetPasswordActivity.class).putExtra("source", "widget")).setup().get();
        type(fromWidget, R.id.my_password, "1234");
        ((ViewGroup) ((ViewGroup) fromWidget.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        assertTrue(fromWidget.isFinishing());
        assertEquals(null, shadowOf(fromWidget).getNextStartedActivity());
    }

    @Test
    public void widgetTogglesAndUseCameraNowAskForThePassword() throws Exception {
        TestSupport.setPassword(app, "1234", "0");

        // handleIntent runs the service's work synchronously; with a password set, widget type 2
        // starts the password screen marked with the "widget" source.
        Robolectric.buildIntentService(ToggleWidgetService.class,
                new Intent(app, ToggleWidgetService.class).putExtra(ToggleWidgetService.WIDGET_TYPE_CODE, 2)).create().handleIntent();
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(SetPasswordActivity.class.getName(), asked.getComponent().getClassName());
        assertEquals("widget", asked.getStringExtra("source"));

        // Work sent with "ThisIsAnAlarm" set to "NO" also asks for the password instead of acting,
        // and the camera stays enabled.
        TestSupport.handleWork(new Intent().putExtra("ThisIsAnAlarm", "NO"));
        asked = shadowOf(app).getNextStartedActivity();
        assertEquals(SetPasswordActivity.class.getName(), asked.getComponent().getClassName());
        assertEquals("widget", asked.getStringExtra("source"));
        assertFalse(TestSupport.isCameraDisabled(app));
    }
}
