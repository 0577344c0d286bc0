/*
 * Renders a '...' button. When clicked, it sets the first userAction and selectorName fields of
 * the page and submits. Before printing, doEndTag resolves the button title from session labels,
 * then stores in the HTTP session the current query string, the current action and provider
 * settings keyed by the selector name. It then switches the action part, prints the button, and
 * resetValues returns every field to its default for the next use.
 */
package brisaren.fweb.taglib;

import brisaren.framework.controller.FWAction;
import brisaren.framework.controller.FWController;
import brisaren.globall.db.BSession;
import brisaren.jade.client.util.JadeConversionUtil;
import brisaren.jade.log.JadeLogger;

import java.net.URLEncoder;
import java.util.Enumeration;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

public final class FWSelectorTag extends TagSupport {
    private static final long serialVersionUID = 1L;

    private Object[] methods = null;
    private String name = "";
    private String providerAction = "";
    private Object[] providerActionParams = new Object[0];
    private String providerApplication = "";
    private String providerPrefix = "";
    private String redirectUrl = "";
    private String tabindex = "";
    private String target = "";
    /**
     * null makes doEndTag use the default selector label. A value starting with label: is treated
     * as a label key.
     */
    private String title = null;

    @Override
    public int doEndTag() throws JspTagException {

        try {

            String tagTitle = title;
            // A failure while reaching the controller or its labels is only logged. tagTitle then
            // keeps the raw title, for example label:FOO.
            try {
                BSession session = (BSession) ((FWController) pageContext.getSession().getAttribute("objController"))
                        .getSession();

                if (tagTitle == null) {
                    tagTitle = session.getLabel("TAGS_SELECTOR_LABEL");
                } else if (tagTitle.startsWith("label:")) {
                    // substring(6) drops the six-character prefix, so label:FOO looks up FOO.
                    tagTitle = session.getLabel(tagTitle.substring(6));
                }

            } catch (Exception e) {
                JadeLogger.warn(this, "error computing label, this.title is " + title + ". Exception is "
                        + e.getClass().getName() + " > " + e.toString());
            }

            HttpSession session = pageContext.getSession();
            ServletRequest request = pageContext.getRequest();
            FWAction action = FWAction.newInstance(request.getParameter("userAction"));

            // Rebuilds the current query string from the request, e.g. a=1&b=2, with each value
            // URL-encoded. getParameter returns only the first value of a multi-valued parameter.
            StringBuffer url = new StringBuffer();
            Enumeration parameters = request.getParameterNames();
            while (parameters.hasMoreElements()) {
                String parameterName = (String) parameters.nextElement();
                String parameterValue = request.getParameter(parameterName);
                url.append(parameterName);
                url.append('=');
                url.append(URLEncoder.encode(parameterValue, "UTF-8"));
                // The separator goes only between pairs, so no trailing & is written. A request
                // with no parameters stores an empty string.
                if (parameters.hasMoreElements()) {
                    url.append('&');
                }
            }

            // The per-selector keys start with the name: name client gives clientMethods,
            // clientProviderAction and so on. The query string and customerAction keys are the
            // same for every selector, so the last tag rendered sets them.
            session.setAttribute("attribut_selector_customerurl", url.toString());
            session.setAttribute("customerAction", action);
            session.setAttribute(name + "Methods", methods);
            session.setAttribute(name + "ProviderAction", providerAction);
            session.setAttribute(name + "ProviderApplication", providerApplication);
            session.setAttribute(name + "ProviderPrefix", providerPrefix);
            session.setAttribute(name + "ProviderActionParams", providerActionParams);
            session.setAttribute(name + "RedirectUrl", redirectUrl);

            // Called after the action is stored in the session. The button below writes
            // action.toString() as it stands after this call.
            action.changeActionPart("selectionner");

            String redirectTarget = "";
            // Only a non-empty target adds the script that sets the first form's target before
            // submit.
            if (target != null && target.length() > 0) {
                redirectTarget = "document.forms[0].target=\"" + target + "\"; ";
            }
            pageContext.getOut().write(
                    "<input name='" + name + "' title=\"" + escapeHtml(tagTitle) + "\" id='" + name + "' "
                            + "type='button' value='...' " + "tabindex='" + tabindex + "' "
                            + "onClick='document.getElementsByName(\"userAction\")[0].value=\"" + action.toString()
                            + "\"; document.getElementsByName(\"selectorName\")[0].value=\"" + name + "\"; "
                            + redirectTarget + " submit();'>");

        } catch (Exception e) {
            // Wraps any failure, such as UnsupportedEncodingException from URLEncoder, in a
            // JspTagException. resetValues is skipped in that case.
            throw new JspTagException("Error: " + e.toString());
        }

        resetValues();

        return EVAL_PAGE;
    }

    /**
     * Uses the same five-character mapping as the popup list tag: <b> becomes &lt;b&gt; and it's
     * becomes it&#39;s. null stays null.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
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

    /**
     * Creates a new empty providerActionParams array instead of keeping the previous one.
     */
    private void resetValues() {
        name = "";
        methods = null;
        providerApplication = "";
        providerAction = "";
        providerActionParams = new Object[0];
        target = "";
        title = null;
        providerPrefix = "";
        redirectUrl = "";
        tabindex = "";
    }

    public void setMethods(Object[] newMethods) {
        // Stores the result of JadeConversionUtil.copy for the given array.
        // setProviderActionParams does the same.
        methods = JadeConversionUtil.copy(newMethods);
    }

    public void setName(String newName) {
        name = newName;
    }

    public void setProviderAction(String newProviderAction) {
        providerAction = newProviderAction;
    }

    public void setProviderActionParams(Object[] newProviderActionParams) {
        providerActionParams = JadeConversionUtil.copy(newProviderActionParams);
    }

    public void setProviderApplication(String newProviderApplication) {
        providerApplication = newProviderApplication;
    }

    public void setProviderPrefix(String newProviderPrefix) {
        providerPrefix = newProviderPrefix;
    }

    public void setRedirectUrl(String newRedirectUrl) {
        redirectUrl = newRedirectUrl;
    }

    public void setTabindex(String newTabindex) {
        tabindex = newTabindex;
    }

    public void setTarget(String newTarget) {
        target = newTarget;
    }

    public void setTitle(String newTitle) {
        title = newTitle;
    }
}
