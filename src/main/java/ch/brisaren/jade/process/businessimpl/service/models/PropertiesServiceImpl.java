/*
 * Stores and reads string-valued properties of a process execution. PROVIDED properties are given
 * for the whole execution. COMPUTED properties are produced during execution and can be tied to an
 * entity and a step. Keys are stored as enum text and turned back into constants with
 * Enum.valueOf, using either a caller-supplied enum class or the class the process service returns
 * for the execution's process name. Every write creates one record at a time through the simple
 * property service. The provided-properties save first checks the execution's state and replaces
 * any earlier provided values.
 */
package ch.brisaren.jade.process.businessimpl.service.models;

import ch.brisaren.jade.process.business.JadeProcessServiceLocator;
import ch.brisaren.jade.process.business.enumProcess.JadeProcessPropertieTypeEnum;
import ch.brisaren.jade.process.business.exceptions.ExecutionProcessException;
import ch.brisaren.jade.process.business.exceptions.JadeProcessException;
import ch.brisaren.jade.process.business.exceptions.ProprieteException;
import ch.brisaren.jade.process.business.models.process.SimpleExecutionProcess;
import ch.brisaren.jade.process.business.models.property.SimplePropriete;
import ch.brisaren.jade.process.business.models.property.SimpleProprieteSearch;
import ch.brisaren.jade.process.business.service.models.PropertiesService;
import ch.brisaren.jade.process.businessimpl.JadeProcessImplServiceLocator;
import ch.brisaren.jade.process.businessimpl.checkers.PropertyChecker;
import ch.brisaren.jade.process.businessimpl.models.JadeProcessExecut;
import ch.brisaren.jade.process.businessimpl.service.JadeProcessSqlUtil;

