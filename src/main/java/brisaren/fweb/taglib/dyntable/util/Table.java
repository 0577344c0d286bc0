/*
 * Renders an editable grid for a table tag as one block: a script first, then the HTML. Callers
 * register columns through registerColumnTag and then call writeContent. writeContent first sets
 * the row count nbX to the largest number of values any column holds for the view bean. It then
 * builds the script: each column's create methods, then the functions addRow, onClickTr, changeBG
 * and delRow, all suffixed with the table id. Last comes the HTML: table start, button footer,
 * header, nbX data rows and closing tags. The id links the two parts through the inner tbody id,
 * the row ids and the function names. The session language picks the button labels and the delete
 * alert text.
 */
package brisaren.fweb.taglib.dyntable.util;

import brisaren.framework.bean.FWViewBeanInterface;
import brisaren.fweb.taglib.dyntable.ColumnTag;
import brisaren.fweb.taglib.dyntable.TableTag;
import brisaren.globall.db.BSession;
import brisaren.jade.log.JadeLogger;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;

public final class Table {

    private static final String B_LABEL_AJOUTER_DE = "Hinzufügen";
    private static final String B_LABEL_AJOUTER_FR = "Ajouter";
    private static final String B_LABEL_AJOUTER_IT = "Aggiungere";
    /*
     * labels traduits
     */
    private static final String B_LABEL_SUPPRIMER_DE = "Löschen";
    private static final String B_LABEL_SUPPRIMER_FR = "Supprimer";
    private static final String B_LABEL_SUPPRIMER_IT = "Sopprimere";
    private static final String SELECT_ROW_DE = "Sélectionner une ligne à supprimer !";
    private static final String SELECT_ROW_FR = "Sélectionner une ligne à supprimer !";
    private static final String SELECT_ROW_IT = "Sélectionner une ligne à supprimer !";
    private Collection<Column> allColumns = null;
    private String border = null;
    private String cellpadding = null;
    private String cellspacing = null;
    private String height = null;
    private String htmlClass = null;
    /**
     * Each buffer is recreated at the start of its getter, so every writeContent call produces
     * fresh output.
     */
    private StringBuffer htmlOut = null;
    private String id = null;
    private StringBuffer javascriptOut = null;
    private boolean m_showAddBtn = true;
    private boolean m_showDelBtn = true;
    /**
     * Starts at 1 and is only ever raised by initNbX, so at least one row is rendered even when no
     * column has values. A second writeContent call keeps the earlier maximum.
     */
    private int nbX = 1;
    private boolean readOnly;
    private BSession session = null;
    private String style = null;
    private String tabIndex = null;
    private String title = null;

    private FWViewBeanInterface viewBean = null;

    public Table(BSession theSession, TableTag tableTag, FWViewBeanInterface theViewBean) {
        session = theSession;
        border = tableTag.getBorder();
        cellpadding = tableTag.getCellpadding();
        cellspacing = tableTag.getCellspacing();
        htmlClass = tableTag.getHtmlClass();
        id = tableTag.getId();
        style = tableTag.getStyle();
        title = tableTag.getTitle();
        height = tableTag.getHeight();
        // Only the exact string "true" turns on read-only; null or "TRUE" leaves the grid
        // editable. The same rule applies below to both button flags.
        readOnly = "true".equals(tableTag.getReadOnly());
        viewBean = theViewBean;
        allColumns = new ArrayList();
        tabIndex = tableTag.getTabIndex();
        m_showAddBtn = "true".equals(tableTag.getShowAddBtn());
        m_showDelBtn = "true".equals(tableTag.getShowDelBtn());
    }

    private String getCommentairePourSuppression() {
        String commentaire = null;

        try {
            if ("F".equals(session.getIdLangue())) {
                commentaire = Table.SELECT_ROW_FR;
            } else if ("D".equals(session.getIdLangue())) {
                commentaire = Table.SELECT_ROW_DE;
            } else if ("I".equals(session.getIdLangue())) {
                commentaire = Table.SELECT_ROW_IT;
            } else {
                commentaire = Table.SELECT_ROW_FR;
            }
        } catch (Exception e) {
            JadeLogger.error(this.getClass().getName(), e);
            commentaire = Table.SELECT_ROW_FR;
        }

        return commentaire;
    }

