/*
 * Pairs one display-column definition with the string value shown for it, so that a row can hold
 * its cells in the definition's order. Sorting and the CSS class both come from the definition,
 * and the value takes no part in either.
 */
package ch.brisaren.jade.process.business.vue;

import ch.brisaren.jade.process.business.conf.JadeProcessDisplayColumn;

public class JadeProcessColumn implements Comparable<JadeProcessColumn> {

    private JadeProcessDisplayColumn columns;
    private String value;

    public JadeProcessColumn(final JadeProcessDisplayColumn columns, final String value) {
        this.columns = columns;
        this.value = value;
    }

    @Override
    public int compareTo(final JadeProcessColumn o) {
        // Ordering rests wholly on the definitions, so two cells with equal definitions compare as
        // 0 whatever their values.
        return columns.compareTo(o.getColumns());
    }

    public String getClassCss() {
        return columns.getClassCss();
    }

    public JadeProcessDisplayColumn getColumns() {
        return columns;
    }

    public String getValue() {
        return value;
    }

    public void setColumns(final JadeProcessDisplayColumn columns) {
        this.columns = columns;
    }

    public void setValue(final String value) {
        this.value = value;
    }
}
