/*
 * Settings screen for a host app: it returns, through setResult, extras that tell the host to
 * disable or enable the camera. onCreate first calls FileUtils.createAndCheckFiles. Unless
 * passAndRate[0] equals "NoPasswordForMeToday", it shows a toast and closes. Otherwise the layout
 * is shown and bound. Each button builds a new result intent and finishes, while the back image
 * finishes without setting any result.
 */
package com.pelrotra.cameraandmicblocker.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelrotra.cameraandmicblocker.R;
import com.pelrotra.cameraandmicblocker.utils.FileUtils;

public class PluginActivity extends BaseActivity {
    @BindView(R.id.tv_header_title)
    TextView tvHeaderTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileUtils.getInstance().createAndCheckFiles(this);
        if (!FileUtils.passAndRate[0].equals("NoPasswordForMeToday")) {
            Toast.makeText(this, R.string.msg_password_block, Toast.LENGTH_SHORT).show();
            // finish runs before any setContentView on this path, so no views are bound and none
            // of the click handlers can fire.
            finish();
        } else {
            setContentView(R.layout.activity_plugin);
            ButterKnife.bind(this);
            tvHeaderTitle.setText(R.string.title_cameraless_plugin);
        }
    }

    @OnClick(R.id.btn_block_camera)
    public void onBlockClick(View view) {
        Intent intent = new Intent();
        // The result carries a boolean for disabling the camera, loose and in the host's bundle, and a
        // short text that describes the choice.
        intent.putExtra("com.manyera.simplecameradisable.extra.CAMERA_DISABLE", true);
        Bundle bundle = new Bundle();
        bundle.putBoolean("com.manyera.simplecameradisable.extra.CAMERA_DISABLE", true);
        intent.putExtra(com.twofortyfouram.locale.api.Intent.EXTRA_BUNDLE, bundle);
        intent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", "Disable Camera");
        setResult(RESULT_OK, intent);
        finish();
    }

    @OnClick(R.id.btn_unblock_camera)
    public void onUnBlockClick(View view) {
        // Mirrors onBlockClick with false and a different blurb, so the host can tell which choice
        // was made.
        Intent intent = new Intent();
        intent.putExtra("com.manyera.simplecameradisable.extra.CAMERA_DISABLE", false);
        Bundle bundle = new Bundle();
        bundle.putBoolean("com.manyera.simplecameradisable.extra.CAMERA_DISABLE", false);
        intent.putExtra(com.twofortyfouram.locale.api.Intent.EXTRA_BUNDLE, bundle);
        intent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", "Enable Camera");
        setResult(RESULT_OK, intent);
        finish();
    }

    @OnClick(R.id.iv_back)
    public void onBackClick() {
        finish();
    }
}
