/*
 * Obtains one device location and hands it back to the caller as result extras. onCreate starts a
 * one-minute CountDownTimer and a thread that fills a 60-step progress bar. onResume registers
 * locationListener once permission is held; otherwise it requests permission and
 * onRequestPermissionsResult registers instead. Fixes are filtered by accuracy. The screen closes
 * on the first acceptable fix after more than two timer ticks, or when the timer finishes; in both
 * cases it returns RESULT_OK and a "locationResult" extra saying whether coordinates were
 * attached. secondsWaited and goodLocation are shared by the timer and the listener, both running
 * on the main thread.
 */
package com.pelrotra.cameraandmicblocker.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelrotra.cameraandmicblocker.R;
import com.pelrotra.cameraandmicblocker.SimpleCameraDisable;
import com.pelrotra.cameraandmicblocker.services.CameraDisableService;
import com.pelrotra.cameraandmicblocker.utils.AppUtils;
import com.pelrotra.cameraandmicblocker.utils.Logger;

public class SetLocationActivity extends BaseActivity implements LocationListener {

    private LocationManager locationManager;
    private LocationListener locationListener;


    @BindView(R.id.progressbar_horizontal)
    ProgressBar myProgressBar;
    /**
     * Count of progress steps shown. progressHandler raises it on the main thread, and the worker
     * loop reads it to know when to stop.
     */
    int myProgress = 0;
    @BindView(R.id.tv_header_title)
    TextView tvHeaderTitle;


    private static final int FINE_LOCATION_REQUEST_CODE = 42;
    private CountDownTimer countDownTimer;
    private final String LOG_TAG = "::" + CameraDisableService.class.getSimpleName();
    private boolean isAdminShow;
    /**
     * A 60 000 ms total wait with a 1 000 ms tick, so onTick runs about once per second and
     * secondsWaited tracks elapsed seconds.
     */
    private final long startTime = 60 * 1000;
    private final long interval = 1 * 1000;

    String networkProvider = LocationManager.NETWORK_PROVIDER;
    /**
     * Fixes whose accuracy equals this value are ignored: 0 normally, 1 in emulator mode.
     */
    private int rejectedAccuracy = 0;
    /**
     * Best fix seen so far. It stays null until an acceptable fix arrives, which makes the timer
     * report "noData".
     */
    Location goodLocation;
    private int secondsWaited = 0;

    /**
     * Worker loop that posts one message per second. The handler is created while the activity is
     * built on the main thread, so each increment and setProgress call runs on the UI thread.
     */
    private Runnable progressUpdater = new Runnable() {
        Handler progressHandler = new Handler() {
            public void handleMessage(Message msg) {
                myProgress++;
                myProgressBar.setProgress(myProgress);
            }
        };

        public void run() {
            // The loop ends once the handler has raised the count to 60, at about one step per
            // second.
            while (myProgress < 60) {
                try {
                    progressHandler.sendMessage(progressHandler.obtainMessage());
                    Thread.sleep(1000);
                } catch (Throwable t) {
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Emulator mode is chosen before onResume uses the provider: it switches to GPS and
        // rejects accuracy 1 instead of 0.
        if (SimpleCameraDisable.isEmulatorMode) {
            networkProvider = LocationManager.GPS_PROVIDER;
            rejectedAccuracy = 1;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_location);
        ButterKnife.bind(this);
        tvHeaderTitle.setText("Acquiring Location");


        // The progress thread and the timer both start here, so the one-minute limit counts from
        // creation, not from when permission is granted.
        new Thread(progressUpdater).start();


        countDownTimer = new MyCountDownTimer(startTime, interval);
        countDownTimer.start();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Built once, so the listener that onPause removes is the one registered again here.
        if (locationListener == null) locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Before the third tick, acceptable fixes are only stored, each replacing the
                // last. After that, the first acceptable fix ends the search.
                if (secondsWaited > 2) {
                    if (location != null && location.getAccuracy() < 7000 && location.getAccuracy() != rejectedAccuracy) {
                        if (goodLocation != null) {
                            // Keeps the tighter of the two radii. With a stored 50 m fix and a new
                            // 80 m fix, goodLocation stays at 50 m, yet the screen still closes
                            // and returns it.
                            if (location.getAccuracy() <= goodLocation.getAccuracy()) {
                                goodLocation = location;
                            }
                        } else {
                            goodLocation = location;
                        }
                        // Unregistering and cancelling the timer first keeps onFinish from setting
                        // a second result after this one.
                        locationManager.removeUpdates(locationListener);
                        countDownTimer.cancel();
                        Logger.e("Location update");
                        // The result reuses the launching intent, so its original extras travel
                        // back with the location.
                        Intent resultIntent = getIntent();
                        resultIntent.putExtra("locationResult", "dataReceived");
                        resultIntent.putExtra("setLocationLat", goodLocation.getLatitude());
                        resultIntent.putExtra("setLocationLon", goodLocation.getLongitude());
                        resultIntent.putExtra("setLocationAccuracy", goodLocation.getAccuracy());
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                } else if (location != null && location.getAccuracy() < 7000 && location.getAccuracy() != rejectedAccuracy) {
                    goodLocation = location;
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        };


        // Fetched on every resume, so onPause and the permission callback always have a manager to
        // use.
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        if (ContextCompat.checkSelfPermission(SetLocationActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(SetLocationActivity.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    FINE_LOCATION_REQUEST_CODE);
        } else {

            locationManager.requestLocationUpdates(networkProvider, 0, 0, locationListener);

            // isAdminShow becomes true here only when admin rights are missing, and once true the
            // check is skipped on later resumes.
            if (!isAdminShow) {
                if (!AppUtils.getInstance().isAdminRights(SetLocationActivity.this)) {
                    isAdminShow = true;
                }
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Updates stop whenever the screen is hidden and restart in onResume with the same
        // listener. The timer keeps running meanwhile.
        locationManager.removeUpdates(locationListener);
    }

    @Override
    protected void onDestroy() {
        // Cancelling here keeps onFinish from calling setResult and finish on a destroyed
        // activity.
        countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case FINE_LOCATION_REQUEST_CODE: {
                // A denied or cancelled request registers no listener, so onFinish returns
                // "noData" unless a fix was already stored.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {

                        locationManager.requestLocationUpdates(networkProvider, 0, 0, locationListener);

                        if (!isAdminShow) {
                            if (!AppUtils.getInstance().isAdminRights(SetLocationActivity.this)) {
                                isAdminShow = true;
                            }
                        }
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }


    /**
     * The activity's own LocationListener callbacks are empty; fixes are delivered to
     * locationListener instead.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @OnClick(R.id.iv_back)
    public void onBackPress() {
        finish();
    }

    /**
     * Bounds the wait. On finish it returns whatever goodLocation holds, or "noData" when nothing
     * acceptable arrived.
     */
    public class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            Logger.e("Location update...Onfinish");
            locationManager.removeUpdates(locationListener);
            Intent resultIntent = getIntent();
            if (goodLocation != null) {
                resultIntent.putExtra("locationResult", "dataReceived");
                resultIntent.putExtra("setLocationLat", goodLocation.getLatitude());
                resultIntent.putExtra("setLocationLon", goodLocation.getLongitude());
                resultIntent.putExtra("setLocationAccuracy", goodLocation.getAccuracy());
            } else {
                resultIntent.putExtra("locationResult", "noData");
            }
            setResult(RESULT_OK, resultIntent);
            finish();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Counts ticks for the listener's more-than-two check.
            secondsWaited++;
        }
    }
}
