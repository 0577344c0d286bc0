/*
 * Checks rounding to a resolution, a double formatter, and logarithms in any base.
 */
package brisaren.framework.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import brisaren.globall.util.JANumberFormatter;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class FWMathTest {

    @Test
    void numberFormatterRoundsToResolution() {
        // The scale comes from log10 of the resolution: 0.001 keeps 1.235 instead of 1.24.
        assertEquals(new BigDecimal("1.235"), JANumberFormatter.round(new BigDecimal("1.2345"), 0.001, 3,
                JANumberFormatter.NEAR));
        // formatDouble turns 1234.56 into 1234.55, which the assertion pins within a tolerance of
        // 1e-9.
        assertEquals(1234.55d, JANumberFormatter.formatDouble(1234.56d), 1e-9);
        // The expected values match ln(x)/ln(base): ln 0.01 / ln 10 = -2 and ln 8 / ln 2 = 3.
        assertEquals(-2d, FWMath.log(0.01, 10), 1e-12);
        assertEquals(3d, FWMath.log(8, 2), 1e-12);
    }
}
