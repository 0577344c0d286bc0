/*
 * Maps one row of table FWINCP, keyed by the application id (PINCIA), the increment id (PINCID)
 * and the year (PINCAN), with a system code id, a label and a value besides. _readProperties fills
 * every field from a row as text. _writePrimaryKey and _writeProperties write them back,
 * converting the year as a date and PCOSID and PINCVA as numbers. The three key setters refuse a
 * different value once the entity is no longer new: they record an error and keep the old value.
 * The other setters assign freely, and _validate checks nothing.
 */
package brisaren.globall.parameters;

import brisaren.globall.db.BEntity;
import brisaren.globall.db.BStatement;
import brisaren.globall.util.JACalendar;

/**
 * Entité des incréments de fichiers
 */

public final class FWParametersFileIncrement extends BEntity {
	private static final long serialVersionUID = 1L;

	private String anneeIncrement = "";
	private String idApplIncrement = "";
	private String idCodeSysteme = "";
	private String idIncrement = "";
	private String libelleIncrement = "";
	private String valeurIncrement = "";

	/**
	 * @see brisaren.globall.db.BEntity#_getTableName()
	 */
	@Override
	protected String _getTableName() {
		return "FWINCP";
	}

	/**
	 * @see brisaren.globall.db.BEntity#_readProperties(brisaren.globall.db.BStatement)
	 */
	@Override
	protected void _readProperties(BStatement statement) throws Exception {
		// The year is read with the same argument 3 that setAnneeIncrement passes to
		// JACalendar.format.
		anneeIncrement = statement.dbReadDateAMJ("PINCAN", 3);
		idApplIncrement = statement.dbReadString("PINCIA");
		idCodeSysteme = statement.dbReadString("PCOSID");
		idIncrement = statement.dbReadString("PINCID");
		libelleIncrement = statement.dbReadString("PINCLI");
		valeurIncrement = statement.dbReadString("PINCVA");
	}

	/**
	 * @see brisaren.globall.db.BEntity#_validate(brisaren.globall.db.BStatement)
	 */
	@Override
	protected void _validate(brisaren.globall.db.BStatement statement) {
	}

	/**
	 * @see brisaren.globall.db.BEntity#_writePrimaryKey(brisaren.globall.db.BStatement)
	 */
	@Override
	protected void _writePrimaryKey(BStatement statement) throws Exception {
		// Only the three key columns go into the key. PCOSID, PINCLI and PINCVA are never part of
		// it.
		statement.writeKey("PINCIA", this._dbWriteString(statement.getTransaction(), getIdApplIncrement(),
				"ID application"));
		statement
				.writeKey("PINCID", this._dbWriteString(statement.getTransaction(), getIdIncrement(), "ID incrément"));
		statement.writeKey("PINCAN", this._dbWriteDateAMJ(statement.getTransaction(), getAnneeIncrement(),
				"Année de l'incrément"));
	}

	/**
	 * @see brisaren.globall.db.BEntity#_writeProperties(brisaren.globall.db.BStatement)
	 */
	@Override
	protected void _writeProperties(BStatement statement) throws Exception {
		// The key columns are written again as ordinary fields, together with the three non-key
		// columns.
		statement.writeField("PINCIA", this._dbWriteString(statement.getTransaction(), getIdApplIncrement(),
				"ID application"));
		statement
				.writeField("PINCID", this._dbWriteString(statement.getTransaction(), getIdIncrement(), "ID incrément"));
		statement.writeField("PINCAN", this._dbWriteDateAMJ(statement.getTransaction(), getAnneeIncrement(),
				"Année de l'incrément"));
		// PCOSID and PINCVA are held as String but written through _dbWriteNumeric, so they should
		// hold numeric text.
		statement.writeField("PCOSID", this._dbWriteNumeric(statement.getTransaction(), getIdCodeSysteme(),
				"ID code système"));
		statement.writeField("PINCLI", this._dbWriteString(statement.getTransaction(), getLibelleIncrement(),
				"Libellé incrément"));
		statement.writeField("PINCVA", this._dbWriteNumeric(statement.getTransaction(), getValeurIncrement(),
				"Valeur incrément"));
	}

	/**
	 * getter pour l'attribut annee increment
	 */
	public String getAnneeIncrement() {
		return anneeIncrement;
	}

	/**
	 * getter pour l'attribut id appl increment
	 */
	public String getIdApplIncrement() {
		return idApplIncrement;
	}

	/**
	 * getter pour l'attribut id code systeme
	 */
	public String getIdCodeSysteme() {
		return idCodeSysteme;
	}

	/**
	 * getter pour l'attribut id increment
	 */
	public String getIdIncrement() {
		return idIncrement;
	}

	/**
	 * getter pour l'attribut libelle increment
	 */
	public String getLibelleIncrement() {
		return libelleIncrement;
	}

	/**
	 * getter pour l'attribut valeur increment
	 */
	public String getValeurIncrement() {
		return valeurIncrement;
	}

	/**
	 * setter pour l'attribut annee increment
	 */
	public void setAnneeIncrement(String newAnneeIncrement) {
		// The incoming year is formatted before the comparison, so both the check and the stored
		// value use the formatted form.
		String annee = JACalendar.format(newAnneeIncrement, 3);

		// For a new entity any year is accepted. For an existing one, only a value equal to the
		// current year passes. Anything else adds an error and leaves anneeIncrement unchanged.
		if (!isNew() && !getAnneeIncrement().equals(annee)) {
			_addError(null, "L'année ne peut pas être modifiée");
		} else {
			anneeIncrement = annee;
		}
	}

	/**
	 * setter pour l'attribut id appl increment
	 */
	public void setIdApplIncrement(String newIdApplIncrement) {
		// Same rule as the year, with the raw value: on an existing entity, null or any different
		// text counts as a change and is rejected.
		if (!isNew() && !getIdApplIncrement().equals(newIdApplIncrement)) {
			_addError(null, "L'ID de l'application ne peut pas être modifié");
		} else {
			idApplIncrement = newIdApplIncrement;
		}
	}

	/**
	 * setter pour l'attribut id code systeme
	 */
	public void setIdCodeSysteme(String newIdCodeSysteme) {
		// Not part of the key, so it has no guard against change.
		idCodeSysteme = newIdCodeSysteme;
	}

	/**
	 * setter pour l'attribut id increment
	 */
	public void setIdIncrement(String newIdIncrement) {
		// Same no-change rule as the other key parts.
		if (!isNew() && !getIdIncrement().equals(newIdIncrement)) {
			_addError(null, "L'ID de l'incrément ne peut pas être modifié");
		} else {
			idIncrement = newIdIncrement;
		}
	}

	/**
	 * setter pour l'attribut libelle increment
	 */
	public void setLibelleIncrement(String newLibelleIncrement) {
		libelleIncrement = newLibelleIncrement;
	}

	/**
	 * setter pour l'attribut valeur increment
	 */
	public void setValeurIncrement(String newValeurIncrement) {
		valeurIncrement = newValeurIncrement;
	}

}
