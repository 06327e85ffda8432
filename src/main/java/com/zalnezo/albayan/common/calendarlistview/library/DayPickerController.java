package com.zalnezo.albayan.common.calendarlistview.library;

import com.zalnezo.albayan.common.calendarlistview.library.model.CalendarDay;
import com.zalnezo.albayan.common.calendarlistview.library.model.SelectedDays;

/**
 * Host of a DayPickerView: sets how far the calendar reaches and hears about every picked day.
 */
public interface DayPickerController {
    /**
     * The calendar shows the months from the current one to December of this year.
     */
    int getMaxYear();

    /**
     * Called for every tapped day; the month is zero-based.
     */
    void onDaySelected(int year, int month, int day);

    /**
     * Called once a last day has been picked after a first one.
     */
    void onDaysSelected(SelectedDays<CalendarDay> selectedDays);
}
