package androidx.fragment.app;

import app.galois.GaloisField;

/**
 * A polynomial over a GaloisField; coefficients from the highest degree down, without leading
 * zeros (zero itself is {0}).
 */
public final class y_2 {
    public final GaloisField field;
    public final int[] coefficients;

    public y_2(GaloisField field, int[] coefficients) {
        if (coefficients.length == 0) {
            throw new IllegalArgumentException();
        }
        this.field = field;
        int first = 0;
        while (first < coefficients.length - 1 && coefficients[first] == 0) {
            first++;
        }
        this.coefficients = java.util.Arrays.copyOfRange(coefficients, first, coefficients.length);
    }
}
