package brisaren.jade.client.jdbc;

import java.util.ArrayList;
import java.util.List;

/**
 * Cette classe décrit la vue
 */
public class JadeJdbcViewDefinition {
	/**
	 * Liste des colonnes definissant la vue
	 */
	private List columnRefs = new ArrayList();

	/**
	 * Commentaire associe a la vue
	 */
	private String description = null;

	/**
	 * Nom de la vue
	 */
	private String name = null;

	/**
	 * Liste des tables entrant dans la definition de la vue
	 */
	private List tableRefs = new ArrayList();

	/**
	 * Egalite sans tenir compte de la casse du nom de la vue.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		if (obj == this) {
			return true;
		}

		// Only the view name counts. Column and table references and the description are ignored.
		if (obj instanceof JadeJdbcViewDefinition) {
			return (toString().equalsIgnoreCase(((JadeJdbcViewDefinition) obj).toString()));
		} else if (obj instanceof String) {
			return toString().equalsIgnoreCase((String) obj);
		} else {
			return toString().equals(obj);
		}
	}

	/**
	 * Getter pour la liste des colonnes definissant la vue
	 * 
	 * @return Liste des colonnes definissant la vue
	 */
	public final List getColumnRefs() {
		// Returns the list itself, not a copy; column references are added to it directly.
		return columnRefs;
	}

	/**
	 * Getter pour le commentaire de la vue
	 * 
	 * @return Commentaire de la vue
	 */
	public final String getDescription() {
		return description;
	}

	/**
	 * Getter pour le nom de la vue
	 * 
	 * @return Nom de la vue
	 */
	public final String getName() {
		return name;
	}

	/**
	 * Getter pour la liste des tables entrant dans la definition de la vue
	 * 
	 * @return Liste des tables entrant dans la definition de la vue
	 */
	public final List getTableRefs() {
		// Returns the list itself, not a copy; table references are added to it directly.
		return tableRefs;
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	/**
	 * Setter pour le commentaire de la vue
	 * 
	 * @param newDescription
	 *            Commentaire de la vue
	 */
	public final void setDescription(String newDescription) {
		description = newDescription;
	}

	/**
	 * Setter pour le nom de la vue
	 * 
	 * @param newName
	 *            Nom de la vue
	 */
	public final void setName(String newName) {
		name = newName;
	}

	/**
	 * Nom de la vue en majuscules.
	 */
	@Override
	public final String toString() {
		// The name must be set first, because equals and hashCode go through this call.
		return getName().toUpperCase();
	}
}
