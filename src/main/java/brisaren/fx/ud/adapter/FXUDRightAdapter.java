/*
 * Provides a fixed list of four access rights, each created anew with an id and a display name on
 * every call.
 */
package brisaren.fx.ud.adapter;

import brisaren.fx.gsc.business.adapters.FXIRightAdapter;
import brisaren.jade.admin.gsc.bean.JadeRight;

public final class FXUDRightAdapter implements FXIRightAdapter {

	public FXUDRightAdapter() {
		super();
	}

	@Override
	public JadeRight[] findAllRights() throws Exception {
		// The order is fixed by index: ADD, READ, UPDATE, REMOVE.
		JadeRight[] rights = new JadeRight[4];

		rights[0] = new JadeRight();
		rights[1] = new JadeRight();
		rights[2] = new JadeRight();
		rights[3] = new JadeRight();

		rights[0].setIdRight("ADD");
		rights[0].setName("Création");

		rights[1].setIdRight("READ");
		rights[1].setName("Lecture");

		rights[2].setIdRight("UPDATE");
		rights[2].setName("Update");

		rights[3].setIdRight("REMOVE");
		rights[3].setName("Suppression");

		return rights;
	}
}
