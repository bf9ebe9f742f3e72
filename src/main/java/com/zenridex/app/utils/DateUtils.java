/*
 * Static date helpers: format and parse with SimpleDateFormat, do millisecond arithmetic, read the
 * minute field, and pick the string resource for a minute or hour count by its last digit. Each
 * call builds its own formatter or calendar, so calls share no state.
 */
package com.zenridex.app.utils;

import android.content.Context;

import com.zenridex.app.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateUtils {
    public static String dateToString(Date date, String format) {
        // Output uses the device's default time zone.
        SimpleDateFormat ft = new SimpleDateFormat(format);
        ft.setTimeZone(TimeZone.getDefault());
        return ft.format(date);
    }

    public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
        // Positive when date2 is later; convert truncates, so 90 seconds in MINUTES gives 1.
        long diffInMillies = date2.getTime() - date1.getTime();
        return timeUnit.convert(diffInMillies,TimeUnit.MILLISECONDS);
    }

    public static Date stringToDate(String format, String source, TimeZone timeZone) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        simpleDateFormat.setTimeZone(timeZone);
        try {
            // Returns null instead of throwing when parsing fails, so callers must check the
            // result.
            return simpleDateFormat.parse(source);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Date addMinutesToDate(int minutes, Date beforeTime){
        final long ONE_MINUTE_IN_MILLIS = 60000;//millisecs

        long currentTimeInMs = beforeTime.getTime();
        // The int is multiplied by a long, so the product is a long and large minute counts do not
        // overflow int; negative minutes move backwards.
        return new Date(currentTimeInMs + (minutes * ONE_MINUTE_IN_MILLIS));
    }

    public static int getMinute (Date date){
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        calendar.setTime(date);
        return calendar.get(Calendar.MINUTE);
    }

    public static String getMinute (Context context, long minute){
        // Only the last digit counts: 1, 11 and 21 all give minute1, 12 to 14 give minute2, and 10
        // gives minute3.
        String lastSymbol = String.valueOf(minute).substring(String.valueOf(minute).length() - 1, String.valueOf(minute).length());
        int id;
        if (lastSymbol.equals("1")){
            id = R.string.minute1;
        } else if (lastSymbol.equals("2")
                || lastSymbol.equals("3")
                || lastSymbol.equals("4")){
            id = R.string.minute2;
        } else {
            id = R.string.minute3;
        }
        return context.getString(id);
    }

    /**
     * Same last-digit rule as the minute version, choosing among the hour strings.
     */
    public static String getHour (Context context, long hour){
        String lastSymbol = String.valueOf(hour).substring(String.valueOf(hour).length() - 1, String.valueOf(hour).length());
        int id;
        if (lastSymbol.equals("1")){
            id = R.string.hour1;
        } else if (lastSymbol.equals("2")
                || lastSymbol.equals("3")
                || lastSymbol.equals("4")){
            id = R.string.hour2;
        } else {
            id = R.string.hour3;
        }
        return context.getString(id);
    }
}
