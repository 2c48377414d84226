/*
 * Sets the app password, or removes it once the current one is entered. onCreate picks one of two
 * panels by whether FileUtils.passAndRate[0] holds the "NoPasswordForMeToday" marker. Without a
 * recovery address the new password is saved at once. With one, it is sent to the server through
 * ApiCall, and onSuccess saves it only when the response is "0". Each save or removal writes
 * passAndRate back to the password file and sends a local "password_update" broadcast. Some paths
 * also start CameraDisableService or post a notification pointing to location settings.
 */
package com.pelrotra.cameraandmicblocker.ui.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelrotra.cameraandmicblocker.R;
import com.pelrotra.cameraandmicblocker.SimpleCameraDisable;
import com.pelrotra.cameraandmicblocker.retrofit.ApiCall;
import com.pelrotra.cameraandmicblocker.retrofit.IApiCallback;
import com.pelrotra.cameraandmicblocker.services.CameraDisableService;
import com.pelrotra.cameraandmicblocker.utils.AppUtils;
import com.pelrotra.cameraandmicblocker.utils.FileUtils;
import com.pelrotra.cameraandmicblocker.utils.NetworkUtils;
import com.pelrotra.cameraandmicblocker.utils.ProgressDialogUtils;

import java.util.HashMap;

public class SetPasswordActivity extends BaseActivity implements IApiCallback {

