/*
 * Resolves the app's own launcher activity through the package manager, drives it through its full
 * lifecycle under Robolectric, then prints every visible text on the main screen and each row of
 * the navigation drawer.
 */
package com.pelrotra.cameraandmicblocker;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: Robolectric, as the host, creates the Application from the
 * manifest and starts the launcher activity; this prints what the main screen shows.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Limiting the query to the app's package keeps launcher entries of other packages known
        // to the runtime out of the result.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // get(0) throws IndexOutOfBoundsException when no launcher activity resolves; with
        // several, the first one returned is used.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        // setup() runs create, start, postCreate, resume and visible, so views are laid out before
        // they are read.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();

        System.out.println("== " + app.getClass().getSimpleName() + " started " + launcher.activityInfo.name);
        System.out.println("== Main screen shows:");
        for (String text : TestSupport.shownTexts(activity)) {
            System.out.println("   " + text);
        }
        ListView drawer = activity.findViewById(R.id.navigation_drawer_menu);
        System.out.println("== Drawer menu:");
        // A null convertView makes the adapter build a fresh row each time; the cast expects every
        // drawer row to be a TextView.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            System.out.println("   " + ((TextView) drawer.getAdapter().getView(i, null, drawer)).getText());
        }
    }
}
