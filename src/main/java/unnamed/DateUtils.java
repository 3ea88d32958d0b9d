/*
 * Converts between packed int dates (year * 10000 + month * 100 + day) and their fields, and
 * computes ages against the server clock. composeDate builds a packed value and getYear, getMonth
 * and getDay take one apart; getAge relies on those three to compare against the current date. Of
 * the formatters, only timeFormat is read here, by formatTime.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 工具类
 */
public abstract class DateUtils {

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private static final SimpleDateFormat shortDateTimeFormat = new SimpleDateFormat("MM-dd HH:mm");

    private static final SimpleDateFormat chineseDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    private static final SimpleDateFormat chineseMonthDayFormat = new SimpleDateFormat("MM月dd日");
    private static final SimpleDateFormat chineseShortMonthDayFormat = new SimpleDateFormat("M月d日");
    private static final SimpleDateFormat chineseDateTimeFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
    private static final SimpleDateFormat chineseMonthDayTimeFormat = new SimpleDateFormat("MM月dd日 HH:mm");
    private static final SimpleDateFormat dottedDateTimeFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");

    private static int[] zodiacDates = {
            119, 218, 320, 419, 520, 621,
            722, 822, 922, 1023, 1122, 1221

    };


    /**
     * For example, 120304 gives year 12; getMonth computes 304 / 100 = 3 and getDay gives 4.
     */
    public static int getYear(int date) {
        return date / 10000;
    }

    public static int getMonth(int date) {
        return (date % 10000) / 100;
    }

    public static int getDay(int date) {
        return date % 100;
    }

    /**
     * Checks each field only against fixed bounds, so a day of 31 is accepted in any month.
     * composeDate(12, 3, 4) returns 120304.
     */
    public static int composeDate(int year, int month, int day) {
        if (year < 0 || year > 9999) {
            throw new IllegalArgumentException("year must be in the range of [0, 9999]");
        }
        if (month < 1 || month > 12) {
            throw new IllegalArgumentException("month must be in the range of [1, 12]");
        }
        if (day < 1 || day > 31) {
            throw new IllegalArgumentException("day must be in the range of [1, 31]");
        }
        return year * 10000 + month * 100 + day;
    }

    /**
     * Whole years from the packed birth date (year * 10000 + month * 100 + day) to today's
     * server date; the year counts only once its birthday has passed.
     */
    public static int getAge(int date) {
        Calendar now = serverCalendar();
        int month = now.get(Calendar.MONTH) + 1;
        int day = now.get(Calendar.DATE);
        int age = now.get(Calendar.YEAR) - getYear(date);
        // Subtracts a year until the birthday is reached. Birth 120304 with a server date of year
        // 30, month 3, day 3 gives 30 - 12 = 18, then month matches and 3 < 4, so the result is
        // 17.
        if (month < getMonth(date) || (month == getMonth(date) && day < getDay(date))) {
            age--;
        }
        return age;
    }

    /**
     * Whole years from the birth year and month to the server month; the year counts from the
     * birth month on.
     */
    public static int getAge(int year, int month) {
        Calendar now = serverCalendar();
        int age = now.get(Calendar.YEAR) - year;
        // Calendar.MONTH is zero-based, hence the + 1 before comparing with the one-based month
        // argument.
        if (now.get(Calendar.MONTH) + 1 < month) {
            age--;
        }
        return age;
    }

    /**
     * Uses the default time zone, with the instant taken from TimeSyncStore's server time rather
     * than the device clock.
     */
    private static Calendar serverCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(TimeSyncStore.getInstance().getServerTime());
        return calendar;
    }

    /**
     * Unlike getAge, reads the device clock rather than the server time, so the two can disagree
     * near midnight or when the device clock is off.
     */
    public static int getTodayDate() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100
                + calendar.get(Calendar.DATE);
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Renders the hour (00 to 23) and minutes in the default time zone.
     */
    public static String formatTime(long time) {
        return timeFormat.format(new Date(time));
    }
}
