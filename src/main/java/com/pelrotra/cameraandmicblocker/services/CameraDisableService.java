/*
 * Runs a foreground service that switches camera and microphone blocking on or off through
 * AppUtils.blockDevice, keeping the ongoing notification, the widget icon and the static
 * serviceBlockingStatus in step. Each start command reads the "starterApp" and "screen_state"
 * extras, checks airplane mode, connectivity and the network location provider, and picks a
 * blocking state. Under the location option it also registers a LocationListener whose fixes pass
 * through isBetterLocation into checkLocation, which compares the distance to a centre and radius
 * held in FileUtils.appState. Static fields are shared across service instances and with other
 * classes, and serviceState is persisted to a private two-line text file.
 */
package com.pelrotra.cameraandmicblocker.services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelrotra.cameraandmicblocker.CameraDeviceAdminReceiver;
import com.pelrotra.cameraandmicblocker.R;
import com.pelrotra.cameraandmicblocker.SimpleCameraDisable;
import com.pelrotra.cameraandmicblocker.sharedpref.MySharedPreference;
import com.pelrotra.cameraandmicblocker.utils.AppUtils;
import com.pelrotra.cameraandmicblocker.utils.FileUtils;
import com.pelrotra.cameraandmicblocker.utils.Logger;
import com.pelrotra.cameraandmicblocker.utils.NetworkUtils;
import com.pelrotra.cameraandmicblocker.utils.state.BlockingSettings;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Started, never bound: every entry point is onStartCommand, reached from the activity, the boot
 * receiver, ScreenReceiver, onNetworkProviderChanged or the set-notification path.
 */
public class CameraDisableService extends Service {

    /**
     * Fixed ID, so both channel creators address the same channel and notifications built on any
     * version share it.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "camera_and_mic_block_ch_1";

    protected static final String LOG_ERROR = "::WidgetError";
    protected static final String LOG_TAG = "CameraDisableService";
    protected static final String LOG_NOT = "::Notifications";
    /**
     * The same ID is used by startForeground and by every notify call, so each update replaces the
     * one foreground notification instead of adding another.
     */
    public static final int ONGOING_NOTIFICATION = 1;
    static DevicePolicyManager devicePolicyManager;
    static ComponentName myDeviceAdmin;
    /**
     * With this "starterApp" value, onStartCommand only refreshes the notification from the
     * boolean SET_NOTIFICATION_SHOULD_BLOCK extra and changes no blocking state.
     */
    public static final String STARTER_SET_NOTIFICATION_VIEW = "set_not";
    public static final String SET_NOTIFICATION_SHOULD_BLOCK = "block";
    /**
     * The provider and airplane starter values are acted on only while the last selected option is
     * BLOCK_BY_LOC_OPTION; otherwise onStartCommand returns at once.
     */
    public static final String PROVIDER_MODE_CHANGED = "PROVIDER_CHANGED";
    public static final String SIMPLE_ACTIVITY_STATE_EXTRA = "act_st";
    public static final String AIRPLANE_MODE_CHANGED = "air_ch";
    public static final String AIRPLANE_MODE_EXTRA = "air";
    /**
     * Status codes as used here: ENABLED follows blockDevice(false), DISABLED follows
     * blockDevice(true), and UNKNOWN lets the next checkLocation act whichever side of the radius
     * the fix is on.
     */
    public static final int DEVICE_STATUS_UNKNOWN = 0;
    public static final int DEVICE_STATUS_ENABLED = 1;
    public static final int DEVICE_STATUS_DISABLED = 2;
    /**
     * Private file holding serviceState, one entry per line: the blocking status code, then "0".
     */
    public static final String serviceStateTxtFile = "ServiceStateFile.txt";
    /**
     * Set to 1 in onCreate and to 0 at the end of onDestroy; onDestroy only removes location
     * updates and re-applies blocking while it is 1.
     */
    public static int serviceIsRunning = 0;
    /**
     * Reset to UNKNOWN in every onCreate, so the first location check after a restart always
     * applies a state.
     */
    public static int serviceBlockingStatus = DEVICE_STATUS_UNKNOWN;
    public static int networkProviderStatus = 0;
    private static LocationListener listener;
    private static LocationManager locationManager;
    private static boolean isProviderDisabled = false;
    /**
     * Entry 0 is serviceBlockingStatus as a decimal string and entry 1 is written as "0"; its
     * length also fixes how many lines getServiceStateFromTxtFile reads.
     */
    public static String[] serviceState = new String[2];
    /**
     * 1000 * 60 = 60000 ms, the window isBetterLocation uses to call a fix much newer or much
     * older.
     */
    private static final int ONE_MINUTES = 1000 * 60 * 1;      // это одна минута (*1)
    /**
     * Last fix accepted by isBetterLocation; mMessageReceiver re-checks it when the saved area
     * changes.
     */
    Location bestLocation;
    Location location;
    private Boolean isGoodLocation;
    BroadcastReceiver mReceiver;
    private Boolean isEmulatorMode = false;
    public static boolean isServiceExisting = false;

