package brisaren.jade.client.jdbc;

/**
 * Cette classe décrit les colonnes de la table
 */
public class JadeJdbcColumnDefinition {
	/**
	 * Type des colonnes
	 */
	private String dataType = null;

	/**
	 * Number of digits after the decimal point; stays 0 unless set.
	 */
	private int decimalDigits = 0;
	private String defaultValue = null;

	/**
	 * Nom de la colonne
	 */
	private String name = null;

	/**
	 * La colonne peut-elle contenir NULL?
	 */
	private boolean nullable = false;

	/**
	 * Taille de la colonne
	 */
	private int size = 0;

	/**
	 * Egalite sans tenir compte de la casse du nom de la colonne.
	 */
	@Override
	public boolean equals(Object obj) {
		// A null argument returns false here, before toString() is called on either side.
		if (obj == null) {
			return false;
		}

		if (obj == this) {
			return true;
		}

		if (obj instanceof JadeJdbcColumnDefinition) {
			// Only the name is compared, ignoring case; type, size, nullability and default value
			// play no part, so columns named "Id" and "ID" are equal.
			return (toString().equalsIgnoreCase(((JadeJdbcColumnDefinition) obj).toString()));
		} else if (obj instanceof String) {
			// A plain String is compared with the name ignoring case, so this column equals "id"
			// when its name is "ID".
			return toString().equalsIgnoreCase((String) obj);
		} else {
			// String.equals returns false for any object that is not a String, so this branch
			// always yields false.
			return toString().equals(obj);
		}
	}

	/**
	 * Getter pour le type du champ
	 * 
	 * @return Type du champ
	 */
	public final String getDataType() {
		return dataType;
	}

	/**
	 * Getter pour le nombre de decimales
	 * 
	 * @return Nombre de decimales
	 */
	public final int getDecimalDigits() {
		return decimalDigits;
	}

	/**
	 * Getter pour la valeur par defaut
	 * 
	 * @return Valeur par defaut
	 */
	public final String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * Getter pour le nom de la colonne
	 * 
	 * @return Nom de la colonne
	 */
	public final String getName() {
		return name;
	}

	/**
	 * Getter pour la taille de la colonne
	 * 
	 * @return Taille de la colonne
	 */
	public final int getSize() {
		return size;
	}

	/**
	 * Hash of the upper-cased name, so instances that differ only in the case of their names hash
	 * alike, as equals requires.
	 */
	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	/**
	 * Getter pour indiquer si la colonne acccepte les NULL
	 * 
	 * @return true si les NULL sont acceptes
	 */
	public final boolean isNullable() {
		return nullable;
	}

	/**
	 * Setter pour le type de la colonne
	 * 
	 * @param newDataType
	 *            Type de la colonne
	 */
	public final void setDataType(String newDataType) {
		dataType = newDataType;
	}

	/**
	 * Setter pour le nombre de decimales
	 * 
	 * @param newDecimalDigits
	 *            Nombre de decimales
	 */
	public final void setDecimalDigits(int newDecimalDigits) {
		decimalDigits = newDecimalDigits;
	}

	/**
	 * Setter pour la valeur par defaut
	 * 
	 * @param newDefaultValue
	 *            Valeur par defaut
	 */
	public final void setDefaultValue(String newDefaultValue) {
		defaultValue = newDefaultValue;
	}

	/**
	 * Setter pour le nom de la colonne
	 * 
	 * @param newName
	 *            Nom de la colonne
	 */
	public final void setName(String newName) {
		name = newName;
	}

	/**
	 * Setter pour indiquer si les colonnes acceptent les NULL
	 * 
	 * @param newNullable
	 *            Indicateur des NULL autorises
	 */
	public final void setNullable(boolean newNullable) {
		nullable = newNullable;
	}

	/**
	 * Setter pour indiquer la taille de la colonne
	 * 
	 * @param newSize
	 *            Taille du champ
	 */
	public final void setSize(int newSize) {
		size = newSize;
	}

	/**
	 * Nom de la colonne en majuscules.
	 */
	@Override
	public final String toString() {
		// The name must be set first, because equals and hashCode go through this call.
		// Upper-casing uses the default locale.
		return getName().toUpperCase();
	}
}
