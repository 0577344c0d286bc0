package brisaren.jade.publish.provider.pdfimage;

/**
 * Cette class contient les information d'une image a ajouter au document PDF.
 * 
 */
public final class JadePublishResourceImage {

    /**
     * All measurements are in centimetres, and 0 means "not set". Left 0 measures from the right
     * edge, bottom 0 measures from the top edge, and height or width 0 keeps the image's own size.
     */
    private float cmFromBottom = 0.0f;
    private float cmFromLeft = 0.0f;
    private float cmFromRight = 0.0f;
    private float cmFromTop = 0.0f;
    private float cmHeight = 0.0f;
    private float cmWidth = 0.0f;
    /**
     * Entries whose file name is null or blank are skipped when the PDF is stamped.
     */
    private String filename = null;
    /**
     * When true, the image covers the whole page, and every offset and size above is ignored.
     */
    private boolean fullPage = false;

    /**
     * Constructeur pour JadePublishResourceImage.
     */
    public JadePublishResourceImage() {
        super();
    }

    /**
     * getter for attribute centimetersFromBottom
     * 
     * @return centimetersFromBottom value
     */
    public float getCentimetersFromBottom() {
        return cmFromBottom;
    }

    /**
     * getter for attribute centimetersFromLeft
     * 
     * @return centimetersFromLeft value
     */
    public float getCentimetersFromLeft() {
        return cmFromLeft;
    }

    /**
     * getter for attribute centimetersFromRight
     * 
     * @return centimetersFromRight value
     */
    public float getCentimetersFromRight() {
        return cmFromRight;
    }

    /**
     * getter for attribute centimetersFromTop
     * 
     * @return centimetersFromTop value
     */
    public float getCentimetersFromTop() {
        return cmFromTop;
    }

    /**
     * getter for attribute centimetersHeight
     * 
     * @return centimetersHeight value
     */
    public float getCentimetersHeight() {
        return cmHeight;
    }

    /**
     * getter for attribute centimetersWidth
     * 
     * @return centimetersWidth value
     */
    public float getCentimetersWidth() {
        return cmWidth;
    }

    /**
     * getter for attribute filename
     * 
     * @return filename value
     */
    public String getFilename() {
        return filename;
    }

    /**
     * getter for attribute fullPage
     * 
     * @return fullPage value
     */
    public boolean getFullPage() {
        return fullPage;
    }

    /**
     * setter for attribute centimetersFromBottom
     * 
     * @param centimeters new centimetersFromBottom value
     */
    public void setCentimetersFromBottom(float centimeters) {
        cmFromBottom = centimeters;
    }

    /**
     * setter for attribute centimetersFromLeft
     * 
     * @param centimeters new centimetersFromLeft value
     */
    public void setCentimetersFromLeft(float centimeters) {
        cmFromLeft = centimeters;
    }

    /**
     * setter for attribute centimetersFromRight
     * 
     * @param centimeters new centimetersFromRight value
     */
    public void setCentimetersFromRight(float centimeters) {
        cmFromRight = centimeters;
    }

    /**
     * setter for attribute centimetersFromTop
     * 
     * @param centimeters new centimetersFromTop value
     */
    public void setCentimetersFromTop(float centimeters) {
        cmFromTop = centimeters;
    }

    /**
     * setter for attribute centimetersHeight
     * 
     * @param centimeters new centimetersHeight value
     */
    public void setCentimetersHeight(float centimeters) {
        cmHeight = centimeters;
    }

    /**
     * setter for attribute centimetersWidth
     * 
     * @param centimeters new centimetersWidth value
     */
    public void setCentimetersWidth(float centimeters) {
        cmWidth = centimeters;
    }

    /**
     * setter for attribute filename
     * 
     * @param filename new filename value
     */
    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * setter for attribute fullPage
     * 
     * @param fullPage new fullPage value
     */
    public void setFullPage(boolean fullPage) {
        this.fullPage = fullPage;
    }

}
