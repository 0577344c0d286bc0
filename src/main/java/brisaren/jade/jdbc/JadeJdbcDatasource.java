package brisaren.jade.jdbc;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.xml.JadeXmlReaderException;
import brisaren.jade.client.xml.JadeXmlUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.common.JadeVerbose;
import brisaren.jade.common.JadeVerboseComponentsService;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.patterns.JadeAbstractService;
import brisaren.jade.stat.JadeStatistics;
import brisaren.jade.stat.JadeStatisticsCollect;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Classe abstraite qui doit servir de base à la réalisation de la connection à n'importe quelle base de
 * données. La classe a été rédigée de sorte qu'elle puisse faire office à la fois de classe de control et de classe
 * entité. <br>
 * <br>
 * Pour réaliser une nouvelle connection à une nouvelle base de donnée, il convient de créer un connecteur jdbc sous la
 * forme d'une sous-classe du type :
 * 
 * <pre>
 * public class JadeJdbcDatasourceXXX extends JadeJdbcDatasource {
 *   [...]
 * }
 * </pre>
 * 
 * A effectuer dans cette classe :<br>
 * <ul>
 * <li>Implémenter la méthode <code>void _start()</code> pour enregistrer le driver
 * <li>Implémenter la méthode
 * 
 * <pre>
 * initialize(Properties properties)
 * </pre>
 * 
 * pour récupérer les paramètres spécifiques au driver
 * <li>Implémenter la méthode <code>Connection createNewConnection(String user, String passwd)</code> qui permet de
 * créer effectivement une connection sur un serveur de base de donnée. Attention, cette méthode ne doit servir qu'à
 * créer une connection et ne doit en aucun cas gérer un pool complexe de connections ! Si plusieurs connections
 * physiques existe à des instants fixes, il est peut-être préférable de réaliser autant de JadeJdbcDatasourceXXX qu'il
 * y a de connections physiques.
 * </ul>
 */
public abstract class JadeJdbcDatasource extends JadeAbstractService implements DataSource {

    // ~ Constantes
    private static final String BACKUP_SCHEMA = "backup.schema";
    /**
     * Keys of the node properties read by initialize(Node). BACKUP_TABLES and TABLE are element
     * names instead, and BACKUP_TEMPLATES only labels a log line.
     */
    private static final String BACKUP_TABLES = "backup.tables";
    private static final String BACKUP_TEMPLATES = "backup.templates";
    private static final String BACKUP_URL = "backup.url";
    private static final String CONNECTION_TIMEOUT = "connectionTimeout";
    /**
     * Milliseconds. Also the value substituted for a zero or negative connectionTimeout.
     */
    private static final int DEFAULT_CONNECTION_TIMEOUT = 10000;
    /**
     * Seconds, like DEFAULT_MAX_INACTIVITY.
     */
    private static final int DEFAULT_INACTIVITY_CHECK_DELAY = 300;
    /**
     * With both defaults at 0, nothing is preallocated and the datasource runs in transparent
     * mode.
     */
    private static final int DEFAULT_INITIAL_CONNECTIONS = 0;
    private static final int DEFAULT_MAX_CONNECTIONS = 0;
    private static final int DEFAULT_MAX_INACTIVITY = 300;
    private static final String INACTIVITY_CHECK_DELAY = "inactivityCheckDelay";
    private static final String INITIAL_CONNECTIONS = "initialConnections";
    /**
     * Statistics category shared by all pool operations.
     */
    private static final String JDBC_POOL = "jdbc.pool";
    private static final String MAX_CONNECTIONS = "maxConnections";
    private static final String MAX_INACTIVITY = "maxInactivity";
    private static final String SELECT_SUFFIX = "selectSuffix";
    protected static final String SQL_DECORATOR = "sql.decorator";
    private static final String STATEMENT_SUFFIX = "statementSuffix";
    private static final String TABLE = "table";
    private static final String TRANSACTION_ISOLATION = "transactionIsolation";
    /**
     * These values equal the java.sql.Connection TRANSACTION_* constants and are passed unchanged
     * to Connection.setTransactionIsolation, so they must stay equal to them.
     */
    public final static int TRANSACTION_NONE = 0;
    public final static int TRANSACTION_READ_COMMITTED = 2;
    public final static int TRANSACTION_READ_UNCOMMITTED = 1;
    public final static int TRANSACTION_REPEATABLE_READ = 4;
    public final static int TRANSACTION_SERIALIZABLE = 8;
    /**
     * Default level READ_UNCOMMITTED (1), used when no transactionIsolation is configured.
     */
    private static final int V_DEFAULT_TRANSACTION_ISOLATION = Connection.TRANSACTION_READ_UNCOMMITTED;

    // ~ Varaibles membres
    /**
     * Effectuer un backup sur toutes les tables ?
     */
    private boolean backupAllTables = false;
    /**
     * Schéma du backup (s'il y en a un).
     */
    private String backupSchema = null;
    /**
     * Activer le backup (tables à backuper sélectionnées) ?
     */
    private boolean backupSelectionDone = false;
    /**
     * Liste des tables à backuper.
     */
    private List backupTables = new ArrayList();
    /**
     * Liste des masques (wildcards) des tables à backuper.
     */
    private List backupTemplates = new ArrayList();
    /**
     * URL de backup (si backup activé).
     */
    private String backupURL = null;
    /**
     * Thread nettoyant les connections inactives.
     */
    private JadeJdbcConnectionPoolCleaner connectionPoolCleanerThread = null;
    /**
     * Délais d'attente avant d'annoncer une erreur sur demande de connection.
     */
    private int connectionTimeout = JadeJdbcDatasource.DEFAULT_CONNECTION_TIMEOUT;
    /**
     * Liste des connections libres.
     */
    private List freeConnections = new LinkedList();
    /**
     * Délais d'attente entre les checks d'inactivité (en secondes).
     */
    private int inactivityCheckDelay = JadeJdbcDatasource.DEFAULT_INACTIVITY_CHECK_DELAY;
    /**
     * Nombre de connections à allouer à la base au démarrage.
     */
    private int initialConnections = JadeJdbcDatasource.DEFAULT_INITIAL_CONNECTIONS;
    /**
     * Tous les accès aux variables de connections sont synchronisés via ce lock.
     */
    protected Object lock = new Object();
    /**
     * Nombre maximum de connections à allouer à la base.
     */
    private int maxConnections = JadeJdbcDatasource.DEFAULT_MAX_CONNECTIONS;
    /**
     * Inactivité maximum autorisée (en secondes).
     */
    private int maxInactivity = JadeJdbcDatasource.DEFAULT_MAX_INACTIVITY;
    /**
     * Nom de la datasource pour les enregistrements et retrouvailles..
     */
    private String name = null;
    /**
     * Suffix des Statements de type Select.
     */
    private String selectStatementSuffix = null;
    /**
     * SQL Decorator à appliquer aux SQL envoyés aux connections.
     */
    private JadeJdbcSqlDecorator sqlDecorator = null;
    /**
     * Suffix des Statements.
     */
    private String statementSuffix = null;
    /**
     * Niveau de transaction voulu pour les connections.
     */
    private int transactionIsolation = JadeJdbcDatasource.V_DEFAULT_TRANSACTION_ISOLATION;
    /**
     * Liste des connections utilisées.
     */
    private List usedConnections = new LinkedList();

    /**
     * Initialisation générique du driver JDBC à utiliser. Cette méthode permet de :
     * <ul>
     * <li>Enregistrer le driver en passant son nom à la méthode <code>Class.forName("nom du driver")</code>
     * <li>Individualiser le driver en lui appliquant des propriétés statiques
     * </ul>
     * 
     * 
     * @exception JadeInitializationException
     *                Si quelquechose ne va pas dans l'initialisation du driver
     */
    protected abstract void _start() throws JadeInitializationException;

    /**
     * Ajouter une connection au pool des connections libres.
     * 
     * INVARIANTS IN / OUT: lock
     * 
     * @param connection
     *            La connection libérée.
     */
    final void addFreeConnection(JadeJdbcConnection connection) {
        // The statistics sample starts before the lock is taken and ends after it is released, so
        // the measured time includes any wait for the lock. All pool methods follow this pattern.
        JadeStatisticsCollect stats = null;
        if (JadeStatistics.isStarted()) {
            stats = new JadeStatisticsCollect(JadeJdbcDatasource.JDBC_POOL);
        }

        synchronized (lock) {
            // The contains check keeps a connection from appearing twice in the free list, for
            // example when it is released twice. On a LinkedList this check walks the whole list.
            if (!getFreeConnections().contains(connection)) {
                getFreeConnections().add(connection);
            }
        }

        if (stats != null) {
            stats.end();
        }
    }

