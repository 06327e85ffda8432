/*
 * Lays out a vertical list of months, one RecyclerView item per month, and builds each month's
 * grid of day cells anew on every bind. Taps go to onDayTapped, which stores the first and last
 * day in the shared SelectedDays, flips nextIsLast, redraws the list and notifies the controller.
 * setController must come before selectRange, because it creates the adapter and the adapter's
 * item count reads the controller's maximum year.
 */
package com.zalnezo.albayan.common.calendarlistview.library;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnezo.albayan.R;
import com.zalnezo.albayan.common.calendarlistview.library.model.CalendarDay;
import com.zalnezo.albayan.common.calendarlistview.library.model.SelectedDays;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * A vertically scrolling list of months, from the current month to December of the controller's
 * maximum year. The first tapped day starts a range and the next one ends it; the range is shown
 * highlighted and every pick is reported to the DayPickerController.
 */
public class DayPickerView extends RecyclerView {
    private DayPickerController controller;
    /**
     * One instance for the view's life; the same object is handed to onDaysSelected, so a
     * controller that keeps it sees later taps.
     */
    private final SelectedDays<CalendarDay> selectedDays = new SelectedDays<>();
    /**
     * True while the next tapped day ends the range rather than starting a new one.
     */
    private boolean nextIsLast;
    /**
     * Current month at construction time, pinned to day 1; it is position 0 of the list and the
     * base of every position computation.
     */
    private final Calendar firstMonth = Calendar.getInstance();

