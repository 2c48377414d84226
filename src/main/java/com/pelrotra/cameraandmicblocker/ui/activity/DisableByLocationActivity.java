/*
 * Lets the user view and change the latitude, longitude and radius used for blocking by location.
 * These are read through FileUtils from "StateFile.txt" as a string array, at indices 2, 3 and 4.
 * The set-current-location button opens SetLocationActivity for a result when the network provider
 * is on; otherwise it offers the system location settings. An accepted result writes the new
 * latitude and longitude into both the file and the fields. A local "finish_view" broadcast closes
 * this screen and also asks the main view to close; the receiver lives from onCreate to onDestroy.
 */
package com.pelrotra.cameraandmicblocker.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.pelrotra.cameraandmicblocker.R;
import com.pelrotra.cameraandmicblocker.ui.views.GenericTextWatcher;
import com.pelrotra.cameraandmicblocker.utils.AppUtils;
import com.pelrotra.cameraandmicblocker.utils.FileUtils;

public class DisableByLocationActivity extends BaseActivity {

    /**
     * Request code that onActivityResult matches for SetLocationActivity's reply.
     */
    static final int SET_LOCATION_REQUEST = 11;
    @BindView(R.id.tv_header_title)
    TextView tvHeaderTitle;
    @BindView(R.id.et_latitude)
    EditText etLatitude;
    @BindView(R.id.et_longitude)
    EditText etLongitude;
    @BindView(R.id.et_radius)
    EditText etRadius;

    @BindView(R.id.rl_latitude)
    View vLatitude;
    @BindView(R.id.rl_longitude)
    View vLongitude;
    @BindView(R.id.rl_radius)
    View vRadius;

    /**
     * Only the network provider is checked before the current location is requested.
     */
    private String networkProvider = LocationManager.NETWORK_PROVIDER;
    private LocationManager locationManager;
    /**
     * Becomes true the first time admin rights are found missing. After that, onResume stops
     * checking.
     */
    private boolean isAdminShow;
    private FinishBroadcastReceiver finishBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disable_by_location);
        ButterKnife.bind(this);

        tvHeaderTitle.setText(R.string.txt_block_by_location);

        // The array needs at least five entries: indices 2–4 hold latitude, longitude and radius
        // as text.
        String[] readTabs = FileUtils.getInstance().getStateFromTxtFile(this, "StateFile.txt");

        etLatitude.setText(readTabs[2]);
        etLongitude.setText(readTabs[3]);
        etRadius.setText(readTabs[4]);

        etLatitude.addTextChangedListener(new GenericTextWatcher(etLatitude));
        etLongitude.addTextChangedListener(new GenericTextWatcher(etLongitude));
        etRadius.addTextChangedListener(new GenericTextWatcher(etRadius));
        // Focus starts on latitude, so onFocusChange highlights the latitude row.
        etLatitude.requestFocus();

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);


        final View activityRootView = findViewById(R.id.rl_root);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                activityRootView.getWindowVisibleDisplayFrame(r);
                int heightDiff = activityRootView.getRootView().getHeight();
                int keypadHeight = r.bottom;
                int screenHeight = r.top;
            }
        });

        finishBroadcastReceiver = new FinishBroadcastReceiver();
        // Registered through LocalBroadcastManager, so only broadcasts sent within this app reach
        // it.
        LocalBroadcastManager.getInstance(this).registerReceiver(finishBroadcastReceiver, new IntentFilter("finish_view"));
    }

    @OnClick(R.id.iv_back)
    public void onBackClick() {
        finish();
    }

    @OnFocusChange({R.id.et_latitude, R.id.et_longitude, R.id.et_radius})
    public void onFocusChange(View v, boolean hasFocus) {
        // hasFocus is not read. The row of whichever field reports a focus change becomes the only
        // selected row.
        switch (v.getId()) {
            case R.id.et_latitude:
                vLatitude.setSelected(true);
                vLongitude.setSelected(false);
                vRadius.setSelected(false);
                break;
            case R.id.et_longitude:
                vLatitude.setSelected(false);
                vLongitude.setSelected(true);
                vRadius.setSelected(false);
                break;
            case R.id.et_radius:
                vLatitude.setSelected(false);
                vLongitude.setSelected(false);
                vRadius.setSelected(true);
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.btn_set_current_location)
    public void onSetCurrentLocation() {
        // Asks SetLocationActivity for a position only when the network provider is enabled.
        // Otherwise it shows the dialog.
        if (locationManager.isProviderEnabled(networkProvider)) {
            startActivityForResult(new Intent(this, SetLocationActivity.class), SET_LOCATION_REQUEST);
        } else {
            showEnableProviderDialog();
        }
    }

    private void showEnableProviderDialog() {
        // The positive button opens the system location-source settings; the negative button only
        // cancels.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setPositiveButton(R.string.enable, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                enableLocationSettings();
            }
        });

        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialog.setMessage(R.string.dialog_message)
                .setTitle(R.string.location_providers_not_active);

        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    private void enableLocationSettings() {
        Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(settingsIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SET_LOCATION_REQUEST: {
                // The file is read again so the write below keeps the radius and the other entries
                // as stored on disk.
                String[] readTabs = FileUtils.getInstance().getStateFromTxtFile(DisableByLocationActivity.this, "StateFile.txt");

                // A result other than RESULT_OK changes nothing and shows no message.
                if (resultCode == Activity.RESULT_OK) {
                    // The extra must equal "dataReceived". Any other value shows the not-available
                    // toast.
                    if (data.getStringExtra("locationResult").equals("dataReceived")) {
                        // Accuracy below 3000 is accepted. For example, 2500 saves the position,
                        // while 3000 or more shows the not-accurate toast. A missing extra reads
                        // as 0 and is therefore accepted.
                        if (data.getFloatExtra("setLocationAccuracy", 0) < 3000) {
                            // Only indices 2 and 3 change. The radius at index 4 is written back
                            // as it was read.
                            readTabs[2] = String.valueOf(data.getDoubleExtra("setLocationLat", 0));
                            readTabs[3] = String.valueOf(data.getDoubleExtra("setLocationLon", 0));

                            FileUtils.getInstance().updateStateTxtFile(DisableByLocationActivity.this, readTabs);

                            etLatitude.setText(String.valueOf(data.getDoubleExtra("setLocationLat", 0)));
                            etLongitude.setText(String.valueOf(data.getDoubleExtra("setLocationLon", 0)));

                            Toast.makeText(getApplicationContext(), R.string.msg_location_updated, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.msg_location_not_accurate, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.msg_location_not_available, Toast.LENGTH_LONG).show();
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!isAdminShow) {
            // Admin rights are checked on each resume until the first failure sets isAdminShow.
            if (!AppUtils.getInstance().isAdminRights(this)) {
                isAdminShow = true;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered here, matching the registration in onCreate, so the receiver does not
        // outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Handles "finish_view". It first broadcasts "finish_main_view" so the main view closes too,
     * then finishes this activity.
     */
    private class FinishBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //finish the main view
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("finish_main_view"));
            //finish this activity
            finish();
        }
    }
}
