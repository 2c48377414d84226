/*
 * Contract for reporting the foreground app's package names, given a Context.
 */
package com.pelrotra.cameraandmicblocker.utils.appforground.detectors;

import android.content.Context;

import java.util.ArrayList;

public interface Detector {
    ArrayList<String> getForegroundApp(Context context);
}
