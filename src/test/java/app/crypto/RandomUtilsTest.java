package app.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class RandomUtilsTest {
    @Test
    public void sharesOneSecureRandomAndWrapsAByte() {
        // Two calls give the same instance, so the generator is shared.
        assertSame(RandomUtils.getInstance(), RandomUtils.getInstance());
        // The byte is wrapped unchanged, sign bit included.
        assertArrayEquals(new byte[]{(byte) 0xA5}, RandomUtils.toByteArray((byte) 0xA5));
    }
}
