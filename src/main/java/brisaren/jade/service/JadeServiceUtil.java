/*
 * Caller side of a service call: invokeAction packs a target class name, an action, optional
 * parameters and an optional object into a new JadeMBean, passes it to JadeTarget.invoke, and
 * turns the reply into a JadeMBean, null or one of three exceptions. extractAction reads the
 * action back on the receiving side with the same key.
 */
package brisaren.jade.service;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeBusinessError;
import brisaren.jade.common.JadeClassCastException;
import brisaren.jade.service.exception.JadeServiceActivatorException;

import java.io.Serializable;
import java.util.Map;
import java.util.Properties;

/**
 * Appels d'actions sur une cible du bus de services.
 */
public final class JadeServiceUtil {

    /**
     * Propri&eacute;t&eacute; du message qui porte l'action.
     */
    private static final String ACTION = "jade.service.action";

    /**
     * @param mbean
     *            le message re&ccedil;u
     * @return l'action demand&eacute;e, ou null
     */
    public static String extractAction(JadeMBean mbean) {
        return mbean.getProperty(JadeServiceUtil.ACTION);
    }

    public static JadeMBean invokeAction(JadeTarget target, String targetClassName, String action)
            throws JadeServiceActivatorException, JadeClassCastException, JadeBusinessError {
        return JadeServiceUtil.invokeAction(target, targetClassName, action, null, null);
    }

    public static JadeMBean invokeAction(JadeTarget target, String targetClassName, String action, Serializable obj)
            throws JadeServiceActivatorException, JadeClassCastException, JadeBusinessError {
        return JadeServiceUtil.invokeAction(target, targetClassName, action, obj, null);
    }

    /**
     * Envoie l'action &agrave; la cible et rend la r&eacute;ponse.
     * 
     * @param target
     *            la cible (adapter)
     * @param targetClassName
     *            la classe qui traite l'action
     * @param action
     *            l'action
     * @param obj
     *            l'objet du message, peut &ecirc;tre null
     * @param properties
     *            des param&egrave;tres, peut &ecirc;tre null
     * @return la r&eacute;ponse, ou null si la cible ne r&eacute;pond rien
     * @throws JadeServiceActivatorException
     *             si l'appel a &eacute;chou&eacute; ou si la r&eacute;ponse porte une erreur technique
     * @throws JadeClassCastException
     *             si la r&eacute;ponse n'est pas un JadeMBean
     * @throws JadeBusinessError
     *             si la r&eacute;ponse porte une erreur m&eacute;tier (classe d'erreur renseign&eacute;e)
     */
    public static JadeMBean invokeAction(JadeTarget target, String targetClassName, String action, Serializable obj,
            Properties properties) throws JadeServiceActivatorException, JadeClassCastException, JadeBusinessError {
        // Checked first, so no message is built without a target.
        if (target == null) {
            throw new JadeServiceActivatorException("No target for " + targetClassName + ": " + action);
        }
        JadeMBean mbean = new JadeMBean();
        mbean.setTargetClassName(targetClassName);
        if (properties != null) {
            for (Map.Entry<Object, Object> entry : properties.entrySet()) {
                // String.valueOf turns non-string keys or values into their text, since JadeMBean
                // properties are strings only.
                mbean.setProperty(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        // Set after the caller's properties, so it overrides any entry under the action key; a
        // null action removes that key, even one given in properties.
        mbean.setProperty(JadeServiceUtil.ACTION, action);
        mbean.storeObject(obj);

        Serializable reply = target.invoke(mbean);
        // A target that returns nothing gives a null result, not an exception, so callers must
        // handle null.
        if (reply == null) {
            return null;
        }
        if (!(reply instanceof JadeMBean)) {
            throw new JadeClassCastException("Expected " + JadeMBean.class.getName() + " but received "
                    + reply.getClass().getName());
        }
        JadeMBean result = (JadeMBean) reply;
        if (result.isError()) {
            // A non-blank error class name means a business error, a blank or null one a technical
            // failure; both exceptions carry only the error text, not the class name.
            if (!JadeStringUtil.isBlank(result.getErrorClassName())) {
                throw new JadeBusinessError(result.getError());
            }
            throw new JadeServiceActivatorException(result.getError());
        }
        return result;
    }

    private JadeServiceUtil() {
    }
}
