/*
 * Converts between Calendar/Date values and display or server text with SimpleDateFormat patterns
 * picked by a DateFormatStyle. Formatting methods render in the device's default zone, while
 * parseGmtDateTime and parseDate read text as GMT and return a Calendar in the default zone. The
 * string-to-string helpers parse one pattern and print another, and return an empty string instead
 * of throwing when the input is empty or unparseable. The week-day helpers read or move Calendar
 * fields and log the values through AppLogger.
 */
package com.zalnezo.albayan;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateHelper {
    private static final String TAG = DateHelper.class.getName();

    /**
     * Each method maps styles to its own patterns, so one style can mean different text in
     * different methods: FORMAT_1 formats with d MMMM yyyy but parseDate reads it with dd MMMM
     * yyyy.
     */
    public enum DateFormatStyle {
        FORMAT_1, //date month year
        FORMAT_2, //day, date month year
        FORMAT_3,//date with time
        FORMAT_4,//MM/dd/yyyy
        FORMAT_5,

        FORMAT_6,  //day, date month year
        FORMAT_7,  //only day
        FORMAT_8,  //date month year

    }

    /**
     * DateUtils.isToday checks the instant against today in the device's current zone, so the zone
     * set on the Calendar plays no part.
     */
    public static boolean isToday(Calendar date) {
        return DateUtils.isToday(date.getTimeInMillis());
    }

    public static String formatDefault(Calendar date) {
        return formatDate(date, DateFormatStyle.FORMAT_1, true);
    }

    public static String formatDate(Calendar date, DateFormatStyle format) {
        return formatDate(date, format, true);
    }

    /**
     * isDefaultLocale true uses the device locale for month and day names, and false forces
     * English. FORMAT_3 uses the 12-hour hh with an AM/PM marker, so an instant at 14:05:09 ends
     * in 02:05:09 PM.
     */
    public static String formatDate(Calendar date, DateFormatStyle format, boolean isDefaultLocale) {
        String dateFormatPattern = "";
        switch (format) {
            case FORMAT_1:
                dateFormatPattern = "d MMMM yyyy";
                break;
            case FORMAT_2:
                dateFormatPattern = "EE, d MMMM yyyy";
                break;
            case FORMAT_4:
                dateFormatPattern = "MM/dd/yyyy";
                break;
            case FORMAT_6:
                dateFormatPattern = "EE, d MMMM yyyy";
                break;
            case FORMAT_3:
                dateFormatPattern = "MM/dd/yyyy hh:mm:ss a";
                break;

            // FORMAT_5, FORMAT_7 and FORMAT_8 keep the empty pattern, and an empty
            // SimpleDateFormat pattern formats to an empty string.
            default:
                break;
        }
        // Neither formatter is given a zone, so the text shows the instant in the device's default
        // zone, not in the zone set on the Calendar.
        SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatPattern);
        if (!isDefaultLocale) {
            dateFormat = new SimpleDateFormat(dateFormatPattern, Locale.ENGLISH);
        }
        return dateFormat.format(date.getTime());
    }

    public static String getDayName(Calendar date) {
        return date.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
    }

    /**
     * The text is read as GMT, and the returned Calendar holds that instant in the device's
     * default zone. Missing or unparseable text gives null.
     */
    public static Calendar parseGmtDateTime(String dateTimeString) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-d HH:mm:ss");
        // Without this the text would be read as device-local time and the instant would shift by
        // the device's offset from GMT.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        Date convertedDate = null;
        try {
            if (dateTimeString != null) {
                convertedDate = dateFormat.parse(dateTimeString);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (convertedDate == null) {
            return null;
        }

        Calendar date = Calendar.getInstance();
        date.setTime(convertedDate);
        return date;
    }

    public static Calendar parseDate(String dateTimeString, DateFormatStyle dateFormat) {
        return parseDate(dateTimeString, dateFormat, true);
    }

    /**
     * Reads text in the style's pattern as GMT and returns a default-zone Calendar, or null after
     * printing the stack trace when parsing fails; styles other than FORMAT_1, FORMAT_3 and
     * FORMAT_4 leave the pattern empty.
     */
    public static Calendar parseDate(String dateTimeString, DateFormatStyle dateFormat, boolean isDefaultLocale) {
        Calendar date = null;
        String dateFormatPattern = "";
        switch (dateFormat) {
            case FORMAT_1:
                dateFormatPattern = "dd MMMM yyyy";
                break;
            case FORMAT_4:
                dateFormatPattern = "MM/dd/yyyy";
                break;
            case FORMAT_3:
                dateFormatPattern = "MM/dd/yyyy hh:mm:ss a";
                break;
            default:
                break;
        }
        SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormatPattern);
        dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        if (!isDefaultLocale) {
            dateFormatter = new SimpleDateFormat(dateFormatPattern, Locale.ENGLISH);
            // A new formatter starts in the device zone, so GMT has to be set again or
            // English-locale input would be read as local time.
            dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        }
        Date convertedDate = null;
        try {
            convertedDate = dateFormatter.parse(dateTimeString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (convertedDate != null) {
            date = Calendar.getInstance();
            date.setTime(convertedDate);
        }
        return date;
    }

    /**
     * DAY_OF_WEEK runs from Calendar.SUNDAY (1) to Calendar.SATURDAY (7), taken for the current
     * moment in the default zone.
     */
    public static int getCurrentDayOfWeek() {
        Calendar currentDate = Calendar.getInstance();
        int dayOfWeek = currentDate.get(Calendar.DAY_OF_WEEK);
        AppLogger.info("KT", "Day of week=" + dayOfWeek);
        AppLogger.info("KT", "Day of week=" + currentDate.get(Calendar.DAY_OF_MONTH));
        return dayOfWeek;
    }

    public static int getDayOfWeek(Calendar date) {
        int dayOfWeek = date.get(Calendar.DAY_OF_WEEK);
        AppLogger.info("KT", "Day of week=" + dayOfWeek);
        return dayOfWeek;
    }


    /**
     * Setting DAY_OF_WEEK stays inside the current week as bounded by the locale's first day of
     * week, so the result can be earlier than today, and the time of day stays at now. With a
     * Sunday-first week on a Thursday, Calendar.MONDAY gives the Monday three days back.
     */
    public static Calendar getDateForWeekDay(int weekDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_WEEK, weekDay);
        AppLogger.info("KT", "dateForWeekDay" + calendar.getTime());
        return calendar;
    }

    /**
     * Changes the passed Calendar in place and returns that same object; one WEEK_OF_MONTH adds
     * seven days and rolls into the next month or year as needed.
     */
    public static Calendar extendDateForAWeek(Calendar date) {
        AppLogger.info("KT", "extendDateForAWeek- time" + date.getTime());
        date.add(Calendar.WEEK_OF_MONTH, 1);
        AppLogger.info("KT", "extendDateForAWeek-time" + date.getTime());
        return date;
    }

    /**
     * The input is read as English text in d MMMM yyyy form, the same shape formatDate gives for
     * FORMAT_1 with isDefaultLocale false.
     */
    public static String reformatDate(@NonNull String date, DateFormatStyle dateFormat){
        return convertDateFormat(date, DateFormatStyle.FORMAT_1, dateFormat);
    }


    /**
     * TextUtils.isEmpty treats null and empty alike, and both give an empty result, as does a
     * ParseException. Only FORMAT_1, FORMAT_7 and FORMAT_8 have output patterns, and only FORMAT_1
     * and FORMAT_4 have input patterns.
     */
    public static String convertDateFormat(@NonNull String date, DateFormatStyle inputDateFormat, DateFormatStyle outputDateFormat) {
        String result;
        try {
            if(!TextUtils.isEmpty(date)) {
                String outDateFormatPattern = "";
                String inDateFormatPattern = "";

                switch (outputDateFormat) {
                    case FORMAT_1:
                        outDateFormatPattern = "d MMMM yyyy";
                        break;
                    case FORMAT_7:
                        outDateFormatPattern = "EEEE";
                        break;
                    case FORMAT_8:
                        outDateFormatPattern = "dd-MMM-yyyy";
                        break;
                    default:
                        break;
                }

                switch (inputDateFormat) {
                    case FORMAT_1:
                        inDateFormatPattern = "d MMMM yyyy";
                        break;
                    case FORMAT_4:
                        inDateFormatPattern = "MM/dd/yyyy";
                        break;
                    default:
                        break;
                }

                // Input is always read with English names but output uses the device locale, so
                // with FORMAT_7 an English date comes back as a weekday name in the device
                // language.
                SimpleDateFormat informat = new SimpleDateFormat(inDateFormatPattern, Locale.ENGLISH);
                Date inputDate = informat.parse(date);
                SimpleDateFormat outFormat = new SimpleDateFormat(outDateFormatPattern);
                result = outFormat.format(inputDate);
            }else{
                result = "";
            }
        } catch (ParseException e) {
            AppLogger.debug(TAG, "Date Parsing Failed while parsing \"txndate\"");
            result = "";
        }
        return result;
    }

    /**
     * Turns a 24-hour yyyy-MM-dd HH:mm:ss stamp into dd MMMM yyyy and drops the time; both
     * formatters use the device zone, so the calendar date in the text is kept unchanged.
     */
    public static String parseTxnDate(@NonNull String date) {
        try {
            if(!TextUtils.isEmpty(date)) {
                SimpleDateFormat informat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date inputDate = informat.parse(date);
                SimpleDateFormat outFormat = new SimpleDateFormat("dd MMMM yyyy");
                return outFormat.format(inputDate);
            }
        } catch (ParseException e) {
            AppLogger.debug(TAG, "Date Parsing Failed while parsing \"txndate\"");
        }
        return "";
    }

    /**
     * Same as parseTxnDate but for MM/dd/yyyy HH:mm:ss input; empty or unparseable text gives an
     * empty string.
     */
    public static String parseTxnDateSlash(@NonNull String date) {
        try {
            if(!TextUtils.isEmpty(date)) {
                SimpleDateFormat informat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                Date inputDate = informat.parse(date);
                SimpleDateFormat outFormat = new SimpleDateFormat("dd MMMM yyyy");
                return outFormat.format(inputDate);
            }
        } catch (ParseException e) {
            AppLogger.debug(TAG, "Date Parsing Failed while parsing \"txndate\"");
        }
        return "";
    }
}
