/*
 * Writes a text input backed by a client-side PopupTag object in three parts: a script that
 * defines onChange and onFailure callbacks and creates the object named after the field, the input
 * element whose key and blur handlers call that object, and a script that initialises the object
 * on the element. Attributes arrive through the setters. doStartTag derives the anchor and minimum
 * digit count and prints everything in one write. resetValues then clears the per-use anchor and
 * title, while release restores the remaining defaults.
 */
package brisaren.fweb.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

public final class FWPopupList extends TagSupport {
    private static final long serialVersionUID = 1L;

    private String anchor;
    /**
     * -1 means unset. The value is passed to PopupTag as is, and when set it also caps the minimum
     * digit count.
     */
    private int autoNbrDigit = -1;
    private String className = "";
    private boolean forceSelection = false;
    private String id = "";
    private String jspName;
    /**
     * -1 leaves out the maxlength attribute. size works the same way, and an empty tabindex leaves
     * out tabindex.
     */
    private int maxlength = -1;
    private int minNbrDigit = -1;
    private String name;

    private String onChange = "";
    private String onFailure = "";
    private String params = "";
    private int size = -1;
    private String tabindex = "";
    private String title = "";
    private boolean useUpDownKeys = true;
    private boolean validateOnChange = false;
    private String value = "";

    @Override
    public int doEndTag() {
        return EVAL_PAGE;
    }

    @Override
    public int doStartTag() throws JspException {
        try {
            // A null or empty anchor falls back to the field name. resetValues nulls it after each
            // use, so a reused instance works it out again from the current name.
            if ((getAnchor() == null) || getAnchor().equals("")) {
                setAnchor(getName());
            }
            // minDigits never exceeds a set autoNbrDigit and takes its value when minNbrDigit is
            // unset. For example, min 5 with auto 3 gives 3; min -1 with auto 3 gives 3 through
            // the second check; min 2 with auto 3 gives 2. With auto -1, the min value passes
            // through unchanged.
            int minDigits = getMinNbrDigit();
            if ((getAutoNbrDigit() != -1) && (minDigits > getAutoNbrDigit())) {
                minDigits = getAutoNbrDigit();
            }
            if ((minDigits == -1) && (getAutoNbrDigit() != -1)) {
                minDigits = getAutoNbrDigit();
            }
            // The lookup URL always ends in like=. For example, jspName list.jsp with params a=1
            // gives 'list.jsp?a=1&like=', and empty params give 'list.jsp?like='. Only title and
            // value go through escapeHtml. The other values, including the onChange and onFailure
            // text used as function bodies, are written as given. The input id is the id
            // attribute, or the name when id is empty.
            pageContext.getOut().print(
                    "<script>" + "function " + getName() + "PopupTagOnChange(tag){" + getOnChange() + "}" + "function "
                            + getName() + "PopupTagOnFailure(tag){" + getOnFailure() + "}" + "var " + getName()
                            + "PopupTag = new PopupTag(null,null,null," + getAutoNbrDigit() + "," + minDigits
                            + "," + isForceSelection() + "," + isValidateOnChange() + "," + "'" + getJspName()
                            + ((getParams() != null) && !getParams().equals("") ? "?" + getParams() + "&" : "?")
                            + "like=',"
                            + "'',"
                            + isUseUpDownKeys()
                            + ","
                            + "'"
                            + getAnchor()
                            + "');"
                            + "</script>"
                            + "<input type=\"text\" name=\""
                            + getName()
                            + "\" title=\""
                            + escapeHtml(title)
                            + "\" class=\""
                            + getClassName()
                            + "\" value=\""
                            + escapeHtml(getValue())
                            + "\" onKeyUp=\"return "
                            + getName()
                            + "PopupTag.onKeyUp();\" "
                            + "onBlur=\"return "
                            + getName()
                            + "PopupTag.onBlur();\" onkeypress=\"return "
                            + getName()
                            + "PopupTag.onKeyPress();\""
                            + " onkeydown=\"return "
                            + getName()
                            + "PopupTag.onKeyDown();\" id= \""
                            + (getId().equals("") ? getName() : getId())
                            + "\" "
                            + (getMaxlength() == -1 ? "" : " maxlength= \""
                                    + getMaxlength()
                                    + "\" ")
                            + (getSize() == -1 ? "" : " size= \""
                                    + getSize()
                                    + "\" ")
                            + (getTabindex().equals("") ? "" : " tabindex= \""
                                    + getTabindex()
                                    + "\" ")
                            + ">"
                            + "<script>"
                            + getName()
                            + "PopupTag.init(document.getElementById('"
                            + getName()
                            + "'));" + "</script>");

        } catch (Exception ex) {
            // Any failure while building or printing, such as a null id or tabindex reaching
            // equals, surfaces as a JspTagException carrying the original exception text.
            // resetValues is then skipped.
            throw new JspTagException("FWPopupList: " + ex.toString());
        }
        // Runs only after a successful write. SKIP_BODY means the tag body is never evaluated.
        resetValues();
        return SKIP_BODY;
    }

