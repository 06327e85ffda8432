/*
 * Mutable pair holder with no checks: either end may be null and last may fall before first, which
 * DayPickerView's range test tolerates.
 */
package com.zalnezo.albayan.common.calendarlistview.library.model;

/**
 * The first and the last day picked on the calendar; the last is null until it is picked.
 */
public class SelectedDays<K> {
    private K first;
    private K last;

    public K getFirst() {
        return first;
    }

    public void setFirst(K first) {
        this.first = first;
    }

    public K getLast() {
        return last;
    }

    public void setLast(K last) {
        this.last = last;
    }
}