    /**
     * Ajouter une connection au pool des connections utilisées.
     * 
     * INVARIANTS IN / OUT: lock
     * 
     * @param connection
     *            La connection à ajouter.
     */
    final void addUsedConnection(JadeJdbcConnection connection) {
        JadeStatisticsCollect stats = null;
        if (JadeStatistics.isStarted()) {
            stats = new JadeStatisticsCollect(JadeJdbcDatasource.JDBC_POOL);
        }

        synchronized (lock) {
            // Same duplicate guard for the used list.
            if (!getUsedConnections().contains(connection)) {
                getUsedConnections().add(connection);
            }
        }

        if (stats != null) {
            stats.end();
        }
    }

    /**
     * Fermer toutes les connections, libres ou utilisées, quelque soit leur statut.
     * 
     * INVARIANTS IN / OUT: lock
     */
    protected final void closeAllConnections() {
        JadeStatisticsCollect stats = null;
        if (JadeStatistics.isStarted()) {
            stats = new JadeStatisticsCollect(JadeJdbcDatasource.JDBC_POOL);
        }

        synchronized (lock) {
            // Used connections are closed too, even while callers still hold them. forceClose
            // closes each one unconditionally. A failure on one connection is logged and the loop
            // goes on with the next.
            Iterator iter = getUsedConnections().iterator();
            while (iter.hasNext()) {
                JadeJdbcConnection connection = (JadeJdbcConnection) iter.next();
                try {
                    // Closes unconditionnally the connection.
                    connection.forceClose();
                } catch (SQLException e) {
                    JadeCodingUtil.catchException(this, "_closeAllConnections()", e);
                }
            }
            // Each list is cleared only after its iteration has finished, never modified inside
            // the loop.
            getUsedConnections().clear();

            iter = getFreeConnections().iterator();
            while (iter.hasNext()) {
                JadeJdbcConnection connection = (JadeJdbcConnection) iter.next();
                try {
                    // Closes unconditionnally the connection.
                    connection.forceClose();
                } catch (SQLException e) {
                    JadeCodingUtil.catchException(this, "_closeAllConnections()", e);
                }
            }

            getFreeConnections().clear();
        }

        if (stats != null) {
            stats.end();
        }
    }

    /**
     * Créer une connection à la base avec le username et password par défaut.
     * 
     * @return La connection
     * 
     * @throws SQLException
     *             Erreurs diverses
     */
    final Connection createDefaultConnection() throws SQLException {
        // null, null makes createNewConnection use the parameters defined at creation.
        return createNewConnection(null, null);
    }

    // ~ Methodes abstraites

    /**
     * Créer une nouvelle connection à la base brute (sans gestion du pool) utilisant les paramètres de connections
     * userName et password utilisés.
     * 
     * @param userName
     *            Nom d'usager (ou <code>null</code> si on doit utiliser les paramètres définis à la création).
     * @param userPasswd
     *            Mot de passe (ou <code>null</code> si on doit utiliser les paramètres définis à la création).
     * 
     * @return La nouvelle connection brute.
     * 
     * @exception SQLException
     *                Si la création de la connection a échoué.
     */
    protected abstract Connection createNewConnection(String userName, String userPasswd) throws SQLException;

    /**
     * Finalisation de l'objet.
     * 
     * @exception Throwable
     *                Erreurs diverses.
     */
    @Override
    protected final void finalize() throws Throwable {
        // shutdown also runs when the object is collected. After an explicit shutdown the cleaner
        // reference is null and both lists are empty, so the cleaner and close steps have nothing
        // left to do.
        shutdown();
        super.finalize();
    }

    /**
     * Renvoyer le schéma de sauvegarde (s'il y en a un).
     * 
     * INVARIANTS IN / OUT: /
     * 
     * @return Le schéma de sauvegarde (peut être <code>null</code>).
     */
    public final String getBackupSchema() {
        return backupSchema;
    }

    /**
     * Renvoyer la liste des tables à backuper.
     * 
     * INVARIANTS IN / OUT: /
     * 
     * @return La liste des tables à backuper.
     */
    public final List getBackupTables() {
        return backupTables;
    }

    /**
     * Renvoyer la liste des masques de tables à backuper.
     * 
     * INVARIANTS IN / OUT: /
     * 
     * @return La liste des masques de tables à backuper.
     */
    public final List getBackupTemplates() {
        return backupTemplates;
    }

    /**
     * Renvoyer la chaîne JDBC de sauvegarde (si backup activé).
     * 
     * INVARIANTS IN / OUT: /
     * 
     * @return La chaîne JDBC de sauvegarde (peut être <code>null</code>).
     */
    public final String getBackupURL() {
        return backupURL;
    }

    /**
     * Obtenir une connections à partir de la Datasource JDBC de base (username et password statiques). La méthode va
     * obtenir une connection physique sur base de données en incluant le mécanisme d'obtention d'une connection à partir
     * d'un pool.
     * 
     * @exception SQLException
     *                Si quelquechose ne va pas pour obtenir ou gérer la connection.
     * 
     * @see JadeJdbcDatasource#getConnection(String, String)
     */
    @Override
    public abstract Connection getConnection() throws SQLException;

    /**
     * Obtenir une connections à partir de la Datasource JDBC de base. La méthode va obtenir une connection physique sur
     * base de données en incluant le mécanisme d'obtention d'une connection à partir d'un pool.
     * 
     * <br/><br/>Cette méthode peut générer automatiquement plusieurs nouvelles tentatives de connexion en cas d'erreur
     * de connexion (SQLState de classe 08), au plus 5 essais et tant que le timeout <code>connectionTimeout</code>
     * défini par la méthode <code>initialize(Node)</code> n'est pas atteint.
     * 
     * <br/><br/><b>ATTENTION!</b> Dans le cas où une erreur de connection se produit, c'est à l'appelant de s'assurer
     * qu'il n'y a pas de dirty READs ou des incohérences lors d'un repassage par cette méthode.
     * 
     * @param user
     *            Nom d'usager à utiliser.
     * @param pwd
     *            Mot de passe à utiliser.
     * 
     * @exception SQLException
     *                Si quelquechose ne va pas pour obtenir ou gérer la connection.
     */
    @Override
    public final Connection getConnection(String user, String pwd) throws SQLException {
        // Debug messages in this class never show the password, only asterisks.
        if (JadeLogger.isDebugEnabled()) {
            JadeLogger.debug(this, "getConnection(" + user + ",********" + ")");
        }
        // loginTimeout en millisecondes -----------------------------------

        int nbTry = 1;
        // The deadline is fixed once, before the first attempt, as now() plus connectionTimeout
        // (ms, as the debug message below states). With the default of 10000, no pause-and-retry
        // is started once 10000 ms have passed since this point.
        long timeout = JadeJdbcProfiler.now() + getConnectionTimeout();

        if (JadeLogger.isDebugEnabled()) {
            JadeLogger.debug(this, "getConnection(" + user + ",********" + "): connection timeout is "
                    + getConnectionTimeout() + "ms");
        }

        // Boucler jusqu'au timeout max -------------------------------------

        do {
            try {
                return obtainConnection(user, pwd);
            } catch (SQLException e) {
                // Only SQLState class 08 (connection exceptions) leads to a retry; any other
                // SQLException is rethrown at once. This includes the "max number of connections
                // reached" error thrown by obtainConnection, which carries SQLState 08001 and is
                // therefore retried here like a lost connection.
                boolean rethrowError = false;

                // si déconnecté, tenter de retrouver la connection --------

                if (JadeJdbcSqlErrors.isSqlStateInClass(e.getSQLState(), JadeJdbcSqlErrors.SQL_STATE_CLASS_CONNECTION_EXCEPTION)) {

                    // armer le compteur de temps passé -----

                    nbTry++;
                    // nbTry is already incremented here, so the first failure is logged as "retry
                    // #2".
                    JadeLogger.warn(this, "unable to establish connection (" + JadeJdbcSqlErrors.getSqlExceptionShortMessage(e)
                            + ") -> retry #" + nbTry);
                    long ms = JadeJdbcProfiler.now();
                    // nbTry counts attempts and starts at 1, so the loop allows at most 4 calls to
                    // obtainConnection. The fourth failure raises nbTry to 5 and the error is
                    // rethrown. That makes at most three 500 ms pauses, about 1.5 s, even when
                    // connectionTimeout is larger. A shorter timeout can end the loop sooner.
                    if ((ms < timeout) && (nbTry < 5)) {
                        try {
                            // The deadline is checked before the pause and the pause is not
                            // shortened to fit the remaining time. The last attempt can therefore
                            // start up to 500 ms after the deadline.
                            Thread.sleep(500);
                        } catch (InterruptedException ee) {
                            // An interrupt during the pause ends the loop. The SQLException from
                            // the failed attempt is rethrown, not the InterruptedException.
                            rethrowError = true;
                        }
                    } else {
                        rethrowError = true;
                    }
                } else {
                    rethrowError = true;
                }

                // si on doit envoyer une erreur ---------------------------

                if (rethrowError == true) {
                    // Only the last attempt's exception reaches the caller. Earlier failures
                    // appear only in the warnings above.
                    throw (e);
                }

                // si on doit recommencer ----------------------------------
            }
        } while (true);
    }

