/*
 * Carries what a document-management registration needs: application, document type, index names
 * and rows of index values. When built with an application id, it reads that application's
 * "gedPath" property. It can render the rows as an XML table, wrap a command in a VBScript
 * snippet, or run a command under gedPath. FWStyleReport.writeGED reads the application, the type
 * and the first data row to build its adddocument command.
 */
package brisaren.framework.printing;

import brisaren.globall.db.BApplication;
import brisaren.globall.db.BSession;
import brisaren.globall.db.BrisarenServer;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.log.JadeLogger;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Cette classe permet de g?rer le scan de documents au niveau de la gestion des documents.
 * 
 * Type de classe: IMPLEMENTATION
 */
public final class FWGed {
	/**
	 * Defaults to "" so that toXmlTags and the GED command never write "null" for an unset
	 * application.
	 */
	private String application = "";
	/**
	 * A list of rows, each a Vector of String; toXmlTags and FWStyleReport.writeGED both cast to
	 * that shape.
	 */
	private Vector data;
	/**
	 * Stays null with the no-argument constructor or when the lookup fails; viewGed dereferences
	 * it.
	 */
	private String gedPath = null;
	private Vector indexNames;
	private BSession session = null;
	private String type = "";

	/**
	 * Constructor for FWGed.
	 */
	public FWGed() {
		super();
	}

	/**
	 * Constructor for FWGed.
	 */
	public FWGed(String applicationId) {
		super();
		initialize(applicationId);
	}

	/**
	 * Returns the application.
	 * @return String
	 */
	public String getApplication() {
		return application;
	}

	/**
	 * Returns the data.
	 * @return java.util.Vector
	 */
	public Vector getData() {
		return data;
	}

	/**
	 * Returns the indexNames.
	 * @return java.util.Vector
	 */
	public Vector getIndexNames() {
		return indexNames;
	}

	/**
	 * Returns the session.
	 * @return BSession
	 */
	public BSession getSession() {
		return session;
	}

	/**
	 * Returns a VBScript block that runs cmd through WScript.Shell; cmd is placed between double
	 * quotes exactly as given.
	 */
	public String getStartPreviewGed(String cmd) {

		StringBuffer cmdTot;
		cmdTot = new StringBuffer();
		cmdTot.append("    \t<script language='vbScript'>\n");
		cmdTot.append("    \tDim objShell\n");
		cmdTot.append("  \t\tSet objShell = CreateObject(\"WScript.shell\")\n");
		cmdTot.append("  \t\tobjShell.run \"" + cmd + "\"\n");
		cmdTot.append("  \t</script>\n");

		return cmdTot.toString();

	}

	/**
	 * Returns the type.
	 * @return String
	 */
	public String getType() {
		return type;
	}

	/**
	 * Initialise le r?pertoire racine pour le scan de documents.
	 * @param applicationId application dont on veut le nom
	 * @see brisaren.globall.db.BApplication
	 */
	private void initialize(String applicationId) {
		try {
			// Reads the "gedPath" property of the application registered under applicationId in
			// the current system.
			gedPath =
				((BApplication) BrisarenServer.getCurrentSystem().getApplication(applicationId)).getProperty(
					"gedPath");
		} catch (Exception e) {
			// A failed lookup is only logged, and gedPath stays null.
			JadeLogger.error(this, "could not find application <" + applicationId + ">");
			JadeLogger.error(this, e);
		}
	}

	/**
	 * Sets the application.
	 * @param application The application to set
	 */
	public void setApplication(String application) {
		this.application = application;
	}
	/**
	 * Sets the data.
	 * @param data The data to set
	 */
	public void setData(Vector data) {
		this.data = data;
	}
	/**
	 * Sets le data par le Vector pass? en param?tres
	 * @param data The data to set
	 */
	public void setDataSingleRow(Vector data) {
		// Wraps a single row so that data keeps its list-of-rows shape; [a, b] becomes [[a, b]].
		this.data = new Vector();
		this.data.add(data);
	}

	/**
	 * Sets the indexNames.
	 * @param indexNames The indexNames to set
	 */
	public void setIndexNames(Vector indexNames) {
		this.indexNames = indexNames;
	}

	/**
	 * Sets the session.
	 * @param newSession The session to set
	 */
	public void setSession(BSession newSession) {
		session = newSession;
	}

	/**
	 * Sets the type.
	 * @param newType The type to set
	 */
	public void setType(String newType) {
		type = newType;
	}

	/**
	 * Renvoie le XML correspondant ? la table de fusion.
	 * @return String cha?ne XML.
	 */
	public String toXmlTags() {
		StringBuffer tags = new StringBuffer();

		Vector row = null;
		String col = null;
		// data must have been set first; every element is cast to Vector below.
		Enumeration eRows = data.elements();
		Enumeration eCols = null;

		int i;

		tags.append("<table type=\"");
		tags.append(getType());
		tags.append("\" application=\"");
		tags.append(getApplication());
		tags.append("\">\n");

		for (; eRows.hasMoreElements();) {
			tags.append("<tr>\n");

			// recuperation d'une ligne
			row = (Vector) eRows.nextElement();

			// The counter restarts for each row so that index names line up with cell positions.
			i = 0;
			for (eCols = row.elements(); eCols.hasMoreElements();) {
				// recuperation d'une colonne
				col = (String) eCols.nextElement();

				// ecriture dans le StringBuffer tags
				tags.append("\t<td name=\"");
				// Cells beyond the index-name list get an empty name; with 2 names and 3 cells,
				// the third is written as name="".
				if (getIndexNames() != null) {
					if (getIndexNames().size() > i) {
						tags.append(getIndexNames().elementAt(i));
					}
				}
				i++;
				tags.append("\">");
				// The & is replaced first so the ampersands added by the < and > replacements are
				// not escaped a second time.
				tags.append(col.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
				tags.append("</td>\n");
			}

			tags.append("</tr>\n");
		}

		tags.append("</table>\n");

		return tags.toString();
	}

	/**
	 * Visualise le document.
	 * @param cmdGed String Commande ajout?e au r?pertoire GED.
	 */
	public void viewGed(String cmdGed) {
		// cmdGed is appended directly after the trimmed root with no separator, so it must carry
		// any separator it needs.
		String command = gedPath.trim() + cmdGed;

		try {
			// The process is started without waiting for it; a start failure goes to
			// catchException.
			Runtime.getRuntime().exec(command);
		} catch (Exception e) {
			JadeCodingUtil.catchException(this,"viewGed",e );
		}
	}

}
