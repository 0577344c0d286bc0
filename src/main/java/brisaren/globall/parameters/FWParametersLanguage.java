package brisaren.globall.parameters;

import brisaren.globall.db.BEntity;
import brisaren.globall.db.BStatement;
import brisaren.globall.db.BTransaction;

/**
 * Entité correspondant à une langue.
 * 
 * @see brisaren.globall.parameters.FWParametersLanguageManager
 */

public final class FWParametersLanguage extends BEntity {
	private static final long serialVersionUID = 1L;

	private String idLangue = "";
	private String libelle = "";
	private String ordre = "";

	/**
	 * @see brisaren.globall.db.BEntity#_getTableName()
	 */
	@Override
	protected String _getTableName() {
		return "FWLANP";
	}

	/**
	 * @see brisaren.globall.db.BEntity#_readProperties(brisaren.globall.db.BStatement)
	 */
	@Override
	protected void _readProperties(BStatement statement) throws Exception {
		idLangue = statement.dbReadString("PLAIDE");
		libelle = statement.dbReadString("PLALIB");
		ordre = statement.dbReadString("PLAORD");
	}

	/**
	 * @see brisaren.globall.db.BEntity#_validate(brisaren.globall.db.BStatement)
	 */
	@Override
	protected void _validate(brisaren.globall.db.BStatement statement) {
		// Contrôles ID
		_propertyMandatory(statement.getTransaction(), getIdLangue(), "L'ID de la langue est obligatoire");

		// Contrôle libellé
		_propertyMandatory(statement.getTransaction(), getLibelle(), "Le libellé est obligatoire");
	}

	/**
	 * @see brisaren.globall.db.BEntity#_writePrimaryKey(brisaren.globall.db.BStatement)
	 */
	@Override
	protected void _writePrimaryKey(BStatement statement) throws Exception {
		// The language id alone is the primary key, and it is also written as an ordinary field.
		statement.writeKey("PLAIDE", this._dbWriteString(statement.getTransaction(), getIdLangue(), "ID langue"));
	}

	/**
	 * @see brisaren.globall.db.BEntity#_writeProperties(brisaren.globall.db.BStatement)
	 */
	@Override
	protected void _writeProperties(BStatement statement) throws Exception {
		statement.writeField("PLAIDE", this._dbWriteString(statement.getTransaction(), getIdLangue(), "ID langue"));

		statement.writeField("PLALIB", this._dbWriteString(statement.getTransaction(), getLibelle(), "Libellé langue"));

		// The order is stored as a string.
		statement.writeField("PLAORD", this._dbWriteString(statement.getTransaction(), getOrdre(), "Ordre langue"));
	}

	/**
	 * Returns the idLangue.
	 * 
	 * @return String
	 */
	public String getIdLangue() {
		return idLangue;
	}

	/**
	 * Returns the libelle.
	 * 
	 * @return String
	 */
	public String getLibelle() {
		return libelle;
	}

	/**
	 * Returns the ordre.
	 * 
	 * @return String
	 */
	public String getOrdre() {
		return ordre;
	}

	/**
	 * Charge la langue depuis le cache de l'application si elle s'y trouve.
	 */
	public void retrieve(BTransaction transaction, BStatement statement, boolean shouldAddErrors) throws Exception {
		FWParametersLanguage langue = null;

		try {
			// The cache is looked up by this entity's toString(). Any exception along the session,
			// application and cache chain counts as a miss.
			langue = getSession().getApplication().getCache().getLanguageManager().getLangue(this.toString());
		} catch (Exception e) {
			langue = null;
		}

		if (langue != null) {
			// On a hit, the field values come from the cached instance and not from the database.
			copyDataFromEntity(langue);
		} else {
			super.retrieve(transaction, statement, shouldAddErrors);
		}
	}

	/**
	 * Sets the idLangue.
	 * 
	 * @param newIdLangue
	 *            The idLangue to set
	 */
	public void setIdLangue(String newIdLangue) {
		// The key cannot change on a persisted language. A different value, null included, only
		// adds an error and leaves idLangue as it was.
		if (!isNew() && !getIdLangue().equals(newIdLangue)) {
			_addError(null, "L'ID de la langue ne peut être modifié");
		} else {
			idLangue = newIdLangue;
		}
	}

	/**
	 * Sets the libelle.
	 * 
	 * @param newLibelle
	 *            The libelle to set
	 */
	public void setLibelle(String newLibelle) {
		libelle = newLibelle;
	}

	/**
	 * Sets the ordre.
	 * 
	 * @param newOrdre
	 *            The ordre to set
	 */
	public void setOrdre(String newOrdre) {
		ordre = newOrdre;
	}
}
