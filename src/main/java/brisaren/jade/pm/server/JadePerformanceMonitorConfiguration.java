package brisaren.jade.pm.server;

import brisaren.jade.client.util.JadeDateUtil;
import brisaren.jade.client.util.JadeUtil;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.dump.JadeDumpable;
import brisaren.jade.pm.service.client.JadePerformanceMonitorServiceFacade;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Configuration du moniteur de performance.
 */
public class JadePerformanceMonitorConfiguration implements Serializable, JadeDumpable {

    /**
     * Collect type keys. A level is recorded only if this exact string, trailing colon included,
     * is in collectTypes.
     */
    public static final String COLLECT_ACTION = "action:";
    public static final String COLLECT_CLASS = "class:";
    public static final String COLLECT_COMPONENT = "component:";
    public static final String COLLECT_LAYER = "layer:";
    public static final String COLLECT_METHOD = "method:";
    public static final String COLLECT_OBJECT = "object:";
    public static final String COLLECT_PACKAGE = "package:";

    private static final long serialVersionUID = 1L;

    // collect types définis dans la conf (componentId, objectId, ...)
    private List collectTypes = new ArrayList();
    private String configurationID = null;

    // Map de JadePerformanceMonitorSession
    private Map currentThreads = new ConcurrentSkipListMap();
    private boolean details = false;

    /**
     * Constructor JadePerformanceMonitorConfiguration.
     */
    public JadePerformanceMonitorConfiguration(String configurationID, boolean details) {
        super();
        this.configurationID = configurationID;
        this.details = details;
    }

    /**
     * Ajoute un collect type
     * @param collectType
     */
    public final void addCollectType(final String collectType) {
        // A duplicate is ignored.
        if (!getCollectTypes().contains(collectType)) {
            getCollectTypes().add(collectType);
        }
    }

    /**
     * Ferme une session. Cette méthode doit être appelée à la fin pour sauvegarder les données.
     * <p/>
     * @return null si aucune session n'est ouverte. sinon l'id de la session qui a été fermée.
     */

    public final String closeSession() {
        if (isOpened()) {
            // The session is removed first, so later start or stop calls on this thread find no
            // session and do nothing.
            JadePerformanceMonitorSession session = (JadePerformanceMonitorSession) getCurrentThreads().remove(
                    JadeUtil.getCurrentThread().toString());
            if (session != null) {
                // Records started but never stopped are discarded here without being sent to the
                // facade.
                session.getCollects().clear();
                try {
                    // A facade failure is only logged. The session is already closed locally and
                    // its ID is still returned.
                    JadePerformanceMonitorServiceFacade.closeSession(session.getSessionID());
                } catch (Exception e) {
                    JadeCodingUtil.catchException(this, "closeSession()", e);
                }
                return session.getSessionID();
            }
        }
        return null;
    }

    /**
     * JadeDumpable methods
     */

    /**
     * @see brisaren.jade.dump.JadeDumpable#dumpData()
     */
    @Override
    public final TreeMap dumpData() {
        TreeMap mainInfos = new TreeMap();

        mainInfos.put("01.ClassName", getClass().getName());
        mainInfos.put("02.ConfigurationID", getConfigurationId());
        // The prefixes order the dump: class, ID, details, types, then the per-thread sessions.
        mainInfos.put("03.Details", Boolean.toString(hasDetails()));

        List collectTypes = new LinkedList();
        mainInfos.put("04.CollectTypes", collectTypes);

        Iterator iter2 = getCollectTypes().iterator();
        String info = null;

        while (iter2.hasNext()) {
            info = (String) iter2.next();

            collectTypes.add(info);
        }
        TreeMap currentThreads = new TreeMap();

        mainInfos.put("05.CurrentThreads", currentThreads);

        Iterator iter = getCurrentThreads().entrySet().iterator();
        Map.Entry entry = null;
        JadePerformanceMonitorSession session = null;
        while (iter.hasNext()) {
            entry = (Map.Entry) iter.next();

            session = (JadePerformanceMonitorSession) entry.getValue();

            currentThreads.put(entry.getKey(), session.dumpData());
        }

        return mainInfos;
    }

