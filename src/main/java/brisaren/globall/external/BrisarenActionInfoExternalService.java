package brisaren.globall.external;

import brisaren.globall.db.BAbstractEntityExternalService;
import brisaren.globall.db.BEntity;
import brisaren.globall.shared.BrisarenActionInfo;
import brisaren.jade.client.util.JadeDateUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.service.JadeTarget;
import brisaren.jade.service.provider.JadeClientServiceLocator;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Properties;

/**
 * Implémentation d'un service externe. Il crée un objet BrisarenActionInfo à partir d'une entité et le transmet à
 * l'adaptateur d'exportation configuré.
 */
public class BrisarenActionInfoExternalService extends BAbstractEntityExternalService {

    private static final String DEFAULT_ADAPTER_ACTION_INFO = "client.BrisarenActionInfoAdapter";
    private static final String PROPERTY_ADAPTER_NAME = "adapterName";
    private static final String PROPERTY_INTERFACE_NAME = "interfaceName";

    /**
     * Symbolique de l'adaptateur (JadeTarget) utilisé
     */
    private String adapterName = null;

    /**
     * interfaceName à utiliser directement
     */
    private String interfaceName = null;

    /**
     * Constructeur de BrisarenActionInfoExternalService.
     */
    public BrisarenActionInfoExternalService() {
        super();
    }

    /**
     * Créer une info à partir des paramètres fournis
     * 
     * @param entity
     *            L'entité raportée dans l'info
     * @param action
     *            L'action réalisée
     * @param location
     *            Le moment où elle a eu lieu
     * @return BrisarenActionInfo correspondant aux infos communiquées
     */
    protected final BrisarenActionInfo createBrisarenActionInfo(BEntity entity, String action, String location) {
        // Date, time and thread are stamped when the info is built, not when the entity was
        // changed.
        BrisarenActionInfo info = new BrisarenActionInfo();
        // Construction du nom de l'interface
        String helperClassName = "";

        info.setDate(JadeDateUtil.getBrisarenFormattedDate(new Date()));
        info.setTime(JadeDateUtil.getBrisarenFormattedTime(new Date()));
        // A null entity or a missing session gives an empty user rather than an exception.
        if ((entity == null) || (entity.getSession() == null)) {
            info.setUser("");
        } else {
            info.setUser(entity.getSession().getUserId());
        }
        info.setSource(Jade.getInstance().getSystemId());
        info.setThread(Thread.currentThread().toString());
        info.setAction(action);
        info.setLocation(location);

        if (entity != null) {
            info.setClassName(entity.getClass().getName());
            info.setObjectId(entity.getId());
            String className = entity.getClass().getName();
            // A configured interfaceName takes precedence over the name derived from the class. In
            // that case helperClassName stays empty, so the helper lookup below throws and is
            // reported through catchException.
            if (interfaceName != null) {
                info.setInterfaceName(interfaceName);
            } else {
                try {
                    // The package is cut after its second segment and the simple class name is
                    // prefixed with "I". For example, "brisaren.app.db.FooViewBean" gives package
                    // "brisaren.app" and interface "brisaren.app.api.IFoo". A class name with fewer
                    // than two dots gets no interface name.
                    int firstIndex = className.indexOf('.');
                    if (firstIndex != -1) {
                        int secondIndex = className.substring(firstIndex + 1).indexOf('.');
                        if (secondIndex != -1) {
                            // The second index is relative to the substring that starts at
                            // firstIndex + 1, so both offsets are added. For "brisaren.app.db.X"
                            // this is 6 + 3 + 1 = 10, giving "brisaren.app".
                            String packageName = className.substring(0, firstIndex + secondIndex + 1);
                            int thirdIndex = className.lastIndexOf('.');
                            if (thirdIndex != -1) {
                                String classFinalName = className.substring(thirdIndex + 1);

                                // Pour les ViewBean
                                if (classFinalName.endsWith("ViewBean")) {
                                    // The suffix "ViewBean" is 8 characters long. This strip only
                                    // happens when the name ends with that suffix.
                                    classFinalName = classFinalName.substring(0, (classFinalName.length() - 8)); // 8 <=>
                                                                                                                 // "ViewBean"
                                    if (classFinalName.startsWith("TITiers")) {
                                        // Every class whose stripped name starts with "TITiers" is
                                        // mapped to the same interface name, "TIPersonneAvs".
                                        classFinalName = "TIPersonneAvs";
                                    }
                                }

                                info.setInterfaceName(packageName + ".api." + "I" + classFinalName);
                                // The helper name follows the same pattern one package deeper. For
                                // example, "brisaren.app.api.helper.IFooHelper".
                                helperClassName = packageName + ".api.helper." + "I" + classFinalName + "Helper";
                            }
                        }
                    }
                } catch (Exception e) {
                    // Une erreur est intervenue. Bon, tant pis, on ne connaitra pas le nom de l'interface
                    JadeLogger.warn(this, e);
                }
            }

            Collection methodToLoad = new ArrayList();

            try {

                // The helper is only inspected for its public method names. It needs a public
                // no-argument constructor.
                Object helper = Class.forName(helperClassName).newInstance();
                Method[] declaredMethods = helper.getClass().getMethods();
                for (int i = 0; i < declaredMethods.length; i++) {
                    Method method = declaredMethods[i];
                    // A name must be longer than 3 characters, so a method called just "get" is
                    // skipped. getClass is excluded because every class inherits it from Object.
                    if (method.getName().length() > 3) {
                        String methodePrefix = method.getName().substring(0, 3);
                        if (methodePrefix.equals("get") && !(method.getName().equals("getClass"))) {
                            methodToLoad.add(method.getName());
                        }
                    }
                }
                // The entity is told which getters to load before toValueObject is called below.
                entity.setMethodsToLoad((String[]) methodToLoad.toArray(new String[methodToLoad.size()]));
            } catch (Exception e) {
                // A missing helper or a reflection failure is reported, and the info is still
                // built without a methods-to-load list.
                JadeCodingUtil.catchException(this, "_createBrisarenActionInfo()", e);
            }
            // This call is outside the try blocks, so an exception from toValueObject propagates
            // to the caller.
            info.setVO(entity.toValueObject());
        } else {
            info.setClassName("");
            info.setObjectId("");
        }

        return info;
    }