    public String getAnchor() {
        return anchor;
    }

    public int getAutoNbrDigit() {
        return autoNbrDigit;
    }

    public String getClassName() {
        return className;
    }

    public String getId() {
        return id;
    }

    public String getJspName() {
        return jspName;
    }

    public int getMaxlength() {
        return maxlength;
    }

    public int getMinNbrDigit() {
        return minNbrDigit;
    }

    public String getName() {
        return name;
    }

    public String getOnChange() {
        return onChange;
    }

    public String getOnFailure() {
        return onFailure;
    }

    public String getParams() {
        return params;
    }

    public int getSize() {
        return size;
    }

    public String getTabindex() {
        return tabindex;
    }

    public String getValue() {
        return value;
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
        // Puts the fields back to their declared defaults so the container can reuse the instance.
        // anchor becomes empty, which doStartTag treats the same as null. title is not touched
        // here; resetValues handles it.
        super.release();
        anchor = "";
        jspName = "";
        autoNbrDigit = -1;
        forceSelection = false;
        name = "";
        className = "";
        value = "";
        params = "";
        onChange = "";
        useUpDownKeys = true;
        minNbrDigit = -1;
        validateOnChange = false;
        onFailure = "";
        tabindex = "";
        maxlength = -1;
        id = "";
        size = -1;
    }

    /**
     * Leaves every other attribute as it is; those go back to their defaults only in release.
     */
    private void resetValues() {
        anchor = null;
        title = "";
    }

    /**
     * Escapes the five HTML-special characters for use in attribute values, e.g. a"b becomes
     * a&quot;b. A null input returns null, which string concatenation then prints as "null".
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        // Capacity starts at the input length. Each special character lengthens the result, for
        // example & adds four characters.
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    public void setAnchor(String newAnchor) {
        anchor = newAnchor;
    }

    public void setAutoNbrDigit(int newNbrDigit) {
        autoNbrDigit = newNbrDigit;
    }

    public void setClassName(String newClassName) {
        className = newClassName;
    }

    public void setForceSelection(boolean newForceSelection) {
        forceSelection = newForceSelection;
    }

    public void setId(String newId) {
        id = newId;
    }

    public void setJspName(String newJspName) {
        jspName = newJspName;
    }

    public void setMaxlength(int newMaxlength) {
        maxlength = newMaxlength;
    }

    public void setMinNbrDigit(int newMinNbrDigit) {
        minNbrDigit = newMinNbrDigit;
    }

    public void setName(String newName) {
        name = newName;
    }

    public void setOnChange(String newOnChange) {
        onChange = newOnChange;
    }

    public void setOnFailure(String newOnFailure) {
        onFailure = newOnFailure;
    }

    public void setParams(String newParams) {
        params = newParams;
    }

    public void setSize(int newSize) {
        size = newSize;
    }

    public void setTabindex(String newTabindex) {
        tabindex = newTabindex;
    }

    public void setTitle(String newTitle) {
        title = newTitle;
    }

    public void setUseUpDownKeys(boolean newUseUpDownKeys) {
        useUpDownKeys = newUseUpDownKeys;
    }

    public void setValidateOnChange(boolean newValidateOnChange) {
        validateOnChange = newValidateOnChange;
    }

    public void setValue(String newValue) {
        value = newValue;
    }
}
