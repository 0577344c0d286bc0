/*
 * Carries a text area's size and font as values fixed at construction, since no setter exists; the
 * font may be null if the caller passes none.
 */
package brisaren.framework.printing.itext.util;

import net.sf.jasperreports.engine.JRFont;

/**
 * Dimensions et police d'une zone de texte, utilisées par FWITextElement pour mesurer la hauteur d'un texte.
 */
public class FWITextAttribute {
    private JRFont font = null;
    private int height = 0;
    private int width = 0;

    public FWITextAttribute(int width, int height, JRFont font) {
        this.width = width;
        this.height = height;
        this.font = font;
    }

    public JRFont getFont() {
        return font;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }
}
