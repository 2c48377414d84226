/*
 * Screen that asks for an email address, sends a password request to the server, and reports the
 * outcome in a toast. onRequestSend checks the text and the connection, shows a progress dialog,
 * and passes a parameter map to ApiCall. It tags the request "send_password" and passes this
 * activity as the callback. Whichever of onSuccess or onFailure comes back dismisses that dialog.
 * Only a reply of exactly "0" closes the screen.
 */
package com.pelrotra.cameraandmicblocker.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelrotra.cameraandmicblocker.R;
import com.pelrotra.cameraandmicblocker.retrofit.ApiCall;
import com.pelrotra.cameraandmicblocker.retrofit.IApiCallback;
import com.pelrotra.cameraandmicblocker.utils.AppUtils;
import com.pelrotra.cameraandmicblocker.utils.NetworkUtils;
import com.pelrotra.cameraandmicblocker.utils.ProgressDialogUtils;

import java.util.HashMap;

public class ForgotPasswordActivity extends BaseActivity implements IApiCallback {
    @BindView(R.id.et_email_id)
    EditText etEmailId;
    @BindView(R.id.tv_header_title)
    TextView tvHeaderTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        ButterKnife.bind(this);
        tvHeaderTitle.setText(R.string.forgot_password);
    }

    @OnClick(R.id.btn_send)
    public void onRequestSend(View view) {
        // Trimming first means input made only of spaces counts as empty and takes the first
        // branch, so it never reaches the email check.
        String emailId = etEmailId.getText().toString().trim();
        if (TextUtils.isEmpty(emailId)) {
            Toast.makeText(this, R.string.txt_enter_email_id, Toast.LENGTH_LONG).show();
            etEmailId.requestFocus();
        } else if (!AppUtils.getInstance().isValidEmail(emailId)) {
            Toast.makeText(this, R.string.txt_valid_email_id, Toast.LENGTH_LONG).show();
            etEmailId.requestFocus();
        } else {
            // The progress dialog is shown only when a request is actually sent. Without a
            // connection only a toast appears and no callback is awaited.
            if (NetworkUtils.isInternetOn(this)) {
                ProgressDialogUtils.getInstance().showDialog(this);

                // Three fixed values plus the email go to the server. The tag string passed
                // alongside is the one onSuccess compares against.
                HashMap<String, String> paramsMap = new HashMap<>();
                paramsMap.put("mode", "1");
                paramsMap.put("app_id", "2");
                paramsMap.put("email", emailId);
                ApiCall.getInstance().setSendPassword(paramsMap, "send_password", this);
            } else {
                Toast.makeText(this, R.string.err_internet_connection_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onSuccess(Object tag, Object response) {
        // The dialog is dismissed before the tag is checked, so it closes even for a tag this
        // screen does not handle.
        ProgressDialogUtils.getInstance().dismissDialog();
        if (tag.toString().equals("send_password")) {
            // A null or empty reply shows the retry message and keeps the screen open.
            if (response != null && !TextUtils.isEmpty(response.toString())) {
                // Only the exact text "0" counts as success: the user sees a confirmation and the
                // screen closes.
                if (response.toString().equals("0")) {
                    Toast.makeText(this, R.string.msg_password_send, Toast.LENGTH_SHORT).show();
                    finish();
                } else if (response.toString().equals("1")) {

                } else if (response.toString().equals("2")) {

                } else if (response.toString().equals("3")) {

                }
            } else {
                Toast.makeText(this, R.string.msg_try_again, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onFailure(Object tag) {
        // The tag is logged so a failure can be traced back to its request. The dialog is then
        // dismissed just as onSuccess does.
        Log.d(ForgotPasswordActivity.class.getSimpleName(), "failure - " + tag);
        ProgressDialogUtils.getInstance().dismissDialog();
        Toast.makeText(this, R.string.err_server_issue, Toast.LENGTH_SHORT).show();
    }

    @OnClick(R.id.iv_back)
    public void onBackClick(View view) {
        finish();
    }
}
