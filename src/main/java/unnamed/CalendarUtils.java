package unnamed;

/**
 * DateUtils 的另一个名字
 */
public class CalendarUtils {

    public static int composeDate(int year, int month, int day) {
        return DateUtils.composeDate(year, month, day);
    }
}
