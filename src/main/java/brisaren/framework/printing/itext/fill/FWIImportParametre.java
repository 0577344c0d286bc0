package brisaren.framework.printing.itext.fill;

/**
 * Noms des paramètres standard passés aux rapports JasperReports.
 */
public class FWIImportParametre {
	/**
	 * Prefix for the column parameter names built by getCol.
	 */
	private static final String COL_DOT = "COL_";

	// paramètres standard
	protected static final String MODEL_PATH = "MODEL_PATH";
	
	/**
	 * Nom de la société
	 */
	public static final String PARAM_COMPANYNAME = "P_COMPANYNAME";
	
	/**
	 * Exercice comptable
	 */
	public static final String PARAM_EXERCICE = "P_EXERCICE";

	/**
	 * Indicateur de dernière page
	 */
	public static final String PARAM_ISLASTPAGE = "ISLASTPAGE";

	/**
	 * Montant total
	 */
	public static final String PARAM_MONTANTTOTAL = "P_MONTANTTOTAL";

	/**
	 * Numéro de page
	 */
	public static final String PARAM_PAGE = "P_PAGE";
	/**
	 * Référence du document
	 */
	public static final String PARAM_REFERENCE = "P_REFERENCE";
	/**
	 * Titre du document
	 */
	public static final String PARAM_TITLE = "P_TITLE";
	
	public static final String PARAM_TOTALPAGE = "P_TOTALPAGE";

	/**
	 * Source du sous-rapport.
	 */
	protected static final String SUBREPORT_SOURCE = "SUBREPORT_SOURCE";
	/**
	 * Colonnes
	 */
	public static final String getCol(final int i) {
		// For example, getCol(3) returns "COL_3" and getCol(-1) returns "COL_-1". No range is
		// checked.
		return COL_DOT.concat(Integer.toString(i));
	}

	/**
	 * The constructor is protected, so instances cannot be created from outside this package.
	 */
	protected FWIImportParametre() {
		super();
	}

}
