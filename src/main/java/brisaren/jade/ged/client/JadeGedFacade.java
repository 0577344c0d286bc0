/*
 * Sends GED adapter requests through the client service locator and unwraps the replies. Each
 * request resolves a JadeTarget by name, falling back to a name derived from this class, and wraps
 * a Properties request in a JadeMBean addressed to JadeGedAdapterTarget. It invokes the target and
 * checks that the reply is a JadeMBean whose payload has the expected type. The operations differ
 * only in the "action" property they set (call sets none and forwards the caller's properties as
 * given) and in whether they expect a JadeGedCallDefinition, a raw List or no result. The
 * singleton instance is used only to supply the target class name, and isInstalled probes the
 * default target without throwing.
 */
package brisaren.jade.ged.client;

import brisaren.jade.client.util.JadeClassUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeClassCastException;
import brisaren.jade.ged.message.JadeGedCallDefinition;
import brisaren.jade.ged.target.JadeGedAdapterTarget;
import brisaren.jade.patterns.facade.JadePatternsFacade;
import brisaren.jade.service.JadeMBean;
import brisaren.jade.service.JadeTarget;
import brisaren.jade.service.exception.JadeServiceActivatorException;
import brisaren.jade.service.exception.JadeServiceLocatorException;
import brisaren.jade.service.provider.JadeClientServiceLocator;
import brisaren.jade.service.provider.JadeServiceProxy;

import java.io.Serializable;
import java.util.List;
import java.util.Properties;

/**
 * This class is a facade implementation for the Ged adapter. It locates the target registered for this facade and
 * invokes it with a message addressed to {@link JadeGedAdapterTarget}.
 */
public final class JadeGedFacade extends JadePatternsFacade {

    /**
     * Created eagerly when the class is initialized. The private constructor keeps it the only
     * instance, and every request method reads getTargetClassName from it.
     */
    private static JadeGedFacade singleton = new JadeGedFacade();

