package brisaren.jade.client.jdbc;

/**
 * Cette classe définit une référence à une table existante
 */
public class JadeJdbcTableRefDefinition {
	/**
	 * Nom de la table origine
	 */
	private String tableName = null;

	/**
	 * Egalite sans tenir compte de la casse du nom de la table.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		if (obj == this) {
			return true;
		}

		// Compared by upper-cased table name, so a reference to "emp" equals the String "EMP".
		if (obj instanceof JadeJdbcTableRefDefinition) {
			return (toString().equalsIgnoreCase(((JadeJdbcTableRefDefinition) obj).toString()));
		} else if (obj instanceof String) {
			return toString().equalsIgnoreCase((String) obj);
		} else {
			return toString().equals(obj);
		}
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
		// Hash of the upper-cased table name, consistent with equals.
		return toString().hashCode();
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
	 * Nom de la table en majuscules.
	 */
	@Override
	public final String toString() {
		// The table name must be set first, because equals and hashCode go through this call.
		return getTableName().toUpperCase();
	}
}
