/*
 * Robolectric tests for the camera and microphone whitelist. Fake packages are installed with
 * chosen permissions and launcher entries, and table rows are seeded through DatabaseUtil. The
 * tests then check the list screen, pinned shortcuts and the shortcut controller activity. They
 * also check that UseCameraNowService lifts blocking and that usage events bring it back. The
 * usage-access hint and cleanup when an app cannot start or is removed are covered as well. setUp
 * enables the admin, grants CAMERA, allows pinning and grants usage access; tearDown clears
 * process statics.
 */
package com.pelrotra.cameraandmicblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrotra.cameraandmicblocker.application.SimpleCameraDisableApp;
import com.pelrotra.cameraandmicblocker.model.WhiteListAppBean;
import com.pelrotra.cameraandmicblocker.receiver.TakePicAlarmReciever;
import com.pelrotra.cameraandmicblocker.receiver.UninstallAppReceiver;
import com.pelrotra.cameraandmicblocker.sharedpref.MySharedPreference;
import com.pelrotra.cameraandmicblocker.ui.activity.HintUsageAccessActivity;
import com.pelrotra.cameraandmicblocker.ui.activity.WhiteListActivity;
import com.pelrotra.cameraandmicblocker.ui.activity.WhitelistAppControllerActivity;
import com.pelrotra.cameraandmicblocker.utils.AppUtils;
import com.pelrotra.cameraandmicblocker.utils.DatabaseUtil;
import com.pelrotra.cameraandmicblocker.utils.state.BlockingSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class WhitelistTest {

    /**
     * The package name doubles as the pinned shortcut id and as the table key in these assertions.
     */
    private static final String VIDEO = "com.example.video";
    private SimpleCameraDisableApp app;

    @Before
    public void setUp() {
        // The cast holds only while the manifest names SimpleCameraDisableApp as the application
        // class.
        app = (SimpleCameraDisableApp) RuntimeEnvironment.getApplication();
        TestSupport.activateAdmin(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(shortcuts()).setIsRequestPinShortcutSupported(true);
        // Usage access starts granted; the hint test overrides it with MODE_IGNORED to take the
        // path without it.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetProcessState();
    }

    /**
     * Registers a fake package with the shadow package manager. requestedPermissions decides
     * whether it belongs in the list: in the second test, Notes with INTERNET alone is left out.
     * launchable adds a packageName + ".Main" activity with a MAIN/LAUNCHER filter; the last test
     * passes false to get an app that cannot start.
     */
    private void install(String packageName, String label, boolean launchable, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        if (launchable) {
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
    }

    /**
     * A row as the whitelist table holds it; isSel 1 marks it checked.
     */
    private static WhiteListAppBean stored(String packageName, String name, int isSel) {
        WhiteListAppBean bean = new WhiteListAppBean();
        bean.setPackageName(packageName);
        bean.setName(name);
        bean.setIsSel(isSel);
        return bean;
    }

    /**
     * The rows appear only after real time passes, so this polls at most 100 times, 50 ms apart
     * (about 5 s), idling the main looper each round until the adapter has items. One more sleep
     * and idle lets the bound child views lay out. If nothing loads, an empty list comes back.
     * Only laid-out children are counted, and each is expected to be a CheckBox.
     */
    private List<String> rows(WhiteListActivity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.rv_app_list);
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((CheckBox) list.getChildAt(i)).getText().toString());
        }
        return names;
    }

    private List<WhiteListAppBean> table() {
        return DatabaseUtil.getInstance(app).getWhiteAppList();
    }

    private ShortcutManager shortcuts() {
        return app.getSystemService(ShortcutManager.class);
    }

    @Test
    public void checkingAnAppPinsItsShortcutWhichLiftsBlockingUntilAnotherAppComesToTheFront() throws Exception {
        install(VIDEO, "Video", true, Manifest.permission.CAMERA);
        // State 2 is the camera-only value (WidgetTest reaches it with the camera toggle alone);
        // disableCamera with "1" then puts the block in force before the list opens.
        BlockingSettings.getInstance(MySharedPreference.getInstance(app).getSharedPref()).setState(2);
        AppUtils.getInstance().disableCamera(app, true, "1");
        SimpleCameraDisable main = Robolectric.buildActivity(SimpleCameraDisable.class).setup().get();
        ListView drawer = main.findViewById(R.id.navigation_drawer_menu);
        // Drawer row 5 is expected to start WhiteListActivity, which is then built from that exact
        // intent.
        drawer.getAdapter().getView(5, null, drawer).performClick();
        WhiteListActivity list = Robolectric.buildActivity(WhiteListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(List.of("Video"), rows(list));

        RecyclerView recycler = list.findViewById(R.id.rv_app_list);
        // One click should both store isSel 1 and pin a shortcut whose id is the package and whose
        // intent targets WhitelistAppControllerActivity.
        recycler.getChildAt(0).performClick();
        assertEquals(1, table().get(0).getIsSel());
        ShortcutInfo pinned = shortcuts().getPinnedShortcuts().get(0);
        assertEquals(VIDEO, pinned.getId());
        Intent shortcut = pinned.getIntent();
        assertEquals(WhitelistAppControllerActivity.class.getName(), shortcut.getComponent().getClassName());

        WhitelistAppControllerActivity controller = Robolectric.buildActivity(WhitelistAppControllerActivity.class, shortcut).setup().get();
        assertEquals(VIDEO, shadowOf(controller).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(controller.isFinishing());
        Context service = TestSupport.handleWork(new Intent().putExtra("whitelist_app_package", VIDEO).putExtra("ThisIsAnAlarm", "NO"));
        assertFalse(TestSupport.isCameraDisabled(app));
        assertEquals("0", TestSupport.fileLines(app, "StateFile.txt").get(1));

        UsageStatsManager usage = app.getSystemService(UsageStatsManager.class);
        // Events a little in the past, inside the minute the detector looks at.
        shadowOf(usage).addEvent(VIDEO, System.currentTimeMillis() - 2000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        // idleFor moves Robolectric's clock 4 s, letting delayed foreground checks run; with the
        // whitelisted app in front, no re-block alarm may exist yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(TestSupport.alarmsFor(service, TakePicAlarmReciever.class).isEmpty());
        // Another package moving to the front should schedule the re-block alarm, whose intent
        // carries oldState "1", the state before the lift.
        shadowOf(usage).addEvent("com.example.other", System.currentTimeMillis() - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        ShadowAlarmManager.ScheduledAlarm again = TestSupport.alarmsFor(service, TakePicAlarmReciever.class).get(0);
        Intent fired = shadowOf(again.operation).getSavedIntent();
        assertEquals("1", fired.getStringExtra("oldState"));
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // The alarm-path work item gets that oldState as originalAppState1, and the camera block
        // returns.
        TestSupport.handleWork(new Intent().putExtra("ThisIsAnAlarm", "YES").putExtra("originalAppState1", fired.getStringExtra("oldState")));
        assertTrue(TestSupport.isCameraDisabled(app));
        assertEquals("1", TestSupport.fileLines(app, "StateFile.txt").get(1));

        // Unchecking stores isSel 0 and disables the pinned shortcut rather than removing it.
        recycler.getChildAt(0).performClick();
        assertEquals(0, table().get(0).getIsSel());
        assertEquals(Set.of(VIDEO), TestSupport.disabledShortcuts());
    }

    @Test
    public void theListKeepsCameraAndMicAppsAndPrunesStaleRows() throws Exception {
        // Video asks for CAMERA and Recorder for RECORD_AUDIO, so both qualify; Notes and "No
        // longer" ask only for INTERNET.
        install(VIDEO, "Video", true, Manifest.permission.CAMERA);
        install("com.example.recorder", "Recorder", true, Manifest.permission.RECORD_AUDIO);
        install("com.example.notes", "Notes", true, Manifest.permission.INTERNET);
        install("com.example.nolonger", "No longer", true, Manifest.permission.INTERNET);
        DatabaseUtil db = DatabaseUtil.getInstance(app);
        db.addWhiteListApp(stored(VIDEO, "Video", 1));
        db.addWhiteListApp(stored("com.example.gone", "Gone", 1));
        db.addWhiteListApp(stored("com.example.nolonger", "No longer", 0));
        // Only the uninstalled package gets a pinned shortcut, so its disabling can be told apart.
        AppUtils.getInstance().createShortCut(app, "com.example.gone", "Gone");

        WhiteListActivity list = Robolectric.buildActivity(WhiteListActivity.class).setup().get();

        // Only the two qualifying apps show, in this order, even though "No longer" has a stored
        // row.
        assertEquals(List.of("Recorder", "Video"), rows(list));
        List<String> kept = new ArrayList<>();
        for (WhiteListAppBean bean : table()) {
            kept.add(bean.getPackageName() + "=" + bean.getIsSel());
        }
        // Sorting with null uses String order, since the table's own order is not what is checked.
        kept.sort(null);
        // Video lost its shortcut, so it is no longer checked.
        assertEquals(List.of("com.example.recorder=0", "com.example.video=0"), kept);
        // The rows for the removed package and for the unqualified one are gone, and the removed
        // package's shortcut is disabled.
        assertEquals(Set.of("com.example.gone"), TestSupport.disabledShortcuts());
    }

    @Test
    public void withoutUsageAccessTheSettingsOpenUnderTheHintAndAReturnWithoutItCloses() {
        // MODE_IGNORED takes usage access away for this test only.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        ComponentName usageAccess = new ComponentName("com.android.settings", "com.android.settings.UsageAccess");
        // A settings activity that answers ACTION_USAGE_ACCESS_SETTINGS is registered so that
        // intent can resolve.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(usageAccess);
        IntentFilter filter = new IntentFilter(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(usageAccess, filter);

        ActivityController<WhiteListActivity> controller = Robolectric.buildActivity(WhiteListActivity.class).setup();
        // The hint opens on top of the usage access settings, only when those can be opened.
        assertEquals(HintUsageAccessActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Tapping the hint's root view should finish it.
        HintUsageAccessActivity hint = Robolectric.buildActivity(HintUsageAccessActivity.class).setup().get();
        hint.findViewById(R.id.rl_view).performClick();
        assertTrue(hint.isFinishing());

        // Pausing and resuming stands in for a return from settings; with access still missing,
        // the list activity finishes.
        controller.pause().resume();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void anAppThatCannotStartOrIsRemovedLosesItsRowAndShortcut() throws Exception {
        // launchable false leaves the package without a launcher entry, so it cannot be started.
        install(VIDEO, "Video", false, Manifest.permission.CAMERA);
        DatabaseUtil.getInstance(app).addWhiteListApp(stored(VIDEO, "Video", 1));
        AppUtils.getInstance().createShortCut(app, VIDEO, "Video");
        Intent shortcut = shortcuts().getPinnedShortcuts().get(0).getIntent();

        // Opening the shortcut of an app that cannot start should drop its row and disable its
        // shortcut.
        Robolectric.buildActivity(WhitelistAppControllerActivity.class, shortcut).setup();
        assertTrue(table().isEmpty());
        assertEquals(Set.of(VIDEO), TestSupport.disabledShortcuts());

        DatabaseUtil.getInstance(app).addWhiteListApp(stored("com.example.recorder", "Recorder", 1));
        AppUtils.getInstance().createShortCut(app, "com.example.recorder", "Recorder");
        // The receiver reads the package from the "package:" URI; the disabled set still holds
        // VIDEO from before, so both ids are expected.
        new UninstallAppReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.recorder")));
        assertTrue(table().isEmpty());
        assertEquals(Set.of(VIDEO, "com.example.recorder"), TestSupport.disabledShortcuts());
    }
}
