/*
 * Measures how much of a text fits in a box of a given width and height, for a given font and line
 * spacing, and how tall that part is. chopTextElement starts at textEnd and splits the rest of the
 * text at newlines. It lays out each paragraph with a LineBreakMeasurer at the box width and stops
 * before the first line that would pass the height plus the allowed stretch. It then moves the
 * textStart..textEnd window over the characters that fit and stores the used height, so repeated
 * calls walk through a long text chunk by chunk. getTextHeight loads size, font and text from an
 * FWITextAttribute, restarts at offset zero and runs one chop.
 */
package brisaren.framework.printing.itext.util;

import brisaren.framework.printing.itext.exception.FWIException;
import brisaren.itext.util.LineBreakMeasurer;

import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Map;
import java.util.StringTokenizer;

import net.sf.jasperreports.engine.JRFont;
import net.sf.jasperreports.engine.design.JRDesignFont;

public final class FWITextElement {

    private static FontRenderContext fontRenderContext = null;

    /**
     * Created on first use and shared by every instance: an identity transform with antialiasing
     * and fractional metrics switched on.
     */
    protected static FontRenderContext getFontRenderContext() {
        if (FWITextElement.fontRenderContext == null) {
            AffineTransform atrans = new AffineTransform();
            FWITextElement.fontRenderContext = new FontRenderContext(atrans, true, true);
        }

        return FWITextElement.fontRenderContext;
    }

    /**
     * Leading plus spaced ascent of the first measured line, set during chopTextElement.
     */
    private float absoluteLeading = 0.0f;

    private float absoluteLineSpacing = 0.0f;
    /**
     * Multiplier applied to the ascent, derived from lineSpacing; zero means it has not been
     * computed yet.
     */
    private float floatLineSpacing = 0.0f;
    private JRFont font = null;

    private int height = 0;
    private byte lineSpacing = 0;
    private int stretchHeight = 0;
    private String text = "";
    private Map textAttributes = null;
    /**
     * textStart..textEnd is the slice of text consumed by the last chop; the next chop starts at
     * textEnd.
     */
    private int textEnd = 0;
    private float textHeight = 0.0f;

    private int textStart = 0;

    private int width = 0;

    protected void chopTextElement(int availableStretchHeight) {
        if (getText() == null || getText().length() == 0) {
            return;
        }

        // Only the text after the previous chop is measured; for a fresh text, textEnd is 0 and
        // the whole string is used.
        String allText = getText().substring(getTextEnd());

        if (allText.length() == 0) {
            // pas de texte à charcuter
            return;
        }

        float formatWidth = getWidth();
        float currentLineSpacing = getFloatLineSpacing();

        // The limit is the box height plus the allowed stretch, for example a height of 20 with
        // getTextHeight's default of 150 gives 170.
        int maxHeight = getHeight() + availableStretchHeight;
        FontRenderContext currentFontRenderContext = getFontRenderContext();

        Map fontAttributes = getFont().getAttributes();

        AttributedString atext = null;
        AttributedCharacterIterator paragraph = null;
        LineBreakMeasurer lineMeasurer = null;

        int paragraphStart = 0;
        int paragraphEnd = 0;
        float drawPosY = 0.0f;
        String paragr_text = null;
        int strpos = 0;
        int lastPosition = 0;
        int lines = 0;

        boolean isMaxHeightReached = false;
        boolean wasDelim = false;
        boolean wasNewline = false;

        // Returning the delimiters lets consecutive newlines be recognised as blank lines; strpos
        // counts the characters of allText consumed so far.
        StringTokenizer tkzer = new StringTokenizer(allText, "\n", true);

        while (tkzer.hasMoreTokens() && !isMaxHeightReached) {
            paragr_text = tkzer.nextToken();

            if ("\n".equals(paragr_text)) {
                if (wasNewline) {
                    // An empty line between two newlines takes the height of one line of the font.
                    lineMeasurer = new LineBreakMeasurer(new AttributedString(" ", fontAttributes).getIterator(), currentFontRenderContext);
                    lineMeasurer.nextLayout(formatWidth);
                    // A blank line costs the same as a text line, measured on a single space:
                    // leading plus spacing times ascent, plus descent.
                    float blankHeight = lineMeasurer.getLeading() + (currentLineSpacing * lineMeasurer.getAscent()) + lineMeasurer.getDescent();

                    if ((drawPosY + blankHeight) <= maxHeight) {
                        drawPosY += blankHeight;
                        ++lines;
                        // This counts the second newline of the pair; the first newline is counted
                        // later through wasDelim.
                        ++strpos;
                    } else {
                        isMaxHeightReached = true;
                        continue;
                    }
                }

                wasDelim = true;
                wasNewline = true;
                continue;
            }
            wasNewline = false;

            atext = new AttributedString(paragr_text, fontAttributes);

            paragraph = atext.getIterator();
            paragraphStart = paragraph.getBeginIndex();
            paragraphEnd = paragraph.getEndIndex();

            lineMeasurer = new LineBreakMeasurer(paragraph, currentFontRenderContext);
            lineMeasurer.setPosition(paragraphStart);

            lastPosition = lineMeasurer.getPosition();

            while (lineMeasurer.getPosition() < paragraphEnd && !isMaxHeightReached) {

                lineMeasurer.nextLayout(formatWidth);

                // Taken from the first line measured while no line has been counted yet.
                if (lines == 0) {
                    absoluteLeading = lineMeasurer.getLeading() + (currentLineSpacing * lineMeasurer.getAscent());
                }

                // Each line adds leading plus spacing times ascent, then descent if it fits; with
                // leading 2, ascent 10, spacing 1.5 and descent 3, each line costs 20, so a limit
                // of 50 holds two lines and the third is rejected at 60.
                drawPosY += (lineMeasurer.getLeading() + (currentLineSpacing * lineMeasurer.getAscent()));

                if ((drawPosY + lineMeasurer.getDescent()) <= maxHeight) {
                    ++lines;
                    lastPosition = lineMeasurer.getPosition();
                    drawPosY += lineMeasurer.getDescent();
                } else {
                    // Undo the tentative advance so drawPosY stays at the bottom of the last line
                    // that fit, 40 in the example above.
                    drawPosY -= (lineMeasurer.getLeading() + (currentLineSpacing * lineMeasurer.getAscent()));

                    isMaxHeightReached = true;
                }
            }

            if (isMaxHeightReached) {
                // Only the characters of lines that fit are counted; lastPosition is the measurer
                // position after the last fitting line.
                strpos += lastPosition;

                if (wasDelim) {
                    ++strpos;
                }
            } else {
                strpos += paragr_text.length();

                if (wasDelim) {
                    ++strpos;
                }
            }
        }

        // One unit is added to the measured height, and stretchHeight keeps it truncated to an
        // int, for example 40 becomes 41.
        setTextHeight(drawPosY + 1);
        setStretchHeight((int) getTextHeight());

        // The new slice starts where the previous one ended and covers strpos characters.
        setTextStart(getTextEnd());
        setTextEnd(getTextStart() + strpos);

        if (lines != 0) {
            // Average line pitch, for example a text height of 41 over 2 lines gives 20.5.
            setAbsoluteLineSpacing(getTextHeight() / lines);
        } else {
            setAbsoluteLineSpacing(0f);
        }
    }

