/*
 * Computes MD5 digests of byte arrays and strings. Each thread gets its own MessageDigest from a
 * ThreadLocal, created on first use. md5 and md5Long funnel into md5Range, and md5Long folds the
 * digest's first 8 bytes into a long.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A bunch of util methods to calculate md5 of byte[].
 */
public abstract class Md5Utils {

    /**
     * MessageDigest 不是线程安全的, 每个线程使用自己的实例
     */
    private static final ThreadLocal<MessageDigest> md5Digest = new ThreadLocal<MessageDigest>() {
        protected synchronized MessageDigest createDigest() {
            try {
                return MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException ex) {
                // MD5 is a standard JDK algorithm; a missing one surfaces as an unchecked
                // exception on first use in a thread.
                throw new RuntimeException(ex);
            }
        }

        @Override
        protected MessageDigest initialValue() {
            return createDigest();
        }
    };

    public static byte[] md5(byte[] payload) {
        // A null payload throws NullPointerException when payload.length is read.
        return md5Range(payload, 0, payload.length);
    }

    public static byte[] md5Range(byte[] payload, int off, int len) {
        MessageDigest digest = md5Digest.get();
        digest.update(payload, off, len);
        // digest() also resets the per-thread instance, so the next call on this thread starts
        // from an empty state.
        return digest.digest();
    }

    public static long md5Long(String value) throws UnsupportedEncodingException {
        return toLong(md5(value.getBytes("UTF-8")));
    }

    // 取前 8 个字节按大端拼成 long
    private static long toLong(byte[] array) {
        long output = 0;
        for (int x = 0; x < 8; ++x) {
            // Masking with 0xffL stops a negative byte from sign-extending over the higher bits.
            // For example, bytes 01 02 03 04 05 06 07 08 give 0x0102030405060708, and a first byte
            // of 0xff makes the result negative.
            output |= (array[x] & 0xffL) << (7 - x) * 8;
        }
        return output;
    }

}
