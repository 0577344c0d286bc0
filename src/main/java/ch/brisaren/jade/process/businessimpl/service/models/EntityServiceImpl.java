/*
 * Reads the entities of a process execution with their log lines and typed properties, and returns
 * them grouped per entity. Log searches return flat rows that repeat the entity id.
 * searchEntityLogs and searchEntityLogsAndProperties fold consecutive rows with the same id into
 * one group, so rows must arrive ordered by that id. searchEntityWithProperties instead pages
 * plain entities and attaches properties fetched either for the whole execution or in lots of
 * entity ids. Property keys become constants of the enum class that the process service returns
 * for the execution's process name.
 */
package ch.brisaren.jade.process.businessimpl.service.models;

import ch.brisaren.jade.process.business.JadeProcessServiceLocator;
import ch.brisaren.jade.process.business.exceptions.EntiteException;
import ch.brisaren.jade.process.business.exceptions.ExecutionProcessException;
import ch.brisaren.jade.process.business.exceptions.JadeProcessException;
import ch.brisaren.jade.process.business.exceptions.ProprieteException;
import ch.brisaren.jade.process.business.models.entity.EntiteStepSearch;
import ch.brisaren.jade.process.business.models.entity.SimpleEntity;
import ch.brisaren.jade.process.business.models.entity.SimpleEntitySearch;
import ch.brisaren.jade.process.business.models.logInfo.EntityLogInfo;
import ch.brisaren.jade.process.business.models.logInfo.EntityLogInfoProperty;
import ch.brisaren.jade.process.business.models.logInfo.EntityLogInfoPropertySearch;
import ch.brisaren.jade.process.business.models.logInfo.EntityLogInfoSearch;
import ch.brisaren.jade.process.business.models.logInfo.EntityLogs;
import ch.brisaren.jade.process.business.models.logInfo.EntityLogsProperties;
import ch.brisaren.jade.process.business.models.process.SimpleExecutionProcess;
import ch.brisaren.jade.process.business.models.property.SimplePropriete;
import ch.brisaren.jade.process.business.models.property.SimpleProprieteSearch;
import ch.brisaren.jade.process.business.service.models.EntityService;
import ch.brisaren.jade.process.businessimpl.JadeProcessImplServiceLocator;
import ch.brisaren.jade.process.businessimpl.service.JadeProcessSqlUtil;

import com.google.gson.Gson;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.context.JadeThread;
import brisaren.jade.exception.JadeApplicationException;
import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.persistence.JadePersistenceManager;
import brisaren.jade.persistence.model.JadeAbstractModel;
import brisaren.jade.persistence.model.JadeAbstractSearchModel;
import brisaren.jade.service.provider.application.util.JadeApplicationServiceNotAvailableException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * service de persistence pour les entites
 */
public class EntityServiceImpl implements EntityService {

    /**
     * Permet de creer la map associant les propriete aux clees des entities
     * 
     * @param list
     *            list de proprites
     * @return Propriete mappe par clee d'entite
     */
    private Map<String, List<SimplePropriete>> createMapProperties(List<SimplePropriete> list) {
        // Groups properties by entity id and keeps their input order inside each list. An empty
        // input gives an empty map, and a null entity id becomes a key of its own, since HashMap
        // accepts null.
        Map<String, List<SimplePropriete>> mapProperties = new HashMap<String, List<SimplePropriete>>();
        for (SimplePropriete propertie : list) {
            if (!mapProperties.containsKey(propertie.getIdEntite())) {
                mapProperties.put(propertie.getIdEntite(), new ArrayList<SimplePropriete>());
            }
            mapProperties.get(propertie.getIdEntite()).add(propertie);
        }
        return mapProperties;
    }

    /**
     * Recherche les properties par lot
     * 
     * @param idsEntity
     *            les ids des entity
     * @return les properties mapper par idEntite
     * @throws JadePersistenceException
     *             exception de persistence
     * @throws EntiteException
     */
    private Map<String, List<SimplePropriete>> findProperties(List<String> idsEntity) throws JadePersistenceException,
            EntiteException {

        Map<String, List<SimplePropriete>> mapProperties = new HashMap<String, List<SimplePropriete>>();
        List<SimplePropriete> list;
        try {
            // searchByLot receives the id list, a callback that builds an unlimited-size property
            // search limited to one sublist of ids, and 2000 as the lot size.
            list = JadeProcessSqlUtil.searchByLot(idsEntity,
                    new JadeProcessSqlUtil.SearchLotExecutor<SimplePropriete>() {
                        @Override
                        public JadeAbstractSearchModel execute(List<String> ids) throws JadeApplicationException,
                                JadePersistenceException {
                            SimpleProprieteSearch searchPropiete = new SimpleProprieteSearch();
                            searchPropiete.setForListeIdEntite(ids);
                            searchPropiete.setDefinedSearchSize(JadeAbstractSearchModel.SIZE_NOLIMIT);
                            return JadeProcessImplServiceLocator.getSimpleProprieteService().search(searchPropiete);
                        }

                    }, 2000);
        } catch (JadeApplicationException e) {
            // Application errors from the lot search are wrapped in EntiteException; persistence
            // exceptions propagate unchanged.
            throw new EntiteException("Unable to search properties by lot", e);
        }
        mapProperties = createMapProperties(list);

        return mapProperties;
    }

