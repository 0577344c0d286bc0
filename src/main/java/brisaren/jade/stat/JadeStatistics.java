package brisaren.jade.stat;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeAbstractSavable;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Classe singleton pour la gestion des statistiques.
 */
public final class JadeStatistics extends JadeAbstractSavable {
    private static final String FALSE = "false";
    private static JadeStatistics singleton = null;
    private static final String STARTED = "started";

    private static final String TRUE = "true";

    static {
        // Created once at class load, so getInstance() never returns null and needs no locking.
        singleton = new JadeStatistics();
    }

    /**
     * Retourne l'unique instance du tracker de statistiques.
     * 
     * @return JadeStatistics
     */
    public static JadeStatistics getInstance() {
        return JadeStatistics.singleton;
    }

    /**
     * Retourne le nom du tracker.
     * 
     * @return String
     */
    public static String getName() {
        return JadeStatistics.getInstance().toString();
    }

    /**
     * Retourne 'true' si le tracker a été démarré.
     * 
     * @return boolean
     */
    public static boolean isStarted() {
        if (JadeStatistics.getInstance() == null) {
            return false;
        }
        return JadeStatistics.getInstance()._isStarted();
    }

    /**
     * Retourne 'utc time' en millisecondes (conseillé pour l'utilisation des statitiques).
     * 
     * @return long
     */
    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * Remise à zéro des compteurs.
     */
    public static void resetTracker() {
        // Drops every token but keeps the started flag, so recording goes on with fresh counters.
        JadeStatistics.getInstance().getRecordsAsMap().clear();
    }

    /**
     * Démarrage du tracker.
     */
    public static void startTracker() {
        // Only the flag changes and existing records are kept. Measures ended while the tracker is
        // stopped are dropped in JadeStatisticsCollect.end(), never queued.
        JadeStatistics.getInstance().setStarted(true);
    }

    /**
     * Arrête du tracker.
     */
    public static void stopTracker() {
        JadeStatistics.getInstance().setStarted(false);
    }

    /**
     * One record per token: every measure ended with the same token adds to that record.
     * addStatistic, addRecord and getRecords lock the map, not the instance: a save holds the instance while it
     * logs, and logging adds statistics.
     */
    private Map<String, JadeStatisticsRecord> records = new HashMap<String, JadeStatisticsRecord>();

    /**
     * Starts stopped: nothing is recorded until startTracker() or a <started>true</started>
     * element.
     */
    private boolean started = false;

    /**
     * Ctor.
     */
    private JadeStatistics() {
        super();
    }

    /**
     * Retourne 'true' si le tracker est démarré.
     * 
     * @return boolean
     */
    protected boolean _isStarted() {
        return started;
    }

    @Override
    protected void addRecord(Comparable record) {
        // The argument must be a JadeStatisticsRecord. A record whose token already exists
        // replaces the old one, and the counts are not merged.
        JadeStatisticsRecord statisticsRecord = (JadeStatisticsRecord) record;
        synchronized (records) {
            getRecordsAsMap().put(statisticsRecord.getToken(), statisticsRecord);
        }
    }

    /**
     * Ajout d'une mesure au tracker. <br>
     * <i>Attention, la méthode 'end()' doit être appellée pour une entrée corrrecte du record</i>
     * 
     * @param collectedData
     *            données collectées pour une mesure
     */
    protected void addStatistic(JadeStatisticsCollect collectedData) {
        if (collectedData == null) {
            return;
        }

        synchronized (records) {
            JadeStatisticsRecord record = getRecordsAsMap().get(collectedData.getToken());
            if (record == null) {
                record = new JadeStatisticsRecord(collectedData.getToken());
                getRecordsAsMap().put(record.getToken(), record);
            }

            // Ajout des valeurs
            long duration = (collectedData.getEndTime() - collectedData.getBeginTime());
            // If the clock moves back between the constructor and end(), the duration would be
            // negative. It is counted as 0 ms, so the count still grows. For example, begin 1000 and
            // end 1250 add 250 ms.
            if (duration < 0) {
                duration = 0;
            }
            record.addStatistics(duration);
        }
    }

