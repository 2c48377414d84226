package com.pelrotra.cameraandmicblocker.utils.appforground.detectors;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.pelrotra.cameraandmicblocker.utils.appforground.Utils;

import java.util.ArrayList;

public class LollipopDetector implements Detector {

    /**
     * @param context given context
     * @return returns up to three most recently used package names, the foreground app first (for android version 5+),
     * or null without usage stats permission
     */
    @Override
    public ArrayList<String> getForegroundApp(Context context) {
        if (!Utils.hasUsageStatsPermission(context)) {
            return null;
        }
        ArrayList<String> recentPackages = new ArrayList<>(3);
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long time = System.currentTimeMillis();

        // We get usage events for the last minute
        UsageEvents events = usm.queryEvents(time - 1000 * 60, time);
        // Apps moved to the foreground go to the front of the list, others are appended once
        UsageEvents.Event event = new UsageEvents.Event();
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            // Each foreground move puts the package at index 0, so the last one in the minute ends
            // up first.
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                if(recentPackages.contains(event.getPackageName())) {
                    recentPackages.remove(event.getPackageName());
                }
                recentPackages.add(0, event.getPackageName());
            }else {
                // Other events only append packages not yet seen; with no foreground event in the
                // minute, index 0 is just the first package seen.
                if(!recentPackages.contains(event.getPackageName())){
                    recentPackages.add(event.getPackageName());
                }
            }
        }
        // Keeps at most three entries; a minute with no events gives an empty list, not null.
        ArrayList<String> resultList = new ArrayList<>(3);
        if(recentPackages.size() > 0) {
            resultList.add(recentPackages.get(0));
        }
        if(recentPackages.size() > 1) {
            resultList.add(recentPackages.get(1));
        }
        if(recentPackages.size() > 2) {
            resultList.add(recentPackages.get(2));
        }
        return resultList;
    }
}