    public DayPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Day 1 makes each cloned month report the weekday of its first day, which fixes the
        // number of leading blanks in its grid.
        firstMonth.set(Calendar.DAY_OF_MONTH, 1);
        setLayoutManager(new LinearLayoutManager(context));
    }

    public void setController(DayPickerController controller) {
        this.controller = controller;
        setAdapter(new MonthAdapter());
    }

    /**
     * Shows a range that is already chosen; the next tapped day ends the range anew.
     */
    public void selectRange(CalendarDay first, CalendarDay last) {
        selectedDays.setFirst(first);
        selectedDays.setLast(last);
        // The next tap replaces last and keeps first, so the user can move the end of an existing
        // range.
        nextIsLast = true;
        getAdapter().notifyDataSetChanged();
        // Months from the first shown month to the range's start: first month index 2 and a start
        // in month 0 of the next year give 12 + 0 - 2 = 10.
        int position = (first.getYear() - firstMonth.get(Calendar.YEAR)) * 12 + first.getMonth() - firstMonth.get(Calendar.MONTH);
        // Position 0 is already in view, and positions outside the list are not scrolled to.
        if (position > 0 && position < getAdapter().getItemCount()) {
            scrollToPosition(position);
        }
    }

    private void onDayTapped(CalendarDay day) {
        if (nextIsLast) {
            selectedDays.setLast(day);
        } else {
            selectedDays.setFirst(day);
            // Starting a range clears the old end, so isInRange highlights nothing until the end
            // is picked.
            selectedDays.setLast(null);
        }
        nextIsLast = !nextIsLast;
        // A tap can change cells in any month, so the whole list is rebound.
        getAdapter().notifyDataSetChanged();
        controller.onDaySelected(day.getYear(), day.getMonth(), day.getDay());
        // True only on a tap that ends a range, since a tap that starts one has just cleared last.
        if (selectedDays.getLast() != null) {
            controller.onDaysSelected(selectedDays);
        }
    }

    private boolean isEnd(CalendarDay day) {
        return (selectedDays.getFirst() != null && selectedDays.getFirst().compareTo(day) == 0)
                || (selectedDays.getLast() != null && selectedDays.getLast().compareTo(day) == 0);
    }

    private boolean isInRange(CalendarDay day) {
        CalendarDay first = selectedDays.getFirst();
        CalendarDay last = selectedDays.getLast();
        if (first == null || last == null) {
            return false;
        }
        // The end may be tapped before the start; swapping makes the test work in both directions.
        if (first.compareTo(last) > 0) {
            CalendarDay swap = first;
            first = last;
            last = swap;
        }
        // Strict on both sides: the endpoints get the isEnd colours instead, and a one-day range
        // has no inner days.
        return first.compareTo(day) < 0 && day.compareTo(last) < 0;
    }

    /**
     * One item per month: the month's name, the weekday initials and the weeks as rows of days.
     */
    private class MonthAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // With the current month index 2 and the maximum year equal to the current one, this
            // gives 0 * 12 + 12 - 2 = 10 items, the current month through December.
            return (controller.getMaxYear() - firstMonth.get(Calendar.YEAR)) * 12 + 12 - firstMonth.get(Calendar.MONTH);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout monthView = new LinearLayout(parent.getContext());
            monthView.setOrientation(LinearLayout.VERTICAL);
            monthView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // ViewHolder is abstract, so an empty anonymous subclass is needed.
            return new RecyclerView.ViewHolder(monthView) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LinearLayout monthView = (LinearLayout) holder.itemView;
            // Holders are recycled, so the previous month's rows must go before this month is
            // built.
            monthView.removeAllViews();
            Calendar month = (Calendar) firstMonth.clone();
            month.add(Calendar.MONTH, position);

            TextView title = new TextView(getContext());
            title.setText(new SimpleDateFormat("MMMM yyyy").format(month.getTime()));
            title.setGravity(Gravity.CENTER);
            title.setPadding(0, 24, 0, 8);
            monthView.addView(title);

            LinearLayout week = newWeek(monthView);
            // Indexed by the Calendar weekday constants, SUNDAY (1) to SATURDAY (7); element 0 is
            // not used.
            String[] weekdays = new DateFormatSymbols().getShortWeekdays();
            for (int weekday = Calendar.SUNDAY; weekday <= Calendar.SATURDAY; weekday++) {
                addCell(week, weekdays[weekday].substring(0, 1));
            }

            week = newWeek(monthView);
            // One blank per weekday before the first: a month starting on Wednesday (4) gets three
            // blanks, for Sunday to Tuesday.
            for (int blank = Calendar.SUNDAY; blank < month.get(Calendar.DAY_OF_WEEK); blank++) {
                addCell(week, "");
            }
            int daysInMonth = month.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int dayOfMonth = 1; dayOfMonth <= daysInMonth; dayOfMonth++) {
                if (week.getChildCount() == 7) {
                    week = newWeek(monthView);
                }
                // Final so the click listener can capture it; the month is zero-based as Calendar
                // gives it.
                final CalendarDay day = new CalendarDay(month.get(Calendar.YEAR), month.get(Calendar.MONTH), dayOfMonth);
                TextView cell = addCell(week, String.valueOf(dayOfMonth));
                if (isEnd(day)) {
                    cell.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.calendar_day_selected));
                    cell.setTextColor(ContextCompat.getColor(getContext(), R.color.calendar_day_selected_text));
                } else if (isInRange(day)) {
                    cell.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.calendar_day_in_range));
                }
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onDayTapped(day);
                    }
                });
            }
            // Pads the last week to seven cells; with weight-based widths a shorter row would
            // stretch its cells wider than the columns above.
            while (week.getChildCount() < 7) {
                addCell(week, "");
            }
        }

        private LinearLayout newWeek(LinearLayout monthView) {
            LinearLayout week = new LinearLayout(getContext());
            week.setOrientation(LinearLayout.HORIZONTAL);
            monthView.addView(week);
            return week;
        }

        private TextView addCell(LinearLayout week, String text) {
            TextView cell = new TextView(getContext());
            cell.setText(text);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(0, 16, 0, 16);
            cell.setTextColor(ContextCompat.getColor(getContext(), R.color.calendar_day_text));
            // Zero width with weight 1 splits the row into seven equal columns.
            week.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            return cell;
        }
    }
}
