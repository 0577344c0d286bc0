/*
 * Text input tag for a column that carries extra settings on top of the shared input attributes:
 * digit counts, selection and validation flags, a JSP name, parameters and a failure handler. On
 * start it registers itself with the enclosing ColumnTag, passing this object on so the settings
 * can be read back through the getters. On end it resets its attributes and then finishes through
 * the superclass.
 */
package brisaren.fweb.taglib.dyntable;

import javax.servlet.jsp.JspException;

public final class InputNSSTextTag extends GenericInputTag {
    private static final long serialVersionUID = 1L;

    private String anchor;

    /**
     * The four digit-count fields start at -1 and keep that value until the matching attribute is
     * set; the setters accept any int.
     */
    private int avsAutoNbrDigit = -1;

    private int avsMinNbrDigit = -1;

    private String cssclass = "";

    private boolean forceSelection = false;
    /**
     * This is a private field of its own: getId and setId below override the TagSupport versions,
     * so setId never writes the inherited id field.
     */
    private String id = "";
    private String jspName = "";
    private String newnss = "";

    private int nssAutoNbrDigit = -1;

    private int nssMinNbrDigit = -1;

    private String onFailure = "";
    private String params = "";
    private String type = "";
    /** si true on peut se servir des les flèche haut et bas */
    private boolean useUpDownKeys = true;

    /** si true force la validation du champ à chaque changement */
    private boolean validateOnChange = false;

    @Override
    public int doEndTag() throws JspException {
        // Resetting before the parent call works because BodyTagSupport.doEndTag only returns
        // EVAL_PAGE and does not use the cleared state.
        release();
        return super.doEndTag();
    }

    @Override
    public int doStartTag() throws JspException {
        // Must run before any nested tag asks for getGenericInput, since this registration is what
        // fills it.
        registerInputTag();
        return super.doStartTag();
    }

    public String getAnchor() {
        return anchor;
    }

    public int getAvsAutoNbrDigit() {
        return avsAutoNbrDigit;
    }

    public int getAvsMinNbrDigit() {
        return avsMinNbrDigit;
    }

    public String getCssclass() {
        return cssclass;
    }

    public String getId() {
        return id;
    }

    public String getJspName() {
        return jspName;
    }

    public String getNewnss() {
        return newnss;
    }

    public int getNssAutoNbrDigit() {
        return nssAutoNbrDigit;
    }

    public int getNssMinNbrDigit() {
        return nssMinNbrDigit;
    }

    public String getOnFailure() {
        return onFailure;
    }

    public String getParams() {
        return params;
    }

    public String getType() {
        return type;
    }

    public boolean isForceSelection() {
        return forceSelection;
    }

    public boolean isUseUpDownKeys() {
        return useUpDownKeys;
    }

    public boolean isValidateOnChange() {
        return validateOnChange;
    }

    @Override
    public void release() {
        // Clears the shared attributes and the parent through the superclass, then empties type.
        super.release();

        type = "";
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    public void setAvsAutoNbrDigit(int avsAutoNbrDigit) {
        this.avsAutoNbrDigit = avsAutoNbrDigit;
    }

    public void setAvsMinNbrDigit(int avsMinNbrDigit) {
        this.avsMinNbrDigit = avsMinNbrDigit;
    }

    public void setCssclass(String cssclass) {
        this.cssclass = cssclass;
    }

    public void setForceSelection(boolean forceSelection) {
        this.forceSelection = forceSelection;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJspName(String jspName) {
        this.jspName = jspName;
    }

    public void setNewnss(String newnss) {
        this.newnss = newnss;
    }

    public void setNssAutoNbrDigit(int nssAutoNbrDigit) {
        this.nssAutoNbrDigit = nssAutoNbrDigit;
    }

    public void setNssMinNbrDigit(int nssMinNbrDigit) {
        this.nssMinNbrDigit = nssMinNbrDigit;
    }

    public void setOnFailure(String onFailure) {
        this.onFailure = onFailure;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUseUpDownKeys(boolean useUpDownKeys) {
        this.useUpDownKeys = useUpDownKeys;
    }

    public void setValidateOnChange(boolean validateOnChange) {
        this.validateOnChange = validateOnChange;
    }
}