    /**
     * Renvoyer le thread nettoyant les connections inactives.
     * 
     * INVARIANTS IN / OUT: lock
     * 
     * @return Le thread nettoyant les connections inactives.
     */
    protected final JadeJdbcConnectionPoolCleaner getConnectionPoolCleanerThread() {
        return connectionPoolCleanerThread;
    }

    /**
     * Renvoyer le timeout d'attente pour obtenir une connection libre.
     * 
     * @return Le timeout d'attente pour obtenir une connection libre (en ms).
     */
    public final int getConnectionTimeout() {
        return connectionTimeout;
    }

    /**
     * Renvoyer la liste des connections libres.
     * 
     * INVARIANTS IN / OUT: lock
     * 
     * @return La liste des connections libres.
     */
    final List getFreeConnections() {
        return freeConnections;
    }

    /**
     * Renvoyer le délais d'attente entre les checks d'inactivité (en secondes).
     * 
     * @return Le délais d'attente entre les checks d'inactivité (en secondes).
     */
    public final int getInactivityCheckDelay() {
        return inactivityCheckDelay;
    }

    /**
     * Renvoyer le nombre de connections à allouer à la base au démarrage.
     * 
     * @return Le nombre de connections à allouer à la base au démarrage.
     */
    public final int getInitialConnections() {
        return initialConnections;
    }

    /**
     * Renvoyer le timeout maximum accepté pour l'obtention d'une connection à la base (en ms).
     * <br><b>Cette méthode est synonyme de <code>getConnectionTimeout()</code> ! A n'utiliser que si l'on souhaite
     * spécifiquement passer par une datasource sans la caster.</b>
     * 
     * @return Le timeout maximum accepté pour l'obtention d'une connection à la base (en ms).
     */
    @Override
    public int getLoginTimeout() throws SQLException {
        // Same value and unit (ms) as getConnectionTimeout.
        return connectionTimeout;
    }

    /**
     * Renvoyer le PrintWriter (log par défaut)
     * <br>Cette méthode est de type NOP. Elle n'a pas de réelle utilisation puisqu'elle n'est pas source de log.
     * 
     * @return NOP.
     */
    @Override
    public PrintWriter getLogWriter() throws SQLException {
        // There is no log writer; this always returns null, and setLogWriter ignores its argument.
        return null;
    }

    /**
     * Renvoyer le nombre maximum de connections (0 = mode transparent).
     * 
     * @return Le nombre maximum de connections.
     */
    public final int getMaxConnections() {
        return maxConnections;
    }

    /**
     * Renvoyer le temps maximum d'inactivité souhaité (en secondes).
     * 
     * @return Le temps maximum d'inactivité souhaité (en secondes).
     */
    public final int getMaxInactivity() {
        return maxInactivity;
    }

    /**
     * Renvoyer le nom de la datasource.
     * 
     * @return Le nom de la datasource.
     */
    public final String getName() {
        return name;
    }

    /**
     * Renvoyer le nombre de connections libres au moment de l'appel.
     * 
     * INVARIANTS IN / OUT: lock
     * 
     * @return Le nombre de connections libres au moment de l'appel.
     */
    public final int getNbFreeConnections() {
        // The count can be stale as soon as the lock is released. obtainConnection relies on this
        // only as a hint.
        synchronized (lock) {
            return getFreeConnections().size();
        }
    }

    /**
     * Renvoyer le nombre de connections utilisées au moment de l'appel.
     * 
     * INVARIANTS IN / OUT: lock
     * 
     * @return Le nombre de connections utilisées au moment de l'appel.
     */
    public final int getNbUsedConnections() {
        synchronized (lock) {
            return getUsedConnections().size();
        }
    }

    /**
     * Renvoyer le mot-clé de transaction ajouté au statement des requêtes de sélection.
     * 
     * @return Le mot-clé de transaction ajouté au statement.
     */
    public final String getSelectStatementSuffix() {
        return selectStatementSuffix;
    }

    /**
     * Renvoyer l'éventuel SqlDecorator défini.
     * 
     * @return L'éventuel SqlDecorator défini (<code>null</code> si pas de SqlDecorator).
     */
    public final JadeJdbcSqlDecorator getSqlDecorator() {
        return sqlDecorator;
    }

    /**
     * Renvoyer le mot-clé de transaction ajouté au statement.
     * 
     * @return Le mot-clé de transaction ajouté au statement.
     */
    public final String getStatementSuffix() {
        return statementSuffix;
    }

    /**
     * Renvoyer le niveau de transaction voulu.
     * 
     * @return Le niveau de transaction voulu.
     */
    public final int getTransactionIsolation() {
        return transactionIsolation;
    }

    /**
     * Renvoyer la liste des connections utilisées.
     * 
     * INVARIANTS IN / OUT: lock
     * 
     * @return La liste des connections.
     */
    final List getUsedConnections() {
        return usedConnections;
    }