    /**
     * Symbolique de l'adaptateur (JadeTarget) utilisé
     * 
     * @return String
     */
    protected final String getAdapterName() {
        return adapterName;
    }

    /**
     * Récupérer l'objet target
     * 
     * @return JadeTarget
     * @throws Exception
     *             Si le {@link JadeTarget} n'est pas trouvé
     */
    protected final JadeTarget getTarget() throws Exception {
        // With no "adapterName" property configured, the DEFAULT_ADAPTER_ACTION_INFO target is
        // used.
        String exportAdapterName = (getAdapterName() != null) ? getAdapterName() : DEFAULT_ADAPTER_ACTION_INFO;
        JadeTarget target = JadeClientServiceLocator.getInstance().getTarget(exportAdapterName);

        // An unknown adapter is reported as an exception rather than returning null. The hook
        // methods catch it and log it.
        if (target == null) {
            throw new Exception("L'adaptateur d'exportation <" + exportAdapterName + " > n'a pas été trouvé");
        } else {
            return target;
        }
    }

    /**
     * Méthode appelée par la couche <code>db</code> si son paramètre <code>exporting</code> est à vrai.
     * 
     * @param entity
     *            L'entité à exporter
     * @throws Throwable
     *             Si la méthode échoue. Ceci <code>doit</code> faire échouer la méthode <code>insert</code>.
     */
    public final void afterAdd(BEntity entity) throws Throwable {
        // Every hook follows the same pattern: check the matching _is* flag, build an info with an
        // action and location pair, and send it to the target.
        if (_isAfterAdd(entity)) {
            // Any Exception raised while building or sending the info is logged as a warning and
            // does not propagate to the caller. Errors are not caught.
            try {
                getTarget().invoke(createBrisarenActionInfo(entity, "CREATE", "AFTER"));
            } catch (Exception e) {
                JadeLogger.warn(
                        this,
                        "not able to export data for entity " + entity.getClass().getName() + ".afterAdd("
                                + entity.getId() + ") (" + e.toString() + ")");
            }
        }
    }

