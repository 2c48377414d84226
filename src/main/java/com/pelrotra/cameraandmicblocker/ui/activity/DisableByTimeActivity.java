package com.pelrotra.cameraandmicblocker.ui.activity;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelrotra.cameraandmicblocker.R;
import com.pelrotra.cameraandmicblocker.utils.AppUtils;
import com.pelrotra.cameraandmicblocker.utils.FileUtils;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.List;

/**
 * Edits the blocking schedule kept in TimeFile.txt: start and end time and the days of the week.
 * Each change is saved and re-arms the schedule.
 */
public class DisableByTimeActivity extends BaseActivity {

    /**
     * TimeFile.txt holds Sunday to Saturday at these lines.
     */
    private static final int FIRST_DAY_LINE = 2;

    @BindView(R.id.tv_header_title)
    TextView tvHeaderTitle;
    @BindView(R.id.tv_start_time)
    TextView tvStartTime;
    @BindView(R.id.tv_end_time)
    TextView tvEndTime;
    @BindViews({R.id.cb_sun, R.id.cb_mon, R.id.cb_tue, R.id.cb_wed, R.id.cb_thu, R.id.cb_fri, R.id.cb_sat})
    List<CheckBox> dayViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disable_by_time);
        ButterKnife.bind(this);

        tvHeaderTitle.setText(R.string.txt_block_by_time);
        // Reloading here makes the screen start from the file's contents even if another part
        // changed the shared array.
        FileUtils.daytimeState = FileUtils.getInstance().getTimeFromTxtFile(this, FileUtils.timeTxtFile);

        tvStartTime.setText(FileUtils.daytimeState[0]);
        tvEndTime.setText(FileUtils.daytimeState[1]);
        // getWeekdays is indexed by Calendar constants starting at SUNDAY (1), so box i gets
        // weekdays[1 + i]: box 0 is Sunday and box 6 is Saturday, in the device's language.
        String[] weekdays = new DateFormatSymbols().getWeekdays();
        for (int i = 0; i < dayViews.size(); i++) {
            dayViews.get(i).setText(weekdays[Calendar.SUNDAY + i]);
            // A day shows checked only when its line is exactly "1"; any other text leaves the box
            // unchecked.
            dayViews.get(i).setChecked("1".equals(FileUtils.daytimeState[FIRST_DAY_LINE + i]));
        }
    }

    @OnClick(R.id.tv_start_time)
    public void onStartTimeClick() {
        showTimePicker(0, tvStartTime);
    }

    @OnClick(R.id.tv_end_time)
    public void onEndTimeClick() {
        showTimePicker(1, tvEndTime);
    }

    @OnClick({R.id.cb_sun, R.id.cb_mon, R.id.cb_tue, R.id.cb_wed, R.id.cb_thu, R.id.cb_fri, R.id.cb_sat})
    public void onDayClick(View view) {
        int day = dayViews.indexOf(view);
        FileUtils.daytimeState[FIRST_DAY_LINE + day] = ((CheckBox) view).isChecked() ? "1" : "0";
        saveSchedule();
    }

    @OnClick(R.id.iv_back)
    public void onBackClick() {
        finish();
    }

    private void showTimePicker(final int line, final TextView view) {
        // The picker opens at the stored time. For example, "09:30 pm" parses to 21 * 60 + 30 =
        // 1290 minutes, giving hour 21 and minute 30.
        int minutes = AppUtils.parseScheduleTime(FileUtils.daytimeState[line]);
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                // Stored in the 12-hour form that parseScheduleTime reads back; for example, 21:05
                // becomes "09:05 pm".
                FileUtils.daytimeState[line] = AppUtils.formatScheduleTime(hourOfDay, minute);
                view.setText(FileUtils.daytimeState[line]);
                saveSchedule();
            }
        }, minutes / 60, minutes % 60, false).show();
    }

    /**
     * The file is written before the re-arm because disableCameraTime reads the file, not this
     * array. Reversing the order would arm alarms from the old schedule.
     */
    private void saveSchedule() {
        FileUtils.getInstance().updateTimeTxtFile(this, FileUtils.daytimeState);
        AppUtils.getInstance().disableCameraTime(this, 1);
    }
}
