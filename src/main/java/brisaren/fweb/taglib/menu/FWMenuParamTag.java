package brisaren.fweb.taglib.menu;

import brisaren.globall.db.BSession;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.log.JadeLogger;

/**
 * Cette tag permet d'ajouter un paramètre complémentaire au menu pour le ajuster selon la situation.
 * 
 * Les paramètres sont transmis à la balise parente FWMenuSelectorTag.
 * 
 * @param key
 *            la cl&eacute; du param
 * @param value
 *            la valeur du param
 * @param scope
 *            emplacement de la valeur
 * 
 *            Les clés possibles pour la source de la valeur sont:
 * 
 *            bsession: la valeur du paramètres est passée en paramètre à la méthode getLabel de BSession request: la
 *            valeur du paramètres est extraite des paramètres (paramètre de la requête HTTP, ex.: typedemande=3 dans
 *            l'URL) viewbean: la valeur est extraite du ViewBean associé à la JSP de manière automatique (stocké dans
 *            la requète où la session)
 * 
 */
public final class FWMenuParamTag extends javax.servlet.jsp.tagext.TagSupport {
    private static final String SCOPE_REQUEST = "request";
    private static final String SCOPE_SESSION = "bsession";
    private static final String SCOPE_VBEAN = "viewbean";
    private static final long serialVersionUID = 1L;
    private String m_key = null;
    private String m_scope = null;
    private String m_value = null;

    @Override
    public int doEndTag() throws javax.servlet.jsp.JspException {
        // This tag must sit directly inside an FWMenuSelectorTag, which receives the parameter
        // when this tag ends.
        FWMenuSelectorTag menuPopupTag = (FWMenuSelectorTag) getParent();
        // The value is resolved at end-tag time from the current request and session, and it may
        // be null.
        String value = getParamValue();
        menuPopupTag.setParameter(m_key, value);
        return EVAL_PAGE;
    }

    private String extractVBeanProperty() {
        String result = null;
        // The view bean is looked up as "viewBean" in the request first, then in the HTTP session.
        // Reflection failures are logged and give null.
        Object vBean = pageContext.getRequest().getAttribute("viewBean");
        if (vBean == null) {
            vBean = pageContext.getSession().getAttribute("viewBean");
        }

        if (vBean != null) {
            try {
                // The value names a bean property. For example, "typeDemande" leads to a call to
                // getTypeDemande().
                String firstUpperCaseLetter = m_value.substring(0, 1).toUpperCase();
                String methodToCall = "get" + firstUpperCaseLetter + m_value.substring(1);
                Class vBeanClass = vBean.getClass();
                java.lang.reflect.Method m = vBeanClass.getMethod(methodToCall);
                result = (String) m.invoke(vBean);
            } catch (SecurityException e) {
                JadeLogger.warn(this, e);
            } catch (NoSuchMethodException e) {
                JadeLogger.warn(this, e);
            } catch (IllegalArgumentException e) {
                JadeLogger.warn(this, e);
            } catch (IllegalAccessException e) {
                JadeLogger.warn(this, e);
            } catch (java.lang.reflect.InvocationTargetException e) {
                JadeLogger.warn(this, e);
            } catch (ClassCastException e) {
                JadeLogger.warn(this, e);
            }
        }
        return result;
    }

    /**
     * Renvoie un paramètre de la page: ce paramètre est extrait d'un autre objet basé sur la définition de l'attribut
     * scope.
     * 
     * Ceci peut être du paramètre de requète (cad de l'URL), où un label d'internalisation.
     * 
     * @return la valeur du paramètre
     */
    private String getParamValue() {
        // With no scope, or a scope other than the three constants, the literal value is passed on
        // unchanged.
        String result = m_value;
        if (SCOPE_REQUEST.equals(m_scope)) {
            // In request scope the value is a name. The request parameter is tried first, then a
            // request attribute of the same name if the parameter is empty.
            result = pageContext.getRequest().getParameter(m_value);
            if (JadeStringUtil.isEmpty(result)) {
                try {
                    result = (String) pageContext.getRequest().getAttribute(m_value);
                } catch (ClassCastException cce) {
                    // A request attribute that is not a String gives null instead of failing the
                    // tag.
                    result = null;
                }
            }
        } else if (SCOPE_SESSION.equals(m_scope)) {
            // In bsession scope the value is a label key, translated by the BSession stored in the
            // session as "objSession".
            result = ((BSession) pageContext.getSession().getAttribute("objSession")).getLabel(result);
        } else if (SCOPE_VBEAN.equals(m_scope)) {
            result = extractVBeanProperty();
        }

        return result;
    }

    @Override
    public void release() {
        super.release();
        m_key = null;
        m_value = null;
        m_scope = null;
    }

    public void setKey(String aKey) {
        m_key = aKey;
    }

    public void setScope(String scope) {
        m_scope = scope;
    }

    public void setValue(String aValue) {
        m_value = aValue;
    }
}