    /**
     * @see java.lang.Object#equals(Object)
     */
    @Override
    public final boolean equals(final Object anObject) {
        if (anObject == null) {
            return false;
        }
        if (anObject == this) {
            return true;
        }

        // A String holding the same configuration ID also counts as equal. A null ID throws here
        // and in hashCode.
        if (String.class.isAssignableFrom(anObject.getClass())) {
            return getConfigurationId().equals((String) anObject);
        } else if (JadePerformanceMonitorConfiguration.class.isAssignableFrom(anObject.getClass())) {
            return getConfigurationId().equals(((JadePerformanceMonitorConfiguration) anObject).getConfigurationId());
        } else {
            return false;
        }
    }

    /**
     * Ne doit être utilisé que par la classe
     * @param object
     * @param methodID
     * @param actionID
     * @return l'actionId de l'objet
     */
    protected final String getActionId(final Object object, final String methodID, final String actionID) {
        if (object == null) {
            return null;
        }
        // Example: for class x.Foo whose toString gives f1, with method run and action save, the
        // result is x.Foo[f1].run(save).
        return object.getClass().getName() + "[" + object.toString() + "]." + methodID + "(" + actionID + ")";
    }

    /**
     * @param object
     * @return le classId de l'objet
     */
    protected final String getClassId(final Object object) {
        if (object == null) {
            return null;
        }
        return object.getClass().getName();
    }

    /**
     * Returns the collectTypes.
     * @return List
     * @see brisaren.jade.pm.server.JadePerformanceMonitorConfiguration#collectTypes
     */
    public final List getCollectTypes() {
        return collectTypes;
    }

