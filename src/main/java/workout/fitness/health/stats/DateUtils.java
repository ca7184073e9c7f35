/*
 * Turns millisecond timestamps into display text for dates, durations and week ranges, and cuts
 * times down to day, week and month boundaries in the default time zone. daysBetween compares two
 * instants through startOfDay. secondsUntilAlarm combines the current time, a program's hour and
 * minute, and daysUntilNextDay to find the next alarm. Each format call builds its own
 * SimpleDateFormat, so callers never share one.
 */
package workout.fitness.health.stats;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import workout.fitness.health.R;
import workout.fitness.health.database.entities.ProgramEntity;

public class DateUtils {

    public static String formatDateTime(long timeInMillis) {
        return dateTimeFormat().format(timeInMillis);
    }

    public static SimpleDateFormat dateTimeFormat() {
        // 12-hour clock with its AM/PM marker.
        return new SimpleDateFormat("EEE, d MMM hh:mm a", Locale.getDefault());
    }

    public static String formatDate(Date date) {
        return dayMonthFormat().format(date);
    }

    /**
     * Hours are split off only at one hour or more. E.g. 3,725,000 ms gives 3725 s, so 5 s, 62 %
     * 60 = 2 min and 1 h for the three-field template.
     */
    public static String formatDuration(Context context, long durationInMillis) {
        long totalSeconds = durationInMillis / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;

        if (durationInMillis < 60 * 60 * 1000) {
            return context.getString(R.string.template_duration_two_fields, minutes, seconds);
        } else {
            long hours = totalSeconds / (60 * 60);
            return context.getString(R.string.template_duration_three_fields, hours, minutes, seconds);
        }
    }

    public static SimpleDateFormat dayMonthFormat() {
        return new SimpleDateFormat("MMM d", Locale.getDefault());
    }

    public static String formatWeekRange(long startOfWeek) {
        // With a Monday start from startOfWeek, the range reads Monday to Sunday.
        SimpleDateFormat sdf = dayMonthFormat();

        // end of range is one week minus one day after the start
        return sdf.format(startOfWeek) + " - " + sdf.format(startOfWeek + android.text.format.DateUtils.WEEK_IN_MILLIS - android.text.format.DateUtils.DAY_IN_MILLIS);
    }

    public static long startOfWeek(long currentTimeMillis) {
        Date date = new Date(currentTimeMillis);
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTime(date);
        // set hour, minutes and seconds to zero
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR, 0);
        // HOUR_OF_DAY is set last, and Calendar takes the hour from the most recently set hour
        // field, so afternoon input lands on midnight, not noon.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        // DAY_OF_WEEK counts Sunday as 1 and Monday as 2, so Monday gives 0 and Sunday gives -1,
        // raised to 6, which steps back to the previous Monday; add rolls across month and year
        // ends.
        int daysFromMonday = (calendar.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY);
        if (daysFromMonday < 0) {
            daysFromMonday += 7;
        }
        calendar.add(Calendar.DATE, -daysFromMonday);
        return calendar.getTimeInMillis();
    }

    public static Long startOfMonth(long currentTimeMillis) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(currentTimeMillis);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // set hour, minutes, seconds and milliseconds to zero
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        return calendar.getTimeInMillis();
    }

    public static Date startOfDay(long currentTimeMillis) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(currentTimeMillis);
        // set hour, minutes, seconds and milliseconds to zero
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        return calendar.getTime();
    }

    public static Calendar todayCalendar() {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // set hour, minutes, seconds and milliseconds to zero
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        return calendar;
    }

    public static int daysBetween(long time1, long time2) {
        // Both times are cut to midnight first, so only the calendar day counts: 23:00 and 01:00
        // the next day are 1 day apart, positive when time1 is the later day.
        long millis1 = DateUtils.startOfDay(time1).getTime();
        long millis2 = DateUtils.startOfDay(time2).getTime();
        // Rounded, so a day shortened or lengthened by a clock change still counts as one day.
        int days = (int) Math.round((millis1 - millis2) / (double) android.text.format.DateUtils.DAY_IN_MILLIS);
        return days;
    }

    /**
     * Both numbers use the same weekday scale, and the result runs 0 to 7. E.g. current 4 with
     * days [2, 6] gives 2 - 4 + 7 = 5 and 6 - 4 = 2, so 2. An empty list, or only today after its
     * deadline, keeps 7: the same weekday next week.
     */
    public static int daysUntilNextDay(int currentDay, List<Integer> programDayNumbers, Boolean isBeforeDeadline) {
        int result = 7;

        for (int dayNumber : programDayNumbers) {
            int days = dayNumber - currentDay;
            if (days < 0) { // we have passed day of week, so it is next week
                days += 7;
            }
            if (days < result) {
                if (days != 0 || isBeforeDeadline) {
                    // closer day found; today counts only while its time is still ahead
                    result = days;
                }
            }
        }

        return result;
    }

    /**
     * now is read before any field changes, then the calendar moves to today at the program's hour
     * and minute. E.g. an alarm at 07:30 on today's weekday only, read at 08:00, adds 7 days:
     * 604800 - 1800 = 603000 seconds.
     */
    public static int secondsUntilAlarm(ProgramEntity program) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        long now = calendar.getTimeInMillis();
        // set seconds to zero
        calendar.set(Calendar.SECOND, 0);

        calendar.set(Calendar.MINUTE, program.getMinute());
        calendar.set(Calendar.HOUR_OF_DAY, program.getHour());

        // The arguments are computed before add runs, so the weekday and the deadline test both
        // refer to today.
        calendar.add(Calendar.DAY_OF_MONTH, daysUntilNextDay(
                calendar.get(Calendar.DAY_OF_WEEK),
                program.getDays(),
                now < calendar.getTimeInMillis()
        ));

        int seconds = (int) ((calendar.getTimeInMillis() - now) / 1000);

        return seconds;
    }
}