    /**
     * Recherche les proprietes du process
     * 
     * @param idExecutionProcess
     *            l'id du process
     * @return liste de proprietes mappe sur idEntity
     * @throws JadePersistenceException
     *             exception de persistance
     * @throws EntiteException
     *             exception de l'entite
     */
    private Map<String, List<SimplePropriete>> findProperties(String idExecutionProcess) throws EntiteException,
            JadePersistenceException {
        // Loads every property of the execution in one unlimited query; it is used when the caller
        // asked for all entities instead of a page.
        SimpleProprieteSearch searchPropiete = new SimpleProprieteSearch();
        try {
            searchPropiete.setForIdExecutionProcess(idExecutionProcess);
            searchPropiete.setDefinedSearchSize(JadeAbstractSearchModel.SIZE_NOLIMIT);
            searchPropiete = JadeProcessImplServiceLocator.getSimpleProprieteService().search(searchPropiete);
        } catch (ProprieteException e) {
            throw new EntiteException("Unable to search properties by lot", e);
        } catch (JadeApplicationServiceNotAvailableException e) {
            throw new EntiteException("Unable to search properties by lot the service is not available", e);
        }
        Map<String, List<SimplePropriete>> mapProperties = new HashMap<String, List<SimplePropriete>>();
        // Applies the same grouping as createMapProperties directly to the raw search results.
        for (JadeAbstractModel model : searchPropiete.getSearchResults()) {
            SimplePropriete propertie = (SimplePropriete) model;
            if (!mapProperties.containsKey(propertie.getIdEntite())) {
                mapProperties.put(propertie.getIdEntite(), new ArrayList<SimplePropriete>());
            }
            mapProperties.get(propertie.getIdEntite()).add(propertie);
        }
        return mapProperties;
    }

    /**
     * Permet de recuperer la classe de la propriete associer au process par son id qui est passe en parametre
     * 
     * @param idExecutionProcess
     *            l'id du simpleProcess
     * @return la classe de propriete de l'entity
     * @throws JadePersistenceException
     *             Exception de persistence
     * @throws JadeProcessException
     *             Exception dans le service global
     * @throws EntiteException
     *             Exception dans l'entite
     */
    @SuppressWarnings("unchecked")
    private <T> Class<T> resolveEnumClass(String idExecutionProcess) throws JadePersistenceException,
            JadeProcessException, EntiteException {
        // Held as a raw Class and returned as Class<T> without a check, so nothing here verifies
        // it is the caller's enum; a mismatch shows up only when Enum.valueOf uses it.
        Class classEnum = null;
        try {
            SimpleExecutionProcess simpleExecutionProcess = JadeProcessImplServiceLocator
                    .getSimpleExecutionProcessService().read(idExecutionProcess);
            // The enum class is looked up by process name, so the execution has to be read first
            // to learn that name.
            classEnum = JadeProcessServiceLocator.getJadeProcesService().getClassPropertiesEnum(
                    simpleExecutionProcess.getName());
            return classEnum;
        } catch (ExecutionProcessException e) {
            throw new EntiteException("Unable to find the simpleProcesss", e);
        } catch (JadeApplicationServiceNotAvailableException e) {
            throw new EntiteException("The service for find the simpleProcess is not available", e);
        }
    }

    @Override
    public EntiteStepSearch search(EntiteStepSearch entiteStepSearch) throws EntiteException, JadePersistenceException {
        // A null model is rejected with EntiteException before it reaches the persistence manager;
        // the result is cast back to the type that was passed in.
        if (entiteStepSearch == null) {
            throw new EntiteException("Unable to search entiteStepSearch, the model passed is null!");
        }
        return (EntiteStepSearch) JadePersistenceManager.search(entiteStepSearch);
    }

    /**
     * Private overloads with the same null check; the overload is chosen by the static type of the
     * search model.
     */
    private EntityLogInfoPropertySearch search(EntityLogInfoPropertySearch search) throws EntiteException,
            JadePersistenceException {
        if (search == null) {
            throw new EntiteException("Unable to search EntityLogInfoPropertySearch, the model passed is null!");
        }
        return (EntityLogInfoPropertySearch) JadePersistenceManager.search(search);
    }

