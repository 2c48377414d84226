/*
 * Covers location-based blocking from the main screen down to CameraDisableService. setUp grants
 * the permissions, activates the device admin, sets BlockingSettings to state 2, enables the
 * network provider and collects each "camera_update_by_loc" local broadcast. Fixes are fed through
 * the Robolectric LocationManager shadow, after the main looper has been advanced past the
 * service's interval. The tests check the camera policy, the lines of StateFile.txt and
 * ServiceStateFile.txt, the notification, and the activities started for result. Several tests set
 * FileUtils.appState and the last selected option directly and do not go through the UI.
 */
package com.pelrotra.cameraandmicblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelrotra.cameraandmicblocker.application.SimpleCameraDisableApp;
import com.pelrotra.cameraandmicblocker.receiver.AirplaneModeReceiver;
import com.pelrotra.cameraandmicblocker.receiver.LocationProviderChangedReceiver;
import com.pelrotra.cameraandmicblocker.services.CameraDisableService;
import com.pelrotra.cameraandmicblocker.sharedpref.MySharedPreference;
import com.pelrotra.cameraandmicblocker.ui.activity.DisableByLocationActivity;
import com.pelrotra.cameraandmicblocker.ui.activity.SetLocationActivity;
import com.pelrotra.cameraandmicblocker.utils.FileUtils;
import com.pelrotra.cameraandmicblocker.utils.state.BlockingSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationBlockingTest {

    /** The default point of StateFile.txt. */
    private static final double LAT = 33.812104;
    private static final double LON = -117.918962;

    private SimpleCameraDisableApp app;
    private LocationManager locationManager;
    /**
     * Every broadcast received in this test, oldest first; lastState reads the newest one.
     */
    private final List<Intent> locationUpdates = new ArrayList<>();

    @Before
    public void setUp() {
        app = (SimpleCameraDisableApp) RuntimeEnvironment.getApplication();
        // The location permission is granted here so that choosing the location sector does not
        // stop at a permission request. Only the permission test denies it again.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION);
        TestSupport.activateAdmin(app);
        // ManualBlockingTest's table shows that state 2 blocks the camera and not the mic, which
        // is why these tests check only the camera.
        BlockingSettings.getInstance(MySharedPreference.getInstance(app).getSharedPref()).setState(2);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // These settings apply to the application's LocationManager, which the service uses.
        // Activities need enableNetworkProvider as well.
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                locationUpdates.add(intent);
            }
        }, new IntentFilter("camera_update_by_loc"));
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetProcessState();
    }

    /**
     * Starts at the current wall time, so the first fix is stamped now + 120000 ms, the second now
     * + 240000 ms, and so on.
     */
    private long fixTime = System.currentTimeMillis();

    /** Each fix is two minutes newer than the one before, so the service takes it as better. */
    private Location fix(double lat, double lon) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(20);
        location.setTime(fixTime += 120000);
        return location;
    }

    private SimpleCameraDisable chooseLocationSector() {
        // The activity reads the provider state from its own LocationManager, so the provider is
        // enabled there before the sector is touched.
        SimpleCameraDisable main = Robolectric.buildActivity(SimpleCameraDisable.class).setup().get();
        enableNetworkProvider(main, true);
        // A single ACTION_DOWN at (280, 150) on the chart chooses the sector. The setUp test
        // expects this to store option 2. idle then runs the work that the touch posted.
        main.findViewById(R.id.semi_circle_chart).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 280, 150, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Starts CameraDisableService with the last intent the app sent to it. */
    private ServiceController<CameraDisableService> runService() {
        Intent last = null;
        // Drains the queue of started services and keeps only the last intent aimed at
        // CameraDisableService. Earlier starts, and starts for other services, are dropped. If
        // none was sent, last stays null.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            if (intent.getComponent().getClassName().equals(CameraDisableService.class.getName())) last = intent;
        }
        ServiceController<CameraDisableService> controller = Robolectric.buildService(CameraDisableService.class, last);
        // Flags 0 and start id 1 mimic a first start. The idle afterwards lets the service
        // register for location updates before a fix is simulated.
        controller.create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Starts CameraDisableService as SimpleCameraDisable does in location mode. */
    private void startFromActivity() {
        // These two extras are the same ones the main activity sends when it starts location mode
        // with the screen on.
        Intent start = new Intent(app, CameraDisableService.class).putExtra("starterApp", "SIMPLE_ACTIVITY")
                .putExtra("screen_state", "on");
        Robolectric.buildService(CameraDisableService.class, start).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity's own LocationManager answers for the provider as the system's does. */
    private static void enableNetworkProvider(Activity activity, boolean enabled) {
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, enabled);
    }

    private void simulate(Location location) {
        simulate(locationManager, location);
    }

    private void simulate(LocationManager manager, Location location) {
        // Past the service's five-second update interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The fix is stamped with the fake clock after it has advanced, so its elapsed time is the
        // moment it is delivered.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Only listeners registered on the given manager receive the fix. The idle then runs the
        // blocking decision the fix triggers.
        shadowOf(manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastState() {
        // Throws IndexOutOfBoundsException if no broadcast has arrived yet. "1" means the camera
        // was blocked and "0" that it was released.
        return locationUpdates.get(locationUpdates.size() - 1).getStringExtra("state");
    }

    @Test
    public void locationSectorThenAFixInsideTheRadiusBlocks() throws Exception {
        SimpleCameraDisable main = chooseLocationSector();
        assertEquals(2, MySharedPreference.getInstance(app).getLastSelectedOption());
        assertEquals("2", TestSupport.fileLines(app, "StateFile.txt").get(1));
        ServiceController<CameraDisableService> service = runService();
        // The service is running but has no fix yet, so nothing is blocked.
        assertFalse(TestSupport.isCameraDisabled(app));

        // 0.001 degrees of latitude is about 111 m, well inside the 1000 m radius shown in the
        // field below.
        simulate(fix(LAT + 0.001, LON));

        assertTrue(TestSupport.isCameraDisabled(app));
        assertEquals("1", lastState());
        assertEquals("2", TestSupport.fileLines(app, "ServiceStateFile.txt").get(0));
        assertEquals("2", TestSupport.fileLines(app, "StateFile.txt").get(1));
        assertEquals(R.drawable.ic_notification_no_cam, shadowOf(app.getSystemService(android.app.NotificationManager.class))
                .getNotification(CameraDisableService.ONGOING_NOTIFICATION).getSmallIcon().getResId());

        // The circle opens the fields, filled from StateFile.txt; moving the point re-checks the fix.
        main.findViewById(R.id.rl_circle_bg).performClick();
        // In location mode the circle opens the location fields for result instead of toggling the
        // block.
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(DisableByLocationActivity.class.getName(), opened.getComponent().getClassName());
        DisableByLocationActivity fields = Robolectric.buildActivity(DisableByLocationActivity.class, opened).setup().get();
        EditText latitude = fields.findViewById(R.id.et_latitude);
        assertEquals(String.valueOf(LAT), latitude.getText().toString());
        assertEquals("1000", ((EditText) fields.findViewById(R.id.et_radius)).getText().toString());

        // "-" cannot be parsed as a number, so the camera stays blocked: an unparseable value does
        // not trigger a re-check.
        latitude.setText("-");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestSupport.isCameraDisabled(app));
        latitude.setText("34.5");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("34.5", TestSupport.fileLines(app, "StateFile.txt").get(2));
        assertFalse(TestSupport.isCameraDisabled(app));
        assertEquals("0", lastState());

        // Leaving location mode removes the location updates.
        main.findViewById(R.id.semi_circle_chart).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 20, 0));
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        // The service is destroyed so that its receivers and its location request do not outlive
        // the test.
        service.destroy();
    }

    @Test
    public void theRadiusDecidesInsideOnTheBoundaryAndOutside() throws Exception {
        // Location mode is set directly, without the UI, so only the radius comparison is under
        // test.
        MySharedPreference.getInstance(app).setLastSelectedOption(2);
        FileUtils.appState[1] = "2";
        float[] distance = new float[1];
        // The radius is set to the exact distance to a fix 0.005 degrees north, about 556 m. The
        // first fix therefore lies exactly on the boundary and is expected to count as inside.
        Location.distanceBetween(LAT, LON, LAT + 0.005, LON, distance);
        FileUtils.appState[4] = String.valueOf(distance[0]);
        startFromActivity();

        simulate(fix(LAT + 0.005, LON));
        assertTrue("on the boundary", TestSupport.isCameraDisabled(app));

        // 0.02 degrees is about 2.2 km away, past the radius.
        simulate(fix(LAT + 0.02, LON));
        assertFalse("outside", TestSupport.isCameraDisabled(app));
        assertEquals("1", TestSupport.fileLines(app, "ServiceStateFile.txt").get(0));

        // A fix exactly on the point is at distance 0.
        simulate(fix(LAT, LON));
        assertTrue("inside", TestSupport.isCameraDisabled(app));
    }

    @Test
    public void withTheProviderOffThePasswordDecides() throws Exception {
        MySharedPreference.getInstance(app).setLastSelectedOption(2);
        FileUtils.appState[1] = "2";
        // With the network provider off, the service cannot get a fix, so the stored password
        // decides whether it blocks.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Intent start = new Intent(app, CameraDisableService.class).putExtra("starterApp", "SIMPLE_ACTIVITY");

        // No password is stored yet, so the camera stays enabled.
        Robolectric.buildService(CameraDisableService.class, start).create().startCommand(0, 1);
        assertFalse(TestSupport.isCameraDisabled(app));

        // A password is stored. The second argument "0" is passed as the other tests pass it. A
        // new service instance is started with the same intent and now blocks the whole device.
        TestSupport.setPassword(app, "secret", "0");
        Robolectric.buildService(CameraDisableService.class, start).create().startCommand(0, 1);
        assertTrue(TestSupport.isCameraDisabled(app));
        assertEquals(app.getString(R.string.notification_device_disabled), shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(CameraDisableService.ONGOING_NOTIFICATION).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aRestartedServiceRechecksItsFixAndScreenEventsNeedNoStoredPassword() throws Exception {
        MySharedPreference.getInstance(app).setLastSelectedOption(2);
        FileUtils.appState[1] = "2";
        Intent start = new Intent(app, CameraDisableService.class).putExtra("starterApp", "SIMPLE_ACTIVITY");
        // The first instance is started and destroyed without a fix. The fresh instance started
        // next must register for updates again and still block on its first fix.
        Robolectric.buildService(CameraDisableService.class, start).create().startCommand(0, 1).destroy();
        startFromActivity();
        simulate(fix(LAT, LON));
        assertTrue(TestSupport.isCameraDisabled(app));

        // The "lat_lon_changed" broadcast carries the new mode and latitude. The service re-checks
        // its last fix against the moved point without waiting for a new fix.
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("lat_lon_changed").putExtra("appStateChanged", new String[]{"2", "34.5"}));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("the point moved away from the last fix", TestSupport.isCameraDisabled(app));

        // Clearing the cached password checks that the screen-off handling restarts the service
        // with screen_state "off" without needing a password.
        FileUtils.passAndRate[0] = null;
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("off", TestSupport.lastStartedService(app).getStringExtra("screen_state"));
    }

    @Test
    public void providerChangesSwitchTheRunningServiceAndAirplaneModeRestartsIt() throws Exception {
        MySharedPreference.getInstance(app).setLastSelectedOption(2);
        FileUtils.appState[0] = "1";
        FileUtils.appState[1] = "2";
        startFromActivity();
        simulate(fix(LAT, LON));
        assertTrue(TestSupport.isCameraDisabled(app));

        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // The receiver is called directly, as the system would call it after the provider change.
        new LocationProviderChangedReceiver().onReceive(app, new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(TestSupport.isCameraDisabled(app));
        // The default of true makes the assertion fail if the broadcast lacks the extra.
        assertFalse(locationUpdates.get(locationUpdates.size() - 1).getBooleanExtra("location_provider", true));

        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        new LocationProviderChangedReceiver().onReceive(app, new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        Intent restart = shadowOf(app).getNextStartedService();
        // Skips the starts that came before and looks for the one the receiver sent with
        // starterApp "PROVIDER_CHANGED". The assertion at 475 fails if it is never found.
        while (restart != null && !"PROVIDER_CHANGED".equals(restart.getStringExtra("starterApp"))) {
            restart = shadowOf(app).getNextStartedService();
        }
        assertNotNull(restart);

        new AirplaneModeReceiver().onReceive(app, new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", true));
        Intent airplane = shadowOf(app).getNextStartedService();
        while (airplane != null && !"air_ch".equals(airplane.getStringExtra("starterApp"))) {
            airplane = shadowOf(app).getNextStartedService();
        }
        assertEquals("air_ch", airplane.getStringExtra("starterApp"));
        assertTrue(airplane.getBooleanExtra("air", false));
    }

    @Test
    public void withoutThePermissionItIsAskedForAndARefusalGoesBackToManual() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With the permission denied, choosing the sector asks for it instead of opening the
        // location fields.
        SimpleCameraDisable main = chooseLocationSector();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        // A refusal is delivered by hand. The mode falls back to option 1, the manual one.
        main.onRequestPermissionsResult(42, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(1, MySharedPreference.getInstance(app).getLastSelectedOption());

        // A new activity is used for the grant path, and a granted result goes on to open
        // DisableByLocationActivity.
        main = chooseLocationSector();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(42, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(DisableByLocationActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void setCurrentLocationTakesTheBestFixOrReportsNone() throws Exception {
        FileUtils.appState[1] = "2";
        DisableByLocationActivity fields = Robolectric.buildActivity(DisableByLocationActivity.class).setup().get();
        // The button checks the provider on the fields activity's own LocationManager, so it is
        // enabled there.
        enableNetworkProvider(fields, true);
        fields.findViewById(R.id.btn_set_current_location).performClick();
        Intent request = shadowOf(fields).getNextStartedActivityForResult().intent;
        assertEquals(SetLocationActivity.class.getName(), request.getComponent().getClassName());

        SetLocationActivity acquire = Robolectric.buildActivity(SetLocationActivity.class, request).setup().get();
        // The fix is delivered on SetLocationActivity's manager. The activity takes it and
        // finishes, with the coordinates in its result.
        simulate((LocationManager) acquire.getSystemService(Context.LOCATION_SERVICE), fix(40.5, -3.7));
        assertTrue(acquire.isFinishing());
        shadowOf(fields).receiveResult(request, Activity.RESULT_OK, shadowOf(acquire).getResultIntent());
        assertEquals("40.5", ((EditText) fields.findViewById(R.id.et_latitude)).getText().toString());
        assertEquals("-3.7", TestSupport.fileLines(app, "StateFile.txt").get(3));

        // The pause and resume run the activity's listener handling again before the wait.
        SetLocationActivity noFix = Robolectric.buildActivity(SetLocationActivity.class, request).setup().pause().resume().get();
        // After 61 seconds with no fix, the activity has removed its listeners and returns
        // "noData", which the fields activity shows as a toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(shadowOf((LocationManager) noFix.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
        assertEquals("noData", shadowOf(noFix).getResultIntent().getStringExtra("locationResult"));
        shadowOf(fields).receiveResult(request, Activity.RESULT_OK, shadowOf(noFix).getResultIntent());
        assertEquals(app.getString(R.string.msg_location_not_available), ShadowToast.getTextOfLatestToast());

        // With the provider off, the button shows an AlertDialog instead of starting
        // SetLocationActivity.
        enableNetworkProvider(fields, false);
        fields.findViewById(R.id.btn_set_current_location).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
