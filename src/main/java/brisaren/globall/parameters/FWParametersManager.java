/*
 * Builds the query for FWParameters entities over table FWPARP, ordered by PPARAP, PCOITC, PPACDI,
 * PPADDE descending and PCOSID. Each non-empty filter adds one condition, joined by AND. The
 * application filter is special: "*" turns it off, and an empty value falls back to the session
 * application id. The setters store values as given, so every filter must be non-null when
 * _getWhere runs, because each one is tested with length() or equals.
 */
package brisaren.globall.parameters;

import brisaren.globall.db.BEntity;
import brisaren.globall.db.BManager;
import brisaren.globall.db.BStatement;
import brisaren.jade.common.JadeCodingUtil;

/**
 * Manager de la classe FWParameters
 * 
 * @see brisaren.globall.parameters.FWParameters
 */

public final class FWParametersManager extends BManager {

	private static final long serialVersionUID = 1L;

	/**
	 * The default "" means the query is limited to the session's application unless another
	 * application or "*" is set.
	 */
	private String forApplication = "";
	private String forDesignationContains = "";
	private String forIdCle = "";
	private String forIdCode = "";
	private String forIdTypeCode = "";
	private String fromDateDebut = "";
    private String fromIdCle = "";
	private String fromPlageValeurDebut = "";

	/**
	 * @see brisaren.globall.db.BManager#_getFrom(brisaren.globall.db.BStatement)
	 */
    @Override
    protected String _getFrom(BStatement statement) {
		return _getCollection() + "FWPARP";
	}

	/**
	 * @see brisaren.globall.db.BManager#_getOrder(brisaren.globall.db.BStatement)
	 */
    @Override
    protected String _getOrder(BStatement statement) {
		// Within one application, type code and key, the rows with the latest PPADDE come first.
		return "PPARAP, PCOITC, PPACDI, PPADDE DESC, PCOSID";
	}

	/**
	 * @see brisaren.globall.db.BManager#_getWhere(brisaren.globall.db.BStatement)
	 */
    @Override
    protected String _getWhere(BStatement statement) {
		String sqlWhere = "";

		// "*" skips the application condition, so rows of every application are listed.
		if (!"*".equals(getForApplication())) {
			if (getForApplication().length() != 0) {
				sqlWhere = "PPARAP=" + _dbWriteString(statement.getTransaction(), getForApplication());
			} else {
				try {
					// The session application id is quoted here directly instead of through
					// _dbWriteString.
					sqlWhere = "PPARAP='" + getSession().getApplication().getId() + "'";
				} catch (Exception e) {
					// If the lookup throws, the exception goes to JadeCodingUtil.catchException
					// and sqlWhere stays "", so the query runs with no application condition.
					JadeCodingUtil.catchException(this, "_getWhere", e);
				}
			}
		}

		// A later filter adds " AND " only when a condition already exists. For example, with
		// forApplication "*" and forIdCode "5", the result is just "PCOSID=<5>" with no leading
		// AND.
		if (getForIdCode().length() != 0) {
			if (sqlWhere.length() != 0) {
				sqlWhere += " AND ";
			}

			sqlWhere = sqlWhere + "PCOSID=" + _dbWriteNumeric(statement.getTransaction(), getForIdCode());
		}

		if (getForIdTypeCode().length() != 0) {
			if (sqlWhere.length() != 0) {
				sqlWhere += " AND ";
			}

			sqlWhere = sqlWhere + "PCOITC=" + _dbWriteNumeric(statement.getTransaction(), getForIdTypeCode());
		}

		if (getForIdCle().length() != 0) {
			if (sqlWhere.length() != 0) {
				sqlWhere += " AND ";
			}

			sqlWhere = sqlWhere + "PPACDI=" + _dbWriteString(statement.getTransaction(), getForIdCle());
		}
        
		if (getForDesignationContains().length() != 0) {
			if (sqlWhere.length() != 0) {
				sqlWhere += " AND ";
			}

			// The value is wrapped in % for a substring match, so "abc" becomes "%abc%". Any % or
			// _ inside the value also acts as a LIKE wildcard.
			sqlWhere += "PPRADE like " + _dbWriteString(statement.getTransaction(), "%" + getForDesignationContains() + "%");
		}		

		// This is a lower bound on the same PPACDI column as forIdCle, and both can be set at
		// once.
		if (getFromIdCle().length() != 0) {
			if (sqlWhere.length() != 0) {
				sqlWhere += " AND ";
			}

			sqlWhere = sqlWhere + "PPACDI>=" + _dbWriteString(statement.getTransaction(), getFromIdCle());
		}

		if (getFromDateDebut().length() != 0) {
			if (sqlWhere.length() != 0) {
				sqlWhere += " AND ";
			}

			// The start date is converted by _dbWriteDateAMJ, so it must be in a form that method
			// accepts.
			sqlWhere = sqlWhere + "PPADDE>=" + _dbWriteDateAMJ(statement.getTransaction(), getFromDateDebut());
		}

		if (getFromPlageValeurDebut().length() != 0) {
			if (sqlWhere.length() != 0) {
				sqlWhere += " AND ";
			}

			// This is a numeric lower bound on PPARPD, so the value must be numeric text.
			sqlWhere = sqlWhere + "PPARPD>=" + _dbWriteNumeric(statement.getTransaction(), getFromPlageValeurDebut());
		}
        
		return sqlWhere;
	}