import brisaren.jade.exception.JadeApplicationException;
import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.persistence.JadePersistenceManager;
import brisaren.jade.persistence.JadePersistencePKProvider;
import brisaren.jade.persistence.model.JadeAbstractModel;
import brisaren.jade.persistence.model.JadeAbstractSearchModel;
import brisaren.jade.service.provider.application.util.JadeApplicationServiceNotAvailableException;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PropertiesServiceImpl implements PropertiesService {

    @Override
    public void deleteAllPropertiesForTheProcess(String idProcess) throws ProprieteException,
            JadeApplicationServiceNotAvailableException, JadePersistenceException {
        // Only the execution id is set on the search, so this delete is not limited to one
        // property type.
        SimpleProprieteSearch search = new SimpleProprieteSearch();
        search.setForIdExecutionProcess(idProcess);
        JadeProcessImplServiceLocator.getSimpleProprieteService().delete(search);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Map<Enum<?>, String> findAllProperties(String idExecutionProcess) throws ProprieteException,
            JadeApplicationServiceNotAvailableException, JadePersistenceException {

        SimpleProprieteSearch simpleProprieteSearch = new SimpleProprieteSearch();
        // Combines the ID_ENTITE_IS_NULL where variant with the execution id, and removes the size
        // limit so every matching row is returned.
        simpleProprieteSearch.setWhereKey("ID_ENTITE_IS_NULL");
        simpleProprieteSearch.setForIdExecutionProcess(idExecutionProcess);
        simpleProprieteSearch.setDefinedSearchSize(JadeAbstractSearchModel.SIZE_NOLIMIT);
        simpleProprieteSearch = JadeProcessImplServiceLocator.getSimpleProprieteService()
                .search(simpleProprieteSearch);

        JadeAbstractModel[] models = simpleProprieteSearch.getSearchResults();

        // The execution is read again to get its process name, which selects the enum class used
        // to rebuild the keys.
        return generateProperties(idExecutionProcess, models);
    }

    /**
     * Groups computed properties by entity id. For example, rows (E1,A,x), (E1,B,y) and (E2,A,z)
     * become {E1:{A:x,B:y}, E2:{A:z}}. A stored key that is not a constant of classEnum makes
     * Enum.valueOf throw IllegalArgumentException.
     */
    @SuppressWarnings({ "unchecked" })
    @Override
    public <T extends Enum<T>> Map<String, Map<T, String>> findDataEntity(List<String> idEntities, Class<T> classEnum)
            throws JadePersistenceException, JadeApplicationException {

        Map<String, Map<T, String>> map = new ConcurrentHashMap<String, Map<T, String>>();
        List<SimplePropriete> list = this.findPropertiesComputed(idEntities);

        for (SimplePropriete simplePropriete : list) {
            // The inner map for an entity is created the first time one of its rows is seen. Later
            // rows for that entity add to the same map.
            if (!map.containsKey(simplePropriete.getIdEntite())) {
                map.put(simplePropriete.getIdEntite(), new HashMap<T, String>());
            }

            map.get(simplePropriete.getIdEntite()).put(Enum.valueOf(classEnum, simplePropriete.getKey()),
                    simplePropriete.getValue());
        }

        return map;
    }

    /**
     * Flattens all computed properties of one entity into a single map. If two rows share a key,
     * the one iterated later overwrites the earlier value.
     */
    @Override
    public Map<Enum<?>, String> findDataEntity(String idEntity, Class classEnum) throws ProprieteException,
            JadeApplicationServiceNotAvailableException, JadePersistenceException {
        HashMap<Enum<?>, String> properties = new HashMap<Enum<?>, String>();
        SimpleProprieteSearch search = findPropertiesComputed(idEntity);
        for (JadeAbstractModel model : search.getSearchResults()) {
            SimplePropriete simplePropriete = (SimplePropriete) model;
            properties.put(Enum.valueOf(classEnum, simplePropriete.getKey()), simplePropriete.getValue());
        }
        return properties;
    }

    public List<SimplePropriete> findPropertiesComputed(List<String> idEntities) throws JadePersistenceException,
            JadeApplicationException {
        // The id list is searched lot by lot through JadeProcessSqlUtil.searchByLot. Each call of
        // execute builds a fresh unlimited search of COMPUTED properties for the ids of one lot,
        // and 2000 is the lot size given to the utility.
        List<SimplePropriete> list = JadeProcessSqlUtil.searchByLot(idEntities,
                new JadeProcessSqlUtil.SearchLotExecutor<SimplePropriete>() {
                    @Override
                    public JadeAbstractSearchModel execute(List<String> ids) throws JadeApplicationException,
                            JadePersistenceException {
                        SimpleProprieteSearch simpleProprieteSearch = new SimpleProprieteSearch();
                        simpleProprieteSearch.setForListeIdEntite(ids);
                        simpleProprieteSearch.setForCsType(JadeProcessPropertieTypeEnum.COMPUTED);
                        simpleProprieteSearch.setDefinedSearchSize(JadeAbstractSearchModel.SIZE_NOLIMIT);
                        return JadeProcessImplServiceLocator.getSimpleProprieteService().search(simpleProprieteSearch);
                    }
                }, 2000);
        return list;
    }

    @Override
    public SimpleProprieteSearch findPropertiesComputed(String idEntity) throws ProprieteException,
            JadeApplicationServiceNotAvailableException, JadePersistenceException {
        SimpleProprieteSearch simpleProprieteSearch = new SimpleProprieteSearch();
        simpleProprieteSearch.setForIdEntite(idEntity);
        simpleProprieteSearch.setForCsType(JadeProcessPropertieTypeEnum.COMPUTED);
        simpleProprieteSearch.setDefinedSearchSize(JadeAbstractSearchModel.SIZE_NOLIMIT);
        // The return value of the service call is not used. The method returns the same search
        // instance it passed in, so the caller sees whatever results the service placed on that
        // object.
        JadeProcessImplServiceLocator.getSimpleProprieteService().search(simpleProprieteSearch);
        return simpleProprieteSearch;
    }

    @SuppressWarnings({ "unchecked" })
    @Override
    public <T extends Enum<T>> Map<String, HashMap<Enum<T>, String>> findPropertiesProcess(List<String> ids,
            Class<T> classEnum) throws ProprieteException, JadeApplicationServiceNotAvailableException,
            JadePersistenceException {

        // Groups the properties of several executions by execution id. The LinkedHashMap keeps
        // executions in the order their first row arrives.
        SimpleProprieteSearch search = new SimpleProprieteSearch();
        search.setForInIdExutionProcess(ids);

        Map<String, HashMap<Enum<T>, String>> res = new LinkedHashMap<>();

        // With an empty id list no query runs, and an empty map is returned.
        if (ids.size() > 0) {
            search.setWhereKey("ID_ENTITE_IS_NULL");
            search.setForListeIdEntite(ids);
            search.setDefinedSearchSize(JadeAbstractSearchModel.SIZE_NOLIMIT);
            search = JadeProcessImplServiceLocator.getSimpleProprieteService().search(search);

            JadeAbstractModel[] models = search.getSearchResults();

            for (JadeAbstractModel model : models) {
                SimplePropriete simplePropriete = (SimplePropriete) model;

                String key = simplePropriete.getIdExecutionProcess();

                if (!res.containsKey(key)) {
                    res.put(key, new HashMap<Enum<T>, String>());
                }

                // As in the other readers, a key unknown to classEnum throws
                // IllegalArgumentException, and a repeated key within one execution keeps the last
                // value.
                res.get(key).put(Enum.valueOf(classEnum, simplePropriete.getKey()), simplePropriete.getValue());

            }
        }

        return res;
    }

    @Override
    public Map<Enum<?>, String> findPropertiesProvided(String idExecutionProcess) throws ProprieteException,
            JadeApplicationServiceNotAvailableException, JadePersistenceException {
        // Reads only the PROVIDED properties of one execution, without a size limit, and rebuilds
        // their keys with the enum class of that execution's process.
        SimpleProprieteSearch simpleProprieteSearch = new SimpleProprieteSearch();
        simpleProprieteSearch.setForIdExecutionProcess(idExecutionProcess);
        simpleProprieteSearch.setForCsType(JadeProcessPropertieTypeEnum.PROVIDED);
        simpleProprieteSearch.setDefinedSearchSize(JadeAbstractSearchModel.SIZE_NOLIMIT);
        simpleProprieteSearch = JadeProcessImplServiceLocator.getSimpleProprieteService()
                .search(simpleProprieteSearch);

        JadeAbstractModel[] models = simpleProprieteSearch.getSearchResults();

        return generateProperties(idExecutionProcess, models);
    }

    /**
     * Asks the process service for the properties enum of the given process name and converts
     * every row's key with it. A lookup failure is rethrown as ProprieteException with the cause
     * attached.
     */
    private HashMap<Enum<?>, String> generateProperties(JadeAbstractModel[] models, String keyNameProcess)
            throws JadePersistenceException, JadeApplicationServiceNotAvailableException, ProprieteException {
        HashMap<Enum<?>, String> properties = new HashMap<Enum<?>, String>();
        @SuppressWarnings("rawtypes")
        Class classEnum = null;
        try {
            classEnum = JadeProcessServiceLocator.getJadeProcesService().getClassPropertiesEnum(keyNameProcess);
        } catch (JadeProcessException e) {
            throw new ProprieteException("Unable to get class for enum", e);
        }

        for (JadeAbstractModel model : models) {
            SimplePropriete simplePropriete = (SimplePropriete) model;
            properties.put(Enum.valueOf(classEnum, simplePropriete.getKey()), simplePropriete.getValue());
        }
        return properties;
    }

    /**
     * The argument order tells the two overloads apart: this one takes the execution id, reads the
     * execution for its name and delegates to the name-based overload. A failed read becomes a
     * ProprieteException.
     */
    @SuppressWarnings({ "rawtypes" })
    private HashMap<Enum<?>, String> generateProperties(String idExecutionProcess, JadeAbstractModel[] models)
            throws JadePersistenceException, JadeApplicationServiceNotAvailableException, ProprieteException {
        HashMap<Enum<?>, String> properties = new HashMap<Enum<?>, String>();

        try {

            SimpleExecutionProcess simpleExecutionProcess = JadeProcessImplServiceLocator
                    .getSimpleExecutionProcessService().read(idExecutionProcess);
            properties = generateProperties(models, simpleExecutionProcess.getName());
            return properties;
        } catch (ExecutionProcessException e) {
            throw new ProprieteException("Unable to read the process", e);
        }
    }

    /**
     * Saves each entry as a COMPUTED property tied to the given entity, to the execution's id and
     * to its current step at the time of the call. A null map saves nothing.
     */
    @SuppressWarnings({ "rawtypes" })
    @Override
    public void saveProperties(Map<Enum<?>, String> properties, String idEntite, JadeProcessExecut jadeProcessExecut)
            throws ProprieteException, JadeApplicationServiceNotAvailableException, JadePersistenceException {

        SimplePropriete simpleValeurTraitee = null;
        boolean useProviderKey = false;
        if (properties != null) {
            JadePersistencePKProvider jadePersistencePKProvider = null;
            // reserve the primary keys in one go when several properties are saved
            if (properties.size() > 1) {
                // With two or more entries, one provider reserves exactly properties.size() keys,
                // and each record takes the next one. A single entry leaves the id unset for the
                // create call.
                useProviderKey = true;
                jadePersistencePKProvider = JadePersistenceManager.getPrimaryKeyProvider(SimplePropriete.class,
                        properties.size());
            }

            for (Enum key : properties.keySet()) {
                simpleValeurTraitee = new SimplePropriete();
                if (useProviderKey == true) {
                    simpleValeurTraitee.setId(jadePersistencePKProvider.getNextPrimaryKey());
                }
                // Readers rebuild the key with Enum.valueOf, which matches name(). Storing
                // toString therefore reads back correctly only while the enum does not override
                // toString.
                simpleValeurTraitee.setKey(key.toString());
                simpleValeurTraitee.setCsType(JadeProcessPropertieTypeEnum.COMPUTED);
                simpleValeurTraitee.setValue(properties.get(key));
                simpleValeurTraitee.setIdEntite(idEntite);
                simpleValeurTraitee.setIdStep(jadeProcessExecut.getSimpleExecutionProcess().getIdCurrentStep());
                simpleValeurTraitee.setIdExecutionProcess(jadeProcessExecut.getSimpleExecutionProcess()
                        .getIdExecutionProcess());

                JadeProcessImplServiceLocator.getSimpleProprieteService().create(simpleValeurTraitee);
            }
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void saveProperties(String idProcess, Map<Enum<?>, String> properties) throws ProprieteException,
            JadeApplicationServiceNotAvailableException, JadePersistenceException {

        try {
            // The execution is read and checked by PropertyChecker.checkForUpdate before anything
            // is deleted, so a failed check leaves the stored values untouched.
            PropertyChecker.checkForUpdate(JadeProcessImplServiceLocator.getSimpleExecutionProcessService().read(
                    idProcess));
        } catch (ExecutionProcessException e1) {
            throw new ProprieteException("Unable to read the process for check the state", e1);
        }

        // A null map skips both the delete and the inserts, so existing provided properties are
        // kept.
        if (properties != null) {
            SimpleProprieteSearch search = new SimpleProprieteSearch();
            search.setForIdExecutionProcess(idProcess);
            search.setForCsType(JadeProcessPropertieTypeEnum.PROVIDED);
            // All PROVIDED rows of the execution are deleted before the new ones are created, so
            // the map replaces them. For example, stored {A,B} saved with {A} leaves only A.
            JadeProcessImplServiceLocator.getSimpleProprieteService().delete(search);

            SimplePropriete simpleValeurTraitee = null;
            for (Enum key : properties.keySet()) {
                simpleValeurTraitee = new SimplePropriete();
                simpleValeurTraitee.setKey(key.toString());
                simpleValeurTraitee.setValue(properties.get(key));
                simpleValeurTraitee.setCsType(JadeProcessPropertieTypeEnum.PROVIDED);
                simpleValeurTraitee.setIdExecutionProcess(idProcess);
                JadeProcessImplServiceLocator.getSimpleProprieteService().create(simpleValeurTraitee);
            }
        }
    }

    @SuppressWarnings({ "rawtypes" })
    @Override
    public void savePropertiesComputed(String idProcess, Map<Enum<?>, String> properties) throws ProprieteException,
            JadeApplicationServiceNotAvailableException, JadePersistenceException {

        // Saves COMPUTED properties tied only to the execution, without an entity, step or state
        // check. Nothing is deleted first, so earlier computed rows stay.
        if (properties != null) {

            SimplePropriete simpleValeurTraitee = null;
            for (Enum key : properties.keySet()) {
                simpleValeurTraitee = new SimplePropriete();
                simpleValeurTraitee.setKey(key.toString());
                simpleValeurTraitee.setValue(properties.get(key));
                simpleValeurTraitee.setCsType(JadeProcessPropertieTypeEnum.COMPUTED);
                simpleValeurTraitee.setIdExecutionProcess(idProcess);
                JadeProcessImplServiceLocator.getSimpleProprieteService().create(simpleValeurTraitee);
            }
        }
    }
}
