/*
 * Robolectric tests for the secondary screens reached from the main screen's navigation drawer
 * (about, share, language, the rate dialog) and for the separate test screen with its chart. Most
 * tests build a fresh main activity and click a drawer row by position. They then read the intent
 * that Robolectric recorded instead of launching it, and build the target activity from that
 * intent. The locale and the files written through FileUtils carry over between activities within
 * one test, so tearDown sets English again and resets process state through TestSupport before the
 * next test.
 */
package com.pelrotra.cameraandmicblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelrotra.cameraandmicblocker.application.SimpleCameraDisableApp;
import com.pelrotra.cameraandmicblocker.ui.activity.AboutActivity;
import com.pelrotra.cameraandmicblocker.ui.activity.LanguageActivity;
import com.pelrotra.cameraandmicblocker.ui.activity.MainActivityTest;
import com.pelrotra.cameraandmicblocker.ui.views.SemiCircle;
import com.pelrotra.cameraandmicblocker.utils.FileUtils;
import com.pelrotra.cameraandmicblocker.utils.LocaleHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    /**
     * The Robolectric application cast to the app's own class, used for string resources, the
     * stored files and the locale.
     */
    private SimpleCameraDisableApp app;

    @Before
    public void setUp() {
        app = (SimpleCameraDisableApp) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // Setting English comes before the reset because the language test saves German, and the
        // next test should start on English strings.
        LocaleHelper.setLocale(app, "en");
        TestSupport.resetProcessState();
    }

    private SimpleCameraDisable main() {
        // setup() drives the activity through create, start and resume, so its views exist and the
        // drawer adapter is filled before any click.
        return Robolectric.buildActivity(SimpleCameraDisable.class).setup().get();
    }

    /**
     * Builds the row view at the given adapter position and clicks it as a tap would. The activity
     * start it triggers is only recorded, so the returned intent can be built into the next
     * screen, or it is null when nothing was started. Positions used here are 0 (about), 2 (share)
     * and 3 (language).
     */
    private static Intent openFromDrawer(SimpleCameraDisable main, int item) {
        ListView drawer = main.findViewById(R.id.navigation_drawer_menu);
        drawer.getAdapter().getView(item, null, drawer).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Casts without checking, so an id that is not a TextView fails the test with a
     * ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutShowsTheVersionAndGoesBackToTheMainScreenWhenOpenedFromOutside() {
        Intent about = openFromDrawer(main(), 0);
        AboutActivity fromMenu = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("Version 1.10 (14)", text(fromMenu, R.id.tv_app_version));
        fromMenu.findViewById(R.id.iv_back).performClick();
        assertTrue(fromMenu.isFinishing());
        // Opened from the drawer, with no extras, back only finishes the screen and starts
        // nothing.
        assertEquals(null, shadowOf(fromMenu).getNextStartedActivity());

        Bundle extras = new Bundle();
        // The "fromWhere" extra set to "Plugin" marks an opening from outside the app, where back
        // must start the main screen itself because there is none below.
        extras.putString("fromWhere", "Plugin");
        AboutActivity fromPlugin = Robolectric.buildActivity(AboutActivity.class, new Intent().putExtras(extras)).setup().get();
        // Runs the work the screen posted to the main looper during setup, so the back click sees
        // the finished state.
        shadowOf(Looper.getMainLooper()).idle();
        fromPlugin.findViewById(R.id.iv_back).performClick();
        assertEquals(SimpleCameraDisable.class.getName(), shadowOf(fromPlugin).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareOffersTheSharingMessage() {
        // Position 2 yields a chooser that wraps the actual share intent.
        Intent chooser = openFromDrawer(main(), 2);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app.getString(R.string.header_invite_message), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The wrapped share intent travels in EXTRA_INTENT, and its text is a fixed prefix
        // followed by the sharing_link resource.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals("Block your camera and microphone with this app: " + app.getString(R.string.sharing_link), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aChosenLanguageChangesTheScreenAtOnceAndTheMainScreenAfterBack() {
        SimpleCameraDisable main = main();
        Intent open = openFromDrawer(main, 3);
        ActivityController<LanguageActivity> controller = Robolectric.buildActivity(LanguageActivity.class, open).setup();
        LanguageActivity language = controller.get();
        Spinner spinner = language.findViewById(R.id.sp_language);
        // The spinner holds one entry per item of language_array and starts at position 0 while
        // the locale is English.
        assertEquals(app.getResources().getStringArray(R.array.language_array).length, spinner.getAdapter().getCount());
        assertEquals(0, spinner.getSelectedItemPosition());

        // Position 1 is the entry that yields the German texts asserted below; the selection
        // listener is posted, so the looper must be idled before the headers change.
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sprache", text(language, R.id.tv_header_title));
        assertEquals("Sprache wählen", text(language, R.id.tv_change_language));

        language.findViewById(R.id.iv_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back from the language screen finishes the main activity that opened it and starts it
        // again, so the main screen is rebuilt under the new locale.
        assertTrue(main.isFinishing());
        Intent again = shadowOf(main).getNextStartedActivity();
        assertEquals(SimpleCameraDisable.class.getName(), again.getComponent().getClassName());
        // Building the restarted main screen from the recorded intent shows that it renders in
        // German.
        SimpleCameraDisable german = Robolectric.buildActivity(SimpleCameraDisable.class, again).setup().get();
        assertTrue(TestSupport.shownTexts(german).contains("Von Hand sperren"));

        // A new language screen, as after a restart, starts on the saved language.
        LanguageActivity reopened = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        // The spinner position comes from the saved language "de", not from the selection made in
        // the other instance.
        assertEquals(1, ((Spinner) reopened.findViewById(R.id.sp_language)).getSelectedItemPosition());
        assertEquals("de", LocaleHelper.getLanguage(app));
    }

    /**
     * Writes the launch count into slot 1 of the static FileUtils.passAndRate array and persists
     * the whole array to encFile.txt before launching. The array is shared, so its other slots
     * keep whatever earlier writes left there.
     */
    private SimpleCameraDisable mainAfterLaunches(String count) {
        FileUtils.passAndRate[1] = count;
        FileUtils.getInstance().updatePasswordTxtFile(app, FileUtils.passAndRate);
        return main();
    }

    @Test
    public void theRateDialogShowsAtTheFourthLaunchAndEachAnswerHidesIt() throws Exception {
        // With a stored count of "1" the dialog stays hidden, and the launch itself raises the
        // count to "2", so each launch adds one.
        assertEquals(View.GONE, mainAfterLaunches("1").findViewById(R.id.dialog_rate).getVisibility());
        assertEquals("2", TestSupport.fileLines(app, "encFile.txt").get(1));

        // A stored "3" becomes the fourth launch, which is the one that shows the dialog.
        SimpleCameraDisable later = mainAfterLaunches("3");
        assertEquals(View.VISIBLE, later.findViewById(R.id.dialog_rate).getVisibility());
        later.findViewById(R.id.text_view_later).performClick();
        assertEquals(View.GONE, later.findViewById(R.id.dialog_rate).getVisibility());
        // Answering "later" hides the dialog and sets the stored count back to "0".
        assertEquals("0", TestSupport.fileLines(app, "encFile.txt").get(1));

        SimpleCameraDisable no = mainAfterLaunches("3");
        // Idles before clicking so the work posted during launch has run and cannot undo the
        // click's effect.
        shadowOf(Looper.getMainLooper()).idle();
        no.findViewById(R.id.text_view_no).performClick();
        assertEquals(View.GONE, no.findViewById(R.id.dialog_rate).getVisibility());

        SimpleCameraDisable now = mainAfterLaunches("3");
        shadowOf(Looper.getMainLooper()).idle();
        now.findViewById(R.id.text_view_now).performClick();
        assertEquals(View.GONE, now.findViewById(R.id.dialog_rate).getVisibility());
        // Rating now starts an ACTION_VIEW intent whose data string is the market_link resource,
        // and it stores "5" as the count.
        Intent market = shadowOf(now).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(app.getString(R.string.market_link), market.getDataString());
        assertEquals("5", TestSupport.fileLines(app, "encFile.txt").get(1));
    }

    @Test
    public void theTestScreenShowsItsMenuAndChartAndLogsTheTouchedSector() {
        MainActivityTest screen = Robolectric.buildActivity(MainActivityTest.class).setup().get();
        ListView drawer = screen.findViewById(R.id.navigation_drawer_menu);
        // The test screen's drawer has six rows, and its chart is built with three regions.
        assertEquals(6, drawer.getAdapter().getCount());
        assertTrue(screen.findViewById(R.id.toolbar).isShown());
        SemiCircle chart = screen.findViewById(R.id.semi_circle_chart);
        assertEquals(3, chart.regionList.size());

        // A single ACTION_DOWN at view coordinates (280, 150), with time and meta state 0,
        // dispatched straight to the chart without a matching ACTION_UP.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 280, 150, 0));

        boolean logged = false;
        // Scans every entry logged under the tag "TAG"; the OR keeps the flag true once any entry
        // matches, so the order of entries does not matter.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TAG")) {
            logged |= item.msg.equals(":->Touchhh2");
        }
        assertTrue(logged);
    }
}
