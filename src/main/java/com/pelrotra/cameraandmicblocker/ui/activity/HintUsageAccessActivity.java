/*
 * Shows a hint layout that closes when rl_view is tapped. ButterKnife.bind must follow
 * setContentView so that click target exists.
 */
package com.pelrotra.cameraandmicblocker.ui.activity;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelrotra.cameraandmicblocker.R;

public class HintUsageAccessActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hint_usage_access);

        ButterKnife.bind(this);
    }

    @OnClick(R.id.rl_view)
    public void onViewClick(View view) {
        finish();
    }
}
