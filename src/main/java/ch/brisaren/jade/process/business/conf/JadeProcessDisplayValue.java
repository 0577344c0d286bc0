/*
 * Display settings for one value of a process: its key, label, order, width, a search flag, and
 * whether it appears in CSV and in HTML output. Both display flags start true, so a value shows in
 * both outputs unless a setter turns it off. search starts false and the strings start null. The
 * order is kept as text and is not parsed here.
 */
package ch.brisaren.jade.process.business.conf;

public class JadeProcessDisplayValue {

    private boolean displayInCSV = true;
    private boolean displayInHtml = true;
    private String keyValue;
    private String libelle;
    private String ordre;
    private boolean search;
    private String width;

    public String getKeyValue() {
        return keyValue;
    }

    public String getLibelle() {
        return libelle;
    }

    public String getOrdre() {
        return ordre;
    }

    public String getWidth() {
        return width;
    }

    public boolean isDisplayInCSV() {
        return displayInCSV;
    }

    public boolean isDisplayInHtml() {
        return displayInHtml;
    }

    public boolean isSearch() {
        return search;
    }

    public void setDisplayInCSV(boolean displayInCSV) {
        this.displayInCSV = displayInCSV;
    }

    public void setDisplayInHtml(boolean displayInHtml) {
        this.displayInHtml = displayInHtml;
    }

    public void setKeyValue(String keyValue) {
        this.keyValue = keyValue;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public void setOrdre(String ordre) {
        this.ordre = ordre;
    }

    public void setSearch(boolean search) {
        this.search = search;
    }

    public void setWidth(String width) {
        this.width = width;
    }

}
