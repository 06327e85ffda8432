/*
 * Immutable day value whose ordering folds year, month and day into one integer.
 */
package com.zalnezo.albayan.common.calendarlistview.library.model;

/**
 * One day of the calendar. The month is zero-based, as in Calendar.MONTH.
 */
public class CalendarDay implements Comparable<CalendarDay> {
    private final int year;
    private final int month;
    private final int day;

    public CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    @Override
    public int compareTo(CalendarDay other) {
        // Month at most 11 gives month * 32 at most 352, and adding a day up to 31 stays below
        // 400, so a later year always wins; likewise month 1 day 1 scores 33 against 31 for month
        // 0 day 31.
        return (year * 400 + month * 32 + day) - (other.year * 400 + other.month * 32 + other.day);
    }
}