    /**
     * Fermeture de toutes les ressources
     * 
     * @exception throws
     *                Throwable en cas d'erreur
     */
    @Override
    @SuppressWarnings("deprecation")
    protected void finalize() throws Throwable {
        // Records are cleared after the superclass shutdown has saved them.
        shutdown();
        super.finalize();
    }

    @Override
    public String getRecordColumns() {
        // Column order must match getRecordValues.
        return "Token;TotalTime;Count;AverageTime";
    }

    @Override
    public Collection<JadeStatisticsRecord> getRecords() {
        // The TreeMap copy sorts by token and gives a snapshot. Measures added later do not appear
        // in the returned collection.
        synchronized (records) {
            Map<String, JadeStatisticsRecord> sortedMap = new TreeMap<String, JadeStatisticsRecord>(getRecordsAsMap());
            return sortedMap.values();
        }
    }

    protected Map<String, JadeStatisticsRecord> getRecordsAsMap() {
        return records;
    }

    @Override
    public String getRecordValues(Comparable record) {
        if (record == null) {
            return null;
        }

        JadeStatisticsRecord statisticsRecord = (JadeStatisticsRecord) record;
        // Example: "login;750;3;250".
        return statisticsRecord.getToken() + ';' + statisticsRecord.getTotalTime() + ';' + statisticsRecord.getCount()
                + ';' + statisticsRecord.getAverageTime();
    }

    @Override
    public synchronized void initialize(Node node) throws JadeInitializationException {
        // A null node leaves records and the started flag unchanged.
        if (node == null) {
            return;
        }

        super.initialize(node);
        NodeList childs = node.getChildNodes();
        for (int i = 0; i < childs.getLength(); i++) {
            Node currentNode = childs.item(i);

            if (currentNode == null) {
                continue;
            }

            // Only element children are read; text and comments between tags are ignored.
            switch (currentNode.getNodeType()) {
                case Node.ELEMENT_NODE:
                    Element element = (Element) currentNode;
                    // The tag name is matched ignoring case. If the tag appears more than once,
                    // the last one wins.
                    if (element.getNodeName().equalsIgnoreCase(JadeStatistics.STARTED)) {
                        // Un tag vide n'a pas de noeud texte
                        Node firstChild = element.getFirstChild();
                        String value = firstChild == null ? null : firstChild.getNodeValue();
                        // An empty tag, a blank value or "false" stops the tracker. Values are not
                        // trimmed, so " true " goes to the warning branch.
                        if (JadeStringUtil.isBlank(value) || value.equalsIgnoreCase(JadeStatistics.FALSE)) {
                            stopTracker();
                            if (!Jade.isSilent()) {
                                JadeLogger.info(this, "  - started=false");
                            }
                        } else {
                            if (value.equalsIgnoreCase(JadeStatistics.TRUE)) {
                                startTracker();
                                if (!Jade.isSilent()) {
                                    JadeLogger.info(this, "  - started=true");
                                }
                            } else {
                                // Any other value also stops the tracker, so a bad setting never
                                // leaves it running. This warning is logged even in silent mode.
                                stopTracker();
                                JadeLogger.warn(this, "  - wrong value for tag <started> ("
                                        + element.getFirstChild().getNodeValue() + ')');
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Pour forcer l'état arrêté ou non d'un tracker
     * 
     * @param started
     *            true => DEMARRE, false => NON-DEMARRE.
     */
    protected void setStarted(boolean started) {
        this.started = started;
    }

    /**
     * Fermeture de toutes les ressources
     */
    @Override
    public void shutdown() {
        // The started flag is left as it was.
        super.shutdown();
        getRecordsAsMap().clear();
    }

    /**
     * Retourne le nom du tracker
     * 
     * @return String nom du tracker
     */
    @Override
    public String toString() {
        return "Brisaren JADE Statistics Tracker";
    }
}
