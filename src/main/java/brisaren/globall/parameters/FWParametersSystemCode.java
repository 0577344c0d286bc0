package brisaren.globall.parameters;

import brisaren.globall.db.BStatement;
import brisaren.globall.db.BTransaction;
import brisaren.jade.client.util.JadeStringUtil;

/**
 * Code système
 * 
 */
public class FWParametersSystemCode extends FWParametersCode {
	private static final long serialVersionUID = 1L;

	private Boolean actif = Boolean.FALSE;
	private String idSelection = "";
	private String idTypeCode = "";
	private String ordre = "";

	private FWParametersSystemCode selection = null;
	private FWParametersTypeCode typeCode = null;
	private Boolean valeurDefaut = Boolean.FALSE;

	/**
	 * @see brisaren.globall.db.BEntity#_beforeAdd(brisaren.globall.db.BTransaction)
	 */
	@Override
	protected void _beforeAdd(BTransaction transaction) throws Exception {
		// Before insert, the id code is replaced by the value _incCounter returns for the counter
		// named by _getIncrementName().
		setIdCode(_incCounter(transaction, getIdCode(), _getIncrementName()));
	}

	/**
	 * Jointure entre les codes système et les codes utilisateur
	 */
	@Override
	protected String _getFrom(BStatement statement) {
		String table1 = "FWCOSP";
		String table2 = "FWCOUP";

		// Joins each system code to its FWCOUP rows on PCOSID and drops codes whose PCOITC is 0.
		// With collection "S." this gives "S.FWCOSP INNER JOIN S.FWCOUP ON
		// (S.FWCOSP.PCOSID=S.FWCOUP.PCOSID AND S.FWCOSP.PCOITC<>0)". A code with several FWCOUP
		// rows yields several joined rows.
		return _getCollection() + table1 + " INNER JOIN " + _getCollection() + table2 + " ON (" + _getCollection()
				+ table1 + ".PCOSID=" + _getCollection() + table2 + ".PCOSID AND " + _getCollection() + table1
				+ ".PCOITC<>0)";
	}

	/**
	 * Code de l'incrément
	 * 
	 * @return codeIncrement
	 */
	@Override
	protected String _getIncrementName() {
		return "FWCOSP2";
	}

	/**
	 * @return FWCOSP
	 */
	@Override
	protected String _getTableName() {
		return "FWCOSP";
	}

	/**
	 * @see brisaren.globall.db.BEntity#_readProperties(brisaren.globall.db.BStatement)
	 */
	@Override
	protected void _readProperties(BStatement statement) throws Exception {
		// The parent columns are read first, then the columns specific to system codes.
		super._readProperties(statement);

		// PCONCS, PCOSDF, PCODFI, PCOITC, PCOISE
		ordre = statement.dbReadString("PCONCS");
		valeurDefaut = statement.dbReadBoolean("PCOSDF");
		actif = statement.dbReadBoolean("PCODFI");
		idTypeCode = statement.dbReadNumeric("PCOITC");
		idSelection = statement.dbReadNumeric("PCOISE");

		// Force son chargement à la demande
		typeCode = null;
		// Both ids may have changed, so the lazily loaded objects are dropped and the getters
		// reload them.
		selection = null;
	}

	/**
	 * @see brisaren.globall.db.BEntity#_validate(brisaren.globall.db.BStatement)
	 */
	@Override
	protected void _validate(brisaren.globall.db.BStatement statement) {
		// Obligation de l'ID type code
		_propertyMandatory(statement.getTransaction(), getIdTypeCode(), "Le type de code est obligatoire");

		// Obligation de le numéro d'ordre
		_propertyMandatory(statement.getTransaction(), getOrdre(), "Le numéro d'ordre est obligatoire");
	}

	/**
	 * @see brisaren.globall.db.BEntity#_writeProperties(brisaren.globall.db.BStatement)
	 */
	@Override
	protected void _writeProperties(BStatement statement) throws Exception {
		super._writeProperties(statement);

		// PCONCS, PCOSDF, PCODFI, PCOITC, PCOISE
		statement.writeField("PCONCS", _dbWriteNumeric(statement.getTransaction(), getOrdre(), "Ordre"));
		statement.writeField("PCOSDF",
				_dbWriteBoolean(statement.getTransaction(), getValeurDefaut(), "Valeur par défaut"));
		statement.writeField("PCODFI", _dbWriteBoolean(statement.getTransaction(), getActif(), "Actif"));
		statement.writeField("PCOITC", _dbWriteNumeric(statement.getTransaction(), getIdTypeCode(), "ID type code"));
		statement.writeField("PCOISE", _dbWriteNumeric(statement.getTransaction(), getIdSelection(), "ID sélection"));
	}

	/**
	 * Return la valeur du champ actif
	 * 
	 * @return Boolean
	 */
	public Boolean getActif() {
		return actif;
	}

