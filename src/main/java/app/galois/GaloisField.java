/*
 * Does arithmetic in the prime field of 929 elements using exp and log tables built once from
 * generator 3. Multiply and inverse turn field operations into sums of table indices, and monomial
 * builds GaloisPolynomial values over this field.
 */
package app.galois;

public final class GaloisField {

    final static int FIELD_SIZE = 929;
    final static int GENERATOR = 3;

    public static final GaloisField INSTANCE = new GaloisField();

    public final int[] expTable;
    public final int[] logTable;

    public final GaloisPolynomial zero;
    public final GaloisPolynomial one;

    public GaloisField() {
        expTable = new int[FIELD_SIZE];
        logTable = new int[FIELD_SIZE];
        int x = 1;

        for (int i = 0; i < FIELD_SIZE; i++) {
            expTable[i] = x;
            x = (x * GENERATOR) % FIELD_SIZE;
        }

        // The loop stops one short because 929 is prime, so expTable[928] is 1 again and would
        // overwrite logTable[1] = 0; logTable[0] stays unused.
        for (int i = 0; i < FIELD_SIZE - 1; i++) {
            logTable[expTable[i]] = i;
        }

        zero = new GaloisPolynomial(this, new int[]{0});
        one = new GaloisPolynomial(this, new int[]{1});
    }

    public final GaloisPolynomial monomial(int degree, int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException();
        }

        if (coefficient == 0) {
            return zero;
        }

        int[] coefficients = new int[degree + 1];
        coefficients[0] = coefficient;

        return new GaloisPolynomial(this, coefficients);
    }

    public final int inverse(int a) {
        if (a == 0) {
            throw new ArithmeticException();
        }

        // Example: a = 3 has log 1, so the result is expTable[927] = 310, and 3 × 310 = 930 ≡ 1.
        return expTable[FIELD_SIZE - logTable[a] - 1];
    }

    public final int multiply(int a, int b) {
        if (a != 0 && b != 0) {
            // Exponents add modulo 928, so multiply(3, 9) = expTable[1 + 2] = 27.
            return expTable[(logTable[a] + logTable[b]) % (FIELD_SIZE - 1)];
        }

        return 0;
    }
}
