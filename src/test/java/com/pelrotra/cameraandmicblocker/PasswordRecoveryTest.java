/*
 * Robolectric tests for the password recovery flow by e-mail, run against a local HTTP server from
 * the passwordserver package. The server is given a temp file, and the tests read its mail text.
 * setUp starts the server on the port taken from the password_server_url resource so that the
 * app's own requests reach it. tearDown stops the server, deletes the file and resets process
 * state. Replies come back off the main thread, so tests wait with awaitToast, which idles the
 * main looper until a toast shows. The tests then check what the app saved in encFile.txt and what
 * landed in the mail file.
 */
package com.pelrotra.cameraandmicblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelrotra.cameraandmicblocker.application.SimpleCameraDisableApp;
import com.pelrotra.cameraandmicblocker.ui.activity.ForgotPasswordActivity;
import com.pelrotra.cameraandmicblocker.ui.activity.SetPasswordActivity;
import com.pelrotra.cameraandmicblocker.utils.FileUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import passwordserver.PasswordServer;

@RunWith(RobolectricTestRunner.class)
public class PasswordRecoveryTest {

    private SimpleCameraDisableApp app;
    /**
     * Started fresh for each test, so one test stopping it early does not affect the next.
     */
    private HttpServer server;
    /**
     * Temp file that collects the mail text; tests clear or read it to see what was sent.
     */
    private Path mail;

    @Before
    public void setUp() throws Exception {
        app = (SimpleCameraDisableApp) RuntimeEnvironment.getApplication();
        mail = Files.createTempFile("mail", ".txt");
        // The server stand-in on this machine, at the address the app's setting names.
        server = PasswordServer.start(Uri.parse(app.getString(R.string.password_server_url)).getPort(), mail);
    }

    @After
    public void tearDown() throws Exception {
        // Stops with no delay; stopping a second time after a test already stopped it is expected
        // by anUnreachableServerOrNoNetworkSavesNothing.
        server.stop(0);
        Files.deleteIfExists(mail);
        TestSupport.resetProcessState();
    }

    /**
     * Sets the text directly, with no key events, which is enough for the screens that read the
     * field on click.
     */
    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The set button is the fourth child (index 3) of the set form, so this depends on the
     * layout's child order.
     */
    private static void pressSet(SetPasswordActivity activity) {
        ((ViewGroup) activity.findViewById(R.id.ll_set_password)).getChildAt(3).performClick();
    }

    /** Runs the main looper until the reply from the server has been shown. */
    private String awaitToast() throws InterruptedException {
        // Clearing first keeps a toast from an earlier step from being taken as the reply.
        ShadowToast.reset();
        // Up to 100 rounds of 50 ms, about 5 seconds, each idling the looper so that callbacks
        // posted by the network thread run; it returns null if no toast appeared in that time.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private String mailText() throws Exception {
        return new String(Files.readAllBytes(mail), StandardCharsets.UTF_8);
    }

    @Test
    public void aRecoveryEmailIsRegisteredAndThePasswordMailedBackOnRequest() throws Exception {
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        type(set, R.id.et_password, "4321");
        type(set, R.id.et_retype_password, "4321");
        type(set, R.id.et_recovery_mail, "owner@example.com");
        pressSet(set);

        assertEquals(app.getString(R.string.success_password_sent_to_email), awaitToast());
        assertEquals("4321", TestSupport.fileLines(app, "encFile.txt").get(0));
        assertEquals("1", TestSupport.fileLines(app, "encFile.txt").get(3));
        assertTrue(mailText().contains("To: owner@example.com\nYour password is: 4321"));

        // A second instance opens in unlock mode because a password is now stored, and the
        // send-password link shows because a recovery mail was registered.
        SetPasswordActivity unlock = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        View link = unlock.findViewById(R.id.tv_send_password);
        assertEquals(View.VISIBLE, link.getVisibility());
        link.performClick();
        // The link starts the forgot-password screen for a result, so the intent is taken from the
        // for-result record.
        Intent forgot = shadowOf(unlock).getNextStartedActivityForResult().intent;
        assertEquals(ForgotPasswordActivity.class.getName(), forgot.getComponent().getClassName());

        ForgotPasswordActivity request = Robolectric.buildActivity(ForgotPasswordActivity.class, forgot).setup().get();
        // Emptying the mail file means the next check can only pass on the mail sent by this
        // request.
        Files.write(mail, new byte[0]);
        type(request, R.id.et_email_id, "owner@example.com");
        request.findViewById(R.id.btn_send).performClick();

        assertEquals(app.getString(R.string.msg_password_send), awaitToast());
        // A success reply finishes the request screen.
        assertTrue(request.isFinishing());
        assertTrue(mailText().contains("To: owner@example.com\nYour password is: 4321"));
    }

    @Test
    public void forgotPasswordChecksTheEmailAndIgnoresAnUnknownOne() throws Exception {
        ForgotPasswordActivity request = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        request.findViewById(R.id.btn_send).performClick();
        // An empty field is rejected at once with no request, so the toast is read without
        // waiting.
        assertEquals(app.getString(R.string.txt_enter_email_id), ShadowToast.getTextOfLatestToast());

        // Text without an "@" gets the valid-address message, still without reaching the server.
        type(request, R.id.et_email_id, "owner.example.com");
        shadowOf(Looper.getMainLooper()).idle();
        request.findViewById(R.id.btn_send).performClick();
        assertEquals(app.getString(R.string.txt_valid_email_id), ShadowToast.getTextOfLatestToast());

        type(request, R.id.et_email_id, "stranger@example.com");
        shadowOf(Looper.getMainLooper()).idle();
        request.findViewById(R.id.btn_send).performClick();
        // The server answers "1", which the screen leaves without a message.
        assertEquals(null, awaitToast());
        assertFalse(request.isFinishing());
        // The screen stays open and the mail file stays empty for an address the server does not
        // know.
        assertEquals("", mailText());
    }

    @Test
    public void eachReplyCodeHasItsMessageAndOnlyZeroSavesThePassword() throws Exception {
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        type(set, R.id.et_password, "4321");
        int[] messages = {R.string.err_email_not_valid, R.string.err_password_not_valid, R.string.err_password_mode_not_valid};
        for (int code = 1; code <= 3; code++) {
            set.onSuccess("set_password", String.valueOf(code));
            assertEquals(app.getString(messages[code - 1]), ShadowToast.getTextOfLatestToast());
            assertEquals(FileUtils.noPassword, TestSupport.fileLines(app, "encFile.txt").get(0));
        }
        // A null reply shows the try-again message and keeps the screen open.
        set.onSuccess("set_password", null);
        assertEquals(app.getString(R.string.msg_try_again), ShadowToast.getTextOfLatestToast());
        assertFalse(set.isFinishing());
    }

    @Test
    public void anUnreachableServerOrNoNetworkSavesNothing() throws Exception {
        // With the server stopped the request fails, and the reply surfaces as the server-issue
        // toast.
        server.stop(0);
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        type(set, R.id.et_password, "4321");
        type(set, R.id.et_retype_password, "4321");
        type(set, R.id.et_recovery_mail, "owner@example.com");
        pressSet(set);
        assertEquals(app.getString(R.string.err_server_issue), awaitToast());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the button is refused before any request, so the connection-error
        // toast is already there without waiting.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(Looper.getMainLooper()).idle();
        pressSet(set);
        assertEquals(app.getString(R.string.err_internet_connection_error), ShadowToast.getTextOfLatestToast());
        // Neither failure stores the password.
        assertEquals(FileUtils.noPassword, TestSupport.fileLines(app, "encFile.txt").get(0));
    }
}
