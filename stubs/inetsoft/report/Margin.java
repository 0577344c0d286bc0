package inetsoft.report;

/**
 * Stand-in for the commercial report library (inetsoft.report, not obtainable): page margins in inches.
 */
public class Margin {
    double bottom;
    double left;
    double right;
    double top;

    public Margin(double top, double left, double bottom, double right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }
}
