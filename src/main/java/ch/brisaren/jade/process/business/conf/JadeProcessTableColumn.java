/*
 * Fixed set of columns for a process list table; each constant holds an order, width, search flag,
 * display flag, CSS class and search field name. JadeProcessDisplayColumn copies these values from
 * a constant. Orders run from 0 to 90 in steps of 10, which puts DESIGNATION first and DELETE
 * last. DESIGNATION is the only hidden column, and no column is searchable.
 */
package ch.brisaren.jade.process.business.conf;

public enum JadeProcessTableColumn {
    DATE_CREATION(10, "", false, true, "", "forDateCreation"),
    DATE_DEBUT_EXECUTION(20, "", false, true, "", "forDateDebutExecution"),
    DATE_FIN_EXECUTION(30, "", false, true, "", "forDateFinExecution"),
    /**
     * DELETE is the only constant with a CSS class, "deleteProcess", and it has no search field
     * name.
     */
    DELETE(90, "", false, true, "deleteProcess", ""),
    DESIGNATION(0, "", false, false, "", "forDescription"),
    ETAPE_XY(50, "", false, true, "", ""),
    ETAT(40, "", false, true, "", "forCsEtat"),
    ID(80, "", false, true, "", "forIdExecutionProcess"),
    NB_ENTITE(60, "", false, true, "", "forNbEntity"),
    NB_ENTITE_ETAPE_COURANTE(70, "", false, true, "", "");

    private String classCss;
    private boolean display;

    private String nameSearch;
    private Integer order;
    private boolean search;
    private String width;

    private JadeProcessTableColumn(Integer order, String width, boolean search, boolean display, String classCss,
            String nameSearch) {
        this.order = order;
        this.width = width;
        this.search = search;
        this.display = display;
        this.classCss = classCss;
        this.nameSearch = nameSearch;
    }

    public String getClassCss() {
        return classCss;
    }

    /**
     * Builds the label key from the constant's name, so ETAT gives "JADE_PROCESS_ETAT"; nothing
     * here translates it.
     */
    public String getLibelle() {
        return "JADE_PROCESS_" + toString();
    }

    public String getNameSearch() {
        return nameSearch;
    }

    public Integer getOrder() {
        return order;
    }

    public String getWidth() {
        return width;
    }

    public boolean isDisplay() {
        return display;
    }

    public boolean isSearch() {
        return search;
    }

}
