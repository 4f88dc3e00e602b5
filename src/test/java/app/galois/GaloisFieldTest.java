package app.galois;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class GaloisFieldTest {
    private final GaloisField field = new FieldHolder().field;

    @Test
    public void multipliesAndInvertsModulo929() {
        assertEquals(6, field.multiply(2, 3));
        // 500 * 700 = 350000 fits in an int, so the reference product can be computed directly.
        assertEquals((500 * 700) % 929, field.multiply(500, 700));
        assertEquals(0, field.multiply(0, 17));
        // The cases cover 1, the middle value 464 and the top element 928, which is its own
        // inverse.
        for (int a : new int[]{1, 2, 3, 464, 928}) {
            assertEquals(1, field.multiply(a, field.inverse(a)));
        }
    }

    @Test(expected = ArithmeticException.class)
    public void zeroHasNoInverse() {
        field.inverse(0);
    }

    @Test
    public void monomialHasItsCoefficientAtTheGivenDegree() {
        // Index 0 holds the highest degree, so degree 2 puts 5 first in a three-slot array.
        assertArrayEquals(new int[]{5, 0, 0}, field.monomial(2, 5).coefficients);
        // A zero coefficient gives the shared zero polynomial, whatever the degree.
        assertSame(field.zero, field.monomial(3, 0));
    }

    @Test(expected = IllegalArgumentException.class)
    public void negativeDegreeIsRefused() {
        field.monomial(-1, 1);
    }
}
