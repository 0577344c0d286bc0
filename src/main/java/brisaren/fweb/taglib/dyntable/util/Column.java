package brisaren.fweb.taglib.dyntable.util;

import brisaren.framework.bean.FWViewBeanInterface;
import brisaren.fweb.taglib.dyntable.ColumnTag;
import brisaren.fweb.taglib.dyntable.GenericInputTag;
import brisaren.globall.db.BSession;
import brisaren.jade.log.JadeLogger;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * One column of the dynamic table. It holds the inputs registered for it and renders the header
 * cell, the server-side body cells and the JavaScript that builds the cell of a row added in the
 * browser.
 */
public final class Column {
    private ArrayList genericInputs = null;
    /**
     * Only writeJScriptContent sets this, and nothing resets it. Until that method has run,
     * writeHeader and writeContent render the column as hidden, so it must be called first.
     */
    private boolean isNotHidden = false;
    private String propertyTitle = null;
    private String title = null;
    private String width = null;

    /**
     * Constructor for the Column object
     * 
     * @param theTag
     */
    public Column(ColumnTag theTag) {
        propertyTitle = theTag.getPropertyTitle();
        title = theTag.getTitle();
        width = theTag.getWidth();
        genericInputs = new ArrayList();
    }

    /**
     * Method getWidthForRow. A pixel (or unitless) width is increased by 4, a percentage width is kept as is. Please
     * refer to JadeTemplate.checkDynamicTableNoHiddenColumnNb javaScript function to see why.
     * 
     * @return String
     */
    public String getWidthForRow() {
        String nWidth = null;

        try {
            String sType = null;

            // The unit is found anywhere after the first character and the last 2 (or 1)
            // characters are cut. For example "80px" becomes "84px", "30%" stays "30%" and "80"
            // becomes "84".
            if (width.indexOf("px") > 0) {
                // remove 'px' string, the value is widened below
                nWidth = width.substring(0, width.length() - 2);
                sType = "px";
            } else if (width.indexOf('%') > 0) {
                // remove '%' string but do not modify it
                nWidth = width.substring(0, width.length() - 1);
                sType = "%";
            } else {
                nWidth = width;
            }

            // Pixel and unitless widths are both widened by 4. If the number does not parse, the
            // error is logged and the value is returned without its unit and without the extra 4.
            if (!"%".equals(sType)) {
                int iWidth = Integer.parseInt(nWidth);
                nWidth = Integer.toString(iWidth + 4);
            }

            if (sType != null) {
                nWidth += sType;
            }
        } catch (NumberFormatException nfe) {
            JadeLogger.error(this.getClass().getName(), nfe);
        }

        return nWidth;
    }

    /**
     * Method nbValues.
     * 
     * @param viewBean
     * @return int
     */
    public int nbValues(FWViewBeanInterface viewBean) {
        int nbValues = 0;

        // The column has as many values as its longest input. It is 0 when there are no inputs or
        // no input finds a collection on the bean.
        for (Iterator it = genericInputs.iterator(); it.hasNext();) {
            int current = ((GenericInput) it.next()).nbValues(viewBean);

            if (current > nbValues) {
                nbValues = current;
            }
        }

        return nbValues;
    }

    /**
     * Method registerInputTag.
     * 
     * @param theTag
     * @return GenericInput
     */
    public GenericInput registerInputTag(GenericInputTag theTag) {
        // Registration order is the order of the cells in writeContent and of the functions in
        // writeCreateMethods.
        GenericInput input = GenericInputTransformer.transform(theTag);
        genericInputs.add(input);

        return input;
    }

    /**
     * Method writeContent.
     * 
     * @param viewBean
     * @param position
     * @param tabIndex
     * @param readOnly
     * @return String
     */
    public String writeContent(FWViewBeanInterface viewBean, int position, String tabIndex, boolean readOnly) {
        StringBuffer htmlOut = new StringBuffer();
        // Each input gets its own cell, so one column can emit several cells per row.
        for (Iterator it = genericInputs.iterator(); it.hasNext();) {
            if (isNotHidden) {
                htmlOut.append("<td style=\"padding-left: 2px; text-align: right; width: ");
                htmlOut.append(getWidthForRow()).append(";\">");
                htmlOut.append(((GenericInput) it.next()).writeHtmlTag(viewBean, position, tabIndex, readOnly));
                htmlOut.append("</td>\n");
            } else {
                htmlOut.append("<td style=\"display: none;\">");
                htmlOut.append(((GenericInput) it.next()).writeHtmlTag(viewBean, position, tabIndex, readOnly));
                htmlOut.append("</td>");
            }
        }

        return htmlOut.toString();
    }

