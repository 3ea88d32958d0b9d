/*
 * Parses decimal int strings, returning the default (0 when none is given) for blank input or
 * anything Integer.parseInt rejects, such as "12a" or an overflowing value.
 */
package unnamed;

/**
 * 工具类
 */
public abstract class IntUtils {

    public static int toInt(String s) {
        return toInt(s, 0);
    }

    public static int toInt(String s, int defaultVal) {
        if (StringUtils.isBlank(s)) {
            return defaultVal;
        }
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
        }
        return defaultVal;
    }

}
