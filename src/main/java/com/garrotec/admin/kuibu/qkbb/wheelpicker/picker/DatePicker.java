/*
 * Builds a dialog of three NumberPicker wheels for year, month and day and reports the chosen date
 * through OnYearMonthDayPickListener. The setters only store fields, and show reads them to build
 * fresh wheels each time, so the setters must be called before show. While the dialog is open,
 * updateMonthAndDay narrows the month and day wheels whenever the year or month changes, using the
 * ends of the range and the real length of the month.
 */
package com.garrotec.admin.kuibu.qkbb.wheelpicker.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * 年月日滚轮选择对话框。可选范围由 setRangeStart/setRangeEnd 给出（月份从1开始），
 * 初始选中项落在范围之外时取最近的端点。
 */
public class DatePicker {

    private Activity activity;
    private int startYear = 1900, startMonth = 1, startDay = 1;
    private int endYear = 2100, endMonth = 12, endDay = 31;
    private int selectedYear, selectedMonth, selectedDay;
    private OnYearMonthDayPickListener onDatePickListener;
    private NumberPicker yearView, monthView, dayView;

    public DatePicker(Activity activity) {
        this.activity = activity;
        Calendar calendar = Calendar.getInstance();
        // Calendar counts months from 0, while this class counts from 1.
        setSelectedItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    public void setRangeStart(int year, int month, int day) {
        startYear = year;
        startMonth = month;
        startDay = day;
    }

    public void setRangeEnd(int year, int month, int day) {
        endYear = year;
        endMonth = month;
        endDay = day;
    }

    public void setSelectedItem(int year, int month, int day) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener onDatePickListener) {
        this.onDatePickListener = onDatePickListener;
    }

    public void show() {
        // Dates compare as yyyymmdd integers, so 2024-03-05 becomes 20240305 and plain integer
        // order matches date order for the clamp below.
        int selected = selectedYear * 10000 + selectedMonth * 100 + selectedDay;
        int start = startYear * 10000 + startMonth * 100 + startDay;
        int end = endYear * 10000 + endMonth * 100 + endDay;
        if (selected < start) {
            selected = start;
        } else if (selected > end) {
            selected = end;
        }

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        yearView = addWheel(layout, "年");
        monthView = addWheel(layout, "月");
        dayView = addWheel(layout, "日");
        yearView.setMinValue(startYear);
        yearView.setMaxValue(endYear);
        yearView.setValue(selected / 10000);
        // Order matters: the month range depends on the year and the day range on the month, so
        // each wheel gets its value only after the update that fixes its range, and NumberPicker
        // clamps a value outside that range.
        updateMonthAndDay();
        monthView.setValue(selected / 100 % 100);
        updateMonthAndDay();
        dayView.setValue(selected % 100);
        NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateMonthAndDay();
            }
        };
        // The day wheel needs no listener, since no other wheel's range depends on it.
        yearView.setOnValueChangedListener(changeListener);
        monthView.setOnValueChangedListener(changeListener);

        new AlertDialog.Builder(activity)
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onDatePickListener != null) {
                            // Month and day go out zero-padded to two digits, so 3 becomes "03";
                            // the year goes out as is.
                            onDatePickListener.onDatePicked(String.valueOf(yearView.getValue()),
                                    String.format(Locale.CHINA, "%02d", monthView.getValue()),
                                    String.format(Locale.CHINA, "%02d", dayView.getValue()));
                        }
                    }
                })
                .show();
    }

    private NumberPicker addWheel(LinearLayout layout, String unit) {
        NumberPicker wheel = new NumberPicker(activity);
        // The wheel does not wrap from its last value to its first, and blocking descendant focus
        // keeps its text field from being edited by keyboard.
        wheel.setWrapSelectorWheel(false);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        layout.addView(wheel);
        TextView label = new TextView(activity);
        label.setText(unit);
        label.setPadding(8, 0, 16, 0);
        layout.addView(label);
        return wheel;
    }

    /*按所选年份和月份限定月、日的范围*/
    private void updateMonthAndDay() {
        int year = yearView.getValue();
        setRange(monthView, year == startYear ? startMonth : 1, year == endYear ? endMonth : 12);
        int month = monthView.getValue();
        // GregorianCalendar months are 0-based; February 2024 gives 29 days.
        int days = new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        int minDay = year == startYear && month == startMonth ? startDay : 1;
        // Only the first and last month of the range are cut short, and the end day is also capped
        // at the month's real length.
        int maxDay = year == endYear && month == endMonth ? Math.min(endDay, days) : days;
        setRange(dayView, minDay, maxDay);
    }

    private void setRange(NumberPicker picker, int min, int max) {
        // The minimum drops to 1 first so that it never exceeds the new maximum between the calls,
        // for example when moving from months 10..12 to 1..3.
        picker.setMinValue(1);
        picker.setMaxValue(max);
        picker.setMinValue(min);
    }

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }
}
