/*
 * Encrypts short strings with a fixed RSA public key and returns Base64 text. The static block
 * parses the Base64 X.509 key into publicKey when the class loads. encrypt then uses that key with
 * PKCS#1 v1.5 padding from the provider named "BC".
 */
package unnamed;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public abstract class RsaEncryptor {

    private static String publicKeyText = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDSovT1rrwzrGoMCFb6z8e+5lzVdAD5o8krGIwdfxrVE2OnMijUZdkQk7etPJvZ2JOVXghthAGUUJkDUE8n2ZMNFKPjMrQJI49ewVzqWOKOvgU6Iu60Sn0xpeietP1wWXBkszdV1WfNBJUo2hhPDnIPMGzzdfLW5rMu+tczeUriJQIDAQAB";
    private static PublicKey publicKey;

    static {
        KeyFactory keyFactory = null;
        try {
            keyFactory = KeyFactory.getInstance("RSA");
        } catch (NoSuchAlgorithmException e) {
        }

        // NO_WRAP means no line breaks are expected in, or added to, the Base64 text.
        byte[] keyBytes = Base64Util.decode(publicKeyText, Base64.NO_WRAP);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        try {
            publicKey = keyFactory.generatePublic(keySpec);
        } catch (InvalidKeySpecException e) {
        }
    }

    public static String encrypt(String text) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException,
            UnsupportedEncodingException, IllegalBlockSizeException,
            BadPaddingException {
        String algorithm = "RSA/ECB/PKCS1PADDING";
        String provider = "BC";
        // Security.getProvider returns null when no provider named "BC" is installed, and
        // Cipher.getInstance then throws IllegalArgumentException instead of one of the declared
        // exceptions.
        Cipher cipher = Cipher.getInstance(algorithm, Security.getProvider(provider));
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // The input must fit one RSA block: at most the key's byte length minus 11 bytes, measured
        // after encoding in the platform default charset.
        byte[] data = cipher.doFinal(text.getBytes());
        // The output is one Base64 string with no line breaks, matching the decoding of the key.
        return Base64Util.encode(data, Base64.NO_WRAP);
    }

}
