/*
 * Hands out one shared SecureRandom, created on first use, and wraps a single byte in a
 * one-element array.
 */
package app.crypto;

import java.security.SecureRandom;

public final class RandomUtils {

    private static final char[] HEX_DIGITS_UP = "0123456789ABCDEF".toCharArray();

    public static volatile SecureRandom sSecureRandom;

    public static SecureRandom getInstance() {
        // The volatile field lets this path skip the lock once the instance is set. The second
        // check inside the lock stops two racing threads from each creating an instance.
        if (null != sSecureRandom) {
            return sSecureRandom;
        }
        // 如果rand不存在，进入同步块中创建
        synchronized (RandomUtils.class) {
            if (null == sSecureRandom) {
                sSecureRandom = new SecureRandom();
            }
            return sSecureRandom;
        }
    }

    public static byte[] toByteArray(byte b) {
        return new byte[]{b};
    }

}
