/*
 * Launches the app the way a home screen would and checks the first state of its main screen. It
 * finds the single launcher activity in the manifest, builds it through the full lifecycle, and
 * then reads the status texts, the chart's region count, the drawer's item count and the
 * manual-block label.
 */
package com.pelrotra.cameraandmicblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.pelrotra.cameraandmicblocker.application.SimpleCameraDisableApp;
import com.pelrotra.cameraandmicblocker.ui.views.SemiCircle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void tearDown() throws Exception {
        // Clears the shared process state, such as the FileUtils arrays and the singletons, so the
        // next test starts fresh.
        TestSupport.resetProcessState();
    }

    @Test
    public void appStartsOnTheMainScreenFromItsManifest() throws Exception {
        SimpleCameraDisableApp app = (SimpleCameraDisableApp) RuntimeEnvironment.getApplication();
        // The intent is limited to this package, so launcher activities from other apps cannot
        // make the count differ from 1.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        assertEquals(1, launchers.size());

        // The class comes from the manifest entry and not from a literal, so this test follows
        // whichever activity is declared as the launcher.
        Class<? extends Activity> main = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();

        assertEquals(app.getString(R.string.txt_unblocked), ((TextView) activity.findViewById(R.id.tv_camera_status)).getText().toString());
        assertEquals(app.getString(R.string.txt_block_camera), ((TextView) activity.findViewById(R.id.tv_circle_status)).getText().toString());
        // The chart is expected to start with 3 regions, and the drawer at 199 with 6 items.
        assertEquals(3, ((SemiCircle) activity.findViewById(R.id.semi_circle_chart)).regionList.size());
        ListView drawer = activity.findViewById(R.id.navigation_drawer_menu);
        assertEquals(6, drawer.getAdapter().getCount());
        assertTrue(TestSupport.shownTexts(activity).contains(app.getString(R.string.txt_block_manually)));
    }
}
