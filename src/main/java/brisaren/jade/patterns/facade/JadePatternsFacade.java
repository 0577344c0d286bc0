package brisaren.jade.patterns.facade;

import brisaren.jade.client.util.JadeClassUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.service.JadeMBean;
import brisaren.jade.service.JadeServiceUtil;
import brisaren.jade.service.JadeTarget;
import brisaren.jade.service.exception.JadeServiceLocatorException;
import brisaren.jade.service.provider.JadeClientServiceLocator;

import java.io.Serializable;

/**
 * <p>
 * Classe de base pour les facades clientes.
 * </p>
 */
public abstract class JadePatternsFacade {
    /**
     * Constructor for JadePatternsFacade
     */
    protected JadePatternsFacade() {
        super();
    }

    /**
     * retourne le nom de l'adapter à utiliser pour communiquer avec le client. Par défaut, il s'agit du nom de base de
     * la classe de la facade.
     * 
     * @return le nom de l'adaptater à utiliser
     */
    public String getDefaultClientAdapterName() {
        // Computed from the concrete facade class, so each subclass gets its own default adapter.
        return JadeClassUtil.getBaseClassName(getClass());
    }

    /**
     * Obtient une cible générale pour les appels aux méthodes du client
     * 
     * @param adapterName
     *            nom de l'adapter à utiliser. Si le string est vide, le client sera choisi par convention.
     * @return une cible quelconque
     * @throws JadeServiceLocatorException
     *             lorsque la communication avec le server a échoué
     */
    public final JadeTarget getTarget(String adapterName) throws JadeServiceLocatorException {
        // A blank name selects the default adapter by convention. Any other value is passed to the
        // locator unchanged.
        if (JadeStringUtil.isBlank(adapterName)) {
            return JadeClientServiceLocator.getInstance().getTarget(getDefaultClientAdapterName());
        } else {
            return JadeClientServiceLocator.getInstance().getTarget(adapterName);
        }
    }

    /**
     * retourne le nom de la classe pour laquelle les appels aux méthodes sont réalisés. Dans les classes dérivées, la
     * valeur er retourné doit être une constante.
     * 
     * <pre>
     * public class LocaliteFacade extends JadePatternsFacade {
     *  public String getTargetClassName() {
     *      return Localite.class.getName();
     *  }
     * }
     * </pre>
     * 
     * @return le fully qualified class name de la classe distante pour laquelle la méthode doit être invoquée
     */
    public abstract String getTargetClassName();

    /**
     * invoque une action sur la classe cible via l'adaptateur donné.
     * 
     * @param adapterName
     *            nom de l'adaptateur à utiliser pour la communication avec le client distant. Si adapterName est
     *            blank, le "default adapter name" est utilisé.
     * @param action
     *            l'action (la méthode) à invoquer
     * @param message
     *            le message à envoyer (typiquement un Jade Message)
     * @return un object serializable (typiquement un Jade Message) contenant le résultat de l'appel
     * @throws Exception
     *             lorsque la communication avec le serveur a échoué
     */
    protected final Serializable invokeAction(String adapterName, String action, Serializable message) throws Exception {

        // The remote call targets the class named by the subclass. A locator failure surfaces as
        // JadeServiceLocatorException from getTarget.
        JadeMBean mBeanResult = JadeServiceUtil.invokeAction(getTarget(adapterName), getTargetClassName(), action,
                message);
        if (null == mBeanResult) {
            // A missing response is raised as an exception rather than returned, so callers never
            // receive null from a missing MBean. The wrapped object itself may still be null, and
            // one that is not Serializable fails the cast below.
            throw new NullPointerException("Unexpected NULL response");
        }
        return (Serializable) mBeanResult.getObject();
    }
}