    private String getHtmlContent() {
        htmlOut = new StringBuffer();

        // The order of these calls builds the markup. initStartBody opens a nested table that
        // initEndBody closes. The tfoot from initButtons is placed before thead and tbody, which
        // HTML accepts.
        initStartTable();
        initButtons();
        initHeader();
        initBody();
        initEndTable();

        return htmlOut.toString();
    }

    private String getJavascriptContent() {
        javascriptOut = new StringBuffer();
        javascriptOut.append("<script language=\"JavaScript\">"); // NO-NLS-1
        // Column create methods come before the table functions inside the one script element.
        writeCreateMethods();
        writeJscriptContent();
        javascriptOut.append("</script>"); // NO-NLS-1
        return javascriptOut.toString();
    }

    public String getTabIndex(int plus) {
        try {
            // Offsets the tag's tab index: "10" with plus 2 gives "12". A null or non-numeric
            // tabIndex makes parseInt throw NumberFormatException, so the result is null and
            // callers then omit any tabindex.
            return Integer.toString(Integer.parseInt(tabIndex) + plus);
        } catch (NumberFormatException nfe) {
            return null;
        }

    }

    private void initBody() {
        initStartBody();

        // Rendered rows get ids id_0 to id_(nbX-1); for id t that is t_0, t_1 and so on, which
        // differ from the t0, t1 ids that the script's addRow creates.
        for (int i = 0; i < nbX; i++) {
            htmlOut.append("<tr");
            // Only editable grids get a row click handler and a row id, so read-only rows cannot
            // be selected or deleted.
            if (!readOnly) {
                htmlOut.append(" onclick=\"onClickTr").append(id).append("(this.id);\" id=\"").append(id + "_" + i)
                        .append("\"");
            }
            htmlOut.append(">");

            for (Column col : allColumns) {
                // Every cell of every row receives the same unshifted tab index.
                htmlOut.append(col.writeContent(viewBean, i, getTabIndex(0), readOnly));
            }
            htmlOut.append("</tr>");
        }

        initEndBody();
    }

    private void initButtons() {
        String bSuppName = null;
        String bAjoutName = null;

        // Buttons are emitted only for editable grids. Unlike the alert text, any language code
        // other than F and D, not only I, gets the IT labels.
        if (!readOnly) {
            try {
                if ("F".equals(session.getIdLangue())) {
                    bSuppName = Table.B_LABEL_SUPPRIMER_FR;
                    bAjoutName = Table.B_LABEL_AJOUTER_FR;
                } else if ("D".equals(session.getIdLangue())) {
                    bSuppName = Table.B_LABEL_SUPPRIMER_DE;
                    bAjoutName = Table.B_LABEL_AJOUTER_DE;

                } else {
                    bSuppName = Table.B_LABEL_SUPPRIMER_IT;
                    bAjoutName = Table.B_LABEL_AJOUTER_IT;

                }
            } catch (Exception e) {
                JadeLogger.error(this.getClass().getName(), e);
                bSuppName = Table.B_LABEL_SUPPRIMER_FR;
                bAjoutName = Table.B_LABEL_AJOUTER_FR;

            }
            htmlOut.append("<tfoot><tr>"); // NO-NLS-1
            // Spans all column cells plus the extra blank cell that initHeader adds.
            htmlOut.append("<td colspan=\"").append(allColumns.size() + 1).append("\" >").append("\n");
            htmlOut.append("<div style=\"padding-top: 10px;\">").append("\n");

            if (m_showAddBtn) {
                htmlOut.append("<span style=\"padding-left: 5px; padding-rigth: 5px;\">").append("\n");
                // The add button calls addRow with the table id, which is also the id of the inner
                // tbody that receives new rows.
                htmlOut.append("<input type=\"button\" name=\"add\" ")
                        .append("" + ((getTabIndex(1) != null) ? "tabindex=\"" + getTabIndex(1) + "\"" : "")) // NO-NLS-1
                        .append("title=\"").append(bAjoutName).append("\" alt=\"") // NO-NLS-1
                        .append(bAjoutName).append("\" value=\"").append(bAjoutName).append("\" onclick=\"addRow") // NO-NLS-1
                        .append(id).append("('").append(id).append("')\"/>").append("\n");
                htmlOut.append("</span>").append("\n");
            }

            if (m_showDelBtn) {
                htmlOut.append("<span style=\"padding-left: 5px; padding-rigth: 5px;\">").append("\n");
                htmlOut.append("<input type=\"button\" name=\"delete\" ") // NO-NLS-1
                        .append("" + ((getTabIndex(1) != null) ? "tabindex=\"" + getTabIndex(2) + "\"" : "")) // NO-NLS-1
                        .append("title=\"").append(bSuppName).append("\" alt=\"") // NO-NLS-1
                        .append(bSuppName).append("\" value=\"").append(bSuppName).append("\" onclick=\"delRow") // NO-NLS-1
                        .append(id).append("('").append(id).append("')\"/>").append("\n"); // NO-NLS-1
                htmlOut.append("</span>"); // NO-NLS-1
            }

            htmlOut.append("</div></td></tr></tfoot>").append("\n"); // NO-NLS-1
        }
    }

