/*
 * Renders a number field in two visible parts: a read-only prefix box and an editable partial
 * field driven by a client-side PopupTag, followed by two hidden inputs and calls to the page
 * functions nssOnKeyUp, nssAction, nssCheckChar and concatPrefixAndPartial. writeHtmlTag builds
 * this markup for each server-rendered row and uses the per-thread count to give each row its own
 * names. writeCreateJsMethod and getJavaScriptInitMethod instead produce a bare INPUT factory for
 * rows added in the browser, with none of the prefix, popup or hidden parts. The constructor
 * copies every setting from the InputNSSTextTag.
 */
package brisaren.fweb.taglib.dyntable.util;

import brisaren.framework.bean.FWViewBeanInterface;
import brisaren.fweb.taglib.dyntable.InputNSSTextTag;
import brisaren.globall.api.BrisarenSystem;
import brisaren.jade.client.util.JadeStringUtil;

import java.rmi.RemoteException;

/**
 * Input for a number made of a fixed "756." prefix and a partial part wired to a PopupTag. The
 * per-thread count is shared by all instances rendered on one thread and resets whenever one is
 * constructed. Each writeHtmlTag call increments it so every rendered row gets distinct field and
 * script names.
 */
public final class InputNSSText extends GenericInput {

    // Global pour l'ensemble des objets pour
    // Generer les id du input tag
    private static final ThreadLocal<Integer> THREAD_COUNT = new ThreadLocal<Integer>() {
        @Override
        protected Integer initialValue() {
            // Each thread starts at 0, so the first writeHtmlTag call after a reset produces
            // suffix 1.
            return Integer.valueOf(0);
        }
    };

    /**
     * The initial values below are always overwritten by the constructor, which copies every one
     * of these fields from the tag.
     */
    private String anchor;
    private int avsAutoNbrDigit = -1;
    private int avsMinNbrDigit = -1;
    private String cssclass = "";
    private boolean forceSelection = false;
    private String id = "";
    private String jspName = "";
    /**
     * isOldAvs reads this as 'true', 'false' or anything else. Any other value defers to the
     * application property.
     */
    private String newnss = "";
    private int nssAutoNbrDigit = -1;
    private int nssMinNbrDigit = -1;
    private String onFailure = "";
    private String params = "";
    private String type = "";
    private boolean useUpDownKeys = true;
    private boolean validateOnChange = false;

    /**
     * Constructor for the InputNSSText object
     * 
     * @param theTag
     */
    public InputNSSText(InputNSSTextTag theTag) {
        // The superclass copies the shared attributes; only the settings specific to this input
        // are copied below.
        super(theTag);
        type = theTag.getType();

        avsAutoNbrDigit = theTag.getAvsAutoNbrDigit();
        avsMinNbrDigit = theTag.getAvsMinNbrDigit();
        nssMinNbrDigit = theTag.getNssMinNbrDigit();
        nssAutoNbrDigit = theTag.getNssAutoNbrDigit();
        anchor = theTag.getAnchor();
        jspName = theTag.getJspName();
        forceSelection = theTag.isForceSelection();
        params = theTag.getParams();
        useUpDownKeys = theTag.isUseUpDownKeys();
        validateOnChange = theTag.isValidateOnChange();
        onFailure = theTag.getOnFailure();
        id = theTag.getId();
        newnss = theTag.getNewnss();
        cssclass = theTag.getCssclass();
        // Reset du count lors de la publication des tag
        THREAD_COUNT.set(Integer.valueOf(0));
    }

    /**
     * Method getAnchor.
     * 
     * @return String
     */
    public String getAnchor() {
        return anchor;
    }

    /**
     * Method getAvsAutoNbrDigit.
     * 
     * @return int
     */
    public int getAvsAutoNbrDigit() {
        return avsAutoNbrDigit;
    }

    /**
     * Method getAvsMinNbrDigit.
     * 
     * @return int
     */
    public int getAvsMinNbrDigit() {
        return avsMinNbrDigit;
    }

