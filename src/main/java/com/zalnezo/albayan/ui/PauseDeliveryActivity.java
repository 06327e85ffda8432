/*
 * Lets the user pick a pause range on a calendar and returns it to the caller as an activity
 * result. initViews wires the calendar and the Done button, and when the launching intent carries
 * display dates it prefills the text views and, given CRM strings too, preselects the range on the
 * calendar. Each tapped day reaches onDaySelected, which alternates between setting the start and
 * the end through selectingStart. Setting an end calls validateDateRange, which enables Done and
 * swaps the two ends when they are reversed. Done puts both display strings and both CRM strings
 * in the result and finishes.
 */
package com.zalnezo.albayan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.zalnezo.albayan.DateHelper;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.api.RequestOwner;
import com.zalnezo.albayan.common.VAGRoundedStdThinButton;
import com.zalnezo.albayan.common.VAGRoundedStdThinTextView;
import com.zalnezo.albayan.common.calendarlistview.library.DayPickerController;
import com.zalnezo.albayan.common.calendarlistview.library.DayPickerView;
import com.zalnezo.albayan.common.calendarlistview.library.model.CalendarDay;
import com.zalnezo.albayan.common.calendarlistview.library.model.SelectedDays;
import com.zalnezo.albayan.ui.base.ApiRequestBaseActivity;
import com.zalnezo.albayan.ui.base.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PauseDeliveryActivity extends ApiRequestBaseActivity implements View.OnClickListener,DayPickerController,RequestOwner,BaseActivity.CancelListener{
    public static final String TAG = PauseDeliveryActivity.class.getName();
    private DayPickerView calendarPicker;
    private VAGRoundedStdThinTextView dateFromView;
    private VAGRoundedStdThinTextView dateToView;
    /**
     * True while the next tapped day sets the start, false while it sets the end; onDaySelected
     * flips it on every tap except the first end tap in extend mode.
     */
    private boolean selectingStart = true;
    private VAGRoundedStdThinButton doneButton;
    /**
     * CRM-format copies of the chosen ends, parsed as MM/dd/yyyy by validateDateRange and returned
     * by Done; they are swapped together with the display texts.
     */
    private String startDateCrm;
    private String endDateCrm;
    /**
     * Read from the intent; while set, the first end tap leaves selectingStart false, so the
     * following tap replaces the end again, and then the flag clears itself.
     */
    private boolean extendButtonClicked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.fragment_pause_delivery_duration_selection);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        showCancelToolbar(getString(R.string.title_select_duration),this);
    }

    private void initViews() {
        calendarPicker = (DayPickerView) findViewById(R.id.pickerView);
        dateFromView = (VAGRoundedStdThinTextView) findViewById(R.id.txt_pause_date_from);
        dateToView = (VAGRoundedStdThinTextView) findViewById(R.id.txt_pause_date_to);
        doneButton = (VAGRoundedStdThinButton) findViewById(R.id.btn_pause_delivery_done);
        // Done stays disabled until an end date is chosen, because only validateDateRange enables
        // it.
        doneButton.setEnabled(false);
        doneButton.setOnClickListener(this);
        // This activity receives the day taps and supplies the maximum year.
        calendarPicker.setController(this);
        // The screen is prefilled only when both display dates are passed. applyCrmDates splits
        // both CRM strings, so it runs only when both are passed.
        if(getIntent().getStringExtra("pause_delivery_from") != null && getIntent().getStringExtra("pause_delivery_to") != null){

            // Only read when the screen is prefilled; otherwise extend mode stays off.
            extendButtonClicked = getIntent().getBooleanExtra("extend_btn_clicked", false);
            String pauseDeliveryFromCrm = getIntent().getStringExtra("pause_from_crm");
            String pauseDeliveryToCrm  = getIntent().getStringExtra("pause_to_crm");

            dateFromView.setText(getIntent().getStringExtra("pause_delivery_from"));
            dateToView.setText(getIntent().getStringExtra("pause_delivery_to"));
            // Without both CRM strings the text views are filled but the calendar has no range and
            // the start/end fields stay null.
            if(pauseDeliveryFromCrm != null && pauseDeliveryToCrm != null){
                applyCrmDates(pauseDeliveryFromCrm,pauseDeliveryToCrm);
            }

        }
    }

    // The CRM dates come as MM/dd/yyyy
    private void applyCrmDates(String pauseDeliveryFromCrm, String pauseDeliveryToCrm) {
        String[] pauseDateFrom = pauseDeliveryFromCrm.split("/");
        String[] pauseDateTo = pauseDeliveryToCrm.split("/");
        // Index 2 is the year, 1 the day and 0 the month; a string with fewer than two slashes
        // throws ArrayIndexOutOfBoundsException, and non-digit parts throw NumberFormatException.
        int pauseFromYear = Integer.parseInt(pauseDateFrom[2]);
        int pauseFromDay = Integer.parseInt(pauseDateFrom[1]);
        int pauseFromMonth = Integer.parseInt(pauseDateFrom[0]);
        // The month is reduced by one, so a month field of 3 is passed as 2, matching the
        // zero-based month that onDaySelected receives and hands to Calendar.MONTH.
        CalendarDay pauseStart = new CalendarDay(pauseFromYear, pauseFromMonth-1, pauseFromDay);

        int pauseToYear = Integer.parseInt(pauseDateTo[2]);
        int pauseToDay = Integer.parseInt(pauseDateTo[1]);
        int pauseToMonth = Integer.parseInt(pauseDateTo[0]);
        CalendarDay pauseEnd = new CalendarDay(pauseToYear,pauseToMonth-1,pauseToDay);
        calendarPicker.selectRange(pauseStart,pauseEnd);

        // With a full range already selected, the next tap counts as a new end, so the user can
        // move the end without picking the start again.
        selectingStart = false;
        // Kept so Done can return the prefilled range even if the user taps nothing.
        startDateCrm = pauseDeliveryFromCrm;
        endDateCrm = pauseDeliveryToCrm;

    }

    /**
     * Ranges are built one day at a time in onDaySelected, so this callback does nothing.
     */
    @Override
    public void onDaysSelected(SelectedDays<CalendarDay> selectedDays) {

    }

    @Override
    public void onCancelPressed() {
        finish();
    }

    @Override
    public int getMaxYear() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // The calendar offers days up to two years past the current one.
        return year + 2;
    }

    @Override
    public void onDaySelected(int year, int month, int day) {
        Log.e("Day Selected", day + " / " + month + " / " + year);

        // Calendar.getInstance starts from now, so only the day, month and year change and the
        // time of day stays as it is.
        Calendar date = Calendar.getInstance();
        date.set(Calendar.DAY_OF_MONTH, day);
        date.set(Calendar.YEAR, year);
        date.set(Calendar.MONTH, month);

        // One date gives two strings: FORMAT_6 for the text views and FORMAT_4 for the CRM value
        // that validateDateRange later parses as MM/dd/yyyy.
        String dateStr = DateHelper.formatDate(date, DateHelper.DateFormatStyle.FORMAT_6);
        String dateStrToCrm = DateHelper.formatDate(date, DateHelper.DateFormatStyle.FORMAT_4, false);
        if (selectingStart) {
            // A new start clears the old end and disables Done until an end follows.
            doneButton.setEnabled(false);
            selectingStart = false;
            dateFromView.setText(dateStr);
            dateToView.setText("");
            startDateCrm = dateStrToCrm;

        } else {
            if (extendButtonClicked) {
                selectingStart = false;
                extendButtonClicked = false;
            } else {
                selectingStart = true;
            }
            dateToView.setText(dateStr);
            // The end string must be stored before validation, which reads both fields when it
            // swaps them.
            endDateCrm = dateStrToCrm;
            validateDateRange(startDateCrm, endDateCrm);
        }
    }

    private void validateDateRange(String startDate, String endDate) {
        // Done is enabled before parsing, so it stays enabled even when parsing fails and no swap
        // happens.
        doneButton.setEnabled(true);
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        try {
            Date startdate = sdf.parse(startDate);
            Date enddate = sdf.parse(endDate);

            // Swap the range when the end lies before the start
            if(startdate.after(enddate)) {
                // The display texts and the CRM strings are swapped together so both pairs stay in
                // the same order; tapping the 20th and then the 10th leaves the 10th as start and
                // the 20th as end.
                String tempDateStr = dateFromView.getText().toString();
                String tempDateCrm = startDateCrm;
                dateFromView.setText(dateToView.getText().toString());
                dateToView.setText(tempDateStr);
                startDateCrm = endDateCrm;
                endDateCrm = tempDateCrm;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_pause_delivery_done:{
                // Done does nothing until both display fields have text.
                if(dateFromView.getText().toString().equals("")){
                    return;
                }if(dateToView.getText().toString().equals("")){
                    return;
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The caller reads these four keys: two display strings and two CRM strings.
                bundle.putString("pause_from_date",dateFromView.getText().toString());
                bundle.putString("pause_to_date",dateToView.getText().toString());
                bundle.putString("pause_start",startDateCrm);
                bundle.putString("pause_end",endDateCrm);
                intent.putExtras(bundle);
                setResult(RESULT_OK,intent);
                finish();
            }
            default:{

            }
        }
    }

    @Override
    public void showDeliveryButtons(boolean isDeliveryButtonRequired) {
        // The argument is ignored and false is always passed up, so this screen never shows the
        // delivery buttons.
        super.showDeliveryButtons(false);
    }

    @Override
    public String getScreenName() {
        return PauseDeliveryActivity.class.getName();
    }
}