    private EntityLogInfoSearch search(EntityLogInfoSearch entityLogInfoSearch) throws EntiteException,
            JadePersistenceException {
        if (entityLogInfoSearch == null) {
            throw new EntiteException("Unable to search entityLogInfoSearch, the model passed is null!");
        }
        return (EntityLogInfoSearch) JadePersistenceManager.search(entityLogInfoSearch);
    }

    /**
     * Cree le search pour les entity
     * 
     * @param idExecutionProcess
     *            l'id du process
     * @param offset
     *            offset pour la pagination
     * @param definedSearchSize
     *            nombre d'entity
     * @return le resultat de la recherche
     * @throws EntiteException
     *             l'exception de l'entite
     * @throws JadePersistenceException
     *             l'exception persistence
     */
    private SimpleEntitySearch searchEntity(String idExecutionProcess, int offset, int definedSearchSize)
            throws EntiteException, JadePersistenceException {
        // Pages plain entities of the execution using the given offset and size.
        SimpleEntitySearch search = new SimpleEntitySearch();
        search.setForIdExecuteProcess(idExecutionProcess);
        search.setDefinedSearchSize(definedSearchSize);
        search.setOffset(offset);

        try {
            search = JadeProcessServiceLocator.getSimpleEntiteService().search(search);
            return search;
        } catch (JadeApplicationServiceNotAvailableException e) {
            throw new EntiteException("The service SimpleEntity is no available", e);
        }

    }

    @Override
    public List<EntityLogs> searchEntityLogs(EntityLogInfoSearch search) throws EntiteException,
            JadePersistenceException {

        List<EntityLogs> list = new ArrayList<EntityLogs>();

        // recherche les logs
        EntityLogInfoSearch logSearch = search;
        // logSearch is the caller's own object, so its size is set to unlimited in place; every
        // log row has to be loaded for the groups to be complete.
        logSearch.setDefinedSearchSize(JadeAbstractSearchModel.SIZE_NOLIMIT);
        logSearch = search(logSearch);

        // id holds the entity id of the previous row; when the id changes, the current group is
        // closed.
        String id = null;
        EntityLogs entityLogs = null;
        // Log parameters are stored as JSON arrays of strings and are decoded into String[] for
        // message formatting.
        Gson gson = new Gson();
        for (JadeAbstractModel model : logSearch.getSearchResults()) {
            EntityLogInfo entityLogInfo = (EntityLogInfo) model;
            // nouvelle id, ajout du groupe
            if (id == null || !id.equals(entityLogInfo.getId())) {
                // The first row has no group to close yet; each later id change appends the
                // finished group. Example: ids A, A, B give group A with two rows and group B. The
                // order A, B, A would give three groups, which is why rows must be ordered.
                if (id != null) {
                    list.add(entityLogs);
                }
                entityLogs = new EntityLogs();
                entityLogs.setSimpleEntite(entityLogInfo.getSimpleEntite());
            }
            // A row without a log description still opens a group, so an entity with no logs
            // appears with an empty log list.
            if (!JadeStringUtil.isEmpty(entityLogInfo.getDescriptionLog())) {
                // The stored description is used as a message key and resolved through JadeThread
                // with the decoded parameters.
                entityLogs.getLogs().add(
                        JadeThread.getMessage(entityLogInfo.getDescriptionLog(),
                                gson.fromJson(entityLogInfo.getParamLog(), String[].class)));
            }
            id = entityLogInfo.getId();
        }
        // The last group is never closed by an id change, so it is added here; entityLogs is still
        // null only when there were no rows, which gives an empty list.
        if (entityLogs != null) {
            list.add(entityLogs);
        }
        return list;
    }

    @Override
    public <T extends Enum<T>> List<EntityLogsProperties<T>> searchEntityLogsAndProperties(String idExecutionProcess)
            throws EntiteException, JadePersistenceException, JadeProcessException {
        // Passes offset 0 and size 0 to the paged overload; how size 0 is handled is left to the
        // search model.
        return searchEntityLogsAndProperties(idExecutionProcess, 0, 0);
    }