    /**
     * Méthode appelée par la couche <code>db</code> si son paramètre <code>exporting</code> est à vrai.
     * 
     * @param entity
     *            L'entité à exporter
     * @throws Throwable
     *             Si la méthode échoue. Ceci <code>doit</code> faire échouer la méthode <code>delete</code>.
     */
    public final void afterDelete(BEntity entity) throws Throwable {
        if (_isAfterDelete(entity)) {
            try {
                getTarget().invoke(createBrisarenActionInfo(entity, "DELETE", "AFTER"));
            } catch (Exception e) {
                JadeLogger.warn(
                        this,
                        "not able to export data for entity " + entity.getClass().getName() + ".afterDelete("
                                + entity.getId() + ") (" + e.toString() + ")");
            }
        }
    }

    /**
     * Méthode appelée par la couche <code>db</code> si son paramètre <code>exporting</code> est à vrai.
     * 
     * @param entity
     *            L'entité à exporter
     * @throws Throwable
     *             Si la méthode échoue. Ceci <code>doit</code> faire échouer la méthode <code>retrieve</code>.
     */
    public final void afterRetrieve(BEntity entity) throws Throwable {
        if (_isAfterRetrieve(entity)) {
            try {
                getTarget().invoke(createBrisarenActionInfo(entity, "READ", "AFTER"));
            } catch (Exception e) {
                JadeLogger.warn(
                        this,
                        "not able to export data for entity " + entity.getClass().getName() + ".afterRetrieve("
                                + entity.getId() + ") (" + e.toString() + ")");
            }
        }
    }

    /**
     * Méthode appelée par la couche <code>db</code> si son paramètre <code>exporting</code> est à vrai.
     * 
     * @param entity
     *            L'entité à exporter
     * @throws Throwable
     *             Si la méthode échoue. Ceci <code>doit</code> faire échouer la méthode <code>update</code>.
     */
    public final void afterUpdate(BEntity entity) throws Throwable {
        if (_isAfterUpdate(entity)) {
            try {
                getTarget().invoke(createBrisarenActionInfo(entity, "UPDATE", "AFTER"));
            } catch (Exception e) {
                JadeLogger.warn(
                        this,
                        "not able to export data for entity " + entity.getClass().getName() + ".afterUpdate("
                                + entity.getId() + ") (" + e.toString() + ")");
            }
        }
    }

    /**
     * Méthode appelée par la couche <code>db</code> si son paramètre <code>exporting</code> est à vrai.
     * 
     * @param entity
     *            L'entité à exporter
     * @throws Throwable
     *             Si la méthode échoue. Ceci <code>doit</code> faire échouer la méthode <code>insert</code>.
     */
    public final void beforeAdd(BEntity entity) throws Throwable {
        if (_isBeforeAdd(entity)) {
            try {
                // The BEFORE hooks build the info from the entity's state before the database
                // operation runs.
                getTarget().invoke(createBrisarenActionInfo(entity, "CREATE", "BEFORE"));
            } catch (Exception e) {
                JadeLogger.warn(
                        this,
                        "not able to export data for entity " + entity.getClass().getName() + ".beforeAdd("
                                + entity.getId() + ") (" + e.toString() + ")");
            }
        }
    }

    /**
     * Méthode appelée par la couche <code>db</code> si son paramètre <code>exporting</code> est à vrai.
     * 
     * @param entity
     *            L'entité à exporter
     * @throws Throwable
     *             Si la méthode échoue. Ceci <code>doit</code> faire échouer la méthode <code>delete</code>.
     */
    public final void beforeDelete(BEntity entity) throws Throwable {
        if (_isBeforeDelete(entity)) {
            try {
                getTarget().invoke(createBrisarenActionInfo(entity, "DELETE", "BEFORE"));
            } catch (Exception e) {
                JadeLogger.warn(
                        this,
                        "not able to export data for entity " + entity.getClass().getName() + ".beforeDelete("
                                + entity.getId() + ") (" + e.toString() + ")");
            }
        }
    }