    /**
     * Ne doit être utilisé que par la classe
     * @param object
     * @return les deux premiers segments du package de l'objet, sinon null
     */
    protected final String getComponentId(final Object object) {
        if (object == null) {
            return null;
        }
        // Keeps the first two package segments, so brisaren.jade.pm.server gives brisaren.jade. A
        // package with fewer than two dots, such as a.b, gives null, and start then records
        // nothing at component level.
        String componentId = object.getClass().getPackage().getName();
        int index1 = componentId.indexOf('.');
        if (index1 > -1) {
            int index2 = componentId.indexOf('.', index1 + 1);
            if (index2 > -1) {
                return componentId.substring(0, index2);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns the configurationID.
     * @return String
     * @see brisaren.jade.pm.server.JadePerformanceMonitorConfiguration#configurationID
     */
    public final String getConfigurationId() {
        return configurationID;
    }

    /**
     * Returns the current session ou null si aucune n'a été ouverte pour le processus courant
     * @return JadePerformanceMonitorSession
     */
    public final JadePerformanceMonitorSession getCurrentSession() {
        // Sessions are keyed by the string form of the thread from JadeUtil, so each thread sees
        // only its own session.
        return (JadePerformanceMonitorSession) getCurrentThreads().get(JadeUtil.getCurrentThread().toString());
    }

    /**
     * Returns the currentThreads.
     * @return Map
     * @see brisaren.jade.pm.server.JadePerformanceMonitorConfiguration#currentThreads
     */
    public final Map getCurrentThreads() {
        return currentThreads;
    }

    /**
     * Ne doit être utilisé que par la classe
     * @param object
     * @param methodID
     * @return le methodId de l'objet
     */
    protected final String getMethodId(final Object object, final String methodID) {
        if (object == null) {
            return null;
        }
        return object.getClass().getName() + "[" + object.toString() + "]." + methodID;
    }

    /**
     * Ne doit être utilisé que par la classe
     * @param object
     * @return le objectId de l'objet
     */
    protected final String getObjectId(final Object object) {
        if (object == null) {
            return null;
        }
        // Includes the object's toString, so two objects with equal toString text share one record
        // ID.
        return object.getClass().getName() + "[" + object.toString() + "]";
    }

    /**
     * Ne doit être utilisé que par la classe
     * @param object
     * @return le nom du package de l'objet
     */
    protected final String getPackageId(final Object object) {
        if (object == null) {
            return null;
        }
        return object.getClass().getPackage().getName();

    }

    public final boolean hasDetails() {
        return details;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        return getConfigurationId().hashCode();
    }

    /**
     * @return Returns the opened.
     */
    public final boolean isOpened() {
        return getCurrentThreads().containsKey(JadeUtil.getCurrentThread().toString());
    }

    /**
     * Ouvre une nouvelle session.
     * <p/>
     * @return l'id de la session qui vient d'être ouverte ou null si elle était déjà ouverte pour le processus courant
     */

    public final String openSession() {
        if (!isOpened()) {
            // The ID joins the configuration ID, the date and JadeDateUtil.now(). Nothing here
            // checks it against IDs already in use.
            JadePerformanceMonitorSession session = new JadePerformanceMonitorSession(getConfigurationId() + "_"
                    + JadeDateUtil.getYMDDate(new Date()) + JadeDateUtil.now());
            // The session is registered before the facade call, so it stays open locally even if
            // the facade throws.
            getCurrentThreads().put(JadeUtil.getCurrentThread().toString(), session);
            try {
                JadePerformanceMonitorServiceFacade.openSession(session.getSessionID(), hasDetails());
            } catch (Exception e) {
                JadeCodingUtil.catchException(this, "openSession()", e);
            }
            return session.getSessionID();
        } else {
            return null;
        }
    }

    /**
     * Abandonne la session du processus courant sans l'enregistrer.
     */

    public final void skip(final String layerId, final Object component, final String methodID, final String actionID) {
        if (isOpened()) {
            // Drops the thread's session without clearing its records or notifying the facade.
            getCurrentThreads().remove(JadeUtil.getCurrentThread().toString());
        }
    }

    /**
     * Appeller cette méthode au début d'une action que l'on veut mesurer. Indique un nouveau traitement à mesurer
     * <p/>
     * Si aucune session n'est ouverte, aucun traitement n'est fait. Si methodId=null: va appeler start ( layerId,
     * component), sinon appel le methodId aussi si actionId=null: va appeler start ( layerId, component), sinon appel
     * l'actionId aussi
     * <p/>
     * @param layerId
     * @param component
     * @param methodID
     * @param actionID
     */
    public final void start(final String layerId, final Object component, final String methodID, final String actionID) {
        // Levels go from broad to narrow: layer, component, package, class, object, method,
        // action. A method needs a component, and an action needs a method.
        if (isOpened()) {
            // start pour Layer Component Package ...
            if (layerId != null) {
                start(COLLECT_LAYER, layerId);
            }
            if (component != null) {

                String componentId = getComponentId(component);
                start(COLLECT_COMPONENT, componentId);

                String packageId = getPackageId(component);
                start(COLLECT_PACKAGE, packageId);

                String classId = getClassId(component);
                start(COLLECT_CLASS, classId);

                String objectId = getObjectId(component);
                start(COLLECT_OBJECT, objectId);
                if (methodID != null) {
                    String methodId = getMethodId(component, methodID);
                    start(COLLECT_METHOD, methodId);

                    if (actionID != null) {
                        String actionId = getActionId(component, methodID, actionID);
                        start(COLLECT_ACTION, actionId);
                    }

                }

            } // end start Component

        }
    }

    /**
     * Enregistre le début d'un record.
     * <p/>
     * 
     * <pre>
     *        
     *        if collectType est dans la liste des types
     *            si on est pas arrivé à le créer (currentSession non ouverte, ...)
     *                on n'ajoute pas d'enregistrement
     *            sinon
     *                  on cherche ce type existe
     *                  sinon on le créé
     *                  on ajoute le record
     *        sinon
     *          on n'ajoute rien
     *        
     * </pre>
     * @param collectType
     * @param recordId
     */

    protected final void start(final String collectType, final String recordId) {
        // A null ID is skipped rather than stored, for example a component ID from a short
        // package.
        if ((collectType != null) && (recordId != null)) {
            if (getCollectTypes().contains(collectType)) {

                JadePerformanceMonitorSession session = getCurrentSession();
                if (session != null) {
                    // The collect for a type is created on the first record of that type in this
                    // session.
                    JadePerformanceMonitorCollect collect = (JadePerformanceMonitorCollect) session.getCollects().get(
                            collectType);
                    if (collect == null) {
                        collect = new JadePerformanceMonitorCollect(collectType);
                        session.getCollects().put(collectType, collect);
                    }

                    // add new
                    if (!collect.getRecords().containsKey(recordId)) {
                        // Only reached when no record with this ID is running. A repeated start
                        // keeps the first begin time, and the first matching stop ends and removes
                        // the record.
                        JadePerformanceMonitorRecord timer = new JadePerformanceMonitorRecord(recordId);
                        collect.getRecords().put(recordId, timer);
                    }

                }
            }
        }
    }

    /**
     * Appeller cette méthode à la fin d'une action pour signaler le fin du traitement
     * <p/>
     * Si aucune session n'est ouverte, aucun traitement n'est fait. Si methodId=null: va appeler stop ( layerId,
     * component), sinon appel le methodId aussi si actionId=null: va appeler stop ( layerId, component), sinon appel
     * l'actionId aussi
     * @param layerId
     * @param component
     * @param methodID
     * @param actionID
     */
    public final void stop(final String layerId, final Object component, final String methodID, final String actionID) {
        // Builds the same IDs as start, so a stop must get the same arguments as its start to find
        // the records.
        if (isOpened()) {
            if (layerId != null) {
                stop(COLLECT_LAYER, layerId);
            }
            if (component != null) {
                String componentId = getComponentId(component);
                stop(COLLECT_COMPONENT, componentId);

                String packageId = getPackageId(component);
                stop(COLLECT_PACKAGE, packageId);

                String classId = getClassId(component);
                stop(COLLECT_CLASS, classId);

                String objectId = getObjectId(component);
                stop(COLLECT_OBJECT, objectId);

                if (methodID != null) {
                    String methodId = getMethodId(component, methodID);
                    stop(COLLECT_METHOD, methodId);

                    if (actionID != null) {
                        String actionId = getActionId(component, methodID, actionID);
                        stop(COLLECT_ACTION, actionId);
                    }

                }
            } // end stop Component
        }
    }

    /**
     * Enregistre le fin d'un record.
     * @param collectType
     * @param recordId
     */

    protected final void stop(final String collectType, final String recordId) {
        // Unlike start, the collect type list is not checked. A type that was never started has no
        // collect and is skipped.
        if ((collectType != null) && (recordId != null)) {

            JadePerformanceMonitorSession session = getCurrentSession();
            if (session != null) {
                JadePerformanceMonitorCollect collect = (JadePerformanceMonitorCollect) session.getCollects().get(
                        collectType);
                if (collect != null) {
                    // The record is removed, so a second stop for the same ID finds nothing and
                    // does nothing.
                    JadePerformanceMonitorRecord record = (JadePerformanceMonitorRecord) collect.getRecords().remove(
                            recordId);
                    if (record != null) {
                        record.stop();

                        try {
                            // Durations are read after stop() sets the end time. A send failure is
                            // only logged, and the record is already gone.
                            JadePerformanceMonitorServiceFacade.addRecord(getCurrentSession().getSessionID(),
                                    collectType, record.getID(), record.getDuration(), record.getCpuDuration());
                        } catch (Exception e) {
                            JadeCodingUtil.catchException(this, "_stop()", e);
                        }
                    }

                }
            }
        }
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString() {
        return getConfigurationId();
    }
}
