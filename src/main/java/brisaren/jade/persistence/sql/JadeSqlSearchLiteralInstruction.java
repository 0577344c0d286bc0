/*
 * Builds a WHERE condition as literal SQL from a sequence of fragments: raw strings, field names,
 * table references and search attribute values. Fragments are kept in the order of the register
 * calls and joined with no separators, so any spacing must be part of the fragments themselves. A
 * table has to be declared with registerDeclaredModel before registerReferencedTable can refer to
 * it by name.
 */
package brisaren.jade.persistence.sql;

import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.persistence.model.JadeAbstractSearchModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class JadeSqlSearchLiteralInstruction extends JadeSqlSearchEntityDefinition {

    private Collection literalFragments = null;
    // name, table Definition
    private Map tableDefinitions = null;

    public JadeSqlSearchLiteralInstruction() {
        literalFragments = new ArrayList();
        tableDefinitions = new HashMap();
    }

    public JadeSqlTableDefinition registerDeclaredModel(String name,
            JadeSqlTableDefinition simpleModelTableDefinition, String sqlAlias) {
        // Only the table name and description are copied, and the alias given here is upper-cased,
        // so the same table can be declared several times under different aliases.
        JadeSqlTableDefinition tableDefinition = new JadeSqlTableDefinition(simpleModelTableDefinition.getTableName(),
                simpleModelTableDefinition.getDescription(), sqlAlias);
        // Declaring the same name again replaces the earlier table definition.
        tableDefinitions.put(name, tableDefinition);
        return tableDefinition;
    }

    public void registerReferencedField(JadeSqlFieldDefinition fieldDefinition) {
        literalFragments.add(new JadeSqlSearchLiteralField(fieldDefinition));
    }

    public void registerReferencedTable(String tableName) {
        // The table is looked up when the fragment is registered, so it must already be declared;
        // a name that was never declared stores a null definition.
        literalFragments.add(new JadeSqlSearchLiteralTable((JadeSqlTableDefinition) tableDefinitions.get(tableName)));
    }

    public void registerSqlFieldFragment(String SQLfragment) {
        literalFragments.add(new JadeSqlSearchLiteralString(SQLfragment));
    }

    public void registerSqlSearchAttribute(String name, JadeSqlFieldDefinition leftFieldDefinition) {
        literalFragments.add(new JadeSqlSearchLiteralSearchAttribute(name, leftFieldDefinition));
    }

    @Override
    public String writeSqlWhere(JadeAbstractSearchModel model) throws JadePersistenceException {
        StringBuffer sql = new StringBuffer();
        Iterator it = literalFragments.iterator();
        while (it.hasNext()) {
            // Fragments are joined as they are, with no spacing added.
            sql.append(((JadeAbstractSqlSearchLiteralEntity) it.next()).writeSql(model));
        }
        return sql.toString();
    }

}
