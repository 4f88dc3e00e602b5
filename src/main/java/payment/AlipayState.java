package payment;

/**
 * 1 while an Alipay payment is under way.
 */
public final class AlipayState {
    /**
     * Static, so there is one value for the whole process, starting at 0.
     */
    public static int state = 0;
}
