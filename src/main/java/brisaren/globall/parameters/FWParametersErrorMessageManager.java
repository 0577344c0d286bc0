/*
 * Lists rows of table AJPPMER as FWParametersErrorMessage entities, ordered by PLAIDE then PMERID,
 * by supplying the FROM, WHERE and ORDER parts and a fresh entity instance to the BManager base.
 * Two optional filters narrow the list: an exact match on PLAIDE from the language id, and a lower
 * bound on PMEMES from the label. Both setters turn null into an empty string, and an empty filter
 * adds no condition.
 */
package brisaren.globall.parameters;

import brisaren.globall.db.BEntity;
import brisaren.globall.db.BManager;
import brisaren.globall.db.BStatement;

/**
 * Manager de la classe FWParametersErrorMessage
 * 
 */

public final class FWParametersErrorMessageManager extends BManager {
	private static final long serialVersionUID = 1L;

	private String forIdLangue = "";
	private String fromLibelle = "";

	/**
	 * @see brisaren.globall.db.BManager#_getFrom(brisaren.globall.db.BStatement)
	 */
	@Override
	protected String _getFrom(BStatement statement) {
		return _getCollection() + "AJPPMER";
	}

	/**
	 * @see brisaren.globall.db.BManager#_getOrder(brisaren.globall.db.BStatement)
	 */
	@Override
	protected String _getOrder(BStatement statement) {
		return "PLAIDE,PMERID";
	}

	/**
	 * @see brisaren.globall.db.BManager#_getWhere(brisaren.globall.db.BStatement)
	 */
	@Override
	protected String _getWhere(BStatement statement) {
		String sqlWhere = "";

		// An empty filter adds nothing, so with both filters unset this returns "" and no
		// condition is applied.
		if (getForIdLangue().length() != 0) {
			if (sqlWhere.length() != 0) {
				sqlWhere += " AND ";
			}

			sqlWhere = sqlWhere + "PLAIDE=" + _dbWriteString(statement.getTransaction(), getForIdLangue());
		}

		if (getFromLibelle().length() != 0) {
			if (sqlWhere.length() != 0) {
				sqlWhere += " AND ";
			}

			// This is a start point rather than a match. With language F and label B set, the
			// result is "PLAIDE=<F> AND PMEMES>=<B>", which keeps rows whose PMEMES sorts at or
			// after B.
			sqlWhere = sqlWhere + "PMEMES>=" + _dbWriteString(statement.getTransaction(), getFromLibelle());
		}

		return sqlWhere;
	}

	/**
	 * @see brisaren.globall.db.BManager#_newEntity()
	 */
	@Override
	protected BEntity _newEntity() throws Exception {
		return new FWParametersErrorMessage();
	}

	/**
	 * Returns the forIdLangue.
	 * 
	 * @return String
	 */
	public String getForIdLangue() {
		return forIdLangue;
	}

	/**
	 * Returns the fromLibelle.
	 * 
	 * @return String
	 */
	public String getFromLibelle() {
		return fromLibelle;
	}

	/**
	 * Sets the forIdLangue.
	 * 
	 * @param newIdLangue
	 *            The forIdLangue to set
	 */
	public void setForIdLangue(String newIdLangue) {
		// Null is stored as "" so that _getWhere can call length() without a null check.
		if (newIdLangue == null) {
			forIdLangue = "";
		} else {
			forIdLangue = newIdLangue;
		}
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
	}

}
