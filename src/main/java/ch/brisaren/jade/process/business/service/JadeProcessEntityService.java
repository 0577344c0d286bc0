package ch.brisaren.jade.process.business.service;

import ch.brisaren.jade.process.business.bean.JadeProcessEntity;
import ch.brisaren.jade.process.business.exceptions.EntiteException;
import ch.brisaren.jade.process.business.handler.JadeProcessStepHandler;
import ch.brisaren.jade.process.business.interfaceProcess.step.JadeProcessStepInterface;
import ch.brisaren.jade.process.business.models.entity.SimpleEntity;
import ch.brisaren.jade.process.business.models.entity.SimpleEntitySearch;
import ch.brisaren.jade.process.business.models.process.SimpleExecutionProcess;
import ch.brisaren.jade.process.businessimpl.models.JadeProcessExecut;

import brisaren.jade.exception.JadeApplicationException;
import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.service.provider.application.JadeApplicationService;
import brisaren.jade.service.provider.application.util.JadeApplicationServiceNotAvailableException;

import java.util.List;
import java.util.Map;

/**
 * Service for the entities of a process execution: conversion, creation, search and updates tied
 * to a step.
 */
public interface JadeProcessEntityService extends JadeApplicationService {

    /**
     * Converts the persisted SimpleEntity into the JadeProcessEntity bean, the type that
     * createEntitys takes as input.
     */
    JadeProcessEntity convertToJadeProcessEntity(SimpleEntity entity);

    /**
     * Création des entités
     * 
     * @param entitys
     * @param simpleExecutionProcess
     * @return
     * @throws EntiteException
     * @throws JadeApplicationServiceNotAvailableException
     * @throws JadePersistenceException
     */
    SimpleEntitySearch createEntitys(List<JadeProcessEntity> entitys, SimpleExecutionProcess simpleExecutionProcess)
            throws EntiteException, JadeApplicationServiceNotAvailableException, JadePersistenceException;

    /**
     * Execute toutes les entités associé à un process
     * 
     * @param step
     * @param process
     * @throws Exception
     */
    void executeAllEntity(JadeProcessStepHandler step, JadeProcessExecut process) throws Exception;

    /**
     * recherche pour une liste d'entité
     * 
     * @param idProcess
     * @param entityOnError
     * @param idsSelected
     * @return
     * @throws EntiteException
     * @throws JadeApplicationServiceNotAvailableException
     * @throws JadePersistenceException
     */
    SimpleEntitySearch findEntity(String idProcess, boolean entityOnError, List<String> idsSelected)
            throws EntiteException, JadeApplicationServiceNotAvailableException, JadePersistenceException;

    /**
     * vérifie si il n'y a pas d'entité non valide pour un execution de process
     * 
     * @param idExecutionProcess
     * @return
     * @throws EntiteException
     * @throws JadeApplicationServiceNotAvailableException
     * @throws JadePersistenceException
     */
    boolean hasEntityNoValidable(String idExecutionProcess) throws EntiteException,
            JadeApplicationServiceNotAvailableException, JadePersistenceException;

    /**
     * Initialise l'entité avant l'execution de l'étape
     * 
     * @param process
     * @throws EntiteException
     * @throws JadeApplicationServiceNotAvailableException
     * @throws JadePersistenceException
     */
    void initEntityBeforExcutingStep(JadeProcessExecut process) throws EntiteException,
            JadeApplicationServiceNotAvailableException, JadePersistenceException;

    /**
     * Takes the current step definition together with the entity, so the update is made against
     * that step.
     */
    void updateAttributManuel(SimpleEntity entity, JadeProcessStepHandler currentStepDef) throws EntiteException,
            JadeApplicationServiceNotAvailableException, JadePersistenceException;

    /**
     * Entity ids, the step key and the headers all arrive together with the step interface.
     * Callers must handle four checked exception types.
     */
    void updateEntityForInject(String idExecutionProcess, List<String> idsEntity, String idStepInject, JadeProcessStepInterface jadeProcessStepInterface, Map<Enum<?>,String> properties) throws JadePersistenceException, EntiteException, JadeApplicationServiceNotAvailableException, JadeApplicationException;

}