    @BindView(R.id.ll_set_password)
    LinearLayout llSetPassword;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.et_retype_password)
    EditText etRetypePassword;
    @BindView(R.id.et_recovery_mail)
    EditText etRecoveryEMail;
    @BindView(R.id.ll_unlock_password)
    LinearLayout llUnlockPasswords;
    @BindView(R.id.et_unlock_password)
    EditText etUnlockPassword;
    @BindView(R.id.tv_header_title)
    TextView tvHeaderTitle;
    @BindView(R.id.tv_send_password)
    TextView tvSendPassword;

    /**
     * Text and icon for the location-settings notification, filled just before it is built.
     */
    private String textToShow;
    private int requiredIcon;
    /**
     * Marker stored in passAndRate[0] meaning no password is set; unlockPassword writes the same
     * literal directly.
     */
    static final String noPassword = "NoPasswordForMeToday";
    private LocationManager locationManager;
    /**
     * Only this provider's enabled state is checked before posting the notification.
     */
    String networkProvider = LocationManager.NETWORK_PROVIDER;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_password);
        ButterKnife.bind(this);

        String password = FileUtils.passAndRate[0];
        // A null password falls through to the unlock panel, as any real password does.
        if (password != null && password.equals(noPassword)) {
            llSetPassword.setVisibility(View.VISIBLE);
            llUnlockPasswords.setVisibility(View.GONE);
            tvHeaderTitle.setText(R.string.title_set_password);
        } else {
            llSetPassword.setVisibility(View.GONE);
            llUnlockPasswords.setVisibility(View.VISIBLE);

            // A "0" flag is written when a password is saved without a recovery address, and it
            // hides the send-password link.
            if (FileUtils.passAndRate[3].equals("0")) {
                tvSendPassword.setVisibility(View.GONE);
            }
            tvHeaderTitle.setText(R.string.title_unblock_password);
        }

    }

    /**
     * Checks run in order and stop at the first failure, focusing the field at fault: an empty
     * password, a mismatched retype, then a non-empty address that isValidEmail rejects. Both
     * passwords are trimmed first, so " ab " and "ab" match.
     */
    public void setPasswordButton(View view) {

        String password = String.valueOf(etPassword.getText()).trim();
        String enteredRetypePassword = String.valueOf(etRetypePassword.getText()).trim();
        String recoveryEmail = etRecoveryEMail.getText().toString().trim();

        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.txt_insert_password, Toast.LENGTH_LONG).show();
            etPassword.requestFocus();
            return;
        }
        if (!password.equals(enteredRetypePassword)) {
            Toast.makeText(this, R.string.txt_password_not_match, Toast.LENGTH_LONG).show();
            etRetypePassword.requestFocus();
            return;
        }

        if (!TextUtils.isEmpty(recoveryEmail) && !AppUtils.getInstance().isValidEmail(recoveryEmail)) {
            Toast.makeText(this, R.string.txt_valid_email_id, Toast.LENGTH_SHORT).show();
            etRecoveryEMail.requestFocus();
            return;
        }
        // An empty address means a local-only save with flag "0". Otherwise the server must accept
        // the pair before anything is stored.
        if (TextUtils.isEmpty(recoveryEmail)) {
            FileUtils.passAndRate[0] = etPassword.getText().toString().trim();
            FileUtils.passAndRate[3] = "0";
            FileUtils.getInstance().updatePasswordTxtFile(this, FileUtils.passAndRate);
            // The notification is posted only when appState[1] is "2", serviceIsRunning is 1 and
            // the network provider is off. Any other state skips straight to the broadcast.
            if (FileUtils.appState[1].equals("2")) {
                if (CameraDisableService.serviceIsRunning == 1) {
                    locationManager = (LocationManager)
                            getSystemService(Context.LOCATION_SERVICE);
                    if (!locationManager.isProviderEnabled(networkProvider)) {
                        textToShow = (String) getText(R.string.notification_no_providers);
                        requiredIcon = R.drawable.alert_icon;
                        CameraDisableService.switchCamera(this, true);
                        CameraDisableService.networkProviderStatus = 0;
                        Notification notification;
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // Tapping the notification opens the system location settings, and
                        // auto-cancel removes it after the tap.
                        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
                        NotificationManager manager = (NotificationManager)
                                getSystemService(Context.NOTIFICATION_SERVICE);

                        NotificationCompat.Builder builder =
                                new NotificationCompat.Builder(this, CameraDisableService.getNotificationChannel(this));
                        builder.setContentIntent(contentIntent)
                                .setSmallIcon(requiredIcon)
                                .setTicker(getText(R.string.app_name))
                                .setWhen(System.currentTimeMillis())
                                .setAutoCancel(true)
                                .setContentTitle(getText(R.string.notification_title))
                                .setContentText(textToShow);
                        notification = builder.build();
                        // Posting under CameraDisableService.ONGOING_NOTIFICATION replaces any
                        // notification this app already shows under that id.
                        manager.notify(CameraDisableService.ONGOING_NOTIFICATION, notification);
                    }
                }
            }


            // The broadcast reaches only receivers in this process. The service is then started
            // with starterApp "PROVIDER_CHANGED" through AppUtils.
            Intent serviceIntent = new Intent("password_update");
            LocalBroadcastManager.getInstance(this).sendBroadcast(serviceIntent);
            serviceIntent = new Intent(SetPasswordActivity.this, CameraDisableService.class);
            serviceIntent.putExtra("starterApp", "PROVIDER_CHANGED");
            AppUtils.getInstance().startForegroundService(SetPasswordActivity.this, serviceIntent);
            finish();
        } else {
            // Without a connection, nothing is sent or saved and the screen stays open.
            if (NetworkUtils.isInternetOn(this)) {
                ProgressDialogUtils.getInstance().showDialog(this);
                HashMap<String, String> queryMap = new HashMap<>();
                // Request fields for the server. onSuccess acts only on the tag "set_password",
                // the one passed here.
                queryMap.put("mode", "0");
                queryMap.put("app_id", "2");
                queryMap.put("email", recoveryEmail);
                queryMap.put("password", password);
                ApiCall.getInstance().setSendPassword(queryMap, "set_password", this);
            } else {
                Toast.makeText(this, R.string.err_internet_connection_error, Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.set_password, menu);
        return true;
    }

    @OnClick(R.id.iv_back)
    public void onBackClick() {
        finish();
    }


    /**
     * On a match, the password becomes the no-password marker, the file is rewritten, the
     * broadcast is sent and the service is started. A widget launch also opens SimpleCameraDisable
     * before closing.
     */
    public void unlockPassword(View view) {
        if (etUnlockPassword.getText().toString().equals(FileUtils.passAndRate[0])) {
            FileUtils.passAndRate[0] = "NoPasswordForMeToday";
            FileUtils.getInstance().updatePasswordTxtFile(this, FileUtils.passAndRate);


            Intent serviceIntent = new Intent("password_update");
            LocalBroadcastManager.getInstance(this).sendBroadcast(serviceIntent);
            serviceIntent = new Intent(SetPasswordActivity.this, CameraDisableService.class);
            serviceIntent.putExtra("starterApp", "PROVIDER_CHANGED");
            AppUtils.getInstance().startForegroundService(SetPasswordActivity.this, serviceIntent);

            String starterApp = getIntent().getStringExtra("source");
            if (starterApp != null && starterApp.equals("widget")) {
                AppUtils.getInstance().launchActivity(this, SimpleCameraDisable.class);
                finish();
            } else {
                finish();
            }
        } else {
            // A wrong entry shows a toast and clears the field, keeping the screen open.
            Toast.makeText(this, R.string.msg_wrong_password, Toast.LENGTH_LONG).show();
            etUnlockPassword.setText("");
        }
    }

    @OnClick(R.id.tv_send_password)
    public void onForgotPassword(View view) {
        // Request code 1000 identifies the ForgotPasswordActivity result.
        AppUtils.getInstance().launchActivityForResult(this, ForgotPasswordActivity.class, 1000);
    }

    @Override
    public void onSuccess(Object tag, Object response) {
        // The dialog shown by setPasswordButton is dismissed before the tag check, so it closes
        // for any reply.
        ProgressDialogUtils.getInstance().dismissDialog();
        if (tag.toString().equals("set_password")) {
            if (response != null) {
                // Response codes: "0" accepts and saves with flag "1", which keeps the
                // send-password link visible later. "1", "2" and "3" each show their own error;
                // any other string does nothing, and null asks the user to try again.
                if (response.toString().equals("0")) {
                    Toast.makeText(this, R.string.success_password_sent_to_email, Toast.LENGTH_SHORT).show();
                    // The password is read again from the field when the reply arrives, not taken
                    // from the request.
                    FileUtils.passAndRate[0] = etPassword.getText().toString().trim();
                    FileUtils.passAndRate[3] = "1";
                    FileUtils.getInstance().updatePasswordTxtFile(this, FileUtils.passAndRate);
                    if (FileUtils.appState[1].equals("2")) {
                        if (CameraDisableService.serviceIsRunning == 1) {
                            locationManager = (LocationManager)
                                    getSystemService(Context.LOCATION_SERVICE);
                            if (!locationManager.isProviderEnabled(networkProvider)) {
                                textToShow = (String) getText(R.string.notification_no_providers);
                                requiredIcon = R.drawable.alert_icon;
                                CameraDisableService.switchCamera(this, true);
                                CameraDisableService.networkProviderStatus = 0;
                                Notification notification;
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
                                NotificationManager manager = (NotificationManager)
                                        getSystemService(Context.NOTIFICATION_SERVICE);

                                NotificationCompat.Builder builder =
                                        new NotificationCompat.Builder(this, CameraDisableService.getNotificationChannel(this));
                                builder.setContentIntent(contentIntent)
                                        .setSmallIcon(requiredIcon)
                                        .setTicker(getText(R.string.app_name))
                                        .setWhen(System.currentTimeMillis())
                                        .setAutoCancel(true)
                                        .setContentTitle(getText(R.string.notification_title))
                                        .setContentText(textToShow);
                                notification = builder.build();
                                manager.notify(CameraDisableService.ONGOING_NOTIFICATION, notification);
                            }
                        }
                    }

                    // Unlike the local-only path in setPasswordButton, this one does not start
                    // CameraDisableService.
                    Intent serviceIntent = new Intent("password_update");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(serviceIntent);
                    finish();
                } else if (response.toString().equals("1")) {
                    Toast.makeText(this, R.string.err_email_not_valid, Toast.LENGTH_SHORT).show();
                } else if (response.toString().equals("2")) {
                    Toast.makeText(this, R.string.err_password_not_valid, Toast.LENGTH_SHORT).show();
                } else if (response.toString().equals("3")) {
                    Toast.makeText(this, R.string.err_password_mode_not_valid, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, R.string.msg_try_again, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onFailure(Object response) {
        // Nothing is stored on failure, so the password stays unchanged and the screen stays open
        // for another try.
        Log.d(SetPasswordActivity.class.getSimpleName(), "failure - " + response);
        ProgressDialogUtils.getInstance().dismissDialog();
        Toast.makeText(this, R.string.err_server_issue, Toast.LENGTH_SHORT).show();
    }

}