    /**
     * Method writeCreateMethods.
     * 
     * @param tabIndex
     * @return String
     */
    public String writeCreateMethods(String tabIndex) {
        StringBuffer jScriptOut = new StringBuffer();

        for (Iterator it = genericInputs.iterator(); it.hasNext();) {
            jScriptOut.append(((GenericInput) it.next()).writeCreateJsMethod(tabIndex));
        }

        return jScriptOut.toString();
    }

    /**
     * Method writeHeader.
     * 
     * @param session
     * @return String
     */
    public String writeHeader(BSession session) {
        StringBuffer htmlOut = new StringBuffer();

        if (isNotHidden) {
            String titleToPrint = null;

            // A literal title wins, then the label looked up through the session. Otherwise, and
            // when the lookup fails, "&nbsp;" keeps the cell from being empty.
            if ((title != null) && (title.trim().length() > 0)) {
                titleToPrint = title;
            } else {
                if ((propertyTitle != null) && (propertyTitle.trim().length() > 0)) {
                    try {
                        titleToPrint = session.getLabel(propertyTitle);
                    } catch (Exception e) {
                        JadeLogger.error(this.getClass().getName(), e);
                        titleToPrint = "&nbsp;";
                    }
                } else {
                    titleToPrint = "&nbsp;";
                }
            }
            htmlOut
                    .append(
                            "<td style=\"border-top: 2px solid white; border-left: 2px solid white;border-bottom: 2px solid white;")
                    .append("text-align: center; padding: 2px; width: ");
            htmlOut.append(width).append("\">");
            htmlOut
                    .append("<b><font color=\"FFFFFFF\"; face=\"Verdana, Arial, Helvetica, sans-serif\" size=\"2\">");
            htmlOut.append(titleToPrint).append("</font></b></td>\n");
        } else {
            // A hidden column still emits a cell, so header cells stay aligned with body cells.
            htmlOut.append("<td style=\"display: none;\">&nbsp;</td>\n");
        }
        return htmlOut.toString();
    }

    /**
     * Method writeJScriptContent. Use to init each row in the table. A column is visible as soon as it holds at least
     * one field that is not a hidden input.
     * 
     * @return String
     */
    public String writeJScriptContent() {
        GenericInput input = null;
        // The first input that is not an InputText of type "hidden" makes the column visible. A
        // column with no inputs, or only hidden InputText inputs, stays hidden.
        for (Iterator it = genericInputs.iterator(); it.hasNext();) {
            input = (GenericInput) it.next();
            if ((input instanceof InputText) && "hidden".equals(((InputText) input).getType())) {
                continue;
            } else {
                isNotHidden = true;
                break;
            }
        }

        StringBuffer javascriptOut = new StringBuffer();
        if (isNotHidden) {
            javascriptOut.append("oCell = oRow.insertCell();").append("\n");
            javascriptOut.append("oCell.style.width='").append(this.getWidthForRow()).append("';").append("\n");
            javascriptOut.append("oCell.style.textAlign='center';").append("\n");
            javascriptOut.append("oCell.style.paddingLeft='2px';").append("\n");
            for (Iterator it = genericInputs.iterator(); it.hasNext();) {
                javascriptOut.append("oCell.appendChild(").append(((GenericInput) it.next()).getJavaScriptInitMethod())
                        .append(");").append("\n");
            }
        } else {
            // A hidden column still inserts a cell and appends its inputs, so the row keeps one
            // cell per column and the hidden values are still posted.
            javascriptOut.append("oCell = oRow.insertCell();").append("\n");
            javascriptOut.append("oCell.style.visibility='hidden';").append("\n");
            for (Iterator it = genericInputs.iterator(); it.hasNext();) {
                javascriptOut.append("oCell.appendChild(").append(((GenericInput) it.next()).getJavaScriptInitMethod())
                        .append(");").append("\n");
            }
        }
        return javascriptOut.toString();
    }
}
