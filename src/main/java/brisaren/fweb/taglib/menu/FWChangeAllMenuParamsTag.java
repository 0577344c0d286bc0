package brisaren.fweb.taglib.menu;

import brisaren.framework.menu.FWMenuBlackBox;
import brisaren.globall.db.BSession;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.log.JadeLogger;

import javax.servlet.jsp.tagext.TagSupport;

/**
 * Cette tag permet de modifier la valeur d'un paramètre du menu HTML. Elle peut
 * être utilisée en conjonction avec FWChangeMenu de manière à spécifier quel
 * menu est visé par l'action.
 * 
 * Attention, si checkAdd vaut "yes" (valeur par défaut), la modification est
 * faite seulement si cette balise n'est pas utilisée dans une page qui fait un
 * "add", c'est-à-dire si le paramètre "_method" de la requête HTTP ne vaut pas
 * "add".
 * 
 * Propriétés: clé menu: menuId (si la balise parente FWChangeMenu ne spécifie
 * pas le menu, ce paramètre est obligatoire) clé param: key valeur param: value
 * source de la valeur: scope
 * 
 * Les clés possibles pour la source de la valeur sont:
 * 
 * bsession: la valeur du paramètres est passée en paramètre à la méthode
 * getLabel de BSession request: la valeur du paramètres est extraite des
 * paramètres (paramètre de la requête HTTP, ex.: typedemande=3 dans l'URL) viewbean:
 * la valeur est extraite du ViewBean associé à la JSP de manière automatique
 * (stocké dans la requète où la session)
 * 
 * @param menuId
 *            (key) identifiant du menu cible
 * @param key
 *            (key) cl&eacute; du param
 * @param value
 *            (key) valeur du param
 * @param scope
 *            (key) emplacement de la valeur
 * 
 */
public final class FWChangeAllMenuParamsTag extends TagSupport {
    private static final String SCOPE_REQUEST = "request";
    private static final String SCOPE_SESSION = "bsession";
    private static final String SCOPE_VBEAN = "viewbean";

    private static final long serialVersionUID = 1L;

    private String m_checkAdd = "yes";
    private String m_menuId = null;
    private String m_paramKey = null;
    private String m_paramValue = "";
    private String m_paramValueSourceScope = null;

    private transient javax.servlet.jsp.JspWriter out = null;

