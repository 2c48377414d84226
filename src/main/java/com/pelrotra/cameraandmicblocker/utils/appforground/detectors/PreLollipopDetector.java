/*
 * Reports the package names of the top activities of up to two running tasks, using the deprecated
 * ActivityManager task list. Each top activity's package is looked up through PackageManager, and
 * the application's package name is added in the order the tasks are returned. If any lookup
 * fails, the whole result is null rather than a partial list.
 */
package com.pelrotra.cameraandmicblocker.utils.appforground.detectors;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PreLollipopDetector implements Detector {

    /**
     * @param context given context
     * @return returns the package names of the top running tasks (for android versions below 5, deprecated from android 5)
     */
    @SuppressWarnings("deprecation")
    @Override
    public ArrayList<String> getForegroundApp(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> mDetectedTaskInfos = am.getRunningTasks(2);
        ArrayList<String> foregroundPackages = new ArrayList<>(3);
        for(int i = 0; i < mDetectedTaskInfos.size(); i++){
            String mPackageName = mDetectedTaskInfos.get(i).topActivity.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            try {
                PackageInfo info = packageManager.getPackageInfo(mPackageName, 0);
                foregroundPackages.add(info.applicationInfo.packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // Any packages already collected are dropped with this return.
                return null;
            }
        }
        return foregroundPackages;
    }
}