    private void initEndBody() {
        // Closes, in reverse order, what initStartBody opened: inner tbody, inner table, scrolling
        // div, cell, row and outer tbody.
        htmlOut.append("</tbody></table></div></td></tr></tbody>");// NO-NLS-1
    }

    private void initEndTable() {
        htmlOut.append("</table>");
    }

    private void initHeader() {
        htmlOut.append("<thead  style=\"background-color: #226194;\">").append("\n");
        htmlOut.append("<tr>").append("\n");
        writeBodyTitle();
        // The extra blank header cell after the column titles is why footer and body colspans use
        // the column count plus one.
        htmlOut.append("<td style=\"border: 2px solid white; width: 15;\">&nbsp;</td>").append("\n");
        htmlOut.append("</tr>").append("\n");
        htmlOut.append("</thead>").append("\n");
    }

    // find the max value nb
    private void initNbX() {
        int current;

        for (Column col : allColumns) {
            current = col.nbValues(viewBean);

            // Keeps the largest count: columns holding 2, 5 and 3 values give nbX 5.
            if (current > nbX) {
                nbX = current;
            }
        }
    }

    private void initStartBody() {
        // The body height comes straight from the tag, so a null height is written as the text
        // null inside the style.
        htmlOut.append("<tbody style=\"height: ").append(height).append("; vertical-align: top;padding-top: 1px;\">")
                .append("\n");
        htmlOut.append("<tr>").append("\n");
        htmlOut.append("<td colspan=\"").append(allColumns.size() + 1).append("\" >").append("\n");
        htmlOut.append("<div style=\"height: 100%;").append(" overflow-y: scroll; display: block;\">").append("\n");
        htmlOut.append("<table  border=\"0\" cellpadding=\"0\" cellspacing=\"0\">").append("\n");
        // addRow and delRow find this inner tbody by id, not the outer table.
        htmlOut.append("<tbody id=\"").append(id).append("\">").append("\n");
    }

    private void initStartTable() {
        // Tag attributes are appended as they are; a null attribute is written as the text null.
        htmlOut.append("<table border=\"").append(border).append("\" ");
        htmlOut.append("cellspacing=\"").append(cellspacing).append("\" ");
        htmlOut.append("cellpadding=\"").append(cellpadding).append("\" ");
        htmlOut.append("class=\"").append(htmlClass).append("\" ");
        htmlOut.append("style=\"").append(style).append("\" ");
        htmlOut.append("title=\"").append(title).append("\">");
    }

    public Column registerColumnTag(ColumnTag columnTag) {
        // Columns render in registration order for headers, cells and script alike.
        Column column = new Column(columnTag);
        allColumns.add(column);
        return column;
    }

    private void writeBodyTitle() {
        for (Column col : allColumns) {
            htmlOut.append(col.writeHeader(session));
        }
    }

    public void writeContent(Writer writer) throws IOException {
        // initNbX must run before getHtmlContent, because initBody loops nbX times.
        initNbX();
        writer.write(getJavascriptContent());
        writer.write(getHtmlContent());
    }

    private void writeCreateMethods() {
        for (Column col : allColumns) {
            javascriptOut.append(col.writeCreateMethods(getTabIndex(0)));
        }
    }

