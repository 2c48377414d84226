/*
 * Listens for status-bar notifications posted and removed on the device, and logs each lifecycle
 * event under one tag. The system binds the service and then reports the connection and each
 * notification through the overridden callbacks. No callback changes any state outside this
 * object.
 */
package com.pelrotra.cameraandmicblocker.services;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

public class NotificationService extends NotificationListenerService {

    Context context;

    @Override

    public void onCreate() {
        super.onCreate();
        Log.d("NotificationChanged", "onCreate");

        // The application context is kept instead of the service itself, so it stays valid beyond
        // this component's lifetime.
        context = getApplicationContext();

    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Log.d("NotificationChanged", "onNotificationPosted");

        String pack = sbn.getPackageName();

        // Notification.extras only exists from KitKat on, so older versions skip reading it.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Bundle extras = sbn.getNotification().extras;
        }

    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        Log.d("NotificationChanged", "Notification was removed");

    }


    @Override
    public IBinder onBind(Intent intent) {
        Log.d("NotificationChanged", "Bind called");

        // The superclass binder is the channel the system uses to deliver notifications, so it
        // must be returned unchanged.
        return super.onBind(intent);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        Log.d("NotificationChanged", "Configuration Changed");

        // The superclass is still called so the default configuration handling runs after the log.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onListenerConnected() {
        Log.d("NotificationChanged", "onListenerConnected Changed");

        super.onListenerConnected();
    }

    @Override
    public void onListenerDisconnected() {
        Log.d("NotificationChanged", "onListenerDisconnected Changed");

        super.onListenerDisconnected();
    }
}