	/**
	 * Charge dans cette entité le code système qui a pour identifiant idCodeSysteme (clé primaire)
	 * 
	 * @param idCodeSysteme
	 *            identifiant du code système cherché
	 */
	public void getCode(String idCodeSysteme) {
		setIdCode(idCodeSysteme);

		// When JadeStringUtil.isIntegerEmpty reports the id as empty, nothing is loaded and no
		// error is added.
		if (!JadeStringUtil.isIntegerEmpty(getIdCode())) {
			try {
				retrieve();

				// A retrieve that finds no row leaves the entity new. That case is reported as an
				// error, like an exception, and nothing is thrown to the caller.
				if (this.isNew()) {
					_addError(null, "Impossible de charger le code système (idCode=" + getIdCode() + ")");
				}
			} catch (Exception e) {
				_addError(null, "Impossible de charger le code système (idCode=" + getIdCode() + "): " + e.toString());
			}
		}
	}

	/**
	 * Obtenir l'id de la sélection
	 * 
	 * @return idSelection
	 */
	public String getIdSelection() {
		return idSelection;
	}

	/**
	 * Obtenir l'id du type de code
	 * 
	 * @return idTypeCode
	 */
	public String getIdTypeCode() {
		return idTypeCode;
	}

	/**
	 * Obtenir le numéro d'ordre
	 * 
	 * @return ordre
	 */
	public String getOrdre() {
		return ordre;
	}

	/**
	 * Retourne la sélection du code système
	 * 
	 * @return [FWParametersSystemCode] sélection
	 */
	public FWParametersSystemCode getSelection() {
		// Loaded once and kept until setIdSelection or _readProperties clears it. Without a
		// selection id, an unloaded instance is returned, never null.
		if (selection == null) {
			// instanciation
			selection = new FWParametersSystemCode();
			selection.setSession(getSession());

			// on recherche que s'il y en a une
			if (!JadeStringUtil.isIntegerEmpty(getIdSelection())) {
				// chargement
				selection.setIdCode(getIdSelection());

				try {
					selection.retrieve();

					if (selection.isNew()) {
						_addError(null, "Impossible de charger le code de sélection");
					}
				} catch (Exception e) {
					_addError(null, "Impossible de charger le code de sélection");
				}
			}
		}

		// retour sélection
		return selection;
	}

	/**
	 * Retourne le type de code du code système
	 * 
	 * @return [FWParametersTypeCode] type de code
	 */
	public FWParametersTypeCode getTypeCode() {
		// Unlike the selection, the type code is looked up even when its id is empty. A failed
		// load adds an error but still returns the instance.
		if (typeCode == null) {
			// instanciation
			typeCode = new FWParametersTypeCode();
			typeCode.setSession(getSession());

			// chargement
			typeCode.setIdCode(getIdTypeCode());

			try {
				typeCode.retrieve();
				if (typeCode.isNew()) {
					_addError(null, "Impossible de charger le type de cope");
				}
			} catch (Exception e) {
				_addError(null, "Impossible de charger le type de cope");
			}
		}

		// retour type de code
		return typeCode;
	}

	/**
	 * Obtenir la valeur par défaut
	 * 
	 * @return valeurDefaut
	 */
	public Boolean getValeurDefaut() {
		return valeurDefaut;
	}

	/**
	 * Charge le code système depuis le cache de l'application si il s'y trouve.
	 */
	public void retrieve(BTransaction transaction, BStatement statement, boolean shouldAddErrors) throws Exception {
		FWParametersSystemCode codeSysteme = null;

		try {
			// The cache is looked up by this entity's toString(). Any exception counts as a miss.
			codeSysteme = getSession().getApplication().getCache().getSystemCodeManager()
					.getCodeSysteme(this.toString());
		} catch (Exception e) {
			codeSysteme = null;
		}

		if (codeSysteme != null) {
			copyDataFromEntity(codeSysteme);

			// sous-entités
			currentCodeUtilisateur = codeSysteme.getCurrentCodeUtilisateur();
			codesUtilisateur = codeSysteme.getCodesUtilisateur();

			// sous-entités plus profond
			typeCode = codeSysteme.getTypeCode();
			selection = codeSysteme.getSelection();
		} else {
			super.retrieve(transaction, statement, shouldAddErrors);
		}
	}

	/**
	 * Definir la valeur du champ actif
	 * 
	 * @param actif
	 */
	public void setActif(Boolean actif) {
		this.actif = actif;
	}

	/**
	 * Mettre l'id de la sélection
	 * 
	 * @param idSelection
	 *            définit idSelection
	 */
	public void setIdSelection(String idSelection) {
		// Clearing the loaded selection makes getSelection() reload it with the new id.
		this.idSelection = idSelection;

		// reset des entités locales (pour les forcer leur chargement)
		selection = null;
	}

	/**
	 * Mettre l'id du type de code
	 * 
	 * @param idTypeCode
	 *            définit idTypeCode
	 */
	public void setIdTypeCode(String idTypeCode) {
		// Clearing the loaded type code makes getTypeCode() reload it with the new id.
		this.idTypeCode = idTypeCode;

		// reset des entités locales (pour les forcer leur chargement)
		typeCode = null;
	}

	/**
	 * Mettre le numéro d'ordre
	 * 
	 * @param ordre
	 */
	public void setOrdre(String ordre) {
		this.ordre = ordre;
	}

	/**
	 * Mettre la valeur par défaut
	 * 
	 * @param valeurDefaut
	 *            définit valeurDefaut
	 */
	public void setValeurDefaut(Boolean valeurDefaut) {
		this.valeurDefaut = valeurDefaut;
	}

}
