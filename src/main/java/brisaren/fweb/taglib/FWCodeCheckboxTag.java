/*
 * Renders a code list as a scrollable HTML table of checkboxes, one row per code, from the ids and
 * labels that list preparation leaves in vValeurs and vLibelles. drawTag pairs each id with its
 * label in InnerCodeSystem and can sort the pairs by label. It skips excluded ids, ticks ids found
 * in defaultValues and disables ids found in readonly. All markup goes into one buffer, with every
 * attribute value and text passed through escapeHtml, and is written to the page in a single call.
 */
package brisaren.fweb.taglib;

import brisaren.framework.controller.FWController;
import brisaren.globall.db.BSession;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

public final class FWCodeCheckboxTag extends FWCodeTag {

	private static final long serialVersionUID = 1L;

	/*
	 * Code système avec son libellé, comparable par le libellé
	 */
	private final class InnerCodeSystem implements Comparable {

		/**
		 * Compare par le label
		 * 
		 * @see java.lang.Comparable#compareTo(java.lang.Object)
		 */
		public int compareTo(Object obj) {
			// Labels are compared with String.compareTo, so the order is case-sensitive by char
			// code ("Zeta" sorts before "alpha"); against an object of another type this one is
			// treated as smaller.
			return (obj instanceof InnerCodeSystem) ? getCsLabel().compareTo(
					((InnerCodeSystem) obj).getCsLabel())
					: -1;
		}

		private String csId = null;
		private String csLabel = null;

		private InnerCodeSystem(String id, String label) {
			csId = id;
			csLabel = label;
		}

		public String getCsId() {
			return csId;
		}

		public String getCsLabel() {
			return csLabel;
		}

		@Override
		public String toString() {
			return super.toString() + " : " + getCsLabel();
		}

	}

	private String cpTitle = "";
	/**
	 * Ids whose checkbox is rendered ticked; each code id is checked with contains.
	 */
	private Collection defaultValues = new ArrayList();
	private String height = "100px";
	/**
	 * Ids whose checkbox is rendered disabled; null or empty means no box is disabled.
	 */
	private Collection readonly = new ArrayList();
	/**
	 * Sorting by label happens only when this is exactly "true"; "TRUE" or "yes" keep the order of
	 * the prepared list.
	 */
	private String sort = "true";
	private String tableWidth = "250px";

	/*
	 * Titre de la checkbox
	 */
	private String title = "";

	@Override
	public void drawTag() throws IOException {

		String myTitle = "";

		// Pairs are built by index up to the size of vLibelles, so vValeurs must hold at least as
		// many entries, and an id and label at the same position belong together.
		ArrayList csList = new ArrayList();
		for (int i = 0; i < vLibelles.size(); i++) {
			csList.add(new InnerCodeSystem((String) vValeurs.elementAt(i),
					(String) vLibelles.elementAt(i)));
		}

		// A non-blank title wins; cpTitle is a label key resolved through the session only when
		// title is blank, and if both are blank no header row is written.
		if ((getTitle() != null) && (getTitle().trim().length() > 0)) {
			myTitle = getTitle();
		} else if ((cpTitle != null) && (cpTitle.trim().length() > 0)) {
			myTitle = getCpTitleLibelle();
		}

		StringBuffer htmlOut = new StringBuffer(
				"<table border cellpadding=\"0\" cellspacing=\"0\"");
		htmlOut.append(" bgcolor=\"#C9C9C9\" width=\"");
		htmlOut
				.append(escapeHtml(tableWidth))
				.append(
						"\" style=\"font-size : x-small; font-family : \"Lucida Sans Unicode\"");
		htmlOut
				.append("Verdana,Arial; color:white; background-color:#226194; font-weight:bold; font-style:italic;\">");

		// Header de la table contenant les checkBox
		if ((myTitle != null) && (myTitle.trim().length() > 0)) {
			htmlOut.append("<thead><tr>");
			htmlOut.append("<th");
			htmlOut
					.append(" style=\"border-bottom: 1px solid white; border-left: 1px solid white;\" bgcolor=\"#226194\">");
			htmlOut.append(escapeHtml(myTitle));
			htmlOut.append("</th></tr></thead>");
		}

		// Corps de la table contenant les checkbox
		htmlOut.append("<tbody style=\"height: ").append(escapeHtml(getHeight()))
				.append("\">");
		htmlOut.append("<tr><td>");
		htmlOut
				.append("<div style=\"height: 100%; overflow-y: scroll; display: block\">");
		htmlOut
				.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" style=\"width: 100%\">");

