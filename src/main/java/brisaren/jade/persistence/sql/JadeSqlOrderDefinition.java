/*
 * Collects ORDER BY entries in the order they are registered and renders them as a comma-separated
 * list. The entries sit in a sorted set ordered by each entry's padded position string, so
 * iteration follows the order of the registerOrderField calls. When rendering, writeSqlOrder
 * leaves out any entry whose field is not selected and logs a warning in its place.
 */
package brisaren.jade.persistence.sql;

import brisaren.jade.log.JadeLogger;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public final class JadeSqlOrderDefinition extends JadeAbstractSqlDefinition {

    /**
     * Sorted through JadeSqlOrderEntryDefinition.compareTo, which compares position strings; each
     * new entry gets the current size as its position, so no two entries compare equal.
     */
    private SortedSet orderEntries = null;

    protected JadeSqlOrderDefinition() {
        orderEntries = new TreeSet();
    }

    public Iterator getOrderEntries() {
        return orderEntries.iterator();
    }

    /**
     * Each entry's position is the number of entries already registered, padded to ten digits so
     * that positions compared as strings keep that order: the first entry gets "0000000000", the
     * eleventh "0000000010".
     */
    public void registerOrderField(JadeSqlFieldDefinition field, JadeSqlOrderByTypes order) {
        orderEntries.add(new JadeSqlOrderEntryDefinition(field, order, String.format("%010d", orderEntries.size())));
    }

    protected String writeSqlOrder() {
        StringBuffer sql = new StringBuffer();
        Iterator it = orderEntries.iterator();
        while (it.hasNext()) {
            JadeSqlOrderEntryDefinition def = (JadeSqlOrderEntryDefinition) it.next();
            // Unselected fields are skipped before any separator is written, so no stray comma is
            // left: entries A (selected), B (not selected) and C (selected) give "A-sql, C-sql".
            if (def.getField().getSelectField()) {
                if (sql.length() > 0) {
                    sql.append(", ");
                }
                sql.append(def.writeSql());
            } else {
                JadeLogger.warn(this, "Unable to add order clause for field (" + def.getField().getAttributeName()
                        + "), the field is setted as not selected in the select query!");
            }
        }
        return sql.toString();
    }

}
