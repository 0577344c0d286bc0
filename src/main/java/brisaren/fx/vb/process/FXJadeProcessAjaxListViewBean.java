/*
 * Builds the rows of a process-step table for one named process. find runs the step search with
 * the withCurrentStep where key and loads the process definition by the search's process name. It
 * merges the definition's display overrides into defaults for every table column, then
 * generateRows turns each step result into a JadeProcessRow. Designation cells need the process
 * population to implement JadeProcessPopulationResolveDescription; when the designation column is
 * displayed with any other population, generateRows throws. Rows are appended to processRows.
 */
package brisaren.fx.vb.process;

import ch.brisaren.jade.process.business.JadeProcessServiceLocator;
import ch.brisaren.jade.process.business.conf.JadeProcessConfManager;
import ch.brisaren.jade.process.business.conf.JadeProcessDefinitionBean;
import ch.brisaren.jade.process.business.conf.JadeProcessDisplayColumn;
import ch.brisaren.jade.process.business.conf.JadeProcessTableColumn;
import ch.brisaren.jade.process.business.enumProcess.JadeProcessPropertieTypeEnum;
import ch.brisaren.jade.process.business.exceptions.ExecutionProcessException;
import ch.brisaren.jade.process.business.exceptions.JadeProcessException;
import ch.brisaren.jade.process.business.exceptions.ProprieteException;
import ch.brisaren.jade.process.business.exceptions.StepException;
import ch.brisaren.jade.process.business.handler.JadeProcessHandler;
import ch.brisaren.jade.process.business.interfaceProcess.population.JadeProcessPopulationResolveDescription;
import ch.brisaren.jade.process.business.models.process.ProcessStep;
import ch.brisaren.jade.process.business.models.process.ProcessStepSearch;
import ch.brisaren.jade.process.business.models.property.SimpleProprieteSearch;
import ch.brisaren.jade.process.business.vue.JadeProcessColumn;
import ch.brisaren.jade.process.business.vue.JadeProcessRow;