    /**
     * Returns false only when the request parameter "_method" is exactly "add". A missing
     * parameter does not count as an add.
     */
    private boolean checkAddMethod() {
        String _method = pageContext.getRequest().getParameter("_method");
        if ("add".equals(_method)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Puts every field back to its default so that a reused tag instance keeps nothing from its
     * previous use. It is called at the end of doEndTag and from release.
     */
    private void clearValues() {
        m_menuId = null;
        m_paramKey = null;
        m_paramValue = "";
        m_paramValueSourceScope = null;
        m_checkAdd = "yes";
    }

    @Override
    public int doEndTag() throws javax.servlet.jsp.JspException {
        out = pageContext.getOut();
        // When the add check blocks the change, nothing is written to the page and the values are
        // still cleared below.
        if (isMenuSetOk()) {
            // The menu id must be resolved first, because ensureMenuId may take it from the
            // enclosing FWChangeMenuTag.
            if (!(ensureMenuId())) {
                try {
                    out.write("Cannot change menu parameter: specified menu is [null].");
                } catch (java.io.IOException e) {
                }
                return EVAL_PAGE;
            }
            if (m_paramKey == null) {
                try {
                    out.write("Cannot change menu parameter: specified parameter key is [null].");
                } catch (java.io.IOException e) {
                }
                return EVAL_PAGE;
            }
            if (m_paramValue == null) {
                try {
                    out.write("Cannot change menu parameter: specified parameter value is [null].");
                } catch (java.io.IOException e) {
                }
                return EVAL_PAGE;
            }
            javax.servlet.http.HttpSession theHttpSession = pageContext.getSession();
            // The user's menu state is kept in the HTTP session under "objUserMenu". The parameter
            // is set on it for the menu named by m_menuId.
            FWMenuBlackBox menuBB = (FWMenuBlackBox) theHttpSession.getAttribute("objUserMenu");

            // Resolves the value according to scope. In request and viewbean scope the result can
            // be null.
            String value = getParamValue();
            try {
                menuBB.setAllParameters(m_paramKey, value, m_menuId);
            } catch (java.lang.IllegalArgumentException e2) {
            } catch (Exception e) {
            }
        }
        clearValues();
        return EVAL_PAGE;
    }

    /**
     * S'assure qu'un menuId est définit.
     * 
     * Le menuId est pris de l'attribut menuId, sinon de la balise parente
     * FWChangeMenuTag.
     * 
     * @return true si un menuId est défini
     */
    private boolean ensureMenuId() {
        // An explicit menuId attribute takes precedence over the one on the parent tag.
        if (m_menuId == null) {
            javax.servlet.jsp.tagext.Tag parentTag = getParent();
            try {
                // Any RuntimeException leaves m_menuId null. This covers a parent of another type
                // (ClassCastException) and no parent at all (NullPointerException on getMenuId).
                FWChangeMenuTag menuTag = (FWChangeMenuTag) parentTag;
                m_menuId = menuTag.getMenuId();
            } catch (RuntimeException e) {
                // m_menuId is null, no more processing
            }
        }
        return m_menuId != null;
    }

    /**
     * Permet d'extraire un valeur du viewbean. Ca n'est pas propre, et c'est du
     * reflexe, ya mieux à faire...
     */
    private String extractVBeanProperty() {
        // The view bean is looked up as "viewBean" in the request first, then in the HTTP session.
        // Reflection failures are logged and give null.
        String result = null;
        Object vBean = pageContext.getRequest().getAttribute("viewBean");
        if (vBean == null) {
            vBean = pageContext.getSession().getAttribute("viewBean");
        }

        if (vBean != null) {
            try {
                // The value names a bean property. For example, "typeDemande" leads to a call to
                // getTypeDemande().
                String firstUpperCaseLetter = m_paramValue.substring(0, 1).toUpperCase();
                String methodToCall = "get" + firstUpperCaseLetter + m_paramValue.substring(1);
                Class<? extends Object> vBeanClass = vBean.getClass();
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
     * Renvoie un paramètre de la page: ce paramètre est extrait d'un autre
     * objet basé sur la définition de l'attribut scope.
     * 
     * Ceci peut être du paramètre de requète (cad de l'URL), où un label
     * d'internalisation.
     * 
     * @return la valeur du paramètre
     */
    private String getParamValue() {
        // With no scope, or a scope other than the three constants, the literal value is returned
        // unchanged.
        String result = m_paramValue;
        if (SCOPE_REQUEST.equals(m_paramValueSourceScope)) {
            // In request scope the value is a name. The request parameter is tried first, then a
            // request attribute of the same name if the parameter is empty.
            result = pageContext.getRequest().getParameter(m_paramValue);
            if (JadeStringUtil.isEmpty(result)) {
                try {
                    result = (String) pageContext.getRequest().getAttribute(m_paramValue);
                } catch (ClassCastException cce) {
                    // A request attribute that is not a String gives null instead of failing the
                    // tag.
                    result = null;
                }
            }
        } else if (SCOPE_SESSION.equals(m_paramValueSourceScope)) {
            // In bsession scope the value is a label key, translated by the BSession stored in the
            // session as "objSession".
            result = ((BSession) pageContext.getSession().getAttribute("objSession")).getLabel(result);
        } else if (SCOPE_VBEAN.equals(m_paramValueSourceScope)) {
            result = extractVBeanProperty();
        }

        return result;
    }

    /**
     * Any checkAdd value other than exactly "yes" turns the add check off.
     */
    private boolean isMenuSetOk() {
        if ("yes".equals(m_checkAdd)) {
            return checkAddMethod();
        } else {
            return true;
        }
    }

    @Override
    public void release() {
        super.release();
        clearValues();
    }

    /**
     * @param checkAdd
     *            the checkAdd to set
     */
    public void setCheckAdd(String checkAdd) {
        m_checkAdd = checkAdd;
    }

    public void setKey(String key) {
        m_paramKey = key;
    }

    public void setMenuId(String menuId) {
        m_menuId = menuId;
    }

    public void setScope(String scope) {
        m_paramValueSourceScope = scope;
    }

    public void setValue(String value) {

        m_paramValue = value == null ? "" : value;
    }
}
