/*
 * Thin static forwarders to android.util.Base64 that add no checks of their own.
 */
package unnamed;

import android.util.Base64;

/**
 * Base64 编解码，flags 同 android.util.Base64（2 = NO_WRAP）
 */
public class Base64Util {

    public static byte[] decode(String text, int flags) {
        return Base64.decode(text, flags);
    }

    public static String encode(byte[] data, int flags) {
        return Base64.encodeToString(data, flags);
    }
}
