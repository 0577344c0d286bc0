package brisaren.globall.parameters;

import brisaren.globall.db.BEntity;
import brisaren.globall.db.BManager;
import brisaren.globall.db.BStatement;

/**
 * Manager des langues.
 * 
 * @see brisaren.globall.parameters.FWParametersLanguage
 */

public final class FWParametersLanguageManager extends BManager {
	private static final long serialVersionUID = 1L;

	private String fromId = "";
	private String fromLibelle = "";

	/**
	 * @see brisaren.globall.db.BManager#_getFrom(brisaren.globall.db.BStatement)
	 */
	@Override
	protected String _getFrom(BStatement statement) {
		return _getCollection() + "FWLANP";
	}

	/**
	 * @see brisaren.globall.db.BManager#_getOrder(brisaren.globall.db.BStatement)
	 */
	@Override
	protected String _getOrder(BStatement statement) {
		// Languages are listed by their PLAORD value, with the id breaking ties.
		return "PLAORD, PLAIDE";
	}

	/**
	 * @see brisaren.globall.db.BManager#_getWhere(brisaren.globall.db.BStatement)
	 */
	@Override
	protected String _getWhere(BStatement statement) {
		String sqlWhere = "";

		if (getFromId().length() != 0) {
			if (sqlWhere.length() != 0) {
				sqlWhere += " AND ";
			}

			// Both filters are lower bounds (>=). Each setter clears the other one, so through the
			// setters at most one condition is ever present.
			sqlWhere = sqlWhere + "PLAIDE>=" + _dbWriteString(statement.getTransaction(), getFromId());
		}

		if (getFromLibelle().length() != 0) {
			if (sqlWhere.length() != 0) {
				sqlWhere += " AND ";
			}

			sqlWhere = sqlWhere + "PLALIB>=" + _dbWriteString(statement.getTransaction(), getFromLibelle());
		}

		return sqlWhere;
	}

	/**
	 * @see brisaren.globall.db.BManager#_newEntity()
	 */
	@Override
	protected BEntity _newEntity() throws Exception {
		return new FWParametersLanguage();
	}

	/**
	 * Returns the fromId.
	 * 
	 * @return String
	 */
	public String getFromId() {
		return fromId;
	}

	/**
	 * Returns the fromLibelle.
	 * 
	 * @return String
	 */
	public String getFromLibelle() {
		return fromLibelle;
	}

	public FWParametersLanguage getLangue(String idLangue) {
		// The container key is the class name followed by the id in brackets, e.g.
		// "brisaren.globall.parameters.FWParametersLanguage(X)" for id X. Null is returned when
		// nothing is stored under that key.
		Object langue = _getContainer().elementFor(FWParametersLanguage.class.getName() + "(" + idLangue + ")");

		if (langue != null) {
			return (FWParametersLanguage) langue;
		} else {
			return null;
		}
	}

	/**
	 * Sets the fromId.
	 * 
	 * @param newFromId
	 *            The fromId to set
	 */
	public void setFromId(String newFromId) {
		if (newFromId == null) {
			fromId = "";
		} else {
			fromId = newFromId;
		}
		// Setting the id bound clears the label bound, so the two filters never apply together.
		fromLibelle = "";
	}

	/**
	 * Sets the fromLibelle.
	 * 
	 * @param newFromLibelle
	 *            The fromLibelle to set
	 */
	public void setFromLibelle(String newFromLibelle) {
		if (newFromLibelle == null) {
			fromLibelle = "";
		} else {
			fromLibelle = newFromLibelle;
		}
		// Setting the label bound clears the id bound.
		fromId = "";
	}

}
