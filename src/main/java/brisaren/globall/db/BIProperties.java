/*
 * Declares lookup of named properties, as strings or as int values.
 */
package brisaren.globall.db;

public interface BIProperties {

    public String getProperty(String propertyName);

    public int getPropertyInt(String propertyName);

}
