package brisaren.jade.client.jdbc;

import java.util.ArrayList;
import java.util.List;

/**
 * Cette classe définit les index
 */
public class JadeJdbcIndexDefinition {
	/**
	 * Liste des champs constituant l'index
	 */
	private List fields = new ArrayList();

	/**
	 * Nom de l'index
	 */
	private String name = null;

	/**
	 * Nom de la table
	 */
	private String tableName = null;

	/**
	 * L'index est-il unique
	 */
	private boolean unique = false;

	/**
	 * Egalite sans tenir compte de la casse du nom de l'index.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		if (obj == this) {
			return true;
		}

		// Only the index name counts. Table name, uniqueness and fields are ignored, so same-named
		// indices on two tables are equal.
		if (obj instanceof JadeJdbcIndexDefinition) {
			return (toString().equalsIgnoreCase(((JadeJdbcIndexDefinition) obj).toString()));
		} else if (obj instanceof String) {
			return toString().equalsIgnoreCase((String) obj);
		} else {
			return toString().equals(obj);
		}
	}

	/**
	 * Getter pour la liste des champs de l'index
	 * 
	 * @return Liste des champs de l'index
	 */
	public final List getFields() {
		// Returns the list itself, not a copy; callers fill the index by adding to it. The list is
		// raw, so element types are not checked.
		return fields;
	}

	/**
	 * Getter pour le nom de l'index
	 * 
	 * @return Nom de l'index
	 */
	public final String getName() {
		return name;
	}

	/**
	 * Getter pour le nom de la table
	 * 
	 * @return Nom de la table
	 */
	public final String getTableName() {
		return tableName;
	}

	@Override
	public int hashCode() {
		// Hash of the upper-cased index name, consistent with equals.
		return toString().hashCode();
	}

	/**
	 * Getter pour indiquer si l'index est unique
	 * 
	 * @return true si unique
	 */
	public final boolean isUnique() {
		return unique;
	}

	/**
	 * Setter pour le nom de l'index
	 * 
	 * @param newName
	 *            Nom de l'index
	 */
	public final void setName(String newName) {
		name = newName;
	}

	/**
	 * Setter pour le nom de la table
	 * 
	 * @param newTableName
	 *            Nom de la table
	 */
	public final void setTableName(String newTableName) {
		tableName = newTableName;
	}

	/**
	 * Setter pour indiquer si l'index est unique
	 * 
	 * @param newUnique
	 *            Index unique
	 */
	public final void setUnique(boolean newUnique) {
		unique = newUnique;
	}

	/**
	 * Nom de l'index en majuscules.
	 */
	@Override
	public final String toString() {
		// The name must be set first, because equals and hashCode go through this call.
		return getName().toUpperCase();
	}
}
