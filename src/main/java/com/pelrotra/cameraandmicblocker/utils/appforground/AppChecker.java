/*
 * Polls the apps in the foreground on the main looper and passes each non-empty list to a listener
 * until stop is called. The constructor picks a LollipopDetector on API 21 and up, otherwise a
 * PreLollipopDetector. whenOther and timeout only store values; each poll reads them again, so
 * changing them after start takes effect on the next run. start posts one Runnable at once, and
 * that Runnable reposts itself after each run. The running flag and the poll field are shared
 * between start, stop and the Runnable.
 */
package com.pelrotra.cameraandmicblocker.utils.appforground;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.pelrotra.cameraandmicblocker.utils.appforground.detectors.Detector;
import com.pelrotra.cameraandmicblocker.utils.appforground.detectors.LollipopDetector;
import com.pelrotra.cameraandmicblocker.utils.appforground.detectors.PreLollipopDetector;

import java.util.ArrayList;

/**
 * Polls the foreground apps on the main looper every timeout milliseconds and hands each
 * non-empty list to the listener, until stop is called.
 */
public class AppChecker {

    public interface Listener {
        void onForeground(ArrayList<String> list);
    }

    private final Detector detector;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    /**
     * Delay in milliseconds between one poll finishing and the next one starting. It is read each
     * time the Runnable reposts, so with the default of 1000 a poll that takes 200 ms leaves about
     * 1200 ms between starts.
     */
    private int timeout = 1000;
    private boolean running;
    private Runnable poll;

    public AppChecker() {
        detector = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? new LollipopDetector() : new PreLollipopDetector();
    }

    public AppChecker whenOther(Listener listener) {
        this.listener = listener;
        return this;
    }

    public AppChecker timeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public void start(Context context) {
        // The Runnable keeps only the application context across its reposts, never the context
        // that was passed in, such as an activity.
        final Context appContext = context.getApplicationContext();
        running = true;
        poll = new Runnable() {
            @Override
            public void run() {
                // A run already taken off the queue when stop clears the flag returns here instead
                // of polling once more.
                if (!running) return;
                ArrayList<String> list = detector.getForegroundApp(appContext);
                // A null or empty result, or a missing listener, skips the callback but keeps the
                // polling going.
                if (list != null && !list.isEmpty() && listener != null) {
                    listener.onForeground(list);
                }
                // The listener may have stopped the checker.
                if (running) handler.postDelayed(this, timeout);
            }
        };
        handler.post(poll);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(poll);
    }
}
