/*
 * Robolectric tests of time-mode blocking: picking the time sector on the main screen, editing the
 * schedule in DisableByTimeActivity, the start and end alarms filed for TimeAlarmReceiver, and the
 * AppUtils time arithmetic. A schedule is a string array in TimeFile.txt order. It holds start and
 * end times as "hh:mm am/pm", one "0"/"1" flag per weekday at index DAY_OF_WEEK + 1, and the
 * request codes of the start and end alarms at indexes 9 and 10. Alarms are told apart by their
 * "type" extra, 1 for start and 2 for end. setUp grants phone and audio permissions and activates
 * the admin, and tearDown resets the process-wide state.
 */
package com.pelrotra.cameraandmicblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelrotra.cameraandmicblocker.application.SimpleCameraDisableApp;
import com.pelrotra.cameraandmicblocker.receiver.BootReceiver;
import com.pelrotra.cameraandmicblocker.receiver.TimeAlarmReceiver;
import com.pelrotra.cameraandmicblocker.sharedpref.MySharedPreference;
import com.pelrotra.cameraandmicblocker.ui.activity.DisableByTimeActivity;
import com.pelrotra.cameraandmicblocker.utils.AppUtils;
import com.pelrotra.cameraandmicblocker.utils.FileUtils;
import com.pelrotra.cameraandmicblocker.utils.state.BlockingSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    /**
     * Checkbox ids in Calendar order, so DAY_OF_WEEK - 1 picks the box: Sunday (1) is index 0.
     */
    private static final int[] DAY_IDS = {R.id.cb_sun, R.id.cb_mon, R.id.cb_tue, R.id.cb_wed,
            R.id.cb_thu, R.id.cb_fri, R.id.cb_sat};

    private SimpleCameraDisableApp app;

    @Before
    public void setUp() {
        app = (SimpleCameraDisableApp) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
        TestSupport.activateAdmin(app);
        BlockingSettings.getInstance(MySharedPreference.getInstance(app).getSharedPref()).setState(2);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetProcessState();
    }

    /**
     * Sends only an ACTION_DOWN to the chart; the tests pick sectors by coordinate, (40, 150) for
     * time mode and (160, 20) for manual.
     */
    private void touchSector(SimpleCameraDisable activity, float x, float y) {
        activity.findViewById(R.id.semi_circle_chart).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first TimeAlarmReceiver alarm whose saved intent has this type, or null if there
     * is none. A missing extra reads as 0, which never matches 1 or 2.
     */
    private ShadowAlarmManager.ScheduledAlarm timeAlarm(int type) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : TestSupport.alarmsFor(app, TimeAlarmReceiver.class)) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("type", 0) == type) return alarm;
        }
        return null;
    }

    @Test
    public void timeSectorOpensTheScheduleWhoseChangesAreSavedAndArmed() throws Exception {
        SimpleCameraDisable main = Robolectric.buildActivity(SimpleCameraDisable.class).setup().get();
        touchSector(main, 40, 150);
        // Choosing time mode stores option 0, but with no day checked yet no start alarm is
        // expected.
        assertEquals(0, MySharedPreference.getInstance(app).getLastSelectedOption());
        assertEquals(null, timeAlarm(1));

        // A click on the circle background opens the schedule for a result; the test then builds
        // that activity from the recorded intent.
        main.findViewById(R.id.rl_circle_bg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(DisableByTimeActivity.class.getName(), opened.getComponent().getClassName());

        DisableByTimeActivity schedule = Robolectric.buildActivity(DisableByTimeActivity.class, opened).setup().get();
        schedule.findViewById(R.id.tv_start_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Only tomorrow's box gets checked, so the next start must fall tomorrow at 06:30, even if
        // 06:30 is still ahead today.
        picker.updateTime(6, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Calendar now = Calendar.getInstance();
        Calendar tomorrow = (Calendar) now.clone();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // For example, a Friday tomorrow (DAY_OF_WEEK 6) clicks DAY_IDS[5], cb_fri.
        schedule.findViewById(DAY_IDS[tomorrow.get(Calendar.DAY_OF_WEEK) - 1]).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> timeFile = TestSupport.fileLines(app, "TimeFile.txt");
        assertEquals("06:30 am", timeFile.get(0));
        // The end time was never edited, so 11:59 pm is the value the schedule starts with.
        assertEquals("11:59 pm", timeFile.get(1));
        // The same day sits at file index DAY_OF_WEEK + 1, so Friday (6) is at index 7.
        assertEquals("1", timeFile.get(tomorrow.get(Calendar.DAY_OF_WEEK) + 1));

        ShadowAlarmManager.ScheduledAlarm start = timeAlarm(1);
        // The PendingIntent request code of each alarm must equal the code stored at index 9 for
        // the start alarm or index 10 for the end alarm.
        assertEquals(Integer.parseInt(timeFile.get(9)), shadowOf(start.operation).getRequestCode());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(start.triggerAtTime);
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        ShadowAlarmManager.ScheduledAlarm end = timeAlarm(2);
        assertEquals(Integer.parseInt(timeFile.get(10)), shadowOf(end.operation).getRequestCode());
        at.setTimeInMillis(end.triggerAtTime);
        // The end alarm only needs its time checked; it is due at 23:59.
        assertEquals(23, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(59, at.get(Calendar.MINUTE));

        // Leaving time mode for the manual sector cancels both alarms.
        touchSector(main, 160, 20);
        assertTrue(TestSupport.alarmsFor(app, TimeAlarmReceiver.class).isEmpty());
    }

    @Test
    public void choosingTimeModeInsideTheWindowOfACheckedDayBlocksAtOnce() throws Exception {
        String[] times = FileUtils.getInstance().getTimeFromTxtFile(app, FileUtils.timeTxtFile);
        // With today's box checked, the test expects the current time to fall inside the stored
        // window, so choosing time mode blocks at once and writes state "3".
        times[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 1] = "1";
        FileUtils.getInstance().updateTimeTxtFile(app, times);
        SimpleCameraDisable main = Robolectric.buildActivity(SimpleCameraDisable.class).setup().get();

        touchSector(main, 40, 150);

        assertTrue(TestSupport.isCameraDisabled(app));
        assertEquals("3", TestSupport.fileLines(app, "StateFile.txt").get(1));
    }

    @Test
    public void startAlarmBlocksAndReArmsAndEndAlarmUnblocks() throws Exception {
        // A one-element array lets the anonymous receiver count; each start or end alarm is
        // expected to send exactly one camera_state_change broadcast.
        final int[] broadcasts = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter("camera_state_change"));
        String[] times = FileUtils.getInstance().getTimeFromTxtFile(app, FileUtils.timeTxtFile);
        // The end index of fill is exclusive, so indexes 2 to 8 (all seven days) are checked,
        // which ensures every re-armed alarm has a next occurrence.
        java.util.Arrays.fill(times, 2, 9, "1");
        FileUtils.getInstance().updateTimeTxtFile(app, times);

        // Called directly, the start alarm is expected to block, record state "3", start the
        // service with block=true and arm the next start.
        new TimeAlarmReceiver().onReceive(app, new Intent().putExtra("type", 1));

        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestSupport.isCameraDisabled(app));
        assertEquals("3", TestSupport.fileLines(app, "StateFile.txt").get(1));
        assertEquals(1, broadcasts[0]);
        assertTrue(TestSupport.lastStartedService(app).getBooleanExtra("block", false));
        // The re-armed start alarm must lie in the future rather than repeat the one just handled.
        assertTrue(timeAlarm(1).triggerAtTime > System.currentTimeMillis());

        new TimeAlarmReceiver().onReceive(app, new Intent().putExtra("type", 2));

        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(TestSupport.isCameraDisabled(app));
        assertEquals("0", TestSupport.fileLines(app, "StateFile.txt").get(1));
        assertEquals(2, broadcasts[0]);
        // The default of true makes this fail if the extra is missing, so passing proves that
        // block=false was sent.
        assertFalse(TestSupport.lastStartedService(app).getBooleanExtra("block", true));
        assertTrue(timeAlarm(2).triggerAtTime > System.currentTimeMillis());
    }

    @Test
    public void clockChangeInTimeModeReArmsTheSchedule() {
        // Option 0 is time mode, and only Sunday (index 2) is checked.
        MySharedPreference.getInstance(app).setLastSelectedOption(0);
        String[] times = FileUtils.getInstance().getTimeFromTxtFile(app, FileUtils.timeTxtFile);
        times[2] = "1";
        FileUtils.getInstance().updateTimeTxtFile(app, times);

        // BootReceiver handles the clock change and is expected to re-arm one start alarm and one
        // end alarm.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));

        assertEquals(2, TestSupport.alarmsFor(app, TimeAlarmReceiver.class).size());
    }

    /**
     * Builds a 13-entry schedule with no day set, then flags each given day at index day + 1, so
     * Calendar.WEDNESDAY (4) sets index 5.
     */
    private static String[] schedule(String start, String end, int... checkedDays) {
        String[] schedule = {start, end, "0", "0", "0", "0", "0", "0", "0", "1234567", "7654321", "0", "0"};
        for (int day : checkedDays) {
            schedule[day + 1] = "1";
        }
        return schedule;
    }

    private static Calendar at(int dayOfMonth, int hour, int minute) {
        // December 2026: the 16th is a Wednesday.
        return new GregorianCalendar(2026, Calendar.DECEMBER, dayOfMonth, hour, minute);
    }

    @Test
    public void nextStartTimeFallsOnTheNextCheckedDay() {
        Calendar wednesday10 = at(16, 10, 0);
        // From Wednesday 10:00, an 11:00 start on a checked Wednesday is later today, while 08:00
        // has passed and moves a week on to the 23rd.
        assertEquals(at(16, 11, 0).getTimeInMillis(),
                AppUtils.getNextStartTime(schedule("11:00 am", "11:59 pm", Calendar.WEDNESDAY), wednesday10));
        assertEquals(at(23, 8, 0).getTimeInMillis(),
                AppUtils.getNextStartTime(schedule("08:00 am", "11:59 pm", Calendar.WEDNESDAY), wednesday10));
        // A Monday-only schedule jumps ahead to Monday the 21st at 20:15, so "08:15 pm" reads as
        // hour 20.
        assertEquals(at(21, 20, 15).getTimeInMillis(),
                AppUtils.getNextStartTime(schedule("08:15 pm", "11:59 pm", Calendar.MONDAY), wednesday10));
        // With no day checked, the result is -1.
        assertEquals(-1, AppUtils.getNextStartTime(schedule("00:00 am", "11:59 pm"), wednesday10));
        // "12:00 am" means midnight, so Thursday's start is 00:00 on the 17th.
        assertEquals(at(17, 0, 0).getTimeInMillis(),
                AppUtils.getNextStartTime(schedule("12:00 am", "11:59 pm", Calendar.THURSDAY), wednesday10));
    }

    @Test
    public void nextEndTimeIsTodayOrTomorrow() {
        Calendar wednesday10 = at(16, 10, 0);
        // The end time ignores checked days: 23:59 is still ahead and stays today, 09:00 has
        // passed and moves to tomorrow, and "12:30 pm" reads as 12:30 today, not 00:30.
        assertEquals(at(16, 23, 59).getTimeInMillis(), AppUtils.getNextEndTime(schedule("00:00 am", "11:59 pm"), wednesday10));
        assertEquals(at(17, 9, 0).getTimeInMillis(), AppUtils.getNextEndTime(schedule("00:00 am", "09:00 am"), wednesday10));
        assertEquals(at(16, 12, 30).getTimeInMillis(), AppUtils.getNextEndTime(schedule("00:00 am", "12:30 pm"), wednesday10));
    }

    @Test
    public void insideTheWindowOnlyOnACheckedDay() {
        // 10:00 falls inside 08:00 to 17:00 only when Wednesday is checked.
        assertTrue(AppUtils.isInsideSchedule(schedule("08:00 am", "05:00 pm", Calendar.WEDNESDAY), at(16, 10, 0)));
        assertFalse(AppUtils.isInsideSchedule(schedule("08:00 am", "05:00 pm", Calendar.TUESDAY), at(16, 10, 0)));
        // The end is exclusive: 17:00 exactly counts as outside.
        assertFalse(AppUtils.isInsideSchedule(schedule("08:00 am", "05:00 pm", Calendar.WEDNESDAY), at(16, 17, 0)));
        // A window past midnight belongs to the day it starts on.
        assertTrue(AppUtils.isInsideSchedule(schedule("10:00 pm", "06:00 am", Calendar.TUESDAY), at(16, 5, 0)));
        // So at 05:00 on Wednesday, a Wednesday-only window is outside, because it opens only at
        // 22:00 that evening.
        assertFalse(AppUtils.isInsideSchedule(schedule("10:00 pm", "06:00 am", Calendar.WEDNESDAY), at(16, 5, 0)));
    }
}