    @Override
    public <T extends Enum<T>> List<EntityLogsProperties<T>> searchEntityLogsAndProperties(String idExecutionProcess,
            int offset, int definedSearchSize) throws EntiteException, JadePersistenceException, JadeProcessException {

        List<EntityLogsProperties<T>> list = new ArrayList<EntityLogsProperties<T>>();
        // Each row carries an entity, a log description and a property key and value; offset and
        // size are set on this row search itself.
        EntityLogInfoPropertySearch search = new EntityLogInfoPropertySearch();
        search.setForIdExecutionProcess(idExecutionProcess);
        search.setDefinedSearchSize(definedSearchSize);
        search.setOffset(offset);
        search = search(search);


        String id = null;
        EntityLogsProperties<T> entityLogsProperties = null;
        Class<T> classEnum = null;
        try {

            // Same lookup and exception wrapping as resolveEnumClass: the execution is read to get
            // the process name, which selects the key enum.
            SimpleExecutionProcess simpleExecutionProcess = JadeProcessImplServiceLocator
                    .getSimpleExecutionProcessService().read(idExecutionProcess);
            classEnum = JadeProcessServiceLocator.getJadeProcesService().getClassPropertiesEnum(
                    simpleExecutionProcess.getName());
        } catch (ExecutionProcessException e) {
            throw new EntiteException("Unable to find the simpleProcesss", e);
        } catch (JadeApplicationServiceNotAvailableException e) {
            throw new EntiteException("The service for find the simpleProcess is not available", e);
        }

        for (JadeAbstractModel model : search.getSearchResults()) {
            EntityLogInfoProperty entity = (EntityLogInfoProperty) model;
            // nouvelle id, ajout du groupe
            if (id == null || !id.equals(entity.getId())) {
                // Same grouping as searchEntityLogs: a change of entity id appends the finished
                // group, so rows must be ordered by id.
                if (id != null) {
                    list.add(entityLogsProperties);
                }
                entityLogsProperties = new EntityLogsProperties<T>();
                entityLogsProperties.setSimpleEntite(entity.getSimpleEntite());
            }
            if (!JadeStringUtil.isEmpty(entity.getDescriptionLog())) {
                // Unlike searchEntityLogs, this keeps the raw description key and does not resolve
                // it into a message.
                entityLogsProperties.getLogs().add(entity.getDescriptionLog());
            }
            // A blank key means the row carries only a log. Otherwise the key must be an exact
            // constant name of classEnum, or Enum.valueOf throws IllegalArgumentException; a later
            // row with the same key replaces the earlier value.
            if (!JadeStringUtil.isEmpty(entity.getKeyProperty())) {
                entityLogsProperties.getProperties().put(Enum.valueOf(classEnum, entity.getKeyProperty()),
                        entity.getValueProperty());
            }

            id = entity.getId();
        }
        // Adds the last open group, as in searchEntityLogs; no rows means an empty list.
        if (entityLogsProperties != null) {
            list.add(entityLogsProperties);
        }
        return list;

    }

    @Override
    public <T extends Enum<T>> List<EntityLogsProperties<T>> searchEntityWithProperties(String idExecutionProcess,
            int offset, int definedSearchSize) throws EntiteException, JadePersistenceException, JadeProcessException,
            ProprieteException {

        List<EntityLogsProperties<T>> list = new ArrayList<EntityLogsProperties<T>>();
        // recherche des entites
        SimpleEntitySearch entitySearch = searchEntity(idExecutionProcess, offset, definedSearchSize);
        Map<String, List<SimplePropriete>> mapProperties = null;
        // recherche des properties, strategie : en lot ou par idProcess
        List<String> idsEntity = new ArrayList<String>();
        // Ids of the page's entities; they are used only by the lot-based property lookup.
        for (JadeAbstractModel model : entitySearch.getSearchResults()) {
            idsEntity.add(model.getId());
        }
        // A size of 0 is treated as the whole execution and loads all its properties in one query.
        // Any other size fetches only the listed entities' properties, in lots.
        if (definedSearchSize == 0) {
            mapProperties = findProperties(idExecutionProcess);
        } else {
            mapProperties = findProperties(idsEntity);
        }
        // classe de l'enum des cles de proprietes
        Class<T> classEnum = resolveEnumClass(idExecutionProcess);

        // association des proprietes a chaque entite
        for (JadeAbstractModel model : entitySearch.getSearchResults()) {
            // Every entity of the page yields exactly one result in search order, even when it has
            // no properties.
            SimpleEntity entity = (SimpleEntity) model;
            EntityLogsProperties<T> entityLogsProperties = new EntityLogsProperties<T>();
            entityLogsProperties.setSimpleEntite(entity);
            // Properties are looked up by the entity's idEntite, which is the key both property
            // maps are built with.
            List<SimplePropriete> properties = mapProperties.get(entity.getIdEntite());
            if (properties != null) {
                for (SimplePropriete propriete : properties) {
                    // An unknown property key makes Enum.valueOf throw IllegalArgumentException,
                    // which aborts the whole call.
                    entityLogsProperties.getProperties().put(Enum.valueOf(classEnum, propriete.getKey()),
                            propriete.getValue());
                }
            }
            list.add(entityLogsProperties);
        }
        return list;
    }
}