import brisaren.globall.vb.BJadePersistentObjectListViewBean;
import brisaren.jade.client.util.JadeDateUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.persistence.model.JadeAbstractModel;
import brisaren.jade.persistence.model.JadeAbstractSearchModel;
import brisaren.jade.service.provider.application.util.JadeApplicationServiceNotAvailableException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FXJadeProcessAjaxListViewBean extends BJadePersistentObjectListViewBean {

	/**
	 * tableau des definition de l'affichage de la table
	 * 
	 * @param definition
	 * @return les colonnes de la table avec leur définition d'affichage
	 */
	public static Map<JadeProcessTableColumn, JadeProcessDisplayColumn> resolveTableDefinition(
			JadeProcessDefinitionBean definition) {

		// Every enum constant first gets a default display column, so generateRows finds an entry
		// with map.get for every column even when the definition has no overrides.
		Map<JadeProcessTableColumn, JadeProcessDisplayColumn> map = new HashMap<JadeProcessTableColumn, JadeProcessDisplayColumn>();

		// on met les définitions implicites de la table
		for (JadeProcessTableColumn column : JadeProcessTableColumn.values()) {

			map.put(column, new JadeProcessDisplayColumn(column));

		}

		// on regarde si il y a des surcharge
		if (definition.getDisplayTable() != null) {
			// Keys must match JadeProcessTableColumn constant names exactly; valueOf throws
			// IllegalArgumentException for any other key.
			for (Map.Entry<String, JadeProcessDisplayColumn> entry : definition.getDisplayTable().entrySet()) {

				JadeProcessTableColumn columnEnum = JadeProcessTableColumn.valueOf(entry.getKey());
				JadeProcessDisplayColumn column = entry.getValue();
				column.setKeyEnum(column.toString());

				// Only attributes left null in the override are filled from the enum constant,
				// e.g. an override giving only a width keeps that width and takes order, search
				// name, CSS class and label from the constant.
				if (column.getOrder() == null) {
					column.setOrder(columnEnum.getOrder());
				}
				if (column.getNameSearch() == null) {
					column.setNameSearch(columnEnum.getNameSearch());
				}
				if (column.getClassCss() == null) {
					column.setClassCss(columnEnum.getClassCss());
				}
				if (column.getLibelle() == null) {
					column.setLibelle(columnEnum.getLibelle());
				}
				if (column.getWidth() == null) {
					column.setWidth(columnEnum.getWidth());
				}

				// Replaces the default entry; the override object from the definition has been
				// updated in place.
				map.put(columnEnum, column);
			}
		}
		return map;
	}

	private String nbEtape = null;
	/**
	 * generateRows adds one row per step result, in result order.
	 */
	private List<JadeProcessRow> processRows = new ArrayList<JadeProcessRow>();
	private ProcessStepSearch processStepSearch = null;
	private SimpleProprieteSearch simpleProprieteSearch = new SimpleProprieteSearch();

	public FXJadeProcessAjaxListViewBean() {
		super();
		// Created here so callers can set filters, such as the process name, before the first
		// find.
		processStepSearch = new ProcessStepSearch();
	}

	@Override
	public void find() throws Exception {

		// Set on every find, overriding any where key a caller put on the model.
		processStepSearch.setWhereKey("withCurrentStep");
		// The returned model replaces the field; its results and process name drive every later
		// step.
		processStepSearch = JadeProcessServiceLocator.getProcessStepService().search(processStepSearch);

		// The definition is looked up by the process name on the returned search, so that name
		// must be set before find.
		JadeProcessDefinitionBean definition = JadeProcessConfManager.getDefinitionPorcess(processStepSearch
				.getForNameProcess());
		Map<JadeProcessTableColumn, JadeProcessDisplayColumn> map = resolveTableDefinition(definition);

		simpleProprieteSearch.setForCsType(JadeProcessPropertieTypeEnum.PROVIDED);

		generateRows(map);

	}

	private String findNbStep(String idExecutionProcess) throws JadeProcessException,
			JadeApplicationServiceNotAvailableException, JadePersistenceException {
		// Counts the steps of one execution process, filtered by the current process name, and
		// returns the count as text for the step column.
		return String.valueOf(JadeProcessServiceLocator.getProcessStepService().count(idExecutionProcess,
				processStepSearch.getForNameProcess()));

	}

	private Map<String, HashMap<Enum<?>, String>> findProperties() throws JadeApplicationServiceNotAvailableException,
			JadeProcessException, ProprieteException, JadePersistenceException {
		// The service supplies the properties enum type for this process, which
		// findPropertiesProcess receives with the ids.
		Class classEnum = JadeProcessServiceLocator.getJadeProcesService().getClassPropertiesEnum(
				processStepSearch.getForNameProcess());

		List<String> ids = new ArrayList<String>();
		// One id per step result, in result order; an ArrayList keeps repeats when several steps
		// share an execution process.
		for (JadeAbstractModel model : processStepSearch.getSearchResults()) {
			ProcessStep process = ((ProcessStep) model);
			ids.add(process.getSimpleExecutionProcess().getIdExecutionProcess());
		}
		Map<String, HashMap<Enum<?>, String>> mapProperties = JadeProcessServiceLocator.getPropertiesService()
				.findPropertiesProcess(ids, classEnum);

		return mapProperties;
	}

	private String formateDate(String date) {
		String s_dateEnd = "";

		// Blank or zero input gives an empty string; any other value is parsed as epoch
		// milliseconds, e.g. "86400000" becomes a Date one day after the epoch before formatting,
		// and non-numeric text makes Long.valueOf throw NumberFormatException.
		if (!JadeStringUtil.isBlankOrZero(date)) {
			Date dateEnd = new Date(Long.valueOf(date));
			s_dateEnd = JadeDateUtil.getFormattedDateTime(dateEnd);
		}

		return s_dateEnd;
	}

	private void generateRows(Map<JadeProcessTableColumn, JadeProcessDisplayColumn> map)
			throws ExecutionProcessException, JadeApplicationServiceNotAvailableException, JadeProcessException,
			StepException, JadePersistenceException, ProprieteException {

		// The type of this handler's population decides whether designation cells can be filled.
		JadeProcessHandler jadeProcessHandler = JadeProcessServiceLocator.getJadeProcesService()
				.generateProcessHandler(processStepSearch.getForNameProcess());
		JadeProcessPopulationResolveDescription<Enum<?>> population = null;
		Map<String, HashMap<Enum<?>, String>> mapProperties = new HashMap<String, HashMap<Enum<?>, String>>();

		if (hasResolveDesignation(jadeProcessHandler)) {

			// hasResolveDesignation has already matched the population class, so this cast only
			// runs on a matching population.
			population = (JadeProcessPopulationResolveDescription) jadeProcessHandler.getPopulation();
			mapProperties = findProperties();
		}

		for (JadeAbstractModel model : processStepSearch.getSearchResults()) {
			ProcessStep line = (ProcessStep) model;

			// Start and end times arrive as millisecond strings; formateDate turns blank or zero
			// into an empty cell.
			String s_date = formateDate(line.getSimpleStep().getDateExecution());
			String s_dateEnd = formateDate(line.getSimpleStep().getDateEndExecution());

			// Cells are added in a fixed sequence, whatever order each column is configured with;
			// the step cell joins the step ordre and findNbStep's count, e.g. ordre 2 of 3 steps
			// gives "2/3", at the cost of one count call per row.
			JadeProcessRow row = new JadeProcessRow(line.getSimpleExecutionProcess().getId());

			// Date de Creation
			row.add(new JadeProcessColumn(map.get(JadeProcessTableColumn.DATE_CREATION), line
					.getSimpleExecutionProcess().getDate()));
			// Date de Debut d'éxécution
			row.add(new JadeProcessColumn(map.get(JadeProcessTableColumn.DATE_DEBUT_EXECUTION), s_date));
			// Date de Fin
			row.add(new JadeProcessColumn(map.get(JadeProcessTableColumn.DATE_FIN_EXECUTION), s_dateEnd));
			// Suppresion
			row.add(new JadeProcessColumn(map.get(JadeProcessTableColumn.DELETE),
					"<span class=\"deleteProcessButton\">Del</span>"));

			// Designation surchargé
			if (map.get(JadeProcessTableColumn.DESIGNATION).getDisplay()) {
				// population is set only when hasResolveDesignation matched, so the exception
				// stops find partway, with rows for earlier results already in processRows.
				if (population == null) {
					throw new JadeProcessException(
							"For display the designation the class population must implement the "
									+ "JadeProcessPopulationResolveDescription Interface");
				} else {
					row.add(new JadeProcessColumn(map.get(JadeProcessTableColumn.DESIGNATION), line
							.getSimpleExecutionProcess().getDescription()));
				}
			}

			// etape 1/3
			row.add(new JadeProcessColumn(map.get(JadeProcessTableColumn.ETAPE_XY), line.getSimpleStep().getOrdre()
					+ "/" + findNbStep(row.getId())));
			// etat
			row.add(new JadeProcessColumn(map.get(JadeProcessTableColumn.ETAT), line.getSimpleExecutionProcess()
					.getCsEtat().toLabel()));
			// id du process
			row.add(new JadeProcessColumn(map.get(JadeProcessTableColumn.ID), line.getSimpleExecutionProcess().getId()));
			// nb entité du process
			row.add(new JadeProcessColumn(map.get(JadeProcessTableColumn.NB_ENTITE), line
					.getSimpleExecutionProcess().getNbEntity()));
			// nb entité de l'etape courante

			row.add(new JadeProcessColumn(map.get(JadeProcessTableColumn.NB_ENTITE_ETAPE_COURANTE), line
					.getSimpleStep().getNbEntiteSeleced()));

			processRows.add(row);

		}
	}

	@Override
	protected JadeAbstractSearchModel getManagerModel() {
		// Returns the search that the last find replaced, so the base class sees that search's
		// results.
		return processStepSearch;
	}

	public List<JadeProcessRow> getProcessRows() {
		return processRows;
	}

	public ProcessStepSearch getProcessStepSearch() {
		return processStepSearch;
	}

	/**
	 * Tests the runtime class, so any population class that implements the interface, directly or
	 * through a superclass, matches.
	 */
	private boolean hasResolveDesignation(JadeProcessHandler jadeProcessHandler) {
		return JadeProcessPopulationResolveDescription.class.isAssignableFrom(jadeProcessHandler.getPopulation()
				.getClass());
	}

	/**
	 * Lets callers supply a prepared search; find still overwrites its where key.
	 */
	public void setProcessStepSearch(ProcessStepSearch processStepSearch) {
		this.processStepSearch = processStepSearch;
	}

}