    public String getCssclass() {
        return cssclass;
    }

    /**
     * Method getId. Identifiant de la ligne en cours ; s'il est vide, l'id utilisé est 'partial' suivi du nom et du
     * compteur
     * 
     * @return String
     */
    public String getId() {
        return id;
    }

    /**
     * @see brisaren.fweb.taglib.dyntable.util.GenericInput#getJavaScriptInitMethod()
     */
    @Override
    public String getJavaScriptInitMethod() {
        // Names the function generated by writeCreateJsMethod. Both use getJavaScriptName, so the
        // call resolves to that function.
        StringBuffer javaScriptInitMethod = new StringBuffer("createInput").append(getJavaScriptName()).append("()");

        return javaScriptInitMethod.toString();
    }

    /**
     * Method getJspName.
     * 
     * @return String
     */
    public String getJspName() {
        return jspName;
    }

    /**
     * Method getNewnss.
     * 
     * @return String
     */
    public String getNewnss() {
        return newnss;
    }

    /**
     * Method getNssAutoNbrDigit.
     * 
     * @return int
     */
    public int getNssAutoNbrDigit() {
        return nssAutoNbrDigit;
    }

    /**
     * Method getNssMinNbrDigit.
     * 
     * @return int
     */
    public int getNssMinNbrDigit() {
        return nssMinNbrDigit;
    }

    /**
     * Method getOnFailure.
     * 
     * @return String
     */
    public String getOnFailure() {
        return onFailure;
    }

    /**
     * Returns the params
     * 
     * @return String
     */
    public String getParams() {
        return params;
    }

    /**
     * Method getType.
     * 
     * @return String
     */
    public String getType() {
        return type;
    }