    private void writeJscriptContent() {
        // d--- add row method ------//
        javascriptOut.append("function addRow").append(id).append("(bodyId){").append("\n"); // NO-NLS-1
        // naming
        javascriptOut.append("var nodeId = \'").append(id).append("'+ cmt").append(id).append("++;").append("\n");
        // nodeId is the table id plus the counter, taken before the increment: for id t the first
        // added row is t0, then t1.
        javascriptOut.append("body = document.getElementById(bodyId);").append("\n");
        // With no argument, insertRow appends the new row at the end of the tbody.
        javascriptOut.append("oRow = body.insertRow();").append("\n");
        javascriptOut.append("oRow.id = nodeId;").append("\n");
        // background color
        javascriptOut.append("oRow.style.background='#b3c4db';").append("\n"); // NO-NLS-1
        javascriptOut.append("oRow.onclick=function () { onClickTr").append(id).append("(nodeId) };").append("\n");
        // we init all values of all columns
        for (Column col : allColumns) {
            // Each column adds its own script for the new row inside this function.
            javascriptOut.append(col.writeJScriptContent());
        }
        javascriptOut.append("}").append("\n");
        // f--- add row method ------//

        // d--- declaring a var who counts the rows ------//
        javascriptOut.append("var cmt").append(id).append(" = 0;").append("\n");
        // d--- declaring a var who contains the selected row id ------//
        javascriptOut.append("var selected").append(id).append("=-1;").append("\n").append("\n");
        // d--- ClickTr method ------//
        javascriptOut.append("function onClickTr").append(id).append("(nodeId){").append("\n");
        // cmt and selected, declared just above, are page-level variables shared by addRow,
        // onClickTr and delRow, with -1 meaning no selected row.
        javascriptOut.append("node=document.getElementById(nodeId);").append("\n");
        // we have not a selection
        javascriptOut.append("if(selected").append(id).append(" == -1){").append("\n");
        javascriptOut.append("changeBG").append(id).append("(node, \'true\', node);").append("\n");
        javascriptOut.append("selected").append(id).append("=nodeId;").append("\n");
        // we have a selection
        javascriptOut.append("} else{").append("\n");
        javascriptOut.append("nodeSelected=document.getElementById(selected").append(id).append(");").append("\n");

        // The old row is restored before the clicked row is highlighted, because changeBG copies
        // colours from the clicked row. Highlighting it first would copy the highlight colour back
        // onto the old row.
        javascriptOut.append("changeBG").append(id).append("(nodeSelected, \'false\', node);").append("\n");
        javascriptOut.append("changeBG").append(id).append("(node, \'true\', node);").append("\n");
        javascriptOut.append("selected").append(id).append("=nodeId;").append("\n");

        javascriptOut.append("}").append("\n");
        javascriptOut.append("}").append("\n").append("\n");
        // f--- ClickTr method ------//

        // d--- changeBG method ------//
        javascriptOut.append("function changeBG").append(id).append("(node, isSelected, newSelected){").append("\n");
        javascriptOut.append("tdChilds = node.children;").append("\n");
        javascriptOut.append("tdChildSels = newSelected.children;").append("\n");

        javascriptOut.append("var nss_input;");
        javascriptOut.append("var recherche = -1;");
        javascriptOut.append("var pos;");
        javascriptOut.append("for(i=0; i<tdChilds.length; i++){").append("\n");

        // d--- background of the partial NSS fields ------//
        javascriptOut.append("nss_input = tdChilds[i].children[0].name; ");
        // For each cell whose first child has a name containing Nss, the text before it names a
        // companion element: name abcNss recolours the element with id partialabc.
        javascriptOut.append("recherche = nss_input.indexOf(\"Nss\");");
        javascriptOut.append("if(recherche != -1) {");
        javascriptOut.append("pos = nss_input.substring(0,recherche);");
        javascriptOut.append("if(\'true\' == isSelected){").append("\n");
        javascriptOut.append("document.getElementById(\"partial\"+pos).style.backgroundColor=\'#EEEEF0\';")
                .append("\n");
        javascriptOut.append("} else {");
        javascriptOut.append("document.getElementById(\"partial\"+pos).style.backgroundColor=\'white\';")
                .append("\n");
        javascriptOut.append("}");
        javascriptOut.append("}");
        javascriptOut.append("}");
        // f--- background of the partial NSS fields ------//

        javascriptOut.append("for(i=0; i<tdChilds.length; i++){").append("\n");
        // background color and children selected color
        javascriptOut.append("if(\'true\' == isSelected){").append("\n");
        // Selecting paints the first child of every cell. Deselecting copies the colour of the
        // same-index child in newSelected when the names match, and falls back to white otherwise.
        javascriptOut.append("tdChilds[i].children[0].style.backgroundColor=\'#EEEEF0\';").append("\n");
        // background color and children not selected color
        javascriptOut.append("} else{").append("\n");
        javascriptOut
                .append("if(i<tdChildSels.length && tdChilds[i].children[0].name==tdChildSels[i].children[0].name){")
                .append("\n");
        javascriptOut
                .append(
                        "tdChilds[i].children[0].style.backgroundColor=tdChildSels[i].children[0].style.backgroundColor;")
                .append("\n");

        // other
        javascriptOut.append("} else { ").append("\n");
        javascriptOut.append("tdChilds[i].children[0].style.backgroundColor=\'white\';").append("\n");
        javascriptOut.append("}").append("\n");
        javascriptOut.append("}").append("\n");
        javascriptOut.append("}").append("\n");
        javascriptOut.append("}").append("\n").append("\n");

        // f--- changeBG method ------//
        // d--- delRow method ------//
        javascriptOut.append("function delRow").append(id).append("(bodyId){").append("\n"); // NO-NLS-1
        javascriptOut.append("if(selected").append(id).append(" != -1){").append("\n");
        // get the table
        javascriptOut.append("monBody = document.getElementById(bodyId);");
        // get all rows
        javascriptOut.append("allRows = monBody.rows;").append("\n");
        // loop over the rows
        javascriptOut.append("for (i=0; i < allRows.length; i++ ) {").append("\n"); // NO-NLS-1
        // compare if the current line is the selected line
        javascriptOut.append("if(selected").append(id).append(" == allRows[i].id){").append("\n"); // NO-NLS-1

        // After the deletion, selected is reset to -1, so no later row in the loop can match, even
        // though the row indexes have shifted.
        javascriptOut.append("monBody.deleteRow(i);").append("\n");
        javascriptOut.append("selected").append(id).append("=-1;").append("\n");
        javascriptOut.append("}\t").append("\n");
        javascriptOut.append("}").append("\n"); // NO-NLS-1
        javascriptOut.append("} else{").append("\n");
        // Clicking delete with no selected row shows the localised text instead of deleting
        // anything.
        javascriptOut.append("alert(\'").append(getCommentairePourSuppression()).append("');").append("\n");
        // f--- delRow method ------//

        javascriptOut.append("}").append("\n"); // NO-NLS-1
        javascriptOut.append("}\t").append("\n");
        // changeNSSInput
        javascriptOut.append("function changeNSSInput() {").append("\n");
        javascriptOut.append("var oObjectMontant = document.all.item(\"genreEcriture\");"); // NO-NLS-1
        javascriptOut.append("var n_avs =\"\";");
        // The loop runs i from 0 up to twice the length of the genreEcriture collection,
        // inclusive.
        javascriptOut.append("for (i = 0; i <= (oObjectMontant.length+oObjectMontant.length); i++) {").append("\n");
        // Elements numbered i+1 (numeroAvs1, partialnumeroAvs1, numeroAvs1NNSS and so on) are
        // renamed to the shared unnumbered names; only the first kind also gets its id changed.
        javascriptOut.append("n_avs = \"numeroAvs\"+(i+1);").append("\n");
        javascriptOut.append("if (document.getElementById(n_avs) != null){ document.getElementById(n_avs).name ='numeroAvs';").append("\n");
        javascriptOut.append(" document.getElementById(n_avs).id ='numeroAvs'; }").append("\n");
        javascriptOut.append("n_avs = \"partialnumeroAvs\"+(i+1);").append("\n");
        javascriptOut.append("if (document.getElementById(n_avs) != null) document.getElementById(n_avs).name ='partialnumeroAvs';").append("\n");
        javascriptOut.append("n_avs = \"numeroAvs\"+(i+1)+\"NNSS\";").append("\n");
        javascriptOut.append("if (document.getElementById(n_avs) != null) document.getElementById(n_avs).name ='numeroAvsNNSS';").append("\n");
        javascriptOut.append("}}").append("\n");
    }
}
