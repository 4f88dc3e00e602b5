package util;

public final class NumberUtil {
    /** A number, or its text, as an Integer (decimals cut off). */
    public static Integer toInteger(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        // Text such as " 12.9 " gives 12. A null value becomes "null" and throws
        // NumberFormatException.
        return new java.math.BigDecimal(String.valueOf(value).trim()).intValue();
    }
}
