package brisaren.fweb.taglib;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Classe abstaite pour la construction des balises de type liste.
 */
public abstract class FWList extends TagSupport
{
	protected String defaut = null;
	protected String doClientValidation = "";
	protected String name = "";
	private String tabindex = "";
	protected String title = "";
	protected Vector vLibelles = new Vector();
	protected Vector vValeurs = new Vector();
	protected String defaultCode = "";
	private String notation;

	/**
	 * Fills the vectors, then draws. Any exception is rethrown as a JspTagException. Title and
	 * tabindex are reset only after a successful draw.
	 */
	public final int doEndTag() throws JspTagException	{
		try	{
			prepareListe();
			drawTag();
		} catch (Exception e)  { 
			throw new JspTagException("Error: " + e.toString());
		}
		title = "";
		tabindex = "";
		return EVAL_PAGE;
	}
	
	/**
	 * Dessin de la radio box
	 * @param orientation
	 * @throws IOException
	 */
	public final void drawRadio(String orientation) throws IOException {
		for (int i=0; i<vLibelles.size(); i++)	{
			// Value, name, id and label are escaped; id is the same as name for every button.
			pageContext.getOut().write("<input class=\"gRadio\" Type='radio' value ='"+escapeHtml(vValeurs.elementAt(i))+"' name='"+ escapeHtml(name)+"' id='"+ escapeHtml(name)+"' ");
			writeSelected(i, "checked");
			pageContext.getOut().write("/>"+ escapeHtml(vLibelles.elementAt(i)));
			if (orientation.equals("V")) {
				pageContext.getOut().write("<br/>"); 
			} else {
				pageContext.getOut().write("<span>&nbsp;</span>");
			}
		}
	}
	
	/**
	 * Dessin de la liste déroulante
	 * @throws IOException
	 */
	public final void drawSelect() throws IOException {
		pageContext.getOut().write("<SELECT id='"+ escapeHtml(name)+"' name='"+ escapeHtml(name)+"' tabindex='"+ escapeHtml(tabindex)+"' doClientValidation='"+ escapeHtml(doClientValidation)+"'"+" title='"+ 
				escapeHtml(getTitle())+"'"+ (notation != null ? notation : "")+">");
		for (int i=0; i<vLibelles.size(); i++) {
			pageContext.getOut().write("<OPTION ");
			writeSelected(i, "selected");
			pageContext.getOut().write("value='"+escapeHtml(vValeurs.elementAt(i))+"'>"+escapeHtml(vLibelles.elementAt(i))+"</OPTION>");
		}
		pageContext.getOut().write(" </SELECT>");
	}

	/**
	 * Permet de réaliser la dessin via @link #drawRadio(String) ou @link #drawSelect()
	 * @throws IOException
	 */
	public abstract void drawTag() throws IOException;

	public final String getNotation()
	{
		return notation;
	}

	public final String getTitle()	{
		return title;
	}

	public abstract void prepareListe() throws Exception;

	public final void setDefaut(String newDefaut) {
		defaut = newDefaut;
	}

	/**
	 * Positionne le paramètre doClientValidation, utilisé pour la classe
	 * Validation
	 * 
	 * @param newValue
	 *            le nouveau type
	 */
	public final void setDoClientValidation(String newValue) {
		doClientValidation = newValue;
	}

	/**
	 * Positionne le nom de la combo Box
	 */
	public final void setName(String newName) {
		name = newName;
	}

	public final void setNotation(String notation)
	{
		this.notation = notation;
	}

	/**
	 * Positionne l'indice d'ordre de tabulation dans l'interface utilisateur.
	 * 
	 * @param newTabindex
	 *            le nouvel indice d'ordre de tabulation
	 */
	public final void setTabindex(String newTabindex) {
		tabindex = newTabindex;
	}

	/**
	 * Définie la ToolTip (de la page jsp) à afficher à l'utilisateur si
	 * nécessaire
	 */
	public final void setTitle(String newTitle) {
		title = newTitle;
	}

	private static String escapeHtml(Object value) {
		// A null value becomes the text "null" (String.valueOf).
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

	/**
	 * Writes the marker ("checked" or "selected") when entry i is the one to preselect.
	 * Comparisons ignore case.
	 */
	private void writeSelected(int i, String selected) throws IOException {
		String methode = pageContext.getRequest().getParameter("_method");

		// mode add : on compare les définaut
		if (methode == null || "add".equalsIgnoreCase(methode)) {
			// Only an explicit empty defaut falls back to defaultCode; a never-set defaut stays
			// null, and equalsIgnoreCase(null) is false, so nothing is preselected. An empty value
			// never matches defaultCode.
			if ("".equals(defaut)) { // si la defaultValue n'est pas renseignée
									// on utilise celle en dur
				if (!"".equals(vValeurs.elementAt(i))
						&& ((String) vValeurs.elementAt(i)).equalsIgnoreCase(defaultCode)) {
					pageContext.getOut().write(selected + " ");
				}
			} else {
				if (((String) vValeurs.elementAt(i)).equalsIgnoreCase(defaut)) {
					pageContext.getOut().write(selected + " ");
				}
			}
		} else { // mode update : on compare la valeur avec celle du bean ou sinon rien
			// In any other mode only defaut, the bean's value, is used; defaultCode is ignored.
			if (((String) vValeurs.elementAt(i)).equalsIgnoreCase(defaut)) {
				pageContext.getOut().write(selected + " ");
			}
		}
	}
	
}
