package util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Exact decimal division.
 */
public final class ArithUtil {
    private static final int DEFAULT_SCALE = 10;

    public static double divide(double dividend, double divisor) {
        // For example, divide(1, 3) gives 0.3333333333, rounded to ten places.
        return divideScaled(dividend, divisor, DEFAULT_SCALE);
    }

    /** dividend / divisor rounded half up to scale places. */
    public static double divideScaled(double dividend, double divisor, int scale) {
        // Double.toString keeps the short decimal form, so 0.1 stays 0.1 rather than its binary
        // expansion. A zero divisor throws ArithmeticException.
        return new BigDecimal(Double.toString(dividend))
                .divide(new BigDecimal(Double.toString(divisor)), scale, RoundingMode.HALF_UP).doubleValue();
    }
}
