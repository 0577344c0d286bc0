package brisaren.jade.http;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeAbstractSavable;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <H1>Description: <i>Statistiques fines des appels faient au travers HTTP</i></H1> Pattern SINGLETON
 */
public final class JadeHttpStatistics extends JadeAbstractSavable {
	/**
	 * Accepted values of the <started> tag, compared case-insensitively. A blank value counts as
	 * false.
	 */
	private static final String FALSE = "false";
	private static JadeHttpStatistics singleton = null;
	private static final String STARTED = "started";
	private static final String TRUE = "true";

	static {
		// Built eagerly at class load; all static helpers go through this one instance.
		singleton = new JadeHttpStatistics();
	}

	public static JadeHttpStatistics getInstance() {
		return singleton;
	}

	public static String getName() {
		return getInstance().toString();
	}

	/**
	 * Permet et test l'état des statistiques
	 * 
	 * @return true si les stats sont en cours d'enregistrement
	 */
	public static boolean isStarted() {
		return getInstance()._isStarted();
	}

	/**
	 * Retourne le temps actuel
	 * 
	 * @return temps en milli-secondes
	 */
	public static long now() {
		// Milliseconds since the epoch. Differences of these values give the durations stored in
		// records.
		return System.currentTimeMillis();
	}

	/**
	 * Remise à zéro des stats
	 */
	public static void resetTracker() {
		// Clears the shared map, so collects of threads still running are dropped too and their
		// endCollect records nothing.
		getInstance().getRecordsMaps().clear();
	}

	/**
	 * Démarre l'enregistrement des stats
	 */
	public static void startTracker() {
		// Only toggles recording. Collects are still created and timed while stopped, but end()
		// does not add them.
		getInstance().setStarted(true);
	}

	/**
	 * Arrète l'enregistrement des stats
	 */
	public static void stopTracker() {
		getInstance().setStarted(false);
	}

	/**
	 * Holds both the per-action records and the collects of threads in progress, keyed by
	 * Thread.toString(). getThreads returns this same map.
	 */
	private Map records = new HashMap(); // Map<String, JadeHttpStatisticsCollect> ou Map<String, JadeHttpStatisticsRecord>

	private boolean started = false;

	/**
	 * Constructeur privé
	 */
	private JadeHttpStatistics() {
		super();
	}

	/**
	 * Test si les records sont enregistrés
	 * 
	 * @return true si enregistrés
	 */
	protected boolean _isStarted() {
		return started;
	}

	/**
	 * Ajout d'un Statement SQL lancé dans le contexte du thread appelant la méthode
	 */
	public void addJdbcStatement() {
		// Récupération du collecteur en cours
		JadeHttpStatisticsCollect httpCollect = getCurrentCollect();
		// Null when the calling thread has no pending startCollect, and the JDBC event is then
		// ignored.
		if (httpCollect != null) {
			// Ajout du record
			httpCollect.addJdbcStatement();
		}
	}

	/**
	 * Ajout d'un enregistrement brute dans les records
	 * 
	 * @param record
	 *            l'enregistrement à ajouter
	 */
	@Override
	protected synchronized void addRecord(Comparable record) {
		// Convertion du record récupéré
		JadeHttpStatisticsRecord statisticsRecord = (JadeHttpStatisticsRecord) record;
		// Ajout du record
		getRecordsMaps().put(statisticsRecord.getAction(), statisticsRecord);
	}

	/**
	 * Ajout d'un enregistrement stat dans les records
	 * 
	 * @param collectedData
	 *            les données
	 */
	protected synchronized void addStatistic(JadeHttpStatisticsCollect collectedData) {
		// Contrôle sur le collecteur
		if (collectedData == null) {
			// Return silently
			return;
		}
		// Recherche du record stats déjà existant
		JadeHttpStatisticsRecord record = ((JadeHttpStatisticsRecord) getRecordsMaps().get(collectedData.getAction()));
		// SI n'existe pas
		if (record == null) {
			// Création du nouveau record
			record = new JadeHttpStatisticsRecord(collectedData.getAction());
			// Ajout du record
			getRecordsMaps().put(record.getAction(), record);
		}

		// Calcul de la durée de lancement du service
		long duration = collectedData.getEndTime() - collectedData.getBeginTime();
		// Clamped so that a clock set back during the call cannot lower the total time.
		if (duration < 0) {
			duration = 0;
		}

		// Ajout des stats sur le record
		record.addStatistics(duration, collectedData.getJdbcCount(), collectedData.getJdbcDuration());
	}

	/**
	 * Enregistrement du début d'un appel SQL dans le contexte du thread appelant la méthode
	 */
	public void beginJdbc() {
		// Récupération du collecteur en cours
		JadeHttpStatisticsCollect httpCollect = getCurrentCollect();
		if (httpCollect != null) {
			// Ajout du record
			httpCollect.beginJdbc();
		}
	}

	/**
	 * Fin de la collecte des stats
	 */
	public synchronized void endCollect() {
		// Si le thread n'est pas mapper ON sort
		if (getThreads().containsKey(Thread.currentThread().toString())) {
			// Récupération du service dans la liste des threads
			JadeHttpStatisticsCollect collect = (JadeHttpStatisticsCollect) getThreads().remove(
					Thread.currentThread().toString());
			// Enregistrement de la fin et ajout aux stats si l'enregistrement est actif
			collect.end();
		}
	}

	/**
	 * Fin de l'enregistrement d'un appel SQL dans le contexte du thread appelant la méthode
	 */
	public void endJdbc() {
		// Récupération du collecteur en cours
		JadeHttpStatisticsCollect httpCollect = getCurrentCollect();
		if (httpCollect != null) {
			// Ajout du record
			httpCollect.endJdbc();
		}
	}