    // Настройка времени и точности опроса
    private String screenState = "on";
    String networkProvider = LocationManager.NETWORK_PROVIDER;
    /**
     * Polling defaults of 5000 ms and 0 m; they become 5 minutes and 200 m when the screen is off
     * with a password or the boot start finds the screen dark.
     */
    private int minTimeNPBattery = 5000;
    private int minDistanceNPBattery = 0;

    /**
     * Set by the startForeground wrapper once the service is in the foreground.
     */
    private boolean foregroundStarted = false;
    /**
     * Static, so the connectivity receiver only reacts on a real change between online and
     * offline, not on every broadcast.
     */
    private static boolean isNetworkDisabled = false;

    /**
     * On Android O and later returns the channel ID after making sure the channel exists; earlier
     * versions have no channels, so the display name string is returned and passed to the builder,
     * which does not use it there.
     */
    public static String getNotificationChannel(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return createNotificationChannel(context);
        } else {
            return context.getString(R.string.device_disable_channel_name);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static String createNotificationChannel(final Context context) {
        final NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // An existing channel is reused as is, so later name or description resources are not
        // pushed to it here.
        if (notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) != null) {
            return NOTIFICATION_CHANNEL_ID;
        }
        final String channelName = context.getString(R.string.device_disable_channel_name);
        final String description = context.getString(R.string.camera_disable_channel_description);
        // Low importance with lights, vibration and badge off, so the ongoing notification stays
        // quiet.
        final NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                channelName, NotificationManager.IMPORTANCE_LOW);
        channel.setDescription(description);
        channel.enableLights(false);
        channel.enableVibration(false);
        channel.setShowBadge(false);
        notificationManager.createNotificationChannel(channel);
        return NOTIFICATION_CHANNEL_ID;
    }

    /**
     * Posts the notification under ONGOING_NOTIFICATION and records that the service is now in the
     * foreground.
     */
    private void startForeground(Notification notification) {
        startForeground(ONGOING_NOTIFICATION, notification);
        foregroundStarted = true;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private String createNotificationChannel() {
        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        final String channelName = getString(R.string.device_disable_channel_name);
        final String description = getString(R.string.camera_disable_channel_description);
        final NotificationChannel channel;
        channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                channelName, NotificationManager.IMPORTANCE_LOW);
        channel.setDescription(description);
        channel.enableLights(false);
        channel.enableVibration(false);
        channel.setShowBadge(false);
        notificationManager.createNotificationChannel(channel);
        return NOTIFICATION_CHANNEL_ID;
    }

    private void switchOnNetworkListener() {
        // Registered from onStartCommand only under the location option, so connectivity changes
        // are watched only in that mode.
        registerReceiver(networkConnectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void switchOffNetworkListener() {
        // unregisterReceiver throws when the receiver was never registered, which happens whenever
        // the location option was not active; the exception is ignored.
        try {
            unregisterReceiver(networkConnectionReceiver);
        } catch (Exception any_ex) {

        }
    }

    /**
     * Edge-triggered: starting from isNetworkDisabled false, the first offline broadcast sets it
     * true and calls onNetworkProviderChanged(false); further offline broadcasts do nothing until
     * an online one flips it back.
     */
    private BroadcastReceiver networkConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            final String action = intent.getAction();
            // Only CONNECTIVITY_ACTION is handled; a null action is ignored.
            if (action == null || !action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) return;

            if (NetworkUtils.isInternetOn(context)) {
                if (isNetworkDisabled) {
                    isNetworkDisabled = false;
                    onNetworkProviderChanged(true);
                }
            } else {
                if (!isNetworkDisabled) {
                    isNetworkDisabled = true;
                    onNetworkProviderChanged(false);
                }
            }
        }
    };

    /**
     * Restarts the service with PROVIDER_MODE_CHANGED, so onStartCommand re-reads connectivity,
     * airplane mode and provider state and re-decides blocking; outside the location option
     * nothing happens.
     */
    private void onNetworkProviderChanged(final boolean isEnabled) {
        int sharedSelectedOption = MySharedPreference.getInstance(this).getLastSelectedOptionNormal();
        if (sharedSelectedOption != MySharedPreference.BLOCK_BY_LOC_OPTION) return;
        Intent intentService = new Intent(this, CameraDisableService.class);
        intentService.putExtra("starterApp", PROVIDER_MODE_CHANGED);
        AppUtils.getInstance().startForegroundService(this, intentService);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(LOG_TAG, "onCreate, hash - " + hashCode());
        isServiceExisting = true;

        // The default file lets a later BOOT_RECEIVER start read two lines even if no state was
        // ever saved.
        if (!getFileStreamPath(serviceStateTxtFile).exists()) createServiceStateTxtFile(this);

        // Local messages carrying appState changes reach mMessageReceiver, which re-runs the
        // distance check.
        LocalBroadcastManager.getInstance(this).
                registerReceiver(mMessageReceiver,
                        new IntentFilter("lat_lon_changed"));

        serviceIsRunning = 1;

        // Screen on and off broadcasts reach only receivers registered at runtime, so
        // ScreenReceiver is registered here and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mReceiver = new ScreenReceiver();
        registerReceiver(mReceiver, filter);

        serviceBlockingStatus = DEVICE_STATUS_UNKNOWN;

        // Provider availability checks use networkProvider; location requests below name
        // NETWORK_PROVIDER directly.
        if (isEmulatorMode) {
            networkProvider = LocationManager.GPS_PROVIDER;
        }

        devicePolicyManager = (DevicePolicyManager)
                getSystemService(Context.DEVICE_POLICY_SERVICE);
        myDeviceAdmin = new ComponentName(this, CameraDeviceAdminReceiver.class);

        // Shows the unblocked notification until onStartCommand works out the real state and
        // replaces it under the same ID.
        startForeground(getNotification(this, false));
    }

    /**
     * Logs each extra key and value; a null intent or one without extras logs only the header.
     */
    private void printExtras(final @Nullable Intent intent) {
        Log.d(LOG_TAG, "extras:");
        if (intent == null || intent.getExtras() == null) return;
        for (final String key : intent.getExtras().keySet()) {
            Log.d(LOG_TAG, "extra - " + key + " : " + intent.getExtras().get(key));
        }
    }

    /**
     * Picks the blocking state in one of three branches keyed by "starterApp", posts the matching
     * notification, then under the location option sets up polling. Any exception is only logged,
     * and START_STICKY is returned either way.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        try {
            Log.d(LOG_TAG, "onStartCommand");
            printExtras(intent);

            boolean isBlock = false;
            // An unknown screen_state value leaves screenState as it was; "off_with_password" maps
            // to "password_off".
            if (intent != null && intent.hasExtra("screen_state")) {
                String screenStateExtra = intent.getStringExtra("screen_state");
                if (screenStateExtra.equals("on")) {
                    screenState = "on";
                } else if (screenStateExtra.equals("off")) {
                    screenState = "off";
                } else if (screenStateExtra.equals("off_with_password")) {
                    screenState = "password_off";
                }
            }

            Log.d(LOG_TAG, "Screen state: " + screenState);

            locationManager = (LocationManager)
                    getSystemService(Context.LOCATION_SERVICE);

            boolean isInternetOn = NetworkUtils.isInternetOn(this);
            // Static and shared with the listener callbacks and checkLocation, which skip location
            // work while it is true.
            isProviderDisabled = !locationManager.isProviderEnabled(networkProvider);
            networkProviderStatus = isProviderDisabled ? DEVICE_STATUS_ENABLED : DEVICE_STATUS_UNKNOWN;
            boolean isAirplaneModeOn = AppUtils.isAirplaneModeOn(this);
            // Activity, boot, provider-change and airplane-change starts all go through the full
            // decision below.
            if (intent != null && intent.getStringExtra("starterApp") != null
                    && (intent.getStringExtra("starterApp").equals("SIMPLE_ACTIVITY") || intent.getStringExtra("starterApp").equals("BOOT_RECEIVER") ||
                    intent.getStringExtra("starterApp").equals(CameraDisableService.PROVIDER_MODE_CHANGED) || intent.getStringExtra("starterApp").equals(CameraDisableService.AIRPLANE_MODE_CHANGED))) {
                if (intent.getStringExtra("starterApp").equals(CameraDisableService.PROVIDER_MODE_CHANGED) || intent.getStringExtra("starterApp").equals(CameraDisableService.AIRPLANE_MODE_CHANGED)) {
                    int sharedSelectedOption = MySharedPreference.getInstance(this).getLastSelectedOptionNormal();
                    if (sharedSelectedOption != MySharedPreference.BLOCK_BY_LOC_OPTION) {
                        Log.d(LOG_TAG, "BLOCK_BY_LOC_OPTION");
                        return Service.START_STICKY;
                    }
                }

                Log.d(LOG_TAG, "NOT STARTER_SET_NOTIFICATION_VIEW");
                // A boot start restores the status saved before shutdown from the first line of
                // the state file; for example the default file gives "1", which parses to
                // DEVICE_STATUS_ENABLED.
                if (intent.getStringExtra("starterApp").equals("BOOT_RECEIVER")) {
                    serviceState = getServiceStateFromTxtFile(getApplicationContext(), CameraDisableService.serviceStateTxtFile);
                    serviceBlockingStatus = Integer.parseInt(serviceState[0]);
                    Log.d(LOG_TAG, "BOOT_RECEIVER");
                }
                else if (intent.getStringExtra("starterApp").equals("SIMPLE_ACTIVITY")
                        || intent.getStringExtra("starterApp").equals(CameraDisableService.PROVIDER_MODE_CHANGED)) {
                    // Activity and provider starts take the status from the device policy: camera
                    // disabled yields DISABLED, otherwise ENABLED.
                    boolean isCameraRight = AppUtils.getInstance().getDevicePolicyManager(this)
                            .getCameraDisabled(AppUtils.getInstance().getAdminComponentName(this));
                    serviceBlockingStatus = isCameraRight ? DEVICE_STATUS_DISABLED : DEVICE_STATUS_ENABLED;
                }

                // Checks run in a fixed order: airplane mode, then no internet, then provider off,
                // then the stored status. In the first three, blocking depends only on whether
                // passAndRate[0] is set to something other than "NoPasswordForMeToday".
                if (isAirplaneModeOn) {
                    if (FileUtils.passAndRate[0] == null || FileUtils.passAndRate[0].equals("NoPasswordForMeToday")) {
                        AppUtils.getInstance().blockDevice(this, false);
                        ToggleWidgetService.updateWidgetIcon(this);
                        serviceBlockingStatus = DEVICE_STATUS_ENABLED;
                        isBlock = false;
                        // The built notification is discarded here; updateNotification further
                        // down posts one with the same isBlock.
                        getNotification(this, isBlock);
                    } else {
                        AppUtils.getInstance().blockDevice(this, true);
                        ToggleWidgetService.updateWidgetIcon(this);
                        serviceBlockingStatus = DEVICE_STATUS_DISABLED;
                        isBlock = true;
                        getNotification(this, isBlock);
                    }
                } else if (!isInternetOn) {
                    if (FileUtils.passAndRate[0] == null || FileUtils.passAndRate[0].equals("NoPasswordForMeToday")) {
                        isBlock = false;
                        getNotification(this, isBlock);

                        AppUtils.getInstance().blockDevice(this, false);
                        ToggleWidgetService.updateWidgetIcon(this);
                        serviceBlockingStatus = DEVICE_STATUS_ENABLED;

                        // Local broadcast telling listeners the state is now "0"; the blocked
                        // branch below sends a "location_provider" extra of false instead.
                        Intent locationUpdate = new Intent("camera_update_by_loc");
                        locationUpdate.putExtra("state", "0");
                        LocalBroadcastManager.getInstance(this).sendBroadcast(locationUpdate);

                    } else {
                        isBlock = true;
                        getNotification(this, isBlock);

                        AppUtils.getInstance().blockDevice(this, true);
                        ToggleWidgetService.updateWidgetIcon(this);
                        serviceBlockingStatus = DEVICE_STATUS_DISABLED;

                        Intent locationUpdate = new Intent("camera_update_by_loc");
                        locationUpdate.putExtra("location_provider", false);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(locationUpdate);
                    }
                } else if (isProviderDisabled) {
                    // With the provider off the device is blocked or unblocked by passAndRate[0]
                    // alone, because no location can be checked.
                    getNotificationNoProviders(this);

                    if (FileUtils.passAndRate[0] != null && !FileUtils.passAndRate[0].equals("NoPasswordForMeToday")) {
                        isBlock = true;
                        AppUtils.getInstance().blockDevice(this, true);
                        ToggleWidgetService.updateWidgetIcon(this);
                        serviceBlockingStatus = DEVICE_STATUS_DISABLED;
                        Intent locationUpdate = new Intent("camera_update_by_loc");
                        locationUpdate.putExtra("location_provider", false);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(locationUpdate);
                    } else {
                        isBlock = false;
                        AppUtils.getInstance().blockDevice(this, false);
                        ToggleWidgetService.updateWidgetIcon(this);
                        serviceBlockingStatus = DEVICE_STATUS_ENABLED;
                    }
                } else {
                    // With everything available, the status set above decides: DISABLED blocks and
                    // broadcasts state "2"; ENABLED or UNKNOWN unblocks and broadcasts "0".
                    if (serviceBlockingStatus == DEVICE_STATUS_DISABLED) {
                        isBlock = true;
                        getNotification(this, isBlock);

                        AppUtils.getInstance().blockDevice(this, true);
                        ToggleWidgetService.updateWidgetIcon(this);

                        Intent locationUpdate = new Intent("camera_update_by_loc");
                        locationUpdate.putExtra("state", "2");
                        LocalBroadcastManager.getInstance(this).sendBroadcast(locationUpdate);


                    } else {
                        isBlock = false;
                        getNotification(this, isBlock);

                        AppUtils.getInstance().blockDevice(this, false);
                        ToggleWidgetService.updateWidgetIcon(this);

                        Intent locationUpdate = new Intent("camera_update_by_loc");
                        locationUpdate.putExtra("state", "0");
                        LocalBroadcastManager.getInstance(this).sendBroadcast(locationUpdate);
                    }
                }
            } else if (intent != null && intent.getStringExtra("starterApp") != null
                    && intent.getStringExtra("starterApp").equals(STARTER_SET_NOTIFICATION_VIEW)) {
                Log.d(LOG_TAG, "set notification, will startForeground");
                isBlock = intent.getBooleanExtra(SET_NOTIFICATION_SHOULD_BLOCK, false);
            } else {
                // Fallback for other starters such as SCREEN_ONOF and for the null intent a sticky
                // restart delivers: appState[1] "2" follows serviceState[0], "0" means unblocked,
                // and any other value means blocked.
                Log.d(LOG_TAG, "What should I do?!");
                if (FileUtils.appState[1].equals("2")) {
                    isBlock = serviceState[0].equals("2");
                } else if (FileUtils.appState[1].equals("0")) {
                    isBlock = false;
                } else {
                    isBlock = true;
                }

                Log.d(LOG_TAG, "Detected blocking mode as appstate[1]:" + FileUtils.appState[1]);
            }

            // The single place in each command where the foreground notification is posted.
            updateNotification(this, isBlock);


            // Location polling is set up only under the location option; other options leave any
            // earlier registration alone.
            int sharedSelectedOption = MySharedPreference.getInstance(this).getLastSelectedOptionNormal();
            if (sharedSelectedOption == MySharedPreference.BLOCK_BY_LOC_OPTION) {
                // The listener is static and built once per service instance, so repeated start
                // commands reuse the same registration.
                if (listener == null) {
                    listener = new LocationListener() {
                        public void onLocationChanged(Location location) {
                            if (!isProviderDisabled) {
                                if (location != bestLocation)
                                    isGoodLocation = isBetterLocation(location, bestLocation);
                                else
                                    isGoodLocation = true;

                                if (isGoodLocation) {
                                    bestLocation = location;
                                    checkLocation(location);
                                }
                            }
                        }

                        public void onProviderDisabled(String provider) {
                            if (provider.equals(LocationManager.NETWORK_PROVIDER) && !isProviderDisabled) {
                                isProviderDisabled = true;
                                onNetworkProviderChanged(false);
                            }
                        }

                        public void onProviderEnabled(String provider) {
                            if (provider.equals(LocationManager.NETWORK_PROVIDER) && isProviderDisabled) {
                                isProviderDisabled = false;
                                onNetworkProviderChanged(true);
                            }
                        }

                        public void onStatusChanged(String provider, int status,
                                                    Bundle extras) {
                        }
                    };
                }

                // "off" keeps the previous interval and distance; "on" uses 5 s and 0 m unless a
                // boot start finds the screen dark; "password_off" uses 5 minutes and 200 m.
                if (screenState.equals("off")) {
                } else if (screenState.equals("on")) {
                    if (intent != null && intent.getStringExtra("starterApp") != null
                            && intent.getStringExtra("starterApp").equals("BOOT_RECEIVER")) {
                        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
                        boolean isScreenOn = false;
                        // isInteractive exists from API 20 on; older releases fall back to
                        // isScreenOn.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                            // STATE SCREEN ON
                            isScreenOn = pm.isInteractive();
                        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
                            isScreenOn = pm.isScreenOn();
                        }

                        if (isScreenOn) {
                            minDistanceNPBattery = 0;
                            minTimeNPBattery = 5000;
                        } else {
                            minTimeNPBattery = 5 * 60000;
                            minDistanceNPBattery = 200;
                        }

                    } else {
                        minDistanceNPBattery = 0;
                        minTimeNPBattery = 5000;
                    }
                } else if (screenState.equals("password_off")) {
                    minTimeNPBattery = 5 * 60000;
                    minDistanceNPBattery = 200;
                }

                // While online, the last known fix is checked at once, so blocking can apply
                // before the first update arrives.
                if (isInternetOn) {
                    location = locationManager.getLastKnownLocation(networkProvider);
                    if (location != null) {
                        checkLocation(location);
                    }
                }

                // Registering the same listener again replaces its earlier request, so the
                // interval and distance chosen above take effect on each command.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTimeNPBattery, minDistanceNPBattery,
                        listener);
                switchOnNetworkListener();
            }


        } catch (Exception ex) {
            // Failures are logged with their stack trace and not rethrown, so the service stays
            // started.
            Log.d(LOG_TAG, Log.getStackTraceString(ex));
        }

        return Service.START_STICKY;
    }



    /*
     * Определяет, является ли новое местоположение лучшим, чем текущее
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        // Chooses between a new fix and the current best: time first, then accuracy, then
        // provider.
        if (currentBestLocation == null) {
            // Новое местоположение всегда лучше, когда текущее равно нулю
            return true;
        }

        // Проверка того, является ли новое местоположение более новым или более старым
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        // Example: a fix 90 s newer gives timeDelta 90000 > 60000 and is accepted; one 90 s older
        // is rejected before accuracy is looked at.
        boolean isSignificantlyNewer = timeDelta > ONE_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -ONE_MINUTES;
        boolean isNewer = timeDelta > 0;

        // Если это очень большой временной интервал, используем новое местоположение
        // В противном случае нужно выяснить, какое текущее местоположение является более точным
        if (isSignificantlyNewer) {
            return true;
            // Если текущая позиция значительно новее, она должна быть хуже
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Проверка точности местоположения
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = false,
                isMoreAccurate = false,
                isSignificantlyLessAccurate = false;
        // A reported accuracy of 0 counts as significantly less accurate while isLessAccurate
        // stays false, so a newer fix with accuracy 0 is still accepted by the second test.
        if (location.getAccuracy() != 0) {
            isLessAccurate = accuracyDelta > 0;
            isMoreAccurate = accuracyDelta < 0;
            isSignificantlyLessAccurate = accuracyDelta > 200;
        } else {
            isSignificantlyLessAccurate = true;
        }

        // Проверка, исходит ли новое местоположение от того же поставщика, что и текущее местоположение
        boolean isFromSameProvider = isSameProvider(location.getProvider(),
                currentBestLocation.getProvider());

        // Определение местоположения на основе комбинированных относительных показателей
        if (isMoreAccurate) {
            // Example: 30 s newer, accuracy 50 m against 40 m gives delta 10, so it is less
            // accurate but within 200 m, and is accepted only if both fixes share a provider.
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    /**
     * Null-safe comparison: two null providers count as the same.
     */
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * Blocks when the fix is within the saved radius of the saved centre and unblocks otherwise.
     * It gives up early without the location option, internet, an enabled provider, admin rights,
     * or outside airplane mode, and acts only when the status actually changes.
     */
    private void checkLocation(Location location) {
        int sharedSelectedOption = MySharedPreference.getInstance(this).getLastSelectedOptionNormal();
        if (sharedSelectedOption != MySharedPreference.BLOCK_BY_LOC_OPTION) return;

        boolean internet = NetworkUtils.isInternetOn(this);
        if (isProviderDisabled || !internet) return;

        boolean isAirplaneMode = AppUtils.isAirplaneModeOn(this);
        if (isAirplaneMode) return;

        boolean admin = AppUtils.getInstance().isAdminRights(this);
        if (!admin) return;

        NotificationManager mNotificationManager;
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        // appState[2] and appState[3] are used as the centre latitude and longitude and
        // appState[4] as the radius; empty or partial values such as ".", "-" and "-." are
        // rejected before parsing.
        if (FileUtils.appState[2] == null ||
                FileUtils.appState[3] == null ||
                FileUtils.appState[4] == null ||
                FileUtils.appState[2].equals("") ||
                FileUtils.appState[3].equals("") ||
                FileUtils.appState[4].equals("") ||
                FileUtils.appState[2].equals(".") ||
                FileUtils.appState[3].equals(".") ||
                FileUtils.appState[2].equals("-") ||
                FileUtils.appState[3].equals("-") ||
                FileUtils.appState[2].equals("-.") ||
                FileUtils.appState[3].equals("-.")) return;

        if (location == null) return;

        // distanceBetween writes the distance in metres into distance[0].
        float[] distance = new float[1];
        Location.distanceBetween(Double.parseDouble(FileUtils.appState[2]),
                Double.parseDouble(FileUtils.appState[3]),
                location.getLatitude(), location.getLongitude(),
                distance);

        // Внутри заданного радиуса устройства блокируются
        if (distance[0] <= Float.parseFloat(FileUtils.appState[4])) {
            if (CameraDisableService.serviceBlockingStatus == DEVICE_STATUS_ENABLED
                    || CameraDisableService.serviceBlockingStatus == DEVICE_STATUS_UNKNOWN) {
                CameraDisableService.serviceBlockingStatus = DEVICE_STATUS_DISABLED;
                AppUtils.getInstance().blockDevice(this, true);
                ToggleWidgetService.updateWidgetIcon(this);

                Notification notification = getNotification(this, true);
                mNotificationManager.notify(ONGOING_NOTIFICATION, notification);
                // The new status is persisted at once so a reboot restores it through the
                // BOOT_RECEIVER path.
                serviceState[0] = String.valueOf(serviceBlockingStatus);
                serviceState[1] = "0";
                CameraDisableService.updateServiceStateTxtFile(getApplicationContext(), serviceState);

                Intent locationUpdate = new Intent("camera_update_by_loc");
                locationUpdate.putExtra("state", "1");
                LocalBroadcastManager.getInstance(this).sendBroadcast(locationUpdate);

                // Setting appState[1] to "2" makes the fallback branch of onStartCommand follow
                // serviceState[0], the status just written.
                FileUtils.appState[1] = "2";
                FileUtils.getInstance().updateStateTxtFile(getApplicationContext(), FileUtils.appState);
                Logger.e("Update App State to [2] from checkLocation");
            }
        } else {
            if (CameraDisableService.serviceBlockingStatus == DEVICE_STATUS_DISABLED
                    || CameraDisableService.serviceBlockingStatus == DEVICE_STATUS_UNKNOWN) {
                CameraDisableService.serviceBlockingStatus = DEVICE_STATUS_ENABLED;
                AppUtils.getInstance().blockDevice(this, false);
                ToggleWidgetService.updateWidgetIcon(this);
                Notification notification = getNotification(this, false);
                mNotificationManager.notify(ONGOING_NOTIFICATION, notification);
                serviceState[0] = String.valueOf(CameraDisableService.serviceBlockingStatus);
                serviceState[1] = "0";
                CameraDisableService.updateServiceStateTxtFile(getApplicationContext(), serviceState);

                Intent locationUpdate = new Intent("camera_update_by_loc");
                locationUpdate.putExtra("state", "0");
                LocalBroadcastManager.getInstance(this).sendBroadcast(locationUpdate);

                FileUtils.appState[1] = "2";
                FileUtils.getInstance().updateStateTxtFile(getApplicationContext(), FileUtils.appState);
                Logger.e("Update App State from checkLocation else");
            }
        }
    }

    /**
     * A true argument blocks and records DISABLED; false unblocks and records ENABLED.
     */
    public static void switchCamera(Context context, Boolean enable) {
        AppUtils.getInstance().blockDevice(context, enable);
        ToggleWidgetService.updateWidgetIcon(context);

        if (enable) {
            CameraDisableService.serviceBlockingStatus = CameraDisableService.DEVICE_STATUS_DISABLED;
        } else {
            CameraDisableService.serviceBlockingStatus = CameraDisableService.DEVICE_STATUS_ENABLED;
        }
    }

    /**
     * Does nothing until onStartCommand has set both the location manager and the listener.
     */
    public static void removeLocationUpdates() {
        if (locationManager != null && listener != null) {
            locationManager.removeUpdates(listener);
        }
    }

    /**
     * Функция для создания в приватном хранилище файла состояния сервиса
     */
    public static void createServiceStateTxtFile(Context context) {

        FileOutputStream fos = null;

        try {
            fos = context.openFileOutput(serviceStateTxtFile, Context.MODE_PRIVATE);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos);

            // Будут ли блокироваться устройства
            outputStreamWriter.write("1");
            outputStreamWriter.write("\n");

            outputStreamWriter.write("0");
            outputStreamWriter.flush();
            outputStreamWriter.close();
        } catch (IOException e) {
            // ignored
        } finally {
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
                // ignored
            }
        }
    }

    /**
     * Функция для обновления файла состояния сервиса
     */
    public static void updateServiceStateTxtFile(Context context, String[] state) {

        FileOutputStream fos = null;

        try {
            fos = context.openFileOutput(serviceStateTxtFile, Context.MODE_PRIVATE);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos);

            for (int i = 0; i < state.length; i++) {
                outputStreamWriter.write(state[i]);
                outputStreamWriter.write("\n");
            }


            outputStreamWriter.flush();
            outputStreamWriter.close();
        } catch (IOException e) {
            // ignored
        } finally {
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
                // ignored
            }
        }
    }

    /**
     * Turns screen broadcasts into a service restart carrying "screen_state" and starterApp
     * "SCREEN_ONOF", which onStartCommand handles in its fallback branch. When passAndRate[0] is
     * set, location updates are removed on both screen on and off, and off is reported as
     * "off_with_password".
     */
    public class ScreenReceiver extends BroadcastReceiver {

        /**
         * Keeps its value between broadcasts, so an action other than on or off resends the
         * previous state.
         */
        private String screenNow;

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.i(LOG_TAG, "+ScreenReceiver.onReceive()");

            if (FileUtils.passAndRate[0] == null || FileUtils.passAndRate[0].equals("NoPasswordForMeToday")) {
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    screenNow = "off";
                    if (BlockingSettings.getInstance(MySharedPreference.getInstance(context).getSharedPref()) != null && !BlockingSettings.getInstance(MySharedPreference.getInstance(context).getSharedPref()).isStrongMicBlockingMode()) {
                        FileUtils.appState[1].equals("1");
                    }
                    // Updates stop while the screen is off; the restart below re-registers them
                    // under the location option with the previous interval.
                    CameraDisableService.removeLocationUpdates();

                } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {

                    if (BlockingSettings.getInstance(MySharedPreference.getInstance(context).getSharedPref()) != null && !BlockingSettings.getInstance(MySharedPreference.getInstance(context).getSharedPref()).isStrongMicBlockingMode()) {
                        FileUtils.appState[1].equals("1");
                    }
                    screenNow = "on";
                }
            } else {
                if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    CameraDisableService.removeLocationUpdates();
                    screenNow = "on";
                } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    CameraDisableService.removeLocationUpdates();
                    screenNow = "off_with_password";
                }
            }


            // Запуск сервиса для работы
            Intent serviceIntent = new Intent(context, CameraDisableService.class);
            serviceIntent.putExtra("screen_state", screenNow);
            serviceIntent.putExtra("starterApp", "SCREEN_ONOF");
            AppUtils.getInstance().startForegroundService(context, serviceIntent);

            Log.i(LOG_TAG, "-ScreenReceiver.onReceive()");

        }
    }

    // Пришло сообщение с новыми данными состояния приложения
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String[] states = intent
                    .getStringArrayExtra("appStateChanged");
            FileUtils.appState[Integer.valueOf(states[0])] = states[1];


            // A fresh provider query into a local variable; the static isProviderDisabled is left
            // untouched.
            boolean isProviderDisabled = !locationManager.isProviderEnabled(networkProvider);
            if (bestLocation == null || isProviderDisabled) {
                return;
            }

            checkLocation(bestLocation);
        }
    };

    /**
     * Reads serviceState.length lines, two here; lines the file lacks come back null. Returns null
     * on an I/O error, and the BOOT_RECEIVER path parses entry 0 of the result.
     */
    public static String[] getServiceStateFromTxtFile(Context context, final String fileName) {
        try {
            final StringBuffer buffer = new StringBuffer();
            String[] state = new String[serviceState.length];
            final FileInputStream fis = context.openFileInput(fileName);
            final InputStreamReader isr = new InputStreamReader(fis);
            final BufferedReader bufferedReader = new BufferedReader(isr);
            String line;
            for (int i = 0; i < serviceState.length; i++) {
                line = bufferedReader.readLine();
                buffer.append(line).append("\n");
                state[i] = line;
            }

            bufferedReader.close();
            return state;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void onDestroy() {
        // Teardown order: connectivity receiver, location updates and listener, then the saved
        // state, and the local and screen receivers last.
        super.onDestroy();

        Log.d(LOG_TAG, "onDestroy, hash - " + hashCode());
        switchOffNetworkListener();
        isServiceExisting = false;

        if (serviceIsRunning == 1) {
            removeLocationUpdates();
            // The next instance builds its own listener, so fixes reach its bestLocation.
            listener = null;

            // While passAndRate[0] holds something other than "NoPasswordForMeToday", the device
            // is left blocked when the service stops.
            if (FileUtils.passAndRate != null && FileUtils.passAndRate[0] != null && !FileUtils.passAndRate[0].equals("NoPasswordForMeToday")) {
                AppUtils.getInstance().blockDevice(this, true);
                ToggleWidgetService.updateWidgetIcon(this);
                serviceBlockingStatus = DEVICE_STATUS_DISABLED;
            }

        }

        // Restores the array if another class cleared it, so the status can still be saved.
        if (serviceState == null) {
            serviceState = new String[2];
        }

        serviceState[0] = String.valueOf(serviceBlockingStatus);
        serviceState[1] = "0";
        CameraDisableService.updateServiceStateTxtFile(getApplicationContext(), serviceState);

        // true removes the ongoing notification along with foreground mode.
        stopForeground(true);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        unregisterReceiver(mReceiver);
        serviceIsRunning = 0;
    }

    /**
     * Returning null means clients can start this service but not bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Tapping this notification opens the system location source settings.
     */
    public static Notification getNotificationNoProviders(Context context) {
        CharSequence text = context.getText(R.string.notification_no_providers);

        PendingIntent contentIntent;
        contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
        final String channelName = getNotificationChannel(context);
        Notification notification = new NotificationCompat.Builder(context, channelName)
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.ic_notification_no_gps) // the status icon
                .setTicker(context.getText(R.string.app_name)) // the status text
                .setWhen(System.currentTimeMillis()) // the time stamp
                .setAutoCancel(false)
                .setContentTitle(context.getText(R.string.notification_title)) // the label of the entry
                .setContentText(text) // the contents of the entry
                .build();

        return notification;
    }

    /**
     * Rebuilds the notification for the given state and posts it under ONGOING_NOTIFICATION,
     * replacing the foreground one.
     */
    public static void updateNotification(Context context, boolean shouldBlock) {
        final NotificationManager mNotificationManager;
        mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = getNotification(context, shouldBlock);
        mNotificationManager.notify(ONGOING_NOTIFICATION, notification);
    }

    /**
     * Picks text and icon from toBlock and the BlockingSettings state; tapping opens
     * SimpleCameraDisable. When unblocked in the camera-and-mic state, and in any state not
     * listed, the default icon stays.
     */
    public static Notification getNotification(Context context, boolean toBlock) {
        CharSequence text;
        final Intent intent = new Intent(context, SimpleCameraDisable.class);
        final PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                intent, 0);

        final String channelName = getNotificationChannel(context);

        final BlockingSettings settings = BlockingSettings.getInstance(MySharedPreference.getInstance(context).getSharedPref());
        final int currentState = settings.getState();

        // Состояние: 1 - только микрофон, 2 - только камера, 3 - камера и микрофон
        int icon = R.drawable.ic_notification_cam_mic;
        if (toBlock) {
            text = context.getString(R.string.notification_device_disabled);
            switch (currentState) {
                case BlockingSettings.ONLY_CAMERA_BLOCK_STATE:
                    icon = R.drawable.ic_notification_no_cam;
                    break;
                case BlockingSettings.ONLY_MIC_BLOCK_STATE:
                    icon = R.drawable.ic_notification_no_mic;
                    break;
                case BlockingSettings.CAMERA_MIC_BLOCK_STATE:
                    icon = R.drawable.ic_notification_no_cam_mic;
                    break;
            }
        } else {
            text = context.getString(R.string.notification_device_enabled);
            switch (currentState) {
                case BlockingSettings.ONLY_CAMERA_BLOCK_STATE:
                    icon = R.drawable.ic_notification_cam;
                    break;
                case BlockingSettings.ONLY_MIC_BLOCK_STATE:
                    icon = R.drawable.ic_notification_mic;
                    break;
            }
        }

        Notification notification = new NotificationCompat.Builder(context, channelName)
                .setContentIntent(contentIntent)
                .setSmallIcon(icon) // the status icon
                .setTicker(context.getText(R.string.app_name)) // the status text
                .setWhen(System.currentTimeMillis()) // the time stamp
                .setAutoCancel(false)
                .setContentTitle(context.getText(R.string.notification_title)) // the label of the entry
                .setContentText(text) // the contents of the entry
                .build();

        return notification;
    }
}