    /**
     * Initialiser cet objet.<br>
     * 
     * <br />
     * Les paramètres propres au driver sont passés dans les propriétés du noeud XML.<br />
     * <br />
     * Cette méthode ne doit en aucun cas être accédée directement.<br />
     * <br />
     * <br />
     * Parameters :<br />
     * <table border="0" width="100%">
     * <tr>
     * <td><b>Param&egrave;tre</b></td>
     * <td>&nbsp;&nbsp;</td>
     * <td><b>Description</b></td>
     * <tr>
     * <tr>
     * <td><code>connectionTimeout</code> (<i>facultatif</i>)<br />
     * Type : Entier (en ms)<br />
     * D&eacute;faut : {@link JadeJdbcDatasource#DEFAULT_CONNECTION_TIMEOUT}</td>
     * <td>&nbsp;&nbsp;</td>
     * <td>Timeout d'attente pour obtenir une connection de la part du pool. Une valeur inf&eacute;rieure ou
     * &eacute;gale &agrave; 0 remet la valeur par d&eacute;faut.</td>
     * </tr>
     * <tr>
     * <td><code>initialConnections</code> (<i>facultatif</i>)<br />
     * Type : Entier<br />
     * D&eacute;faut : {@link JadeJdbcDatasource#DEFAULT_INITIAL_CONNECTIONS}</td>
     * <td>&nbsp;&nbsp;</td>
     * <td>Nombre de connections &agrave; allouer lors de l'initialisation du pool.</td>
     * </tr>
     * <tr>
     * <td><code>maxConnections</code> (<i>facultatif</i>)<br>
     * Type : Entier<br />
     * D&eacute;faut : {@link JadeJdbcDatasource#DEFAULT_MAX_CONNECTIONS}</td>
     * <td>&nbsp;&nbsp;</td>
     * <td>Nombre maximum de connections &agrave; allouer &agrave; la base de donn&eacute;es. Si cette valeur est &agrave;
     * 0, alors la gestion des connections se fera en mode transparent (les connections seront cr&eacute;&eacute;es et
     * d&eacute;truites au fur &agrave; mesure).</td>
     * </tr>
     * <tr>
     * <td><code>transactionIsolation</code> (<i>facultatif</i>)<br>
     * Type : NONE | READ_UNCOMMITTED | READ_COMMITTED | REPEATABLE_READ | SERIALIZABLE<br>
     * D&eacute;faut : {@link JadeJdbcDatasource#TRANSACTION_READ_UNCOMMITTED} (=READ_UNCOMMITED)</td>
     * <td>&nbsp;&nbsp;</td>
     * <td>Niveau de transaction. Si le niveau est NONE, l'auto-commit est mis &agrave; <code>true</code>, sinon
     * &agrave; <code>false</code>.</td>
     * </tr>
     * </table>
     * <h3>Notes techniques :</h3>
     * <ul>
     * <li>En cas de param&egrave;tre facultatif non trouv&eacute;, la m&eacute;thode ou la donn&eacute;e ne sera alors
     * simplement pas utilis&eacute;e.</li>
     * </ul>
     * 
     * @param node
     *            Le noeud XML contenant la configuration.
     * 
     * @exception JadeInitializationException
     *                Si quelque chose ne va pas avec l'initialisation.
     */
    @Override
    public void initialize(Node node) throws JadeInitializationException {
        // A null node leaves every setting at its default. It also skips super.initialize and the
        // driver-specific initialize(Properties).
        if (node == null) {
            return;
        }

        super.initialize(node);

        try {

            // lire les paramètres standards -----------------------------------

            Properties driverProperties = JadeXmlUtil.readNodeProperties(node);

            // connectionTimeout ///////////////////////////////////////////////////

            String value;
            // Each numeric setting follows the same rule. A value that does not parse is logged
            // and the previous value, normally the default, is kept. A parsed value still goes
            // through its setter, which maps out-of-range values; for example, a connectionTimeout
            // of 0 or -5 becomes 10000.
            value = driverProperties.getProperty(JadeJdbcDatasource.CONNECTION_TIMEOUT);
            if (value != null) {
                try {
                    setConnectionTimeout(Integer.parseInt(value));
                    if (!Jade.isSilent()) {
                        JadeLogger.info(this, "    - " + JadeJdbcDatasource.CONNECTION_TIMEOUT + "=" + getConnectionTimeout());
                    }
                } catch (Exception e) {
                    JadeLogger.warn(this, "    - wrong value for tag <" + JadeJdbcDatasource.CONNECTION_TIMEOUT + "> (" + value + ")");
                }
            }

            // initialConnections //////////////////////////////////////////////////

            value = driverProperties.getProperty(JadeJdbcDatasource.INITIAL_CONNECTIONS);
            if (value != null) {
                try {
                    // A negative value becomes 0.
                    setInitialConnections(Integer.parseInt(value));
                    if (!Jade.isSilent()) {
                        JadeLogger.info(this, "    - " + JadeJdbcDatasource.INITIAL_CONNECTIONS + "=" + getInitialConnections());
                    }
                } catch (Exception e) {
                    JadeLogger.warn(this, "    - wrong value for tag <" + JadeJdbcDatasource.INITIAL_CONNECTIONS + "> (" + value + ")");
                }
            }

            // maxConnections ///////////////////////////////////////////////////

            value = driverProperties.getProperty(JadeJdbcDatasource.MAX_CONNECTIONS);
            if (value != null) {
                try {
                    // 0 selects transparent mode, in which connections are closed on release. A
                    // negative value becomes Integer.MAX_VALUE, which keeps connections pooled
                    // with no practical limit.
                    setMaxConnections(Integer.parseInt(value));
                    if (!Jade.isSilent()) {
                        JadeLogger.info(this, "    - " + JadeJdbcDatasource.MAX_CONNECTIONS + "=" + getMaxConnections());
                    }
                } catch (Exception e) {
                    JadeLogger.warn(this, "    - wrong value for tag <" + JadeJdbcDatasource.MAX_CONNECTIONS + "> (" + value + ")");
                }
            }

            // transactionIsolation /////////////////////////////////////////////

            value = driverProperties.getProperty(JadeJdbcDatasource.TRANSACTION_ISOLATION);
            if (value != null) {
                // Level names are matched ignoring case. An unknown name is logged and the level
                // stays as it was, READ_UNCOMMITTED unless set before.
                if (value.equalsIgnoreCase("NONE")) {
                    setTransactionIsolation(JadeJdbcDatasource.TRANSACTION_NONE);
                    if (!Jade.isSilent()) {
                        JadeLogger.info(this, "    - " + JadeJdbcDatasource.TRANSACTION_ISOLATION + "=" + getTransactionIsolation());
                    }
                } else if (value.equalsIgnoreCase("READ_UNCOMMITTED")) {
                    setTransactionIsolation(JadeJdbcDatasource.TRANSACTION_READ_UNCOMMITTED);
                    if (!Jade.isSilent()) {
                        JadeLogger.info(this, "    - " + JadeJdbcDatasource.TRANSACTION_ISOLATION + "=" + getTransactionIsolation());
                    }
                } else if (value.equalsIgnoreCase("READ_COMMITTED")) {
                    setTransactionIsolation(JadeJdbcDatasource.TRANSACTION_READ_COMMITTED);
                    if (!Jade.isSilent()) {
                        JadeLogger.info(this, "    - " + JadeJdbcDatasource.TRANSACTION_ISOLATION + "=" + getTransactionIsolation());
                    }
                } else if (value.equalsIgnoreCase("REPEATABLE_READ")) {
                    setTransactionIsolation(JadeJdbcDatasource.TRANSACTION_REPEATABLE_READ);
                    if (!Jade.isSilent()) {
                        JadeLogger.info(this, "    - " + JadeJdbcDatasource.TRANSACTION_ISOLATION + "=" + getTransactionIsolation());
                    }
                } else if (value.equalsIgnoreCase("SERIALIZABLE")) {
                    setTransactionIsolation(JadeJdbcDatasource.TRANSACTION_SERIALIZABLE);
                    if (!Jade.isSilent()) {
                        JadeLogger.info(this, "    - " + JadeJdbcDatasource.TRANSACTION_ISOLATION + "=" + getTransactionIsolation());
                    }
                } else {
                    JadeLogger.warn(this, "    - wrong value for tag <" + JadeJdbcDatasource.TRANSACTION_ISOLATION + "> (" + value + ")");
                }
            }

            // selectSuffix ///////////////////////////////////////////////////

            value = driverProperties.getProperty(JadeJdbcDatasource.SELECT_SUFFIX);
            if (value != null) {
                setSelectStatementSuffix(value);
                if (!Jade.isSilent()) {
                    JadeLogger.info(this, "    - " + JadeJdbcDatasource.SELECT_SUFFIX + "=" + getSelectStatementSuffix());
                }
            }

            // statementSuffix ///////////////////////////////////////////////////

            value = driverProperties.getProperty(JadeJdbcDatasource.STATEMENT_SUFFIX);
            if (value != null) {
                setStatementSuffix(value);
                if (!Jade.isSilent()) {
                    JadeLogger.info(this, "    - " + JadeJdbcDatasource.STATEMENT_SUFFIX + "=" + getStatementSuffix());
                }
            }

            // maxInactivity ///////////////////////////////////////////////////

            value = driverProperties.getProperty(JadeJdbcDatasource.MAX_INACTIVITY);
            if (value != null) {
                try {
                    // A negative value becomes 300 seconds; 0 is accepted.
                    setMaxInactivity(Integer.parseInt(value));
                    if (!Jade.isSilent()) {
                        JadeLogger.info(this, "    - " + JadeJdbcDatasource.MAX_INACTIVITY + "=" + getMaxInactivity());
                    }
                } catch (Exception e) {
                    JadeLogger.warn(this, "    - wrong value for tag <" + JadeJdbcDatasource.MAX_INACTIVITY + "> (" + value + ")");
                }
            }

            // inactivityCheckDelay ///////////////////////////////////////////////////

            value = driverProperties.getProperty(JadeJdbcDatasource.INACTIVITY_CHECK_DELAY);
            if (value != null) {
                try {
                    // A negative value becomes 300 seconds; 0 is accepted.
                    setInactivityCheckDelay(Integer.parseInt(value));
                    if (!Jade.isSilent()) {
                        JadeLogger.info(this, "    - " + JadeJdbcDatasource.INACTIVITY_CHECK_DELAY + "=" + getInactivityCheckDelay());
                    }
                } catch (Exception e) {
                    JadeLogger.warn(this, "    - wrong value for tag <" + JadeJdbcDatasource.INACTIVITY_CHECK_DELAY + "> (" + value + ")");
                }
            }

            // backup URL ///////////////////////////////////////////////////

            value = driverProperties.getProperty(JadeJdbcDatasource.BACKUP_URL);
            // The backup URL must be read before the table list below, because that list is parsed
            // only when the URL is not blank.
            if (value != null) {
                setBackupURL(value);
                if (!Jade.isSilent()) {
                    JadeLogger.info(this, "    - " + JadeJdbcDatasource.BACKUP_URL + "=" + getBackupURL());
                }
            }

            value = driverProperties.getProperty(JadeJdbcDatasource.BACKUP_SCHEMA);
            if (value != null) {
                setBackupSchema(value);
                if (!Jade.isSilent()) {
                    JadeLogger.info(this, "    - " + JadeJdbcDatasource.BACKUP_SCHEMA + "=" + getBackupSchema());
                }
            }

            if (!JadeStringUtil.isBlank(getBackupURL())) {
                // Only direct children named backup.tables are scanned. In each one, the text in
                // the first child of every table element is taken as a name. Several backup.tables
                // elements add to the same lists.
                NodeList childs = node.getChildNodes();

                for (int i = 0; i < childs.getLength(); i++) {
                    Node child = childs.item(i);

                    if (JadeJdbcDatasource.BACKUP_TABLES.equals(child.getNodeName())) {
                        NodeList tables = child.getChildNodes();

                        for (int j = 0; j < tables.getLength(); j++) {
                            Node table = tables.item(j);

                            if ((table.getNodeName().equals(JadeJdbcDatasource.TABLE)) && (table.getNodeType() == Node.ELEMENT_NODE)) {
                                if (table.getFirstChild() != null) {
                                    String tableName = table.getFirstChild().getNodeValue();

                                    if (!JadeStringUtil.isBlank(tableName)) {
                                        // Names go through stripBlanks and are lower-cased before
                                        // the duplicate check, so entries that differ only in case
                                        // count once.
                                        tableName = (JadeStringUtil.stripBlanks(tableName)).toLowerCase();
                                        // Names that JadeStringUtil.isTemplate reports as masks go
                                        // to the template list. A lone "*" also turns on backup of
                                        // all tables.
                                        if (!JadeStringUtil.isTemplate(tableName)) {
                                            if (!getBackupTables().contains(tableName)) {
                                                getBackupTables().add(tableName);
                                            }
                                        } else {
                                            String template = tableName;

                                            if (!getBackupTemplates().contains(template)) {
                                                getBackupTemplates().add(template);
                                            }
                                            if (template.equals("*")) {
                                                setBackupAllTables(true);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // fin de boucle -----

                        if (isBackupAllTables()) {
                            // This summary runs once per backup.tables element, over the lists
                            // accumulated so far. backupSelectionDone is set when all tables,
                            // explicit tables or masks are present, and nothing here resets it to
                            // false.
                            setBackupSelectionDone(true);
                            if (!Jade.isSilent()) {
                                JadeLogger.info(this, "    - BACKUP ON ALL TABLES");
                            }
                        }
                        if (getBackupTables().size() > 0) {
                            setBackupSelectionDone(true);
                            if (!Jade.isSilent()) {
                                JadeLogger.info(this, "    - " + JadeJdbcDatasource.BACKUP_TABLES + ":");
                            }

                            Iterator iter = getBackupTables().iterator();
                            while (iter.hasNext()) {
                                Object backupTable = iter.next();
                                if (!Jade.isSilent()) {
                                    JadeLogger.info(this, "      - " + backupTable);

                                }
                            }
                        }

                        if (getBackupTemplates().size() > 0) {
                            setBackupSelectionDone(true);
                            if (!Jade.isSilent()) {
                                JadeLogger.info(this, "    - " + JadeJdbcDatasource.BACKUP_TEMPLATES + ":");
                            }
                            if (!Jade.isSilent()) {
                                Iterator iter = getBackupTemplates().iterator();
                                while (iter.hasNext()) {
                                    JadeLogger.info(this, "      - " + iter.next());

                                }
                            }
                        }

                        if (isBackupSelectionDone() == false) {
                            JadeLogger.warn(this, "    - NO TABLE CAN BE SELECTED FOR BACKUP");
                        }
                    } // if Backup Tables
                } // for
            }

            // sql.decorator /////////////////////////////////////////////////

            value = driverProperties.getProperty(JadeJdbcDatasource.SQL_DECORATOR);
            // If the class cannot be loaded, instantiated or cast, the error is logged and the
            // previous decorator is kept. The driver-specific initialize(Properties) runs after
            // this, with the same properties, so it sees every common setting already applied.
            if (value != null) {
                try {
                    setSqlDecoratorClass(value);
                    if (!Jade.isSilent()) {
                        JadeLogger.info(this, "    - " + JadeJdbcDatasource.SQL_DECORATOR + "="
                                + (getSqlDecorator() != null ? getSqlDecorator().getClass().getName() : ""));
                    }
                } catch (Exception e) {
                    JadeLogger.warn(this, "    - wrong value for tag <" + JadeJdbcDatasource.SQL_DECORATOR + "> (" + value + ") - "
                            + e.toString());
                }
            }

            // initialiser le driver spécifique ----------------------------------

            initialize(driverProperties);

        } catch (JadeXmlReaderException e) {
            // Only a JadeXmlReaderException from reading the node properties is wrapped here. The
            // message uses getName(), which is null when no name has been set.
            throw new JadeInitializationException(getName() + " initialization error", e);
        }
    }

    /**
     * Initialiser cet objet.<br>
     * 
     * <br />
     * Les paramètres propres au driver sont passés dans les propriétés.<br />
     * <br />
     * Cette méthode ne doit en aucun cas être accédée directement. Elle est utilisée par
     * {@link JadeJdbcDatasource#initialize(Node)}.
     * 
     * @param properties
     *            Les propriétés du driver.
     * 
     * @exception JadeInitializationException
     *                Si quelque chose ne va pas.
     */
    public abstract void initialize(Properties properties) throws JadeInitializationException;

    /**
     * S'assurer qu'il y ait au minimum le nombre de connections initiales voulues.
     * 
     * INVARIANTS IN / OUT: lock
     */
    final void insureMinConnections() throws SQLException {
        JadeStatisticsCollect stats = null;
        if (JadeStatistics.isStarted()) {
            stats = new JadeStatisticsCollect(JadeJdbcDatasource.JDBC_POOL);
        }

        synchronized (lock) {
            // Free plus used connections are counted, so connections already handed out count
            // toward initialConnections, and new ones go to the free list. Example:
            // initialConnections 5 with 2 used and 1 free creates 2 more. With the default of 0
            // nothing is created. The lock is held while connections are opened. A failure stops
            // the loop and propagates, and the connections already created stay in the free list.
            while ((getFreeConnections().size() + getUsedConnections().size()) < getInitialConnections()) {

                // Opens with the subclass's default user and password (null, null).
                Connection conn = createDefaultConnection();

                JadeJdbcConnection jadeConn = new JadeJdbcConnection(conn);
                jadeConn.setDatasource(this);

                getFreeConnections().add(jadeConn);
            }
        }

        if (stats != null) {
            stats.end();
        }
    }

    /**
     * Renvoyer l'état d'activation du backup sur toutes les tables.
     * 
     * INVARIANTS IN / OUT: /
     * 
     * @return <code>true</code> si on backupe toutes les tables.
     */
    public final boolean isBackupAllTables() {
        return backupAllTables;
    }

    /**
     * Renvoyer l'état d'activation du backup (tables à backuper sélectionnées).
     * 
     * INVARIANTS IN / OUT: /
     * 
     * @return <code>true</code> si l'on doit backuper.
     */
    public final boolean isBackupSelectionDone() {
        return backupSelectionDone;
    }

    /**
     * Obtenir une connection du pool des connections libres, ou en créer une nouvelle s'il n'y en a pas. La connection
     * obtenue est retirée des connections libres et ajoutée aux connections utilisées.
     * 
     * INVARIANTS IN / OUT: lock
     * 
     * @param user
     *            Nom d'usager à utiliser.
     * @param pwd
     *            Mot de passe à utiliser.
     * 
     * @return La connection obtenue.
     * 
     * @exception SQLException
     *                Si quelquechose ne va pas pour gérer la connection.
     */
    final protected JadeJdbcConnection obtainConnection(String user, String pwd) throws SQLException {
        if (JadeLogger.isDebugEnabled()) {
            JadeLogger.debug(this, "_getConnection(" + user + ",********" + ")");
        }

        JadeJdbcConnection connection = null;

        // obtenir une connection libre du pool ------------------------------

        if (getNbFreeConnections() > 0) {

            if (JadeLogger.isDebugEnabled()) {
                JadeLogger.debug(this, "_getConnection(" + user + ",********" + "): free connections = " + getNbFreeConnections());
            }
            // The free count above is read outside the lock, so another thread may take the last
            // free connection in between. removeNextFreeConnection then returns null, and the code
            // falls through to the branch that creates a new connection.
            connection = removeNextFreeConnection();
        }

        // si cela réussit, on a une connection JDBC utilisable //////////////

        if (connection != null) {

            if (JadeLogger.isDebugEnabled()) {
                JadeLogger.debug(this, "_getConnection(" + user + ",********" + "): connection obtained from free: " + connection);
            }

            // si la connection n'est pas utilisable (elle a été fermée par le
            // server),
            // en recréer une nouvelle

            try {
                // A pooled connection found closed, or whose isClosed or rollback throws, is
                // force-closed and dropped. It was already removed from the free list, and the
                // method then calls itself. Each nested call takes one more connection off the
                // free list, so the recursion ends at the latest when the list is empty and a new
                // connection is created. An open connection is rolled back, which discards any
                // uncommitted work left by its previous user before it is handed out.
                if (connection.isClosed()) {
                    if (JadeLogger.isDebugEnabled()) {
                        JadeLogger.debug(this, "_getConnection(" + user + ",********"
                                + "): connection is closed - trying to get another connection");
                    }
                    try {
                        // Closes unconditionnally the connection
                        connection.forceClose();
                    } catch (SQLException e) {
                        JadeCodingUtil.catchException(this, "_getConnection", e);
                    }
                    return obtainConnection(user, pwd);
                } else {
                    // just to be sure
                    connection.rollback();
                }
            } catch (SQLException e) {
                if (JadeLogger.isDebugEnabled()) {
                    JadeLogger.debug(this, "_getConnection(" + user + ",********"
                            + "): connection is not available - trying to get another connection");
                }
                try {
                    // Closes unconditionnally the connection
                    connection.forceClose();
                } catch (SQLException e1) {
                    JadeCodingUtil.catchException(this, "_getConnection", e1);
                }
                return obtainConnection(user, pwd);
            }

            // ajouter la connection aux connections utilisées

            addUsedConnection(connection);

            // The connection is registered as used before autocommit and isolation are aligned.
            // Failures of setAutoCommit and setTransactionIsolation below are only logged, so the
            // caller can receive a connection whose mode differs from the configured one.
            if (JadeLogger.isDebugEnabled()) {
                JadeLogger.debug(this, "_getConnection(" + user + ",********" + "): connection added to used connections");
            }

            // s'assurer que l'autocommit soit bien mis (déduit du niveau de
            // transaction)

            if (getTransactionIsolation() == JadeJdbcDatasource.TRANSACTION_NONE) {

                // With TRANSACTION_NONE only autocommit is forced to true. The connection's own
                // isolation level is left as it is. Any other level forces autocommit to false and
                // then the configured isolation.
                if (JadeLogger.isDebugEnabled()) {
                    JadeLogger.debug(this, "_getConnection(" + user + ",********" + "): transaction isolation is TRANSACTION_NONE");
                }

                // si transaction à NONE, alors AutoCommit toujours à TRUE

                if (connection.getAutoCommit() == false) {

                    if (JadeLogger.isDebugEnabled()) {
                        JadeLogger.debug(this, "_getConnection(" + user + ",********"
                                + "): auto commit is FALSE -> trying to change to TRUE");
                    }

                    try {
                        connection.setAutoCommit(true);
                        if (JadeLogger.isDebugEnabled()) {
                            JadeLogger.debug(this, "_getConnection(" + user + ",********" + "): auto commit set to TRUE");
                        }
                    } catch (Exception e) {
                        JadeLogger.warn(this, "could not set AutoCommit to 'true' (" + e.toString() + ")");
                    }
                }
            } else {
                // s'assurer que l'autocommit est bien à FALSE --------------

                if (connection.getAutoCommit() == true) {

                    if (JadeLogger.isDebugEnabled()) {
                        JadeLogger.debug(this, "_getConnection(" + user + ",********"
                                + "): auto commit is TRUE -> trying to change to FALSE");
                    }

                    try {
                        connection.setAutoCommit(false);
                        if (JadeLogger.isDebugEnabled()) {
                            JadeLogger.debug(this, "_getConnection(" + user + ",********" + "): auto commit set to FALSE");
                        }
                    } catch (Exception e) {
                        JadeLogger.warn(this, "could not set AutoCommit to 'false' (" + e.toString() + ")");
                    }
                }

                // si le niveau de transaction ne correspond pas, le modifier

                if (connection.getTransactionIsolation() != getTransactionIsolation()) {

                    if (JadeLogger.isDebugEnabled()) {
                        JadeLogger.debug(this, "_getConnection(" + user + ",********" + "): transaction isolation is "
                                + JadeJdbcConnection.getTransactionIsolationStr(connection.getTransactionIsolation())
                                + " -> trying to change to "
                                + JadeJdbcConnection.getTransactionIsolationStr(getTransactionIsolation()));
                    }

                    try {
                        connection.setTransactionIsolation(getTransactionIsolation());
                        if (JadeLogger.isDebugEnabled()) {
                            JadeLogger.debug(this, "_getConnection(" + user + ",********" + "): transaction isolation set to "
                                    + JadeJdbcConnection.getTransactionIsolationStr(getTransactionIsolation()));
                        }
                    } catch (Exception e) {
                        JadeLogger.warn(this, "could not set Transaction Isolation to '"
                                + JadeJdbcConnection.getTransactionIsolationStr(getTransactionIsolation()) + "' ("
                                + e.toString() + ")");
                    }
                }
            }

            if (JadeLogger.isDebugEnabled()) {
                JadeLogger.debug(this, "_getConnection(" + user + ",********" + ") returns " + connection);
            }
            return connection;
        } else {
            // si aucune connection n'est disponible, alors il faut en
            // rajouter une ---------

            // s'il y a un nombre max de connections

            if ((getMaxConnections() > 0) && (getNbUsedConnections() >= getMaxConnections())) { // nbUsedConnections
                // +
                // nbFreeConnections
                // =
                // nbUsedConnections
                JadeLogger.warn(this, "_getConnection(): max number of connections (" + getMaxConnections() + ") reached (retrying...)");
                // pas le choix d'envoyer une exception, car on ne peut
                // actuellement pas
                // faire d'attente de connection dispo.
                throw new SQLException("max number of connections reached for '" + getName() + "'", JadeJdbcSqlErrors.SQL_STATE_UNABLE_TO_ESTABLISH_CONNECTION);
            }

            // Reached only when the limit check above passed. With maxConnections at 0 there is no
            // limit. Otherwise only the used count is compared, because the free list was found
            // empty.
            if (JadeLogger.isDebugEnabled()) {
                JadeLogger.debug(this, "_getConnection(" + user + ",********" + "): no free connection");
            }

            Connection conn = null;

            // user and pwd are passed through as given; null means the subclass uses its creation
            // parameters. A failure here propagates before anything is added to either list.
            conn = createNewConnection(user, pwd);

            if (JadeLogger.isDebugEnabled()) {
                JadeLogger.debug(this, "_getConnection(" + user + ",********" + "): new connection obtained: " + conn);
            }

            connection = new JadeJdbcConnection(conn);

            if (JadeLogger.isDebugEnabled()) {
                JadeLogger.debug(this, "_getConnection(" + user + ",********" + "): connection wrapped into: " + connection);
            }

            // si réussi, ajouter la connection aux connections utilisées

            if (connection != null) {

                connection.setDatasource(this);

                addUsedConnection(connection);

                // Same alignment as for a pooled connection. A new JDBC connection starts in
                // autocommit mode by default, so with any level other than NONE the switch to
                // false below normally happens on every newly created connection.
                if (JadeLogger.isDebugEnabled()) {
                    JadeLogger.debug(this, "_getConnection(" + user + ",********" + "): connection added to used connections");
                }

                // s'assurer que l'autocommit soit bien mis (déduit du
                // niveau de transaction)

                if (getTransactionIsolation() == JadeJdbcDatasource.TRANSACTION_NONE) {

                    if (JadeLogger.isDebugEnabled()) {
                        JadeLogger.debug(this, "_getConnection(" + user + ",********"
                                + "): transaction isolation is TRANSACTION_NONE");
                    }

                    // si transaction à NONE, alors AutoCommit toujours à TRUE

                    if (connection.getAutoCommit() == false) {

                        if (JadeLogger.isDebugEnabled()) {
                            JadeLogger.debug(this, "_getConnection(" + user + ",********"
                                    + "): auto commit is FALSE -> trying to change to TRUE");
                        }

                        try {
                            connection.setAutoCommit(true);
                            if (JadeLogger.isDebugEnabled()) {
                                JadeLogger.debug(this, "_getConnection(" + user + ",********" + "): auto commit set to TRUE");
                            }
                        } catch (Exception e) {
                            JadeLogger.warn(this, "could not set AutoCommit to 'true' (" + e.toString() + ")");
                        }
                    }
                } else {
                    // s'assurer que l'autocommit est bien à FALSE ----------

                    if (connection.getAutoCommit() == true) {

                        if (JadeLogger.isDebugEnabled()) {
                            JadeLogger.debug(this, "_getConnection(" + user + ",********"
                                    + "): auto commit is TRUE -> trying to change to FALSE");
                        }

                        try {
                            connection.setAutoCommit(false);
                            if (JadeLogger.isDebugEnabled()) {
                                JadeLogger.debug(this, "_getConnection(" + user + ",********" + "): auto commit set to FALSE");
                            }
                        } catch (Exception e) {
                            JadeLogger.warn(this, "could not set AutoCommit to 'false' (" + e.toString() + ")");
                        }
                    }

                    // si le niveau de transaction ne correspond
                    // pas, le modifier

                    if (connection.getTransactionIsolation() != getTransactionIsolation()) {

                        if (JadeLogger.isDebugEnabled()) {
                            JadeLogger.debug(this, "_getConnection(" + user + ",********" + "): transaction isolation is "
                                    + JadeJdbcConnection.getTransactionIsolationStr(connection.getTransactionIsolation())
                                    + " -> trying to change to "
                                    + JadeJdbcConnection.getTransactionIsolationStr(getTransactionIsolation()));
                        }

                        try {
                            connection.setTransactionIsolation(getTransactionIsolation());
                            if (JadeLogger.isDebugEnabled()) {
                                JadeLogger.debug(this, "_getConnection(" + user + ",********" + "): transaction isolation set to "
                                        + JadeJdbcConnection.getTransactionIsolationStr(getTransactionIsolation()));
                            }
                        } catch (Exception e) {
                            JadeLogger.warn(this, "could not set Transaction Isolation to '"
                                    + JadeJdbcConnection.getTransactionIsolationStr(getTransactionIsolation()) + "' ("
                                    + e.toString() + ")");
                        }
                    }
                }
            }

            if (JadeLogger.isDebugEnabled()) {
                JadeLogger.debug(this, "_getConnection(" + user + ",********" + ") returns " + connection);
            }
            return connection;
        }
    }

    /**
     * Arrêter la thread de nettoyage du pool de connections.
     */
    @Override
    public String prepareForShutdown() {
        // Only stops the cleaner. Pooled connections stay open until shutdown. Always returns
        // null.
        getConnectionPoolCleanerThread().stop();
        return null;
    }

    /**
     * Rendre une connection au pool des connections libres, ou la fermer si l'on est en mode transparent.
     * 
     * INVARIANTS IN / OUT: lock
     * 
     * @param connection
     *            La connection à libérer
     */
    public final void releaseConnection(JadeJdbcConnection connection) {

        // s'il n'y a pas de connection, en resta là

        if (connection != null) {

            // si l'on utilise des connections de manière transparente

            if (getMaxConnections() == 0) {
                // ne pas ajouter la connection aux connections libres --
                removeConnection(connection);

            } else {

                // s'assurer que le niveau d'isolation est bon

                try {
                    // In pooled mode the connection's isolation is reset to the configured level
                    // before it returns to the free list. Pooled mode means maxConnections is not
                    // 0, including Integer.MAX_VALUE from a negative setting. Unlike
                    // obtainConnection, this comparison also runs when the configured level is
                    // TRANSACTION_NONE (0). With maxConnections at 0, the branch above closes the
                    // connection through removeConnection, so nothing is ever kept free in
                    // transparent mode.
                    if (connection.getTransactionIsolation() != getTransactionIsolation()) {
                        try {
                            connection.setTransactionIsolation(getTransactionIsolation());
                        } catch (Exception e) {
                            JadeLogger.warn(this, e);
                            try {
                                // A connection whose level cannot be reset is force-closed and not
                                // released. Setting it to null skips the move to the free list, so
                                // the free list only receives connections at the configured level.
                                connection.forceClose();
                            } catch (Exception ex) {
                                JadeCodingUtil.catchException(this, "releaseConnection(Connection)", ex);
                            }
                            connection = null;
                        }
                    }

                    // si la connection est encore bonne, la libérer

                    if (connection != null) {

                        // ajouter la connection aux connections libres

                        removeUsedConnection(connection);

                        // The removal from the used list and the addition to the free list each
                        // take the lock separately. In between, the connection is briefly in
                        // neither list.
                        addFreeConnection(connection);
                    }
                } catch (SQLException e) {
                    // A SQLException from reading the isolation level is only logged. The
                    // connection is then not moved to the free list.
                    JadeLogger.warn(this, e);
                }
            }
        }
    }

    /**
     * Détacher la connection du pool et fermer la connection sous-jacente.
     * 
     * INVARIANTS IN / OUT: lock
     * 
     * @param connection
     *            La connection à supprimer.
     */
    public final void removeConnection(JadeJdbcConnection connection) {

        JadeStatisticsCollect stats = null;
        if (JadeStatistics.isStarted()) {
            stats = new JadeStatisticsCollect(JadeJdbcDatasource.JDBC_POOL);
        }

        synchronized (lock) {
            // The used list is checked first. The connection is taken out of whichever list holds
            // it, and is closed below even if it was in neither.
            if (getUsedConnections().contains(connection)) {
                removeUsedConnection(connection);
            } else if (getFreeConnections().contains(connection)) {
                removeFreeConnection(connection);
            }
        }
        // The wrapped connection is closed after the lock is released, so a slow close does not
        // hold up other pool operations.
        connection.closeWrappedConnection();

        if (stats != null) {
            stats.end();
        }
    }

    /**
     * Supprimer une connection des connections libres.
     * 
     * INVARIANTS IN / OUT: lock
     * 
     * @param connection
     *            La connection à supprimer.
     */
    final void removeFreeConnection(JadeJdbcConnection connection) {
        JadeStatisticsCollect stats = null;
        if (JadeStatistics.isStarted()) {
            stats = new JadeStatisticsCollect(JadeJdbcDatasource.JDBC_POOL);
        }

        synchronized (lock) {
            if (getFreeConnections().contains(connection)) {
                getFreeConnections().remove(connection);
            }
        }

        if (stats != null) {
            stats.end();
        }
    }

    /**
     * Supprimer du pool la prochaine connection libre.
     * 
     * INVARIANTS IN / OUT: lock
     * 
     * @return La prochaine connection libre (ou <code>null</code> s'il n'y en a pas).
     */
    final JadeJdbcConnection removeNextFreeConnection() {
        JadeStatisticsCollect stats = null;
        if (JadeStatistics.isStarted()) {
            stats = new JadeStatisticsCollect(JadeJdbcDatasource.JDBC_POOL);
        }

        JadeJdbcConnection connection = null;
        synchronized (lock) {
            if (getFreeConnections().size() > 0) {
                // Takes the head of the list. addFreeConnection appends at the tail, so free
                // connections are handed out in the order they were released. Returns null when
                // the list is empty.
                connection = (JadeJdbcConnection) getFreeConnections().remove(0);
            }
        }

        if (stats != null) {
            stats.end();
        }

        return connection;
    }

    /**
     * Supprimer une connection des connections utilisées.
     * 
     * INVARIANTS IN / OUT: lock
     * 
     * @param connection
     *            La connection à supprimer.
     */
    final void removeUsedConnection(Connection connection) {
        JadeStatisticsCollect stats = null;
        if (JadeStatistics.isStarted()) {
            stats = new JadeStatisticsCollect(JadeJdbcDatasource.JDBC_POOL);
        }

        synchronized (lock) {
            if (getUsedConnections().contains(connection)) {
                getUsedConnections().remove(connection);
            }
        }

        if (stats != null) {
            stats.end();
        }
    }

    /**
     * Définir l'état d'activation du backup sur toutes les tables.
     * 
     * INVARIANTS IN / OUT: /
     * 
     * @param newBackupAllTables
     *            <code>true</code> si l'on doit backuper toutes les tables.
     */
    final void setBackupAllTables(boolean newBackupAllTables) {
        backupAllTables = newBackupAllTables;
    }

    /**
     * Définir le schéma de la sauvegarde.
     * 
     * INVARIANTS IN / OUT: /
     * 
     * @param newBackupSchema
     *            Le schéma de backup (peut être <code>null</code>).
     */
    final void setBackupSchema(String newBackupSchema) {
        backupSchema = newBackupSchema;
    }

    /**
     * Définir l'état d'activation du backup (après avoir sélectionné les tables).
     * 
     * INVARIANTS IN / OUT: /
     * 
     * @param newBackupSelectionDone
     *            <code>true</code> si l'on doit backuper.
     */
    final void setBackupSelectionDone(boolean newBackupSelectionDone) {
        backupSelectionDone = newBackupSelectionDone;
    }

    /**
     * Définir la chaîne JDBC de sauvegarde (si backup activé).
     * 
     * INVARIANTS IN / OUT: /
     * 
     * @param newBackupURL
     *            La chaîne JDBC de sauvegarde (peut être <code>null</code>).
     */
    final void setBackupURL(String newBackupURL) {
        backupURL = newBackupURL;
    }

    /**
     * Définir le timeout d'attente pour obtenir une connection libre. Une valeur inférieure ou égale à 0 remet la
     * valeur par défaut.
     * 
     * @param newConnectionTimeout
     *            Le timeout d'attente pour obtenir une connection libre (en ms).
     */
    public final void setConnectionTimeout(int newConnectionTimeout) {
        // Zero or negative resets to 10000 and never means "no wait". This value is the length of
        // the retry deadline in getConnection.
        if (newConnectionTimeout > 0) {
            connectionTimeout = newConnectionTimeout;
        } else {
            connectionTimeout = JadeJdbcDatasource.DEFAULT_CONNECTION_TIMEOUT;
        }
    }

    /**
     * Définir le délais d'attente entre les checks d'inactivité (en secondes).
     * 
     * @param newInactivityCheckDelay
     *            Le délais d'attente souhaité entre les checks d'inactivité (en secondes).
     */
    protected final void setInactivityCheckDelay(int newInactivityCheckDelay) {
        // 0 is accepted; only negative values fall back to 300.
        if (newInactivityCheckDelay >= 0) {
            inactivityCheckDelay = newInactivityCheckDelay;
        } else {
            inactivityCheckDelay = JadeJdbcDatasource.DEFAULT_INACTIVITY_CHECK_DELAY;
        }
    }

    /**
     * Définir le nombre de connections à allouer à la base au démarrage.
     * 
     * @param newInitialConnections
     *            Le nombre de connections à allouer à la base au démarrage.
     */
    protected final void setInitialConnections(int newInitialConnections) {
        // A negative count falls back to 0, which preallocates nothing.
        if (newInitialConnections >= 0) {
            initialConnections = newInitialConnections;
        } else {
            initialConnections = JadeJdbcDatasource.DEFAULT_INITIAL_CONNECTIONS;
        }
    }

    /**
     * Définir le timeout maximum accepté pour l'obtention d'une connection à la base (en ms).
     * <br><b>Cette méthode est synonyme de <code>setConnectionTimeout()</code> ! A n'utiliser que si l'on souhaite
     * spécifiquement passer par une datasource sans la caster.</b>
     * 
     * @param newLoginTimeout
     *            Le timeout maximum accepté pour l'obtention d'une connection à la base (en ms).
     */
    @Override
    public void setLoginTimeout(int newLoginTimeout) throws SQLException {
        // Goes through the same clamping as setConnectionTimeout, so 0 or a negative value gives
        // 10000.
        setConnectionTimeout(newLoginTimeout);
    }

    /**
     * Définir le PrintWriter (log par défaut)
     * <br>Cette méthode est de type NOP. Elle n'a pas de réelle utilisation puisqu'elle n'est pas source de log.
     * 
     * @param newLogWriter
     *            NOP.
     */
    @Override
    public void setLogWriter(PrintWriter newLogWriter) throws SQLException {
    }

    /**
     * Définir le nombre maximum de connections. Si cette valeur est à 0, les connections sont gérées en mode
     * transparent (sans limite, fermées à leur libération). Si cette valeur est au dessous de 0, le maximum est fixé à
     * <code>Integer.MAX_VALUE</code>.
     * 
     * @param newMaxConnections
     *            Le nombre maximum de connections.
     */
    protected final void setMaxConnections(int newMaxConnections) {
        // 0 keeps transparent mode. A negative value means pooled mode with an effectively
        // unlimited maximum, not transparent mode.
        if (newMaxConnections >= 0) {
            maxConnections = newMaxConnections;
        } else {
            maxConnections = Integer.MAX_VALUE;
        }
    }

    /**
     * Définir le temps maximum d'inactivité souhaité (en secondes).
     * 
     * @param newMaxInactivity
     *            Le temps maximum d'inactivité souhaité (en secondes).
     * 
     * @see JadeJdbcDatasource#setInactivityCheckDelay(int newInactivityCheckDelay)
     */
    protected final void setMaxInactivity(int newMaxInactivity) {
        // 0 is accepted; only negative values fall back to 300.
        if (newMaxInactivity >= 0) {
            maxInactivity = newMaxInactivity;
        } else {
            maxInactivity = JadeJdbcDatasource.DEFAULT_MAX_INACTIVITY;
        }
    }

    /**
     * Définir le nom de la datasource (converti en minuscules).
     * 
     * @param newName
     *            Le nom de la datasource.
     */
    public final void setName(String newName) {
        if (newName != null) {
            // The name is stored lower-cased, and toString and error messages show that form.
            newName = newName.toLowerCase();
        }
        name = newName;
    }

    /**
     * Définir le mot-clé de transaction ajouté au statement des requêtes de sélection.
     * 
     * @param newSelectStatementSuffix
     *            Le mot-clé de transaction ajouté au statement.
     */
    protected final void setSelectStatementSuffix(String newSelectStatementSuffix) {
        selectStatementSuffix = newSelectStatementSuffix;
    }

    /**
     * Définir l'éventuelle classe du SqlDecorator.
     * 
     * @param classname
     *            L'éventuelle classe du SqlDecorator (si vide, le SqlDecorator sera donc <code>null</code>).
     * 
     * @exception Exception
     *                Si une erreur s'est produite sur l'instanciation.
     */
    protected final void setSqlDecoratorClass(String classname) throws Exception {
        // A blank class name removes any decorator.
        if (JadeStringUtil.isBlank(classname)) {
            sqlDecorator = null;
        } else {
            // The class needs a public no-argument constructor. A class that is not a
            // JadeJdbcSqlDecorator fails with ClassCastException before the field is assigned.
            // Decorators that also implement JadeVerbose are registered with the verbose
            // components service.
            sqlDecorator = (JadeJdbcSqlDecorator) Class.forName(classname).newInstance();
            if (JadeVerbose.class.isAssignableFrom(sqlDecorator.getClass())) {
                JadeVerboseComponentsService.getInstance().registerComponent((JadeVerbose) sqlDecorator);
            }
        }
    }

    /**
     * Définir le mot-clé de transaction ajouté au statement.
     * 
     * @param newStatementSuffix
     *            Le mot-clé de transaction ajouté au statement.
     */
    protected final void setStatementSuffix(String newStatementSuffix) {
        statementSuffix = newStatementSuffix;
    }

    /**
     * Définir le niveau de transaction voulu. Si la nouvelle valeur est hors de l'intervalle 0 à 8, rien ne se passe
     * (le niveau reste le même).
     * 
     * @param newTransactionIsolation
     *            Le niveau de transaction voulu (constantes : {@link JadeJdbcDatasource#TRANSACTION_NONE},
     *            {@link JadeJdbcDatasource#TRANSACTION_READ_UNCOMMITTED},
     *            {@link JadeJdbcDatasource#TRANSACTION_READ_COMMITTED},
     *            {@link JadeJdbcDatasource#TRANSACTION_REPEATABLE_READ},
     *            {@link JadeJdbcDatasource#TRANSACTION_SERIALIZABLE} )
     */
    protected final void setTransactionIsolation(int newTransactionIsolation) {
        // Only the range is checked, so 3, 5, 6 or 7 would also be stored. Values outside 0..8 are
        // ignored without any message.
        if ((newTransactionIsolation >= 0) && (newTransactionIsolation <= 8)) {
            transactionIsolation = newTransactionIsolation;
        }
    }

    /**
     * Détacher la thread de nettoyage du pool et fermer toutes les connections.
     */
    @Override
    public void shutdown() {

        // détacher la thread de nettoyage du pool -------------------------

        if (getConnectionPoolCleanerThread() != null) {

            JadeStatisticsCollect stats = null;
            if (JadeStatistics.isStarted()) {
                stats = new JadeStatisticsCollect(JadeJdbcDatasource.JDBC_POOL);
            }

            synchronized (lock) {

                // détacher la thread

                getConnectionPoolCleanerThread().detachThread();
                // The reference is cleared under the lock, so the next start creates a new
                // cleaner.
                connectionPoolCleanerThread = null;
            }

            if (stats != null) {
                stats.end();
            }
        }

        // fermer les connections du pool ------------------------------------

        closeAllConnections();

        // super.shutdown runs last, after every pooled connection has been closed.
        super.shutdown();
    }

    /**
     * Démarrer la datasource : initialiser le driver, allouer les connections initiales et lancer la thread de
     * nettoyage du pool.
     * 
     * @exception JadeInitializationException
     *                Si une erreur survient lors de l'initialisation du driver.
     */
    @Override
    public final void start() throws JadeInitializationException {
        // Order matters here. super.start comes first, then _start registers the driver. The
        // driver must be registered before insureMinConnections below opens any connection.
        super.start();

        // initialiser le driver --------------------------------------

        _start();

        // statistiques -----------------------------------------------

        JadeStatisticsCollect stats = null;
        if (JadeStatistics.isStarted()) {
            stats = new JadeStatisticsCollect(JadeJdbcDatasource.JDBC_POOL);
        }

        // s'assurer que la thread de vérification du pool existe --------

        if (getConnectionPoolCleanerThread() == null) {
            // A cleaner is built only when none exists. Because shutdown clears the reference, a
            // start after shutdown builds a fresh one instead of reusing the detached one.
            synchronized (lock) {
                // The cleaner receives the same lock object and the same free-list instance as
                // this datasource, so both sides synchronize on lock. For that reason
                // freeConnections must never be replaced by another list. initialConnections,
                // maxInactivity and inactivityCheckDelay are passed as int values at this point.
                // Later setter calls do not reach a cleaner that already exists.
                connectionPoolCleanerThread = new JadeJdbcConnectionPoolCleaner(getName(), lock, getFreeConnections(),
                        getInitialConnections(), getMaxInactivity(), getInactivityCheckDelay());
            }
        }

        // s'assurer que le pool soit bien initialisé avec le nombre minimum de
        // connections initiales

        try {
            // A failure to open the initial connections is only logged. start still succeeds with
            // a partial or empty pool, and connections are then created on demand by
            // obtainConnection.
            insureMinConnections();
        } catch (Exception e) {
            JadeLogger.warn(this, "Failed to allocated the initial connection pool (" + e.toString() + ")");
        }

        if (stats != null) {
            stats.end();
        }

        // si la thread de vérif existe, la lancer --------------------

        if ((getConnectionPoolCleanerThread() != null) && (getConnectionPoolCleanerThread().isAlive() == false)) {
            // The cleaner is started only after the initial pool has been filled, and only if it
            // is not already running, so a repeated start does not try to start it twice.
            getConnectionPoolCleanerThread().start();
            if (!Jade.isSilent()) {
                JadeLogger.info(this, "    -> " + getConnectionPoolCleanerThread().toString() + " started");
            }
        }
    }

    /**
     * Renvoyer le nom de la datasource entre guillemets.
     * 
     * @return Le nom de la datasource entre guillemets.
     */
    @Override
    public final String toString() {
        // Prints "null" in quotes when no name is set.
        return "\"" + getName() + "\"";
    }

    // JDBC 4.1: the datasource logs through JadeLogger, not java.util.logging
    @Override
    public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
        throw new java.sql.SQLFeatureNotSupportedException("java.util.logging not used");
    }
}
