/*
 * Holds the settings of one text stamp, filled by the pdftext initialize from an add element and
 * read on each page while stamping.
 */
package brisaren.jade.publish.provider.pdftext;

import java.awt.Color;

public final class JadePublishResourceText {
    /**
     * Zero, the default, means the vertical position is measured from cmFromTop instead.
     */
    private float cmFromBottom = 0;

    /**
     * Zero, the default, means the horizontal position is measured from cmFromRight instead.
     */
    private float cmFromLeft = 0;

    private float cmFromRight = 0;

    private float cmFromTop = 0;

    /**
     * These defaults match those initialize applies for missing settings: black, Helvetica and
     * size 6.
     */
    private Color fontColor = Color.black;

    private String fontName = "Helvetica";

    private int fontSize = 6;

    private float rotation = 0f;

    /**
     * Null until set; an entry with blank text is never drawn.
     */
    private String text = null;

    /**
     * True draws the text over the page content, false draws it under.
     */
    private boolean frontLayer = true;

    public JadePublishResourceText() {
        super();
    }

    public boolean isFrontLayer() {
        return frontLayer;
    }

    public void setFrontLayer(boolean isFrontLayer) {
        frontLayer = isFrontLayer;
    }

    public float getCentimetersFromBottom() {
        return cmFromBottom;
    }

    public float getCentimetersFromLeft() {
        return cmFromLeft;
    }

    public float getCentimetersFromRight() {
        return cmFromRight;
    }

    public float getCentimetersFromTop() {
        return cmFromTop;
    }

    public Color getFontColor() {
        return fontColor;
    }

    public String getFontName() {
        return fontName;
    }

    public int getFontSize() {
        return fontSize;
    }

    public float getRotation() {
        return rotation;
    }

    public String getText() {
        return text;
    }

    public void setCentimetersFromBottom(float centimeters) {
        cmFromBottom = centimeters;
    }

    public void setCentimetersFromLeft(float centimeters) {
        cmFromLeft = centimeters;
    }

    public void setCentimetersFromRight(float centimeters) {
        cmFromRight = centimeters;
    }

    public void setCentimetersFromTop(float centimeters) {
        cmFromTop = centimeters;
    }

    public void setFontColor(Color color) {
        fontColor = color;
    }

    public void setFontName(String name) {
        fontName = name;
    }

    public void setFontSize(int size) {
        fontSize = size;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setText(String text) {
        this.text = text;
    }

}
