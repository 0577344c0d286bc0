package brisaren.jade.client.util;

import brisaren.jade.log.JadeLogger;
import brisaren.jsp.util.BrisarenJSPBeanUtil;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Tag handler pour afficher une ChoiceList jsp bean de manière reutilisable.
 * 
 */
public class ChoiceListTag extends TagSupport {
    private static final long serialVersionUID = 1L;

    public static String getChoiceListAsSelect(ChoiceList cList, String renderedName) {
        return getChoiceListAsSelect(cList, renderedName, false, null);
    }

    /**
     * With wantBlank, an empty first option is added and no option gets the selected attribute, so
     * the blank option shows first. Only each option's value and label pass through escapeHtml.
     */
    public static String getChoiceListAsSelect(ChoiceList cList, String renderedName, boolean wantBlank, String onChange) {
        StringBuffer result = new StringBuffer();
        result.append("<select name=\"").append(renderedName).append("\" id=\"").append(renderedName).append("\" style=\"width: auto\"").append(
                JadeStringUtil.isBlank(onChange) ? "" : " onchange=\"" + onChange + "\"").append(">");
        if (wantBlank) {
            result.append("<option></option>");
        }
        for (Iterator iter = cList.iterator(); iter.hasNext();) {
            ChoiceList.Element next = (ChoiceList.Element) iter.next();
            result.append("<option ").append((next.isSelected() && !wantBlank) ? "selected=\"selected\" " : "").append(
                    "value=\"").append(escapeHtml(next.getValue())).append("\">").append(escapeHtml(next.getLabel()))
                    .append("</option>");
        }
        result.append("</select>");

        return result.toString();
    }

    /**
     * Escapes one character at a time, so an existing "&amp;" becomes "&amp;amp;". Example: a "b"
     * & c becomes a &quot;b&quot; &amp; c. A null text gives null, which StringBuffer.append
     * writes as "null".
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuffer escaped = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    escaped.append("&amp;");
                    break;
                case '<':
                    escaped.append("&lt;");
                    break;
                case '>':
                    escaped.append("&gt;");
                    break;
                case '"':
                    escaped.append("&quot;");
                    break;
                case '\'':
                    escaped.append("&#39;");
                    break;
                default:
                    escaped.append(c);
            }
        }
        return escaped.toString();
    }

    private String m_property = null; // obligatoire
    private String m_renderedName = null; // optionel. Par default = nom de la propriété
    private String m_viewBeanName = null; // par default, un viewBean nommé viewBean
    private String onChange = null;
    private boolean wantBlank = false;

    public ChoiceListTag() {
        super();
        // Calling release here sets the defaults, such as the view bean name "viewBean", in a
        // single place.
        release();
    }

    /**
     * @return int
     * @exception JspException
     *                hum, rare
     */
    public int doEndTag() throws JspException {
        // The bean is looked up first in the request, then in the session. A missing bean or
        // property writes a span message into the page instead of throwing. The property itself
        // must be a ChoiceList, because the cast accepts nothing else.
        JspWriter out = pageContext.getOut();

        // essayer d'abord de se référer à un objet du request. Si non trouvé, se referer au session
        Object bean = pageContext.getRequest().getAttribute(m_viewBeanName);
        if (bean == null) {
            bean = pageContext.getSession().getAttribute(m_viewBeanName);

            if (bean == null) { // on arrive pas à trouver le bean
                try {
                    out.println("<span>no viewBean found with name [" + m_viewBeanName
                            + "] in request or session.</span>");
                } catch (IOException e) {
                    JadeLogger.warn(this, "can't write to JSP page. What is wrong?... (code place A) " + e.toString());
                }
            }
        }

        if (bean != null) {
            // on a le bean. Maintenant le liste doit être une propriété
            Object property = null;
            try {
                property = BrisarenJSPBeanUtil.getProperty(m_property, bean);
            } catch (Exception e) {
                try {
                    out.println("<span>cannot find the property " + m_property + " in class "
                            + bean.getClass() + "</span>");
                } catch (IOException e2) {
                    JadeLogger.warn(this, "can't write to JSP page. What is wrong?... (code place C) " + e2.toString());
                }
            }

            if (property != null) {
                ChoiceList cList = (ChoiceList) property;
                // The default is stored in the field itself, so the release at the end is needed
                // to stop it carrying over to the next use of this handler.
                if (m_renderedName == null) {
                    m_renderedName = m_property;
                }
                String result = getChoiceListAsSelect(cList, m_renderedName, wantBlank, onChange);

                try {
                    out.println(result);
                } catch (IOException e) {
                    JadeLogger.warn(this, "can't write to JSP page. What is wrong?... (code place B)" + e.toString());
                }
            }
        }
        // Resets the view bean name, property and rendered name before returning, so that a reused
        // handler starts from the defaults.
        release();

        return super.doEndTag();
    }

    /**
     * Nettoyage de attributs + les parents
     */
    public void release() {
        super.release();
        m_viewBeanName = "viewBean";
        m_property = null;
        m_renderedName = null; // optionel. Par default = nom de la propriété
    }

    /**
     * @param onChange
     *            The onChange to set.
     */
    public final void setOnChange(String onChange) {
        this.onChange = onChange;
    }

    /**
     * @param property
     *            obligatoire
     */
    public final void setProperty(String property) {
        m_property = property;
    }

    /**
     * @param renderedName
     *            nom (name et id) du select généré. Par défaut, le nom de la propriété
     */
    public final void setRenderedName(String renderedName) {
        m_renderedName = renderedName;
    }

    /**
     * @param viewBeanName
     *            définit le viewBean a utiliser. Si la propriété n'est pas une ChoiceList, la tag ne fera rien
     */
    public final void setViewBeanName(String viewBeanName) {
        m_viewBeanName = viewBeanName;
    }

    public final void setWantBlank(boolean wantBlank) {
        this.wantBlank = wantBlank;
    }
}
