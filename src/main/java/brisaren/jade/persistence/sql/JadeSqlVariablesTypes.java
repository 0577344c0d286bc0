/*
 * A fixed set of named variables, today and user, that search definitions refer to by name and
 * resolve to a string at render time. getSqlVariablesTypes maps a name to its instance, and
 * getValue computes that instance's current value.
 */
package brisaren.jade.persistence.sql;

import brisaren.jade.context.JadeThread;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class JadeSqlVariablesTypes {

    public final static JadeSqlVariablesTypes TODAY = new JadeSqlVariablesTypes("today");
    public final static JadeSqlVariablesTypes USER = new JadeSqlVariablesTypes("user");

    /**
     * Names must match exactly, with case; an unknown or null name gives null.
     */
    public static JadeSqlVariablesTypes getSqlVariablesTypes(String type) {
        if (JadeSqlVariablesTypes.TODAY.type.equals(type)) {
            return JadeSqlVariablesTypes.TODAY;
        }
        if (JadeSqlVariablesTypes.USER.type.equals(type)) {
            return JadeSqlVariablesTypes.USER;
        }
        return null;
    }

    public static String getValue(JadeSqlVariablesTypes variable) {
        // A null variable yields null.
        String value = null;
        if (variable != null) {
            if (TODAY.equals(variable)) {
                // Formatted as day, month and four-digit year, separated by dots and padded to two
                // digits for day and month.
                value = new SimpleDateFormat("dd.MM.yyyy").format(Calendar.getInstance().getTime());
                // test sur user
            } else if (USER.equals(variable)) {
                // Taken from the current thread context at the time the SQL is rendered.
                value = JadeThread.currentUserId();
            }
        }
        return value;
    }

    private String type = null;

    private JadeSqlVariablesTypes(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

}
