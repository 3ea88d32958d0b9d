/*
 * String helpers built on two emptiness tests: isEmpty checks null or zero length, while isBlank
 * also accepts strings made only of whitespace. split and IntUtils rely on isBlank. The join
 * overloads concatenate elements with a separator, and equalsString is a null-tolerant equality
 * check.
 */
package unnamed;

/**
 * 公共类,字符串工具类
 */
public abstract class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    /**
     * Uses Character.isWhitespace, so tabs and line breaks count as blank; " \t" is blank, while "
     * a " is not.
     */
    public static boolean isBlank(String str) {
        if (str == null || str.length() == 0) {
            return true;
        }
        int length = str.length();
        for (int i = 0; i < length; i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * delimiters is a regular expression, and the limit of -1 keeps trailing empty strings, so
     * "a,,b," split on "," gives ["a", "", "b", ""]. Blank input returns the shared
     * EmptyValues.emptyStrings array instead of [""].
     */
    public static String[] split(String value, String delimiters) {
        if (isBlank(value)) {
            return EmptyValues.emptyStrings;
        }
        return value.split(delimiters, -1);
    }

    /**
     * @param array 为null 程序会奔溃
     */
    public static String join(Object[] array, String separator) {
        StringBuilder buf = new StringBuilder();
        boolean first = true;
        // Null elements are appended as the text "null"; joining {1, null} with "," gives
        // "1,null".
        for (Object value : array) {
            if (first) {
                first = false;
            } else {
                buf.append(separator);
            }
            buf.append(value);
        }
        return buf.toString();
    }

    public static String join(Iterable list, String separator) {
        // Same output as the array form, without prefix or suffix.
        return join(list, separator, null, null);
    }

    /**
     * 字符串拼接
     *
     * @param list   为null 程序会奔溃
     * @param prefix 为null 时不添加
     * @param suffix 为null 时不添加
     */
    public static String join(Iterable list, String separator, String prefix, String suffix) {
        StringBuilder buf = new StringBuilder();
        if (prefix != null) {
            buf.append(prefix);
        }
        boolean first = true;
        for (Object value : list) {
            if (first) {
                first = false;
            } else {
                buf.append(separator);
            }
            buf.append(value);
        }
        if (suffix != null) {
            buf.append(suffix);
        }
        return buf.toString();
    }

    public static boolean equalsString(String left, String right) {
        // Two nulls are equal, and a null is never equal to a non-null value, so ("a", null) and
        // (null, "a") are both false.
        return (left == null && right == null) || (left != null && left.equals(right));
    }

}
