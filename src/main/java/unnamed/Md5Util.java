/*
 * Computes MD5 digests with one MessageDigest per thread, and can fold a digest into a long built
 * from its first eight bytes.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class Md5Util {
    /**
     * Each thread gets its own digest instance, and digest() resets it after each call, ready for
     * the next input.
     */
    private static final ThreadLocal<MessageDigest> digestHolder = new ThreadLocal<MessageDigest>() {
        @Override
        protected MessageDigest initialValue() {
            return createDigest();
        }

        protected synchronized MessageDigest createDigest() {
            try {
                return MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            }
        }
    };

    public static byte[] md5(byte[] data) {
        return md5(data, 0, data.length);
    }

    public static byte[] md5(byte[] data, int offset, int length) {
        MessageDigest digest = digestHolder.get();
        digest.update(data, offset, length);
        return digest.digest();
    }

    public static long md5Long(String in) throws UnsupportedEncodingException {
        return toLong(md5(in.getBytes("UTF-8")));
    }

    private static long toLong(byte[] bytes) {
        long h = 0;
        // Big-endian fold: byte 0 lands in the top eight bits. Example: bytes 01 02 03 04 05 06 07
        // 08 give 0x0102030405060708. The 0xff mask stops a negative byte such as 0x80 from
        // sign-extending over the higher bits.
        for (int i=0;i<8;i++) {
            h |= ((long)(bytes[i] & 0xff)) << (7-i)*8;
        }
        return h;
    }
}
