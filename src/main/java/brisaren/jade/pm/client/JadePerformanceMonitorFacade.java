package brisaren.jade.pm.client;

import brisaren.jade.patterns.facade.JadePatternsFacade;
import brisaren.jade.pm.message.JadePerformanceMonitorConfigurationInfo;
import brisaren.jade.service.JadeMBean;
import brisaren.jade.service.JadeServiceUtil;
import brisaren.jade.service.exception.JadeServiceActivatorException;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Classe permettant de récupérer et d'agir sur l'état du "collector" des données.
 */
public final class JadePerformanceMonitorFacade extends JadePatternsFacade {
    /**
     * Created when the class loads, so getInstance always returns this same instance and never
     * null.
     */
    private static JadePerformanceMonitorFacade singleton = new JadePerformanceMonitorFacade();

    /**
     * Ajoute un type de données à collecter et retourne la liste des types de données effectivement collectés.
     * 
     * @param configurationId
     *            le id de la configuration pour laquelle ajouter le type de données à collecter.
     * @param collectType
     *            le nom du type à collecter.
     * @return la liste des données collectées.
     * @throws Exception
     *             si erreur.
     */
    public static List addCollectType(String configurationId, String collectType) throws Exception {
        // The argument checks come first because they throw before any remote call is made.
        // Properties, being a Hashtable, would also reject a null value, but without these
        // messages.
        if (configurationId == null) {
            throw new NullPointerException("Configuration ID is null");
        }
        if (collectType == null) {
            throw new NullPointerException("Collect type is null");
        }
        Properties properties = new Properties();
        properties.setProperty("JadePerformanceMonitor.parameter.configurationId", configurationId);
        properties.setProperty("JadePerformanceMonitor.parameter.collectType", collectType);
        // Every action goes to the target of the default client adapter, on the class named by
        // getTargetClassName.
        JadeMBean mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(
                getInstance().getDefaultClientAdapterName()), getInstance().getTargetClassName(),
                "JadePerformanceMonitor.action.addCollectType", null, properties);
        // A null MBean is taken as the server not answering. It is not treated as an empty result.
        if (mBeanResult == null) {
            throw new JadeServiceActivatorException("No response from server");
        }
        // A null payload gives an empty list for the list-returning actions. The
        // configuration-info actions return null instead.
        if (mBeanResult.getObject() == null) {
            return new ArrayList();
        }
        // The payload's type is checked before the cast, so a mismatch reports the actual class
        // name received.
        if (!List.class.isAssignableFrom(mBeanResult.getObject().getClass())) {
            throw new ClassCastException(mBeanResult.getObject().getClass().getName());
        }
        return (List) mBeanResult.getObject();
    }

    /**
     * Création d'une configuration.
     * 
     * @param configurationId
     *            l'identifiant de la configuration à créer.
     * @param details
     *            désire ou non avoir les détails de cette configuration.
     * @see JadePerformanceMonitorConfigurationInfo
     * @throws Exception
     *             si erreur.
     */
    public static JadePerformanceMonitorConfigurationInfo createConfiguration(String configurationId, boolean details)
            throws Exception {
        if (configurationId == null) {
            throw new NullPointerException("Configuration ID is null");
        }
        Properties properties = new Properties();
        properties.setProperty("JadePerformanceMonitor.parameter.configurationId", configurationId);
        // The flag is sent as the text "true" or "false".
        properties.setProperty("JadePerformanceMonitor.parameter.details", Boolean.toString(details));
        JadeMBean mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(
                getInstance().getDefaultClientAdapterName()), getInstance().getTargetClassName(),
                "JadePerformanceMonitor.action.createConfiguration", null, properties);
        if (mBeanResult == null) {
            throw new JadeServiceActivatorException("No response from server");
        }
        // Here a null payload is passed back to the caller as null, so callers must check for it.
        if (mBeanResult.getObject() == null) {
            return null;
        }
        if (!JadePerformanceMonitorConfigurationInfo.class.isAssignableFrom(mBeanResult.getObject().getClass())) {
            throw new ClassCastException(mBeanResult.getObject().getClass().getName());
        }
        return (JadePerformanceMonitorConfigurationInfo) mBeanResult.getObject();
    }

    /**
     * Récupère la liste des identifiants de configuration.
     * 
     * @see JadePerformanceMonitorConfigurationInfo
     * @throws Exception
     *             si erreur.
     */
    public static List getConfigurationIds() throws Exception {
        // This action takes no parameters, so the shorter invokeAction form is used without
        // Properties.
        JadeMBean mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(
                getInstance().getDefaultClientAdapterName()), getInstance().getTargetClassName(),
                "JadePerformanceMonitor.action.getConfigurationIDs");
        if (mBeanResult == null) {
            throw new JadeServiceActivatorException("No response from server");
        }
        if (mBeanResult.getObject() == null) {
            return new ArrayList();
        }
        if (!List.class.isAssignableFrom(mBeanResult.getObject().getClass())) {
            throw new ClassCastException(mBeanResult.getObject().getClass().getName());
        }
        return (List) mBeanResult.getObject();
    }

    /**
     * Retourne les informations qui corespondent au id de configuration passé en paramètre. Le résultat comprend la
     * description de la configuration et ses informations de configuration.
     * 
     * @param configurationId
     *            le id de la configuration dont on souhaite récupérer les informations.
     * @see JadePerformanceMonitorConfigurationInfo
     * @return les information de la configuration.
     * @throws Exception
     *             si erreur.
     */
    public static JadePerformanceMonitorConfigurationInfo getConfigurationInfo(String configurationId) throws Exception {
        // Same checks as createConfiguration: a null id fails locally before the remote call.
        if (configurationId == null) {
            throw new NullPointerException("Configuration ID is null");
        }
        Properties properties = new Properties();
        properties.setProperty("JadePerformanceMonitor.parameter.configurationId", configurationId);
        JadeMBean mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(
                getInstance().getDefaultClientAdapterName()), getInstance().getTargetClassName(),
                "JadePerformanceMonitor.action.getConfigurationInfo", null, properties);
        if (mBeanResult == null) {
            throw new JadeServiceActivatorException("No response from server");
        }
        if (mBeanResult.getObject() == null) {
            return null;
        }
        if (!JadePerformanceMonitorConfigurationInfo.class.isAssignableFrom(mBeanResult.getObject().getClass())) {
            throw new ClassCastException(mBeanResult.getObject().getClass().getName());
        }
        return (JadePerformanceMonitorConfigurationInfo) mBeanResult.getObject();
    }

    /**
     * Retourne l'instance de cette classe.
     * 
     * @return l'instance de cette classe.
     */
    public static JadePerformanceMonitorFacade getInstance() {
        return singleton;
    }

    /**
     * Instanciation.
     */
    private JadePerformanceMonitorFacade() {
    }

    /**
     * Retourne la classe cible de la couche distante.
     * 
     * @return la classe utilisé cotée servteur.
     */
    @Override
    public String getTargetClassName() {
        // Every action in this facade is invoked on this target class name, so it must match the
        // class that handles the actions on the remote side.
        return "brisaren.jade.pm.target.JadePerformanceMonitorTarget";
    }
}
