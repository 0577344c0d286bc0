/*
 * Display settings for one column of a process table: label, order, width, CSS class, search field
 * name and flags. The second constructor copies them from a JadeProcessTableColumn constant and
 * takes the constant's name as keyEnum. Instances sort by order through compareTo, while equals
 * and hashCode use only libelle, order, search and width. Two columns that differ only in display,
 * classCss, keyEnum or nameSearch are therefore equal.
 */
package ch.brisaren.jade.process.business.conf;

public class JadeProcessDisplayColumn implements Comparable<JadeProcessDisplayColumn> {

    private String classCss;
    private boolean display;
    private String keyEnum;
    private String libelle;
    private String nameSearch;
    private Integer order;
    private boolean search;
    private String width;

    public JadeProcessDisplayColumn() {
        super();
    }

    /**
     * Example: built from ETAT, this gives libelle "JADE_PROCESS_ETAT", order 40, empty width and
     * CSS class, search false, display true, keyEnum "ETAT" and nameSearch "forCsEtat".
     */
    public JadeProcessDisplayColumn(JadeProcessTableColumn column) {
        super();
        libelle = column.getLibelle();
        order = column.getOrder();
        search = column.isSearch();
        width = column.getWidth();
        display = column.isDisplay();
        classCss = column.getClassCss();
        // JadeProcessTableColumn does not override toString, so this is the constant's name, such
        // as "NB_ENTITE".
        keyEnum = column.toString();
        nameSearch = column.getNameSearch();
    }

    @Override
    public int compareTo(JadeProcessDisplayColumn o) {
        return order.compareTo(o.getOrder());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        JadeProcessDisplayColumn other = (JadeProcessDisplayColumn) obj;
        if (libelle == null) {
            if (other.libelle != null) {
                return false;
            }
        } else if (!libelle.equals(other.libelle)) {
            return false;
        }
        if (order == null) {
            if (other.order != null) {
                return false;
            }
        } else if (!order.equals(other.order)) {
            return false;
        }
        if (search != other.search) {
            return false;
        }
        if (width == null) {
            if (other.width != null) {
                return false;
            }
        } else if (!width.equals(other.width)) {
            return false;
        }
        return true;
    }

    public String getClassCss() {
        return classCss;
    }

    public boolean getDisplay() {
        return display;
    }

    public String getKeyEnum() {
        return keyEnum;
    }

    public String getLibelle() {
        return libelle;
    }

    public String getNameSearch() {
        return nameSearch;
    }

    public Integer getOrder() {
        return order;
    }

    public boolean getSearch() {
        return search;
    }

    public String getWidth() {
        return width;
    }

    /**
     * Hashes the same four fields that equals compares, so equal columns get equal hashes. 1231
     * and 1237 are the values Boolean.hashCode gives for true and false.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((libelle == null) ? 0 : libelle.hashCode());
        result = prime * result + ((order == null) ? 0 : order.hashCode());
        result = prime * result + (search ? 1231 : 1237);
        result = prime * result + ((width == null) ? 0 : width.hashCode());
        return result;
    }

    public void setClassCss(String classCss) {
        this.classCss = classCss;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    public void setKeyEnum(String keyEnum) {
        this.keyEnum = keyEnum;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public void setNameSearch(String nameSearch) {
        this.nameSearch = nameSearch;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public void setSearch(boolean search) {
        this.search = search;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    /**
     * Prints only the four fields that equals compares, so columns that differ in other fields
     * print the same.
     */
    @Override
    public String toString() {
        return "JadeProcessDisplayColumn [libelle=" + libelle + ", order=" + order + ", search=" + search + ", width="
                + width + "]";
    }
}