    public static JadeGedCallDefinition call(Properties properties) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        // A null name reaches the blank check in the two-argument overload, which substitutes the
        // default target name.
        return call(null, properties);
    }

    public static JadeGedCallDefinition call(String targetName, Properties properties)
            throws JadeServiceLocatorException, JadeServiceActivatorException, NullPointerException, ClassCastException,
            JadeClassCastException {
        // Null or blank names are replaced by the name JadeClassUtil derives from this class.
        // isInstalled looks up the same name, so a target registered under it serves every default
        // call.
        if (JadeStringUtil.isBlank(targetName)) {
            targetName = JadeClassUtil.getBaseClassName(JadeGedFacade.class);
        }

        // The locator can return null for an unknown name. That case becomes a
        // JadeServiceLocatorException carrying the name, e.g. "Target 'foo' not found".
        JadeTarget target = JadeClientServiceLocator.getInstance().getTarget(targetName);
        if (target == null) {
            throw new JadeServiceLocatorException("Target '" + targetName + "' not found");
        }

        JadeMBean mBean = new JadeMBean();
        // The envelope names the fully qualified JadeGedAdapterTarget class as recipient. The
        // properties go out unchanged, so any action key must already be set by the caller.
        mBean.setTargetClassName(JadeGedFacade.getInstance().getTargetClassName());
        mBean.storeObject(properties);
        // A null reply is treated as a failure and raises NullPointerException rather than
        // returning an empty result.
        Serializable object = target.invoke(mBean);
        if (object == null) {
            throw new NullPointerException();
        }
        // The reply must itself be a JadeMBean envelope. Otherwise the ClassCastException message
        // is the name of the class actually received.
        if (!JadeMBean.class.isAssignableFrom(object.getClass())) {
            throw new ClassCastException(object.getClass().getName());
        }
        JadeMBean mBeanResult = (JadeMBean) object;
        // An envelope with no payload yields null, so callers must handle a null definition as
        // well as the declared exceptions.
        if (mBeanResult.getObject() == null) {
            return null;
        }
        // Subclasses of JadeGedCallDefinition are accepted. Any other payload type raises
        // ClassCastException naming that type.
        if (!JadeGedCallDefinition.class.isAssignableFrom(mBeanResult.getObject().getClass())) {
            throw new ClassCastException(mBeanResult.getObject().getClass().getName());
        } else {
            return (JadeGedCallDefinition) mBeanResult.getObject();
        }
    }

    public static List createIndexFiles(Properties properties) throws JadeServiceLocatorException,
            JadeServiceActivatorException {
        // Delegates with a null name, so the default target is used.
        return createIndexFiles(null, properties);
    }

    public static List createIndexFiles(String targetName, Properties properties) throws JadeServiceLocatorException,
            JadeServiceActivatorException {
        if (JadeStringUtil.isBlank(targetName)) {
            targetName = JadeClassUtil.getBaseClassName(JadeGedFacade.class);
        }

        JadeTarget target = JadeClientServiceLocator.getInstance().getTarget(targetName);
        if (target == null) {
            throw new JadeServiceLocatorException("Target '" + targetName + "' not found");
        }

        JadeMBean mBean = new JadeMBean();
        // The steps below write the action key into the caller's own Properties object. The caller
        // sees "action.create.index" in it afterwards, and any earlier action value is
        // overwritten.
        mBean.setTargetClassName(JadeGedFacade.getInstance().getTargetClassName());
        // On va sniffer le properties pour ajouter l'action
        properties.setProperty("action", "action.create.index");

        // The mutated properties, including the action key, are what the adapter receives.
        mBean.storeObject(properties);
        Serializable object = target.invoke(mBean);
        if (object == null) {
            throw new NullPointerException();
        }
        if (!JadeMBean.class.isAssignableFrom(object.getClass())) {
            throw new ClassCastException(object.getClass().getName());
        }
        JadeMBean mBeanResult = (JadeMBean) object;
        if (mBeanResult.getObject() == null) {
            return null;
        }
        // Any List implementation is accepted. Element types are not checked, so the raw List
        // holds whatever the adapter put in it.
        if (!List.class.isAssignableFrom(mBeanResult.getObject().getClass())) {
            throw new ClassCastException(mBeanResult.getObject().getClass().getName());
        } else {
            return (List) mBeanResult.getObject();
        }
    }

    public static List getDocumentList() throws JadeServiceLocatorException, JadeServiceActivatorException,
            NullPointerException, ClassCastException, JadeClassCastException {
        return getDocumentList(null);
    }

    public static List getDocumentList(String targetName) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        if (JadeStringUtil.isBlank(targetName)) {
            targetName = JadeClassUtil.getBaseClassName(JadeGedFacade.class);
        }

        JadeTarget target = JadeClientServiceLocator.getInstance().getTarget(targetName);
        if (target == null) {
            throw new JadeServiceLocatorException("Target '" + targetName + "' not found");
        }

        JadeMBean mBean = new JadeMBean();
        mBean.setTargetClassName(JadeGedFacade.getInstance().getTargetClassName());
        // A fresh Properties object carries only the action key, so listing documents needs no
        // input from the caller and leaves no side effects.
        Properties properties = new Properties();
        properties.setProperty("action", "action.list.documents");
        mBean.storeObject(properties);
        Serializable object = target.invoke(mBean);
        if (object == null) {
            throw new NullPointerException();
        }
        if (!JadeMBean.class.isAssignableFrom(object.getClass())) {
            throw new ClassCastException(object.getClass().getName());
        }
        JadeMBean mBeanResult = (JadeMBean) object;
        if (mBeanResult.getObject() == null) {
            return null;
        }
        // Same unwrapping as the other List requests: a null payload gives null, and a non-List
        // payload raises ClassCastException.
        if (!List.class.isAssignableFrom(mBeanResult.getObject().getClass())) {
            throw new ClassCastException(mBeanResult.getObject().getClass().getName());
        } else {
            return (List) mBeanResult.getObject();
        }
    }

    public static List getDocumentNamesList() throws JadeServiceLocatorException, JadeServiceActivatorException,
            NullPointerException, ClassCastException, JadeClassCastException {
        return getDocumentNamesList(null);
    }

    public static List getDocumentNamesList(String targetName) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        if (JadeStringUtil.isBlank(targetName)) {
            targetName = JadeClassUtil.getBaseClassName(JadeGedFacade.class);
        }

        JadeTarget target = JadeClientServiceLocator.getInstance().getTarget(targetName);
        if (target == null) {
            throw new JadeServiceLocatorException("Target '" + targetName + "' not found");
        }

        JadeMBean mBean = new JadeMBean();
        mBean.setTargetClassName(JadeGedFacade.getInstance().getTargetClassName());

        // Request differs from getDocumentList only in the action value,
        // "action.list.documents.names".
        Properties properties = new Properties();
        properties.setProperty("action", "action.list.documents.names");
        mBean.storeObject(properties);

        Serializable object = target.invoke(mBean);
        if (object == null) {
            throw new NullPointerException();
        }
        if (!JadeMBean.class.isAssignableFrom(object.getClass())) {
            throw new ClassCastException(object.getClass().getName());
        }
        JadeMBean mBeanResult = (JadeMBean) object;
        if (mBeanResult.getObject() == null) {
            return null;
        }
        if (!List.class.isAssignableFrom(mBeanResult.getObject().getClass())) {
            throw new ClassCastException(mBeanResult.getObject().getClass().getName());
        } else {
            return (List) mBeanResult.getObject();
        }
    }

    /**
     * Returns the eagerly created instance. The static request methods use it only for its target
     * class name.
     */
    public static JadeGedFacade getInstance() {
        return singleton;
    }

    public static List getServicesList() throws JadeServiceLocatorException, JadeServiceActivatorException,
            NullPointerException, ClassCastException, JadeClassCastException {
        return getServicesList(null);
    }

    public static List getServicesList(String targetName) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        if (JadeStringUtil.isBlank(targetName)) {
            targetName = JadeClassUtil.getBaseClassName(JadeGedFacade.class);
        }

        JadeTarget target = JadeClientServiceLocator.getInstance().getTarget(targetName);
        if (target == null) {
            throw new JadeServiceLocatorException("Target '" + targetName + "' not found");
        }

        JadeMBean mBean = new JadeMBean();
        mBean.setTargetClassName(JadeGedFacade.getInstance().getTargetClassName());
        // Fresh properties again, so the only request content is the "action.list.services" key.
        Properties properties = new Properties();
        properties.setProperty("action", "action.list.services");
        mBean.storeObject(properties);
        Serializable object = target.invoke(mBean);
        if (object == null) {
            throw new NullPointerException();
        }
        if (!JadeMBean.class.isAssignableFrom(object.getClass())) {
            throw new ClassCastException(object.getClass().getName());
        }
        JadeMBean mBeanResult = (JadeMBean) object;
        if (mBeanResult.getObject() == null) {
            return null;
        }
        if (!List.class.isAssignableFrom(mBeanResult.getObject().getClass())) {
            throw new ClassCastException(mBeanResult.getObject().getClass().getName());
        } else {
            return (List) mBeanResult.getObject();
        }
    }

    public static void importDocument(Properties properties) throws JadeServiceLocatorException,
            JadeServiceActivatorException {
        importDocument(null, properties);
    }

    public static void importDocument(String targetName, Properties properties) throws JadeServiceLocatorException,
            JadeServiceActivatorException {
        // Default target resolution is the same as in the other requests.
        if (JadeStringUtil.isBlank(targetName)) {
            targetName = JadeClassUtil.getBaseClassName(JadeGedFacade.class);
        }

        JadeTarget target = JadeClientServiceLocator.getInstance().getTarget(targetName);
        if (target == null) {
            throw new JadeServiceLocatorException("Target '" + targetName + "' not found");
        }

        JadeMBean mBean = new JadeMBean();
        mBean.setTargetClassName(JadeGedFacade.getInstance().getTargetClassName());
        // Ajout de l'action dans les properties
        properties.setProperty("action", "action.import");

        mBean.storeObject(properties);
        // The reply is discarded. A null or unexpected reply therefore raises nothing here, and
        // only locator and activation failures reach the caller.
        target.invoke(mBean);
    }

    public static boolean isInstalled() {
        try {
            // If the locator returns null, gedTarget.getClass() throws NullPointerException, which
            // the catch turns into false. Any other exception during the lookup also means not
            // installed.
            JadeTarget gedTarget = JadeClientServiceLocator.getInstance().getTarget(
                    JadeClassUtil.getBaseClassName(JadeGedFacade.class));
            // A proxy counts as installed only when its name equals the simple class name
            // "JadeGedFacade". A direct target must be a JadeGedAdapterTarget or a subclass of it.
            if (JadeServiceProxy.class.isAssignableFrom(gedTarget.getClass())) {
                return (JadeGedFacade.class.getSimpleName().equals(((JadeServiceProxy) gedTarget).getName()));
            }
            return JadeGedAdapterTarget.class.isAssignableFrom(gedTarget.getClass());
        } catch (Exception e) {
            return false;
        }
    }

    public static JadeGedCallDefinition propagate(Properties properties) throws JadeServiceLocatorException,
            JadeServiceActivatorException {
        return propagate(null, properties);
    }

    public static JadeGedCallDefinition propagate(String targetName, Properties properties)
            throws JadeServiceLocatorException, JadeServiceActivatorException {
        if (JadeStringUtil.isBlank(targetName)) {
            targetName = JadeClassUtil.getBaseClassName(JadeGedFacade.class);
        }

        JadeTarget target = JadeClientServiceLocator.getInstance().getTarget(targetName);
        if (target == null) {
            throw new JadeServiceLocatorException("Target '" + targetName + "' not found");
        }

        JadeMBean mBean = new JadeMBean();
        // The next steps overwrite the action key in the caller's properties with
        // "action.propagate" before storing them. The reply is then unwrapped exactly like call.
        mBean.setTargetClassName(JadeGedFacade.getInstance().getTargetClassName());
        // Ajout de l'action dans les properties
        properties.setProperty("action", "action.propagate");

        mBean.storeObject(properties);
        Serializable object = target.invoke(mBean);
        if (object == null) {
            throw new NullPointerException();
        }
        if (!JadeMBean.class.isAssignableFrom(object.getClass())) {
            throw new ClassCastException(object.getClass().getName());
        }
        JadeMBean mBeanResult = (JadeMBean) object;
        if (mBeanResult.getObject() == null) {
            return null;
        }
        // As in call, the payload must be a JadeGedCallDefinition or a subclass, and a missing
        // payload returns null.
        if (!JadeGedCallDefinition.class.isAssignableFrom(mBeanResult.getObject().getClass())) {
            throw new ClassCastException(mBeanResult.getObject().getClass().getName());
        } else {
            return (JadeGedCallDefinition) mBeanResult.getObject();
        }
    }

    /**
     * Private so that the static singleton remains the only instance.
     */
    private JadeGedFacade() {
        super();
    }

    /**
     * Read by every request to fill the envelope's target class name, so all requests go to the
     * JadeGedAdapterTarget class.
     */
    @Override
    public String getTargetClassName() {
        return JadeGedAdapterTarget.class.getName();
    }

}
