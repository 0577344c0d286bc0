package brisaren.jade.http;

import brisaren.jade.client.util.JadeDateUtil;

import java.io.Serializable;

/**
 * <H1>Description: <i>Collecte unique pour les statistiques fines des appels faient au travers HTTP</i></H1>
 */

public class JadeHttpStatisticsCollect implements Serializable {
	private static final long serialVersionUID = 1L;

	private String action = null;
	private long beginTime = 0;
	private long endTime = 0;
	private int jdbcCount = 0;
	private long jdbcDuration = 0;
	private long jdbcStart = 0;

	/**
	 * Constructeur avec l'action en cours
	 * 
	 * @param action
	 *            le nom de l'action en cours
	 */
	public JadeHttpStatisticsCollect(String action) {
		super();
		this.action = action;
		// Begin time is taken at construction, when startCollect maps the thread.
		this.beginTime = JadeHttpStatistics.now();
	}

	/**
	 * Add one more SQL statement
	 */
	public final void addJdbcStatement() {
		// Counted independently of beginJdbc/endJdbc; each statement must be reported separately.
		jdbcCount++;
	}

	/**
	 * Enregistrement du début de l'appel SQL
	 */
	public final void beginJdbc() {
		// A second beginJdbc before endJdbc restarts the timing and drops the first interval.
		jdbcStart = JadeDateUtil.now();
	}

	/**
	 * Fin de l'enregistrement de la collecte
	 */
	public final void end() {
		// Enregistrement de la fin
		endTime = JadeHttpStatistics.now();
		// On enregistre les stats que si enable
		if (JadeHttpStatistics.isStarted()) {
			// Ajout à la collecte
			JadeHttpStatistics.getInstance().addStatistic(this);
		}
	}

	/**
	 * Fin de l'enregistrement de l'appel SQL
	 */
	public final void endJdbc() {
		// endJdbc without a matching beginJdbc adds nothing. Resetting to 0 makes a repeated
		// endJdbc a no-op.
		if (jdbcStart > 0) {
			jdbcDuration += JadeDateUtil.now() - jdbcStart;
		}
		jdbcStart = 0;
	}

	/**
	 * Retourne l'action
	 * 
	 * @return l'action
	 */
	public final String getAction() {
		return action;
	}

	/**
	 * Retourne le temps début
	 * 
	 * @return le temps de début
	 */
	public final long getBeginTime() {
		// Renvoi du temps de début
		return beginTime;
	}

	/**
	 * Retourne l'heure de fin
	 * 
	 * @return l'heure de fin
	 */
	public final long getEndTime() {
		return endTime;
	}

	/**
	 * Retourne le nombre de SQL Statement effectué par rapport à cette action
	 * 
	 * @return total
	 */
	public final int getJdbcCount() {
		return jdbcCount;
	}

	/**
	 * Retourne le temps passé par l'ensemble des JDBC statement pour cette action
	 * 
	 * @return le temps en milli-secondes
	 */
	public final long getJdbcDuration() {
		return jdbcDuration;
	}

	/**
	 * Renvoi la concaténation de la clé sous la forme <L'action>,<Heure de début>,<Heure de fin>
	 * 
	 * @return la clé
	 */
	@Override
	public final String toString() {
		// Renvoi de la clé
		return getAction() + "," + getBeginTime() + "," + getEndTime();
	}
}