    protected float getAbsoluteLeading() {
        return absoluteLeading;
    }

    protected float getAbsoluteLineSpacing() {
        return absoluteLineSpacing;
    }

    /**
     * The result is never zero, so the switch runs only on the first call and the value is cached
     * for this instance.
     */
    protected float getFloatLineSpacing() {
        if (floatLineSpacing == 0.0f) {
            floatLineSpacing = 1.0f;

            // 0 : simple, 1 : une fois et demie, 2 : double
            switch (getLineSpacing()) {
                case 0:
                    floatLineSpacing = 1.0f;

                    break;

                case 1:
                    floatLineSpacing = 1.5f;

                    break;

                case 2:
                    floatLineSpacing = 2.0f;

                    break;

                default:
                    floatLineSpacing = 1.0f;

                    break;
            }
        }

        return floatLineSpacing;
    }

    /**
     * Falls back to a default JRDesignFont so chopTextElement always has font attributes to read.
     */
    public JRFont getFont() {
        if (font == null) {
            font = new JRDesignFont();
        }

        return font;
    }

    public int getHeight() {
        return height;
    }

    public byte getLineSpacing() {
        return lineSpacing;
    }

    public int getStretchHeight() {
        return stretchHeight;
    }

    protected String getText() {
        return text;
    }

    public Map getTextAttributes() {
        return textAttributes;
    }

    protected int getTextEnd() {
        return textEnd;
    }

    protected float getTextHeight() {
        return textHeight;
    }

    public float getTextHeight(FWITextAttribute attr, String text) throws FWIException {
        // Uses 150 as the extra height the text may stretch beyond the attribute's height.
        return getTextHeight(attr, text, 150);
    }

    /**
     * Restarts the window at offset zero and chops once; any failure is wrapped in an
     * FWIException. The result is never smaller than the attribute's own height.
     */
    public float getTextHeight(FWITextAttribute attr, String text, int availableHeight) throws FWIException {
        try {
            setHeight(attr.getHeight());
            setWidth(attr.getWidth());
            setText(text);
            setTextStart(0);
            setTextEnd(0);
            setFont(attr.getFont());

            chopTextElement(availableHeight);

        } catch (Exception e) {
            throw new FWIException(e);
        }

        return getTextHeight() < attr.getHeight() ? attr.getHeight() : getTextHeight();
    }

    protected int getTextStart() {
        return textStart;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Clears only the measured values; text, box size and the textStart..textEnd window are kept.
     */
    public void reset() {
        absoluteLineSpacing = 0.0f;
        absoluteLeading = 0.0f;
        textHeight = 0.0f;
    }

    protected void setAbsoluteLeading(float absoluteLeading) {
        this.absoluteLeading = absoluteLeading;
    }

    protected void setAbsoluteLineSpacing(float absoluteLineSpacing) {
        this.absoluteLineSpacing = absoluteLineSpacing;
    }

    protected void setFont(JRFont font) {
        this.font = font;
    }

    protected void setHeight(int height) {
        this.height = height;
    }

    public void setLineSpacing(byte lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setStretchHeight(int stretchHeight) {
        this.stretchHeight = stretchHeight;
    }

    protected void setText(String text) {
        this.text = text;
    }

    protected void setTextAttributes(Map textAttributes) {
        this.textAttributes = textAttributes;
    }

    protected void setTextEnd(int textEnd) {
        this.textEnd = textEnd;
    }

    protected void setTextHeight(float textHeight) {
        this.textHeight = textHeight;
    }

    protected void setTextStart(int textStart) {
        this.textStart = textStart;
    }

    protected void setWidth(int width) {
        this.width = width;
    }

}
