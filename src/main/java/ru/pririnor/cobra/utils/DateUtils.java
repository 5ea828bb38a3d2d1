/*
 * Date and time helpers for showing when data was loaded, formatting durations, and finding day
 * and month boundaries. The relative text picks the largest whole unit that fits the elapsed time
 * and uses plural resources for the language's word forms. The Calendar-based month helpers change
 * the Calendar passed in and return a Date taken from it, so callers that reuse that Calendar see
 * the changed fields.
 */
package ru.pririnor.cobra.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.App;

public class DateUtils {

    /**
     * The pattern comes from a string resource, so it follows the resource locale; a new formatter
     * is created on each call.
     */
    public static String getDataLoadedTimeString(long timestamp) {
        SimpleDateFormat sdf =
                new SimpleDateFormat(App.instance.getString(R.string.vehicle_info_data_loaded_time_format),
                        Locale.getDefault());

        return sdf.format(new Date(timestamp));
    }

    public static String getDataLoadedAgoText(long timestamp) {
        String dataLoadedAgoText;

        long diff = System.currentTimeMillis() - timestamp;

        // Under 3 seconds shows a fixed phrase; a negative diff, from a timestamp in the future,
        // also lands here.
        if (diff < 3000) {
            dataLoadedAgoText = App.instance.getString(R.string.updated_just_now);
        } else {
            String recentlyDifference;

            // Each branch truncates: 150000 ms gives 2 minutes, 7200000 gives 2 hours, and
            // 90000000 gives 1 day.
            if (diff < 60000L) {
                int seconds = (int) ((diff) / 1000);
                recentlyDifference =
                        App.instance.getResources().getQuantityString(R.plurals.second, seconds, seconds);
            } else if (diff < 3600000L) {
                int minutes = (int) (diff / 60000L);
                recentlyDifference =
                        App.instance.getResources().getQuantityString(R.plurals.minute, minutes, minutes);
            } else if (diff < 86400000L) {
                int hours = (int) (diff / 3600000L);
                recentlyDifference =
                        App.instance.getResources().getQuantityString(R.plurals.hour, hours, hours);
            } else {
                int days = (int) (diff / 86400000L);
                recentlyDifference =
                        App.instance.getResources().getQuantityString(R.plurals.day, days, days);
            }

            dataLoadedAgoText = App.instance.getString(R.string.updated_ago, recentlyDifference);
        }

        return dataLoadedAgoText;
    }

    /**
     * Splits a millisecond period into whole hours and the remaining minutes and drops seconds.
     * For example, 5400000 ms gives 1 hour and 30 minutes, producing "1 ч.30 мин." with no space
     * between the parts; a period under a minute gives an empty string.
     */
    public static String formatTime(long period) {
        StringBuffer output = new StringBuffer();

        int hours = (int)(period / 3600000L);
        int minutes = (int)((period - hours * 3600000L) / 60000L);

        if (hours > 0) {
            output.append(String.valueOf(hours));
            output.append(" ч.");
        }

        if (minutes > 0) {
            output.append(String.valueOf(minutes));
            output.append(" мин.");
        }

        return output.toString();
    }

    public static long startOfDay(long time) {
        return startOfDay(time, TimeZone.getDefault());
    }

    /**
     * Zeroes the time-of-day fields in the given zone, so the result is midnight of that day in
     * tz.
     */
    public static long startOfDay(long time, TimeZone tz) {
        Calendar c = Calendar.getInstance(tz);
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Moves the calendar to midnight on the 1st of its current month and prints the result to
     * standard output.
     */
    public static Date getCurrentMonthStart(Calendar calendar){


        calendar.set(Calendar.HOUR_OF_DAY,0);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);

        // get start of the month
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        System.out.println("Start of the month:       " + calendar.getTime());
        System.out.println("... in milliseconds:      " + calendar.getTimeInMillis());

        return calendar.getTime();
    }

    public static Date getMonthStart(Calendar calendar){


        calendar.set(Calendar.HOUR_OF_DAY,0);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);

        // get start of the month
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        System.out.println("Start of the month:       " + calendar.getTime());
        System.out.println("... in milliseconds:      " + calendar.getTimeInMillis());

        // One month is added after finding this month's start, so the returned Date is midnight on
        // the 1st of the following month: 15 March becomes 1 April 00:00.
        calendar.add(Calendar.MONTH, 1);

        return calendar.getTime();
    }

    /**
     * Returns the end of the calendar's month, midnight on the 1st of the next month (the first
     * moment after it), and mutates the calendar passed in.
     */
    public static Date getMonthEnd(Calendar calendar){

        calendar.set(Calendar.HOUR_OF_DAY,0);

        calendar.set(Calendar.DAY_OF_MONTH, 1);

        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);

        // Here the day is set before the time fields are cleared, which gives the same result as
        // getMonthStart.
        calendar.add(Calendar.MONTH, 1);

        System.out.println("Start of the month:       " + calendar.getTime());
        System.out.println("... in milliseconds:      " + calendar.getTimeInMillis());


        return calendar.getTime();

    }
}
