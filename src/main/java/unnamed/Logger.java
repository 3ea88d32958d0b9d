/*
 * Every method turns the tag into a string with tagOf and uses String.valueOf to turn a null
 * message into "null", then calls the android.util.Log method of the same level.
 */
package unnamed;

import android.util.Log;

/**
 * 日志工具：tag 可以是 String、Class 或任意对象（取其简单类名），转发到 android.util.Log
 */
public class Logger {

    private static String tagOf(Object tag) {
        // A null tag falls back to a fixed default; a Class gives its simple name, so Logger.class
        // gives "Logger", and any other object gives the simple name of its class.
        if (tag == null) {
            return "Zebritz";
        }
        if (tag instanceof String) {
            return (String) tag;
        }
        if (tag instanceof Class) {
            return ((Class<?>) tag).getSimpleName();
        }
        return tag.getClass().getSimpleName();
    }

    public static void debug(Object tag, String msg) {
        Log.d(tagOf(tag), String.valueOf(msg));
    }

    public static void warn(Object tag, String msg) {
        Log.w(tagOf(tag), String.valueOf(msg));
    }

    public static void error(Object tag, Throwable t) {
        Log.e(tagOf(tag), "", t);
    }

    public static void error(Object tag, String msg) {
        Log.e(tagOf(tag), String.valueOf(msg));
    }

    public static void error(Object tag, String msg, Throwable t) {
        Log.e(tagOf(tag), String.valueOf(msg), t);
    }
}
