package unnamed;

/**
 * StringUtils 的另一个名字，方法都转给 StringUtils
 */
public class StringHelper {

    public static boolean isNotEmpty(String value) {
        return StringUtils.isNotEmpty(value);
    }

    public static boolean equalsString(String left, String right) {
        return StringUtils.equalsString(left, right);
    }

    public static String join(Iterable list, String separator) {
        return StringUtils.join(list, separator);
    }
}