    /**
     * Méthode appelée par la couche <code>db</code> si son paramètre <code>exporting</code> est à vrai.
     * 
     * @param entity
     *            L'entité à exporter
     * @throws Throwable
     *             Si la méthode échoue. Ceci <code>doit</code> faire échouer la méthode <code>retrieve</code>.
     */
    public final void beforeRetrieve(BEntity entity) throws Throwable {
        if (_isBeforeRetrieve(entity)) {
            try {
                getTarget().invoke(createBrisarenActionInfo(entity, "READ", "BEFORE"));
            } catch (Exception e) {
                JadeLogger.warn(
                        this,
                        "not able to export data for entity " + entity.getClass().getName() + ".beforeRetrieve("
                                + entity.getId() + ") (" + e.toString() + ")");
            }
        }
    }

    /**
     * Méthode appelée par la couche <code>db</code> si son paramètre <code>exporting</code> est à vrai.
     * 
     * @param entity
     *            L'entité à exporter
     * @throws Throwable
     *             Si la méthode échoue. Ceci <code>doit</code> faire échouer la méthode <code>update</code>.
     */
    public final void beforeUpdate(BEntity entity) throws Throwable {
        if (_isBeforeUpdate(entity)) {
            try {
                getTarget().invoke(createBrisarenActionInfo(entity, "UPDATE", "BEFORE"));
            } catch (Exception e) {
                JadeLogger.warn(
                        this,
                        "not able to export data for entity " + entity.getClass().getName() + ".beforeUpdate("
                                + entity.getId() + ") (" + e.toString() + ")");
            }
        }
    }

    /**
     * Initialisation de l'entité ; ce service n'y fait rien.
     * 
     * @param entity
     *            L'entité concernée
     * @throws Throwable
     *             Si la méthode échoue.
     */
    public final void init(BEntity entity) throws Throwable {
        // nothing to do
    }

    /**
     * Initialiser les propriétés communes.
     * 
     * @param properties
     *            {@link Properties} contenant les valeurs
     */
    public final void setCommonProperties(Properties properties) {
        // Initialize a null value in case of programatically set the properties
        adapterName = null;
        if (properties == null) {
            return;
        }
        adapterName = properties.getProperty(PROPERTY_ADAPTER_NAME);
    }

    /**
     * Initialiser les propriétés de l'instance
     * 
     * @param properties
     *            {@link Properties} contenant les valeurs
     */
    public final void setInstanceProperties(Properties properties) {
        // Cleared so that reconfiguring without an "interfaceName" property falls back to deriving
        // the name from the class.
        interfaceName = null;
        String value = null;

        value = properties.getProperty(PROPERTY_INTERFACE_NAME);
        if (value != null) {
            interfaceName = value;
        }

        // The base class receives the same properties after the local field is set.
        super.setInstanceProperties(properties);
    }

    /**
     * Cette méthode devrait valider l'objet BEntity. Il revient à l'appelant de contrôler l'état. En effet, s'il y a
     * des éventuels paramètres d'association à contrôler, ceux-ci ne peuvent être contrôlés ici.
     * 
     * @param entity
     *            L'entité concernée
     * @throws Throwable
     *             Si un contrôle échoue. Dans tous les cas, <code>doit</code>faire échouer la validation.
     */
    public final void validate(BEntity entity) throws Throwable {
        if (_isValidate(entity)) {
            try {
                // Validation is sent with the action "CHECK" and an empty location.
                getTarget().invoke(createBrisarenActionInfo(entity, "CHECK", ""));
            } catch (Exception e) {
                JadeLogger.warn(
                        this,
                        "not able to export data for entity " + entity.getClass().getName() + ".validate("
                                + entity.getId() + ") (" + e.toString() + ")");
            }
        }
    }
}
