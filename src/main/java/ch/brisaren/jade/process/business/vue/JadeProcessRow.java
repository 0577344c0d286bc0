/*
 * Holds one row of cells under an id, keeping only the displayed cells in a TreeSet ordered by
 * their column definitions.
 */
package ch.brisaren.jade.process.business.vue;

import java.util.Set;
import java.util.TreeSet;

public class JadeProcessRow {
    private Set<JadeProcessColumn> columns = new TreeSet<JadeProcessColumn>();
    private String id;

    public JadeProcessRow(final String id) {
        this.id = id;
    }

    public void add(final JadeProcessColumn o) {
        // Hidden columns are dropped here. A cell whose definition compares equal to one already
        // held is also not added, because the TreeSet treats it as a duplicate.
        if (o.getColumns().getDisplay()) {
            columns.add(o);
        }
    }

    public Set<JadeProcessColumn> getColumns() {
        return columns;
    }

    public String getId() {
        return id;
    }

}