		// Collections.sort uses InnerCodeSystem.compareTo, so the rows follow label order, not id
		// order.
		if (Boolean.toString(true).equals(sort)) {
			Collections.sort(csList);
		}

		Iterator it = csList.iterator();
		while (it.hasNext()) {
			InnerCodeSystem innerCs = (InnerCodeSystem) it.next();

			boolean drawTag = true;
			boolean bReadonly = false;

			// An excluded id gets no row at all, even when it also appears in defaultValues or
			// readonly.
			if ((getExcept() != null) && (getExcept().size() > 0)
					&& getExcept().contains(innerCs.getCsId())) {
				drawTag = false;
			}

			if ((readonly != null) && (readonly.size() > 0)
					&& readonly.contains(innerCs.getCsId())) {
				bReadonly = true;
			}

			if (drawTag) {
				boolean isReadonlyAndChecked = false;
				htmlOut.append("<tr><td style=\"width: 20px; text-align: center;\">");
				htmlOut.append("<input type=\"checkbox\" name=\"");
				htmlOut.append(escapeHtml(name));
				htmlOut.append("\" value=\"");
				htmlOut.append(escapeHtml(innerCs.getCsId()));
				htmlOut.append("\" id=\"id_");
				htmlOut.append(escapeHtml(innerCs.getCsId()));
				htmlOut.append("\"");

				// A ticked box that is also read-only is remembered so that a hidden field with
				// the same name and id can be written after its row.
				if (defaultValues.contains(innerCs.getCsId())) {
					htmlOut.append(" CHECKED");
					if (bReadonly) {
						isReadonlyAndChecked = true;
					}
				}
				if (bReadonly) {
					htmlOut.append(" readonly=\"readonly\" disabled=\"disabled\"");
				}

				htmlOut
						.append("></td><td style=\"padding-left:3px; padding-right: 3px;\">");
				htmlOut.append(escapeHtml(innerCs.getCsLabel()));
				htmlOut.append("</td></tr>");
				// une case désactivée n'est pas soumise : on transmet sa valeur par un champ caché
				if (isReadonlyAndChecked) {
					htmlOut.append("<input type=\"hidden\" name=\"").append(
							escapeHtml(name));
					htmlOut.append("\" value=\"").append(escapeHtml(innerCs.getCsId()));
					htmlOut.append("\"/>");
				}

			}
		}
		htmlOut.append("</table>");
		htmlOut.append("</div>");
		htmlOut.append("</td>");
		htmlOut.append("</tr>");
		htmlOut.append("</tbody>");
		htmlOut.append("</table>");

		pageContext.getOut().write(htmlOut.toString());

	}

	/**
	 * Replaces the five HTML-special characters with entities, e.g. a<"b" becomes
	 * a&lt;&quot;b&quot;; a null value comes out as the text "null" through String.valueOf.
	 */
	private static String escapeHtml(String value) {
		String s = String.valueOf(value);
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

	public String getCpTitle() {
		return cpTitle;
	}

	public String getCpTitleLibelle() {

		// The controller is read from the session attribute "objController", and cpTitle is
		// resolved as a label key through that controller's session.
		FWController controller = (FWController) pageContext.getSession()
				.getAttribute("objController");
		BSession objSession = (BSession) controller.getSession();

		return objSession.getLabel(cpTitle);

	}

	public Collection getDefaultValues() {
		return defaultValues;
	}

	public String getHeight() {
		return height;
	}

	public Collection getReadonly() {
		return readonly;
	}

	public String getSort() {
		return sort;
	}

	public String getTableWidth() {
		return tableWidth;
	}

	public void setCpTitle(String cpTitle) {
		this.cpTitle = cpTitle;
	}

	public void setDefaultValues(Collection defaultValues) {
		this.defaultValues = defaultValues;
	}

	/**
	 * Positionne la hauteur de la table contenant les checkBox
	 */
	public void setHeight(String height) {
		this.height = height;
	}

	/**
	 * Champs a afficher en read Only
	 * 
	 * @param readonly
	 */
	public void setReadonly(Collection readonly) {
		this.readonly = readonly;
	}

	/**
	 * Les cases checkBox doivent elles etre triees par ordre alphabetique ?
	 * 
	 * @param newSort
	 */
	public void setSort(String newSort) {
		sort = newSort;
	}

	/**
	 * Positionne la largeur de la table contenant les checkBox
	 */
	public void setTableWidth(String tableWidth) {
		this.tableWidth = tableWidth;
	}
}
