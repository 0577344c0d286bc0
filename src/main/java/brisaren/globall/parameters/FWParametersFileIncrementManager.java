/*
 * Lists every FWINCP row as a FWParametersFileIncrement entity. It has no filter fields, and it
 * returns null for both the WHERE and the ORDER parts, so no condition and no sort order are
 * supplied to the BManager base.
 */
package brisaren.globall.parameters;

import brisaren.globall.db.BEntity;
import brisaren.globall.db.BManager;
import brisaren.globall.db.BStatement;

/**
 * Manager des incréments de fichiers
 */

public final class FWParametersFileIncrementManager extends BManager {
	private static final long serialVersionUID = 1L;

	/**
	 * @see brisaren.globall.db.BManager#_getFrom(brisaren.globall.db.BStatement)
	 */
	@Override
	protected String _getFrom(BStatement statement) {
		return _getCollection() + "FWINCP";
	}

	/**
	 * @see brisaren.globall.db.BManager#_getOrder(brisaren.globall.db.BStatement)
	 */
	@Override
	protected String _getOrder(BStatement statement) {
		return null;
	}

	/**
	 * @see brisaren.globall.db.BManager#_getWhere(brisaren.globall.db.BStatement)
	 */
	@Override
	protected String _getWhere(BStatement statement) {
		// There is no setter-driven filter here, so callers can't narrow the list through this
		// manager.
		return null;
	}

	/**
	 * @see brisaren.globall.db.BManager#_newEntity()
	 */
	@Override
	protected BEntity _newEntity() throws Exception {
		return new FWParametersFileIncrement();
	}

}
