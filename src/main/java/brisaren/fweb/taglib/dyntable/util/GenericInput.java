/*
 * Abstract base for the input fields of a dynamic table. It copies the common attributes (class,
 * name, onchange, readonly, style and a default value) from a GenericInputTag and gives subclasses
 * shared helpers for reading row values and turning CSS into JavaScript. Each subclass implements
 * three methods: the JavaScript factory call, the body of that factory function, and the
 * server-side HTML for one row. Row values are read by reflection from the view-bean property
 * named by name. That property should be a List indexed by row position. Column.nbValues takes the
 * largest nbValues over its inputs to size the table.
 */
package brisaren.fweb.taglib.dyntable.util;

import brisaren.framework.bean.FWViewBeanInterface;
import brisaren.fweb.taglib.dyntable.GenericInputTag;
import brisaren.fweb.util.JavascriptEncoder;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jsp.util.BrisarenJSPBeanUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class GenericInput {
    private String htmlClass = null;
    private String name = null;
    private String onchange = null;
    private String readonly = null;
    private String style = null;
    /**
     * Default value, returned by getValue(viewBean, position) whenever the bean gives no entry for
     * the requested row.
     */
    private String value = null;

    /**
     * Constructor for the GenericInput object
     * 
     * @param genericInputTag
     */
    public GenericInput(GenericInputTag genericInputTag) {
        // Each attribute is copied once here and no reference to the tag is stored, so later
        // changes to the tag do not reach this object.
        htmlClass = genericInputTag.getHtmlClass();
        name = genericInputTag.getName();
        onchange = genericInputTag.getOnchange();
        readonly = genericInputTag.getReadonly();
        style = genericInputTag.getStyle();
        value = genericInputTag.getValue();
    }

    /**
     * Constructor for the GenericInput object holding only a value
     * 
     * @param theValue
     */
    public GenericInput(String theValue) {
        // Every attribute except the value stays null, so name-based calls such as
        // getJavaScriptName and getValue(viewBean, position) receive a null name.
        htmlClass = null;
        name = null;
        onchange = null;
        readonly = null;
        style = null;
        value = theValue;
    }

    /**
     * Returns the htmlClass
     * 
     * @return String
     */
    public final String getHtmlClass() {
        return htmlClass;
    }

    /**
     * Method getJavaScriptInitMethod.
     * 
     * @return String
     */
    public abstract String getJavaScriptInitMethod();

    /**
     * Method getJavaScriptName.
     * 
     * @return String
     */
    public final String getJavaScriptName() {
        // The encoded name is used both as the suffix of the createInput factory function and as
        // its local variable, so the call and the function must both be built from this method to
        // match.
        return JavascriptEncoder.getInstance().encode(getName());
    }

    /**
     * Returns the name
     * 
     * @return String
     */
    public final String getName() {
        return name;
    }

    /**
     * Returns the onchange
     * 
     * @return String
     */
    public final String getOnchange() {
        return onchange;
    }

    /**
     * Returns the readonly
     * 
     * @return String
     */
    public final String getReadonly() {
        return readonly;
    }

    /**
     * Returns the style
     * 
     * @return String
     */
    public final String getStyle() {
        return style;
    }

    /**
     * Converts a CSS style string into JavaScript style assignments on the given node
     * 
     * @return String
     */
    protected final String getStyleAsJavaScript(String style, String nodeName) {
        // Each call converts one declaration and handles the rest by recursion. The remainder is
        // converted first and appended ahead of the current declaration, so the statements come
        // out in reverse order. Example: 'text-align: right; color: red' on node 'x' gives
        // x.style.color='red'; and then x.style.textAlign='right';.
        StringBuffer jsStyle = new StringBuffer();
        // An empty style, as JadeStringUtil judges it, yields an empty string. This also ends the
        // recursion, for example after a trailing ';'.
        if (!JadeStringUtil.isEmpty(style)) {
            String treated = null;

            // the declarations following the first ';' are converted recursively
            if (style.indexOf(';') > 0) {
                // A ';' at index 0 does not pass the > 0 test, so such a string is handled as a
                // single declaration.
                treated = style.substring(0, style.indexOf(';'));
                jsStyle.append(getStyleAsJavaScript(style.substring(style.indexOf(';') + 1).trim(), nodeName));
            } else {
                treated = style;
            }

            // A declaration with no ':' after its first character is dropped without output. Only
            // the value part is trimmed.
            if (!JadeStringUtil.isEmpty(treated) && (treated.indexOf(':') > 0)) {
                String define = treated.substring(0, treated.indexOf(':'));
                String val = treated.substring(treated.indexOf(':') + 1).trim();

                // CSS property with a dash to camel case (e.g. text-align -> textAlign)
                if (define.indexOf('-') > 0) {
                    // Only the first dash is folded, so 'border-top-width' becomes
                    // 'borderTop-width'.
                    String beforeChar = define.substring(0, define.indexOf('-'));
                    String justAfterChar = define.substring(define.indexOf('-') + 1, define.indexOf('-') + 2)
                            .toUpperCase();
                    String afterChar = define.substring(define.indexOf('-') + 2, define.length());
                    define = beforeChar + justAfterChar + afterChar;
                }

                // The value is placed between single quotes exactly as written in the style.
                jsStyle.append(nodeName).append(".style.").append(define).append("='").append(val).append("';\n");
            }
        }

        return jsStyle.toString();
    }

    /**
     * Returns the value
     * 
     * @return String
     */
    public final String getValue() {
        return value;
    }

    /**
     * Returns the value
     * 
     * @param viewBean
     * @param position
     * @return String
     */
    public final String getValue(FWViewBeanInterface viewBean, int position) {
        // Starts from the tag's default value and replaces it only when the bean property is a
        // List longer than position. Example: for a 3-element list, position 2 reads the last
        // element, while position 3 keeps the default.
        String currentValue = getValue();

        // A null bean skips the lookup and returns the default unchanged.
        if (viewBean != null) {
            try {
                Object result = BrisarenJSPBeanUtil.getProperty(getName(), viewBean);

                if ((result instanceof List)
                        && ((List) result).size() > position) {
                    // The element is cast to String, so the list is expected to hold strings.
                    currentValue = (String) ((List) result).get(position);
                }
            } catch (IllegalArgumentException e1) {
                // Reflection failures are reported through JadeCodingUtil and not rethrown, so the
                // caller still gets the default value.
                JadeCodingUtil.catchException(this, "getValue", e1);
            } catch (IllegalAccessException e1) {
                JadeCodingUtil.catchException(this, "getValue", e1);
            } catch (InvocationTargetException e1) {
                JadeCodingUtil.catchException(this, "getValue", e1);
            } catch (SecurityException e) {
                JadeCodingUtil.catchException(this, "getValue", e);
            } catch (NoSuchMethodException e) {
                JadeCodingUtil.catchException(this, "getValue", e);
            }
        }

        return currentValue;
    }

    /**
     * Method nbValues. Return the number of values
     * 
     * @param viewBean
     * @return int
     */
    public final int nbValues(FWViewBeanInterface viewBean) {
        // Any Collection is counted, not only a List. A null bean, a property that is not a
        // Collection, or a reflection failure all give 0.
        int nb = 0;

        if (viewBean != null) {
            try {
                Object result = BrisarenJSPBeanUtil.getProperty(getName(), viewBean);

                if (result instanceof Collection) {
                    nb = ((Collection) result).size();
                }
            } catch (IllegalArgumentException e1) {
                JadeCodingUtil.catchException(this, "getValue", e1);
            } catch (IllegalAccessException e1) {
                JadeCodingUtil.catchException(this, "getValue", e1);
            } catch (InvocationTargetException e1) {
                JadeCodingUtil.catchException(this, "getValue", e1);
            } catch (SecurityException e) {
                JadeCodingUtil.catchException(this, "getValue", e);
            } catch (NoSuchMethodException e) {
                JadeCodingUtil.catchException(this, "getValue", e);
            }
        }

        return nb;
    }

    /**
     * Method writeCreateJsMethod.
     * 
     * @param tagIndex
     * @return String
     */
    public abstract String writeCreateJsMethod(String tagIndex);

    /**
     * Method writeHtmlTag
     * 
     * @param viewBean
     * @param position
     * @param tabIndex
     * @param readOnly
     * @return String
     */
    public abstract String writeHtmlTag(FWViewBeanInterface viewBean, int position, String tabIndex, boolean readOnly);
}
