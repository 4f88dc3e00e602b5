package app.galois;

import androidx.fragment.app.y_2;

public final class GaloisField {

    final static int FIXD_FIELD_SIZE = 929;
    final static int RS_GENERATOR_BASS = 3;

    public static final GaloisField INSTANCE = new GaloisField();

    public final int[] expTable;
    public final int[] logTable;

    public final y_2 zero;
    public final y_2 one;

    public GaloisField() {
        expTable = new int[FIXD_FIELD_SIZE];
        logTable = new int[FIXD_FIELD_SIZE];
        int x = 1;

        for (int i = 0; i < FIXD_FIELD_SIZE; i++) {
            expTable[i] = x;
            x = (x * RS_GENERATOR_BASS) % FIXD_FIELD_SIZE;
        }

        for (int i = 0; i < FIXD_FIELD_SIZE - 1; i++) {
            logTable[expTable[i]] = i;
        }

        zero = new y_2(this, new int[]{0});
        one = new y_2(this, new int[]{1});
    }

    public final y_2 monomial(int degree, int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException();
        }

        if (coefficient == 0) {
            return zero;
        }

        int[] coefficients = new int[degree + 1];
        coefficients[0] = coefficient;

        return new y_2(this, coefficients);
    }

    public final int inverse(int a) {
        if (a == 0) {
            throw new ArithmeticException();
        }

        return expTable[FIXD_FIELD_SIZE - logTable[a] - 1];
    }

    public final int multiply(int a, int b) {
        if (a != 0 && b != 0) {
            return expTable[(logTable[a] + logTable[b]) % (FIXD_FIELD_SIZE - 1)];
        }

        return 0;
    }
}
