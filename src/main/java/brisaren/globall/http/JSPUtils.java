/*
 * Static helpers that read request parameters and copy them onto a bean. Each call passes its
 * arguments straight to HttpServletRequest or to BrisarenJSPBeanUtil.populate, so missing names
 * and failing setters behave exactly as in the delegate.
 */
package brisaren.globall.http;

import brisaren.jsp.util.BrisarenJSPBeanUtil;

import java.lang.reflect.InvocationTargetException;

import javax.servlet.http.HttpServletRequest;

/**
 * Accès aux paramètres d'une requête HTTP pour les pages et les actions.
 */
public final class JSPUtils {

    /**
     * Valeur du paramètre, null s'il est absent.
     */
    public static String getParameter(HttpServletRequest request, String name) {
        return request.getParameter(name);
    }

    /**
     * Valeurs du paramètre, null s'il est absent.
     */
    public static String[] getParameterValues(HttpServletRequest request, String name) {
        return request.getParameterValues(name);
    }

    /**
     * Copie les paramètres de la requête dans les propriétés du bean (voir BrisarenJSPBeanUtil.populate).
     */
    public static void setBeanProperties(HttpServletRequest request, Object bean) throws IllegalAccessException,
            InvocationTargetException {
        BrisarenJSPBeanUtil.populate(request, bean);
    }

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private JSPUtils() {
    }
}
