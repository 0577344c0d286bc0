package brisaren.jade.client.jdbc;

/**
 * Cette classe définit une référence à une colonne existante
 */
public class JadeJdbcColumnRefDefinition {
	/**
	 * Nom de la colonne
	 */
	private String columnName = null;

	/**
	 * Nom de la table origine
	 */
	private String tableName = null;

	/**
	 * Egalite sans tenir compte de la casse de la reference.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		if (obj == this) {
			return true;
		}

		// Both sides are compared in their "TABLE.COLUMN" form ignoring case, so the String
		// "emp.id" matches table "EMP" with column "id".
		if (obj instanceof JadeJdbcColumnRefDefinition) {
			return (toString().equalsIgnoreCase(((JadeJdbcColumnRefDefinition) obj).toString()));
		} else if (obj instanceof String) {
			return toString().equalsIgnoreCase((String) obj);
		} else {
			return toString().equals(obj);
		}
	}

	/**
	 * Getter pour le nom de la colonne
	 * 
	 * @return Nom de la colonne
	 */
	public final String getColumnName() {
		return columnName;
	}

	/**
	 * Getter pour le nom de la table origine
	 * 
	 * @return Nom de la table origine
	 */
	public final String getTableName() {
		return tableName;
	}

	@Override
	public int hashCode() {
		// Hash of the upper-cased "TABLE.COLUMN" form, consistent with equals.
		return toString().hashCode();
	}

	/**
	 * Setter pour le nom de la colonne
	 * 
	 * @param newColumnName
	 *            Nom de la colonne
	 */
	public final void setColumnName(String newColumnName) {
		columnName = newColumnName;
	}

	/**
	 * Setter pour le nom de la table origine
	 * 
	 * @param newTableName
	 *            Nom de la table origine
	 */
	public final void setTableName(String newTableName) {
		tableName = newTableName;
	}

	/**
	 * Reference sous la forme TABLE.COLONNE en majuscules.
	 */
	@Override
	public final String toString() {
		// Both names must be non-null. Table "emp" with column "id" gives "EMP.ID".
		return getTableName().toUpperCase() + "." + getColumnName().toUpperCase();
	}
}
