package brisaren.jade.client.jdbc;

import java.util.ArrayList;
import java.util.List;

/**
 * Cette classe décrit la table
 */
public class JadeJdbcTableDefinition {
	/**
	 * Liste des colonnes de la table
	 */
	private List columns = new ArrayList();

	/**
	 * Commentaire lie a la table
	 */
	private String description = null;

	/**
	 * Liste des index de la table
	 */
	private List indices = new ArrayList();

	/**
	 * Nom de la table
	 */
	private String name = null;

	/**
	 * Cle primaire
	 */
	private JadeJdbcIndexDefinition primaryKey = null;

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

		// Only the table name counts. Columns, indices, primary key and description are ignored
		// when comparing.
		if (obj instanceof JadeJdbcTableDefinition) {
			return (toString().equalsIgnoreCase(((JadeJdbcTableDefinition) obj).toString()));
		} else if (obj instanceof String) {
			return toString().equalsIgnoreCase((String) obj);
		} else {
			return toString().equals(obj);
		}
	}

	/**
	 * Getter pour la liste des colonnes
	 * 
	 * @return Liste des colonnes
	 */
	public final List getColumns() {
		// Returns the list itself, not a copy; columns are added to it directly.
		return columns;
	}

	/**
	 * Getter pour le commentaire de la table
	 * 
	 * @return Commentaire de la table
	 */
	public final String getDescription() {
		return description;
	}

	/**
	 * Getter pour la liste des index de la table
	 * 
	 * @return Liste des index de la table
	 */
	public final List getIndices() {
		// Returns the list itself, not a copy; indices are added to it directly.
		return indices;
	}

	/**
	 * Getter pour le nom de la table
	 * 
	 * @return Nom de la table
	 */
	public final String getName() {
		return name;
	}

	/**
	 * Getter pour la cle primaire
	 * 
	 * @return Cle primaire
	 */
	public final JadeJdbcIndexDefinition getPrimaryKey() {
		// Null until setPrimaryKey is called.
		return primaryKey;
	}

	@Override
	public int hashCode() {
		// Hash of the upper-cased table name, consistent with equals.
		return toString().hashCode();
	}

	/**
	 * Setter pour le commentaire de la table
	 * 
	 * @param newDescription
	 *            Commentaire de la table
	 */
	public final void setDescription(String newDescription) {
		description = newDescription;
	}

	/**
	 * Setter pour le nom de la table
	 * 
	 * @param newName
	 *            Nom de la table
	 */
	public final void setName(String newName) {
		name = newName;
	}

	/**
	 * Setter pour la cle primaire de la table
	 * 
	 * @param newPrimaryKey
	 *            Cle primaire de la table
	 */
	public final void setPrimaryKey(JadeJdbcIndexDefinition newPrimaryKey) {
		primaryKey = newPrimaryKey;
	}

	/**
	 * Nom de la table en majuscules.
	 */
	@Override
	public final String toString() {
		// The name must be set first, because equals and hashCode go through this call.
		return getName().toUpperCase();
	}
}
