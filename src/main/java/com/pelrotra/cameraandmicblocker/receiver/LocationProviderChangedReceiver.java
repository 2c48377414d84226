/*
 * Reacts to location provider changes only when the last selected option is blocking by location
 * and CameraDisableService.serviceIsRunning is 1. It checks the network provider, or GPS in
 * emulator mode. When that provider is off it switches the camera, sets
 * CameraDisableService.networkProviderStatus to 0, posts a notification leading to location
 * settings and sends a local "camera_update_by_loc" broadcast with location_provider false. When
 * the provider is on after status 0, it switches the camera, sets the status to 1, removes the
 * service's location updates and starts the service in the foreground.
 */
package com.pelrotra.cameraandmicblocker.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelrotra.cameraandmicblocker.R;
import com.pelrotra.cameraandmicblocker.SimpleCameraDisable;
import com.pelrotra.cameraandmicblocker.services.CameraDisableService;
import com.pelrotra.cameraandmicblocker.sharedpref.MySharedPreference;
import com.pelrotra.cameraandmicblocker.utils.AppUtils;
import com.pelrotra.cameraandmicblocker.utils.FileUtils;

public class LocationProviderChangedReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = LocationProviderChangedReceiver.class.getSimpleName();

    private int requiredIcon;
    private String textToShow;
    private LocationManager locationManager;
    /**
     * Defaults to the network provider; switched to GPS in emulator mode and kept for the rest of
     * this receiver instance.
     */
    String networkProvider = LocationManager.NETWORK_PROVIDER;

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d(LOG_TAG, "onReceive");

        // Any other selected option ignores provider changes entirely.
        if (MySharedPreference.getInstance(context).getLastSelectedOptionNormal() != MySharedPreference.BLOCK_BY_LOC_OPTION) return;

        // matches treats the action string as a regular expression whose dots match any character,
        // so the literal action name matches itself.
        if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
            if (SimpleCameraDisable.isEmulatorMode) {
                networkProvider = LocationManager.GPS_PROVIDER;

            }
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (CameraDisableService.serviceIsRunning == 1) {
                Intent mainIntent = new Intent();
                boolean isNetworkLocationEnabled = locationManager.isProviderEnabled(networkProvider);
                if (!isNetworkLocationEnabled) {
                    textToShow = (String) context.getText(R.string.notification_no_providers);
                    requiredIcon = R.drawable.alert_icon;

                    // No password required NPFMT
                    if (FileUtils.passAndRate[0].equals("NoPasswordForMeToday")) {
                        // The second argument to switchCamera is false only when passAndRate[0]
                        // holds the no-password marker, true otherwise.
                        CameraDisableService.switchCamera(context, false);
                    } else {
                        CameraDisableService.switchCamera(context, true);
                    }
                    // Status 0 arms the enabled branch below so that the next enabled broadcast
                    // restarts the service.
                    CameraDisableService.networkProviderStatus = 0;

                    Intent disableLocationOption = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // Tapping the notification opens the system location source settings.
                    PendingIntent pintent = PendingIntent.getActivity(context, 0, disableLocationOption, 0);
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification.Builder notificationBuilder = new Notification.Builder(context);
                    notificationBuilder.setContentIntent(pintent)
                            .setSmallIcon(requiredIcon).setTicker(textToShow)
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(true)
                            .setContentTitle(context.getText(R.string.notification_title))
                            .setContentText(textToShow);

                    // build() exists only from Jelly Bean on, so older releases use the deprecated
                    // getNotification.
                    Notification notification = android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN ? notificationBuilder.getNotification() : notificationBuilder.build();
                    // Posting under the service's ONGOING_NOTIFICATION id replaces any
                    // notification already shown with that id instead of adding another.
                    notificationManager.notify(CameraDisableService.ONGOING_NOTIFICATION, notification);

                    Intent cameraChangeIntent = new Intent("camera_update_by_loc");
                    cameraChangeIntent.putExtra("location_provider", false);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(cameraChangeIntent);
                } else {
                    // Only the 0 to 1 transition restarts the service; repeated enabled broadcasts
                    // while the status is 1 do nothing.
                    if (CameraDisableService.networkProviderStatus == 0) {
                        // No password required NPFMT
                        if (FileUtils.passAndRate[0].equals("NoPasswordForMeToday")) {
                            CameraDisableService.switchCamera(context, false);
                        } else {
                            CameraDisableService.switchCamera(context, true);
                        }
                        CameraDisableService.networkProviderStatus = 1;
                        Intent servIntent = new Intent(context, CameraDisableService.class);
                        servIntent.putExtra("screen_state", "on");
                        servIntent.putExtra("starterApp", "PROVIDER_CHANGED");
                        // Location updates are removed before the service is started again with
                        // the provider-changed extras.
                        CameraDisableService.removeLocationUpdates();
                        AppUtils.getInstance().startForegroundService(context, servIntent);
                    }
                }
            }
        }
    }
}
