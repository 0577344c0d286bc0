/*
 * Writes a search value found by name. The name is tried first as a model property, then as a
 * global variable (today or user), then as a persistent attribute of the current thread context. A
 * String found this way is formatted by the field definition; otherwise the name itself is
 * formatted.
 */
package brisaren.jade.persistence.sql;

import brisaren.jade.context.JadeThread;
import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.persistence.model.JadeAbstractSearchModel;
import brisaren.jade.persistence.util.JadePersistenceUtil;

public final class JadeSqlSearchLiteralSearchAttribute extends JadeAbstractSqlSearchLiteralEntity {

    private JadeSqlFieldDefinition fieldDefinition = null;
    private String name = null;

    public JadeSqlSearchLiteralSearchAttribute(String name, JadeSqlFieldDefinition leftFieldDefinition) {
        this.fieldDefinition = leftFieldDefinition;
        this.name = name;
    }

    @Override
    public String writeSql(JadeAbstractSearchModel model) throws JadePersistenceException {
        String sql = null;
        Object searchValue = null;
        try {
            searchValue = JadePersistenceUtil.getProperty(name, model);
        } catch (JadePersistenceException e) {
            // Si l'erreur ne concerne que les méthodes ignorer l'erreur, probablement une variable globale... 
            if (e.getCause() instanceof NoSuchMethodException) {
                // Only a missing getter is ignored, and the lookup moves on to the next source;
                // any other property error is rethrown.
                searchValue = null;
            } else {
                throw e;
            }
        }
        if (searchValue == null) {
        	// Test si variable globale d'abord
        	searchValue = JadeSqlVariablesTypes.getValue(JadeSqlVariablesTypes.getSqlVariablesTypes(name));
        }
        if (searchValue == null) {
        	// Sinon essaye dans le thread persistant
        	searchValue = JadeThread.currentContext().getPersistentAttribute(name);
        }

        // A non-String value, such as a number found in the model, falls through to the else
        // branch, which formats the name rather than that value.
        if (searchValue != null && searchValue instanceof String) {
            sql = fieldDefinition.getValueInSQLFormat((String) searchValue);
        } else {
            sql = fieldDefinition.getValueInSQLFormat(name);
        }
        // A null formatted value becomes an empty string.
        return sql != null ? sql : "";
    }

}
