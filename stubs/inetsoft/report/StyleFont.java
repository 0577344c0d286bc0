package inetsoft.report;

import java.awt.Font;

/**
 * Stand-in for the commercial report library (inetsoft.report, not obtainable): a font whose style may also hold
 * UNDERLINE.
 */
public class StyleFont extends Font {
    public static final int UNDERLINE = 16;
    private static final long serialVersionUID = 1L;
    private final int fullStyle;

    public StyleFont(String name, int style, int size) {
        super(name, style & (Font.BOLD | Font.ITALIC), size);
        fullStyle = style;
    }

    boolean isUnderline() {
        return (fullStyle & UNDERLINE) != 0;
    }
}
