/*
 * Static math helper: log(value, base) uses ln(value)/ln(base), so a base of 1 divides by zero.
 */
package brisaren.framework.util;

public final class FWMath {

    /**
     * Logarithm of value in the given base, e.g. log(0.05, 10) = -1.30103.
     */
    public static double log(double value, double base) {
        return Math.log(value) / Math.log(base);
    }

    private FWMath() {
        super();
    }
}