	/**
	 * Méthode de dernière chance appelée par le GC lors de la destruction de la classe
	 * 
	 * @exception java.lang.Throwable
	 *                en cas de problème
	 */
	@Override
	protected void finalize() throws Throwable {
		// Appel de l'arret du service
		shutdown();
		// Appel du finalizer de la classe mère
		super.finalize();
	}

	/**
	 * Récupère le JadeHttpStatisticsCollect du contexte thread courant
	 * 
	 * @return le collecteur
	 */
	public synchronized JadeHttpStatisticsCollect getCurrentCollect() {
		// SI nom mémorisé
		if (getThreads().containsKey(Thread.currentThread().toString())) {
			// Renvoi du JadeHttpStatisticsCollect
			return (JadeHttpStatisticsCollect) getThreads().get(Thread.currentThread().toString());
		}
		// Renvoi null
		return null;
	}

	/**
	 * <H1>Description:</H1> Renvoi le nom des colonnes
	 * 
	 * @return les colonnes du CSV
	 */
	@Override
	public String getRecordColumns() {
		// Seven columns, in the order getRecordValues writes them.
		return "Action;Count;TotalTime;AverageTime;JDBC_count;JDBC_duration;JDBC_average";
	}

	@Override
	public synchronized Collection getRecords() {
		// Copied into a TreeMap so values come out sorted by key, which is the action name for
		// records. The live map stays unsorted. Collects in progress are left out.
		TreeMap sorted = new TreeMap(getRecordsMaps());
		for (Iterator it = sorted.values().iterator(); it.hasNext();) {
			if (!(it.next() instanceof JadeHttpStatisticsRecord)) {
				it.remove();
			}
		}
		return sorted.values();
	}

	protected Map getRecordsMaps() {
		return records;
	}

	/**
	 * Renvoi les valeurs d'un record
	 * 
	 * @param record
	 *            le record
	 * @return ses valeurs
	 */
	@Override
	public String getRecordValues(Comparable record) {
		// Nullité
		if (record == null) {
			// A null record gives a null line, not an empty one.
			return null;
		}
		// Convertion
		JadeHttpStatisticsRecord statisticsRecord = (JadeHttpStatisticsRecord) record;
		// Renvoi des valeurs
		return statisticsRecord.getAction() + ";" + statisticsRecord.getCount() + ";"
				+ statisticsRecord.getTotalTime() + ";" + statisticsRecord.getAverageTime() + ";"
				+ statisticsRecord.getJdbcCount() + ";" + statisticsRecord.getJdbcTotalTime() + ";"
				+ statisticsRecord.getJdbcAverageTime();
	}

	/**
	 * Permet de récupérer la liste des threads registered
	 * 
	 * @return la liste
	 */
	protected Map getThreads() {
		// Same map as getRecordsMaps, not a separate one.
		return records;
	}

	/**
	 * Initialisation du service JadeHttpStatistics
	 * 
	 * @param node
	 *            le nœud de configuration
	 * @exception JadeInitializationException
	 *                en cas de problème d'initialisation
	 */
	@Override
	public synchronized void initialize(Node node) throws JadeInitializationException {
		// SI node nul
		if (node == null) {
			// Return silencieux
			return;
		}

		// Appel de la mère
		super.initialize(node);

		// Récupération de tous les enfants
		NodeList childs = node.getChildNodes();

		// Lecture des tags
		for (int i = 0; i < childs.getLength(); i++) {
			Node currentNode = childs.item(i);
			// NON Nullite
			if (currentNode != null) {
				// Lecture du type
				switch (currentNode.getNodeType()) {
					// Only element children are read; text and comment nodes fall through the
					// switch.
					case Node.ELEMENT_NODE:
						Element element = (Element) currentNode;
						if (element.getNodeName().equalsIgnoreCase(STARTED)) {
							// Value
							String value = element.getFirstChild() == null ? "" : element.getFirstChild().getNodeValue();
							// Blank or "false" stops recording. Any value other than "true" also
							// stops it, with a warning.
							if (JadeStringUtil.isBlank(value) || (value.equalsIgnoreCase(FALSE))) {
								// Arret
								stopTracker();
								// Log
								if (!Jade.isSilent()) {
									JadeLogger.info(this, "  - started=false");
								}
							} else if (value.equalsIgnoreCase(TRUE)) {
								// Demarre
								startTracker();
								// Log
								if (!Jade.isSilent()) {
									JadeLogger.info(this, "  - started=true");
								}
							} else {
								stopTracker();
								JadeLogger.warn(this, "  - wrong value for tag <started> ("
										+ element.getFirstChild().getNodeValue() + ")");
							}
						}
				}
			}
		}

	}

	/**
	 * Set l'état d'activion des stats
	 * 
	 * @param started
	 */
	protected void setStarted(boolean started) {
		this.started = started;
	}

	/**
	 * Arret du service
	 */
	@Override
	public void shutdown() {
		// Nettoyage de la liste des records
		getRecordsMaps().clear();
		// Appel du mère
		super.shutdown();
	}

	/**
	 * Ajout du start des stats dans le contexte du thread sui appelé
	 * 
	 * @param action
	 */
	public synchronized void startCollect(String action) {
		// Si le thread n'est pas mapper
		if (!getThreads().containsKey(Thread.currentThread().toString())) {
			// Ajout du service dans la liste des threads
			getThreads().put(Thread.currentThread().toString(), new JadeHttpStatisticsCollect(action));
		}
	}

	/**
	 * <H1>Description:</H1>
	 * 
	 * @return le nom du service
	 */
	@Override
	public String toString() {
		// Also returned by getName().
		return "Brisaren JADE HTTP Statistics Tracker";
	}
}