	/**
	 * @see brisaren.globall.db.BManager#_newEntity()
	 */
    @Override
    protected BEntity _newEntity() throws Exception {
		return new FWParameters();
	}

	/**
	 * @return String
	 */
	public String getForApplication() {
		return forApplication;
	}

	/**
	 * @return the forDesignationContains
	 */
	public String getForDesignationContains() {
		return forDesignationContains;
	}

	/**
	 * @return String
	 */
	public String getForIdCle() {
		return forIdCle;
	}

	/**
	 * @return String
	 */
	public String getForIdCode() {
		return forIdCode;
	}

	/**
	 * @return String
	 */
	public String getForIdTypeCode() {
		return forIdTypeCode;
	}

	/**
	 * Returns the fromDateDebut.
	 * 
	 * @return String
	 */
	public String getFromDateDebut() {
		return fromDateDebut;
	}

	/**
	 * @return String
	 */
	public String getFromIdCle() {
		return fromIdCle;
	}

	/**
	 * Returns the fromPlageValeurDebut.
	 * 
	 * @return String
	 */
	public String getFromPlageValeurDebut() {
		return fromPlageValeurDebut;
	}

	/**
	 * @param newForApplication
	 *            the forApplication to set
	 */
	public void setForApplication(String newForApplication) {
		// There is no null normalisation here: "" means the session application and "*" means all
		// applications.
		forApplication = newForApplication;
	}

	/**
	 * @param forDesignationContains
	 *            the forDesignationContains to set
	 */
	public void setForDesignationContains(String forDesignationContains) {
		this.forDesignationContains = forDesignationContains;
	}

	/**
	 * @param newForIdCle
	 *            the forIdCle to set
	 */
	public void setForIdCle(String newForIdCle) {
		forIdCle = newForIdCle;
	}

	/**
	 * @param newForIdCode
	 *            the forIdCode to set
	 */
	public void setForIdCode(String newForIdCode) {
		forIdCode = newForIdCode;
	}

	/**
	 * @param newForIdTypeCode
	 *            the forIdTypeCode to set
	 */
	public void setForIdTypeCode(String newForIdTypeCode) {
		forIdTypeCode = newForIdTypeCode;
	}

	/**
	 * Sets the fromDateDebut.
	 * 
	 * @param newFromDateDebut
	 *            The fromDateDebut to set
	 */
	public void setFromDateDebut(String newFromDateDebut) {
		fromDateDebut = newFromDateDebut;
	}

	/**
	 * @param newFromIdCle
	 *            the fromIdCle to set
	 */
	public void setFromIdCle(String newFromIdCle) {
		fromIdCle = newFromIdCle;
	}

	/**
	 * Sets the fromPlageValeurDebut.
	 * 
	 * @param newFromPlageValeurDebut
	 *            The fromPlageValeurDebut to set
	 */
	public void setFromPlageValeurDebut(String newFromPlageValeurDebut) {
		fromPlageValeurDebut = newFromPlageValeurDebut;
	}

}
