package brisaren.jade.client.jdbc;

/**
 * Cette classe définit les champs d'un index
 */
public class JadeJdbcIndexFieldDefinition {
	/**
	 * Le champ de l'index est-il ascendant
	 */
	private boolean ascending = true;

	/**
	 * Nom de la colonne dans l'index
	 */
	private String columnName = null;

	/**
	 * Egalite sans tenir compte de la casse du nom de la colonne.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		if (obj == this) {
			return true;
		}

		// Only the column name is compared. The ascending flag is ignored, so "ID" ascending
		// equals "id" descending.
		if (obj instanceof JadeJdbcIndexFieldDefinition) {
			return (toString().equalsIgnoreCase(((JadeJdbcIndexFieldDefinition) obj).toString()));
		} else if (obj instanceof String) {
			return toString().equalsIgnoreCase((String) obj);
		} else {
			return toString().equals(obj);
		}
	}

	/**
	 * Getter pour le nom de la colonne dans l'index
	 * 
	 * @return Nom de la colonne dans l'index
	 */
	public final String getColumnName() {
		return columnName;
	}

	@Override
	public int hashCode() {
		// Hash of the upper-cased column name, consistent with equals.
		return toString().hashCode();
	}

	/**
	 * Getter indiquant si le champ de l'index est ascendant
	 * 
	 * @return Champ ascendant
	 */
	public final boolean isAscending() {
		return ascending;
	}

	/**
	 * Setter pour indiquer si le champ de l'index est ascendant
	 * 
	 * @param newAscending
	 *            Champ ascendant
	 */
	public final void setAscending(boolean newAscending) {
		// Fields are ascending by default; this is the only way to make one descending.
		ascending = newAscending;
	}

	/**
	 * Setter pour le nom de la colonne dans l'index
	 * 
	 * @param newColumnName
	 *            Nom de la colonne dans l'index
	 */
	public final void setColumnName(String newColumnName) {
		columnName = newColumnName;
	}

	/**
	 * Nom de la colonne en majuscules.
	 */
	@Override
	public final String toString() {
		// The column name must be set first, because equals and hashCode go through this call.
		return getColumnName().toUpperCase();
	}
}