    /**
     * Escapes &, <, >, double quote and single quote, so a value cannot end an HTML attribute
     * value of either quoting style. Null stays null, and StringBuffer.append then writes it as
     * the text 'null'.
     */
    private static String encodeAttribute(String text) {
        if (text == null) {
            return null;
        }
        StringBuffer out = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    out.append("&amp;");
                    break;
                case '<':
                    out.append("&lt;");
                    break;
                case '>':
                    out.append("&gt;");
                    break;
                case '"':
                    out.append("&quot;");
                    break;
                case '\'':
                    out.append("&#39;");
                    break;
                default:
                    out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Method isForceSelection.
     * 
     * @return boolean
     */
    public boolean isForceSelection() {
        return forceSelection;
    }

    /**
     * Picks between the two nssCheckChar arguments used in writeHtmlTag. An explicit 'false' in
     * newnss returns true and 'true' returns false. Any other value, including null, defers to the
     * FRAMEWORK property nsstag.defaultdisplay.newnss, which is read the same way. An unrecognised
     * property value or any exception gives true.
     */
    private boolean isOldAvs() {
        String appValue = "";
        appValue = getNewnss();
        if ("false".equals(appValue)) {
            return true;
        } else if ("true".equals(appValue)) {
            return false;
        } else {

            try {
                // The application property is looked up on every call, which means once per
                // rendered row.
                appValue = BrisarenSystem.getApplication("FRAMEWORK").getProperty("nsstag.defaultdisplay.newnss");
                if ("false".equals(appValue)) {
                    return true;
                } else if ("true".equals(appValue)) {
                    return false;
                } else {
                    return true;
                }
            } catch (RemoteException e) {
                return true;
            } catch (Exception e) {
                return true;
            }
        }
    }

    /**
     * Method isUseUpDownKeys.
     * 
     * @return boolean
     */
    public boolean isUseUpDownKeys() {
        return useUpDownKeys;
    }

    /**
     * Method isValidateOnChange.
     * 
     * @return boolean
     */
    public boolean isValidateOnChange() {
        return validateOnChange;
    }

    /**
     * @see brisaren.fweb.taglib.dyntable.util.GenericInput#writeCreateJsMethod(String)
     */
    @Override
    public String writeCreateJsMethod(String tabIndex) {
        // Builds a browser-side factory for a plain INPUT of the tag's type with an empty value.
        // Unlike writeHtmlTag, it uses the unsuffixed name and adds no prefix box, popup or hidden
        // fields.
        StringBuffer javaScriptCreateOut = new StringBuffer("function createInput").append(getJavaScriptName()).append(
                "(){").append("\n");

        javaScriptCreateOut.append("var ").append(getJavaScriptName()).append(" = document.createElement('INPUT')")
                .append("\n");

        // Style statements come before the fixed width, so a width given in the tag style is
        // replaced by the 100% set next.
        javaScriptCreateOut.append(getStyleAsJavaScript(getStyle(), getJavaScriptName()));

        javaScriptCreateOut.append(getJavaScriptName()).append(".type = '").append(getType()).append("';").append("\n");
        javaScriptCreateOut.append(getJavaScriptName()).append(".style.width='100%';").append("\n");
        javaScriptCreateOut.append(getJavaScriptName()).append(".value='';").append("\n");
        javaScriptCreateOut.append(getJavaScriptName()).append(".name='").append(getName()).append("';").append("\n");

        if (tabIndex != null) {
            javaScriptCreateOut.append(getJavaScriptName()).append(".tabIndex='").append(tabIndex).append("';").append(
                    "\n");
        }

        // The onchange text becomes the function body verbatim. A null onchange is appended as the
        // text 'null'.
        javaScriptCreateOut.append(getJavaScriptName()).append(".onchange= function () {").append(getOnchange()).append(
                "};");

        javaScriptCreateOut.append("return ").append(getJavaScriptName()).append(";").append("\n");
        javaScriptCreateOut.append("}").append("\n");
        return javaScriptCreateOut.toString();
    }

    @Override
    public String writeHtmlTag(FWViewBeanInterface viewBean, int position, String tabIndex, boolean readOnly) {

        // incrémentation du counter et
        // nom de la ligne en cours
        int current = THREAD_COUNT.get().intValue() + 1;
        // The incremented count is stored before it is used, so each call on this thread gets a
        // new suffix. Example: with name 'nss', the first row after construction is 'nss1' and the
        // second is 'nss2'.
        THREAD_COUNT.set(Integer.valueOf(current));
        String name = getName() + current;
        // For row name 'nss1', the derived names are: hidden flag 'nss1NNSS', editable field
        // 'partialnss1', prefix box 'nss1NssPrefixe' and popup variable 'partialnss1PopupTag'.
        String NNSSTagName = name + "NNSS";

        String partialNNSSTagName = "partial" + name;

        StringBuffer htmlOut = new StringBuffer();
        // tabindex -1 keeps keyboard tabbing off the fixed prefix box. The box is read-only and
        // takes its class from cssclass.
        htmlOut
                .append("<input tabindex='-1' type='text' size='3' maxLength='3' style='text-align: left;' "
                        + " name='"
                        + name
                        + "NssPrefixe"
                        + "' value='756.' "
                        + "readonly class='"
                        + getCssclass()
                        + "' >");

        // Popup tag initiation
        htmlOut.append("<script>" + "function " + partialNNSSTagName + "PopupTagOnChange(tag){" + "nssOnKeyUp('" + name
                + "');" + getOnchange() + "}" + "function " + partialNNSSTagName + "PopupTagOnFailure(tag){"
                + getOnFailure() + "}" + "var " + partialNNSSTagName + "PopupTag = " + "new PopupTag("
                + "null,"
                + "null,"
                + " null ,"
                + getAvsAutoNbrDigit() + "," + getAvsMinNbrDigit() + "," + isForceSelection() + "," +
                isValidateOnChange() + ","
                + "'" + getJspName() + "" + "?" + "like=',"
                + "'" + getParams() + "',"
                + isUseUpDownKeys() + ",'"
                + partialNNSSTagName + "', null, " + getNssAutoNbrDigit() + ", " + getNssMinNbrDigit() + ");"
                + "</script>");

        // The script above creates the PopupTag object before its field exists. It is bound to the
        // field only by the init script written after the INPUT closes.
        htmlOut.append("&nbsp;");
        htmlOut.append("<INPUT").append(" type=\"").append(getType()).append("\"").append(" name=\"");
        htmlOut.append(partialNNSSTagName).append("\"").append(" value=\"");
        // The row value comes from the bean list at position, or else the tag default. It is
        // escaped because it sits inside a double-quoted attribute.
        htmlOut.append(encodeAttribute(getValue(viewBean, position))).append("\"");

        // Every handler addresses the popup through the per-row variable and the page functions
        // through the row name, so both names must come from the same counter value. getId must
        // not be null here because equals is called on it.
        htmlOut.append(" onBlur=\"return " + partialNNSSTagName + "PopupTag.onBlur();\"")
                .append(" onkeypress=\"nssCheckTouche(window.event, '" + name + "');"
                        + "return filterCharForPositivFloat(window.event);\"")
                .append(" onchange=\"nssAction('" + name + "');\"")
                .append(" onKeyUp=\"nssOnKeyUp('" + name + "');" + partialNNSSTagName + "PopupTag.onKeyUp()\"")
                .append(" onkeydown=\"return " + partialNNSSTagName + "PopupTag.onKeyDown();\"")
                .append(" id=\"" + (getId().equals("") ? partialNNSSTagName : getId()) + "\"" + " ")
                .append(" maxlength=\"14\" ");

        htmlOut.append(" size=\"15\" ");
        if (!JadeStringUtil.isEmpty(getHtmlClass())) {
            htmlOut.append(" class=\"").append(getCssclass()).append("\"");
        }
        if (tabIndex != null) {
            htmlOut.append(" tabindex=\"").append(tabIndex).append("\" ");
        }
        // The tag style is appended after the fixed width and the read-only background, so its
        // declarations take effect over them.
        htmlOut.append(" style=\"width: 70%; ");
        if (readOnly) {
            htmlOut.append("background-color : #b3c4db;");
        }
        if (!JadeStringUtil.isEmpty(getStyle())) {
            htmlOut.append(getStyle());
        }
        htmlOut.append("\"");

        // && binds tighter than ||, so the attribute is written when the tag's readonly is exactly
        // 'true' or when the caller passes readOnly.
        if (!JadeStringUtil.isEmpty(getReadonly()) && "true".equals(getReadonly()) || readOnly) {
            htmlOut.append(" readOnly=\"readOnly\"");
        }
        htmlOut.append(">");

        // The browser runs this inline script once parsing reaches it, which is after the INPUT
        // above has been written.
        htmlOut.append("<script>" + partialNNSSTagName + "PopupTag.init(" + "document.getElementById('"
                + partialNNSSTagName + "'));" + "</script>");

        // affectation du champ caché, d'un champ utilitaire et d'une méthode onload

        htmlOut.append("<input type='hidden' name='" + NNSSTagName + "' value='true'>");
        // Hidden field under the plain row name, which is the same name passed to the page
        // functions in the script below.
        htmlOut.append("<input type='hidden' name='" + name + "' >");
        // The two branches differ only in the first argument of nssCheckChar, chosen by isOldAvs.
        // Both then call nssAction and concatPrefixAndPartial for this row.
        if (isOldAvs()) {
            htmlOut.append("<script>nssCheckChar(45, '" + name + "');nssAction('" + name
                    + "');concatPrefixAndPartial('" + name + "');</script>");
        } else {
            htmlOut.append("<script>nssCheckChar(43, '" + name + "');nssAction('" + name
                    + "');concatPrefixAndPartial('" + name + "');</script>");
        }

        return htmlOut.toString();
    }
}
