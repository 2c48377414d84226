/*
 * Shows the About screen with a header title and a formatted version line. It records the caller
 * from the "fromWhere" extra. On the back icon or the system back key it reopens
 * SimpleCameraDisable for certain callers and closes itself.
 */
package com.pelrotra.cameraandmicblocker.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelrotra.cameraandmicblocker.R;
import com.pelrotra.cameraandmicblocker.SimpleCameraDisable;
import com.pelrotra.cameraandmicblocker.utils.AppUtils;

public class AboutActivity extends BaseActivity {

    @BindView(R.id.tv_header_title)
    TextView tvHeaderTitle;
    @BindView(R.id.tv_app_version)
    TextView tvVersion;

    String fromWhere;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ButterKnife.bind(this);

        tvHeaderTitle.setText(R.string.txt_about);
        showAppVersion();

        if (getIntent() != null) {
            // fromWhere is compared in both back handlers, so it has to be set here before any
            // back action.
            fromWhere = getIntent().getExtras().getString("fromWhere");
        }

    }

    @OnClick(R.id.iv_back)
    public void onBackClick() {
        // Callers "Toggle", "UseCameraNowService" and "Plugin" are sent to SimpleCameraDisable
        // through AppUtils. If that throws, a plain startActivity is used instead. finish() runs
        // in every case.
        if (fromWhere.equals("Toggle") || fromWhere.equals("UseCameraNowService") || fromWhere.equals("Plugin")) {
            try {
                AppUtils.getInstance().launchActivity(this, SimpleCameraDisable.class);
            } catch (Exception e) {
                startActivity(new Intent(this, SimpleCameraDisable.class));
            }
        }

        finish();
    }

    private void showAppVersion() {
        // Fills the version_format resource with the fixed arguments "1.10" and 14.
        String version = getString(R.string.version_format, "1.10", 14);
        tvVersion.setText(version);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Only "Toggle" and "UseCameraNowService" relaunch the main screen here. A "Plugin" caller
        // just leaves.
        if (fromWhere.equals("Toggle") || fromWhere.equals("UseCameraNowService")) {
            AppUtils.getInstance().launchActivity(this, SimpleCameraDisable.class);
        }
    }
}
