/*
 * Wraps java.awt.font.LineBreakMeasurer and delegates position handling to it. Each nextLayout
 * call copies the ascent, descent and leading of the TextLayout it produces into fields, where the
 * getters read them.
 */
package brisaren.itext.util;

import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.text.AttributedCharacterIterator;

/**
 * Découpe un paragraphe en lignes d'une largeur donnée, comme java.awt.font.LineBreakMeasurer, et garde les mesures
 * (ascent, descent, leading) de la dernière ligne calculée par nextLayout.
 */
public class LineBreakMeasurer {
    /**
     * These stay at zero until the first nextLayout call, and setPosition does not reset them.
     */
    private float ascent = 0.0f;
    private float descent = 0.0f;
    private float leading = 0.0f;
    private final java.awt.font.LineBreakMeasurer measurer;

    public LineBreakMeasurer(AttributedCharacterIterator text, FontRenderContext frc) {
        measurer = new java.awt.font.LineBreakMeasurer(text, frc);
    }

    public float getAscent() {
        return ascent;
    }

    public float getDescent() {
        return descent;
    }

    public float getLeading() {
        return leading;
    }

    public int getPosition() {
        return measurer.getPosition();
    }

    /**
     * Calcule la ligne suivante tenant dans wrappingWidth et avance la position après elle.
     */
    public void nextLayout(float wrappingWidth) {
        // The wrapped measurer returns null once its position is at the end of the text, so
        // callers compare getPosition with the text end before calling this method.
        TextLayout layout = measurer.nextLayout(wrappingWidth);
        ascent = layout.getAscent();
        descent = layout.getDescent();
        leading = layout.getLeading();
    }

    public void setPosition(int newPosition) {
        measurer.setPosition(newPosition);
    }
}
