package brisaren.jade.http;

import java.io.Serializable;

/**
 * <H1>Description: <i>Record unique pour les statistiques fines des appels faient au travers HTTP</i></H1>
 */

public class JadeHttpStatisticsRecord implements Comparable, Serializable {
	private static final long serialVersionUID = 1L;

	private String action = null;
	private int count = 0;
	private int jdbcCount = 0;
	private long jdbcTotalTime = 0;
	private long totalTime = 0;

	/**
	 * Constructeur avec l'action en cours
	 * 
	 * @param action
	 *            le nom de l'action en cours
	 */
	public JadeHttpStatisticsRecord(String action) {
		super();
		this.action = action;
	}

	/**
	 * Retourne la valeur de comparaison
	 * 
	 * @return la valeur à comparer
	 */
	public final String _getComparableValue() {
		// Records compare, hash and test equality by action name alone; counts and times play no
		// part.
		return getAction();
	}

	/**
	 * Ajoute une occurrence nouvelle de statistiques
	 * 
	 * @param duration
	 * @param jdbcCount
	 * @param jdbcDuration
	 */
	public final void addStatistics(long duration, int jdbcCount, long jdbcDuration) {
		// Each call is one completed action. JDBC figures are summed across calls.
		this.count++;
		this.totalTime += duration;
		this.jdbcCount += jdbcCount;
		this.jdbcTotalTime += jdbcDuration;
	}

	/**
	 * Comparaison de ce record avec un autre
	 * 
	 * @param o
	 *            le record à comparer
	 * @return zéro si identique
	 */
	@Override
	public int compareTo(Object o) {
		// Nullité
		if (o == null) {
			// Null and foreign types both raise ClassCastException. A String is compared to the
			// action directly.
			throw new ClassCastException();
		}

		// Est-ce du meme type ?
		if (o instanceof JadeHttpStatisticsRecord) {
			// Comparaison
			return _getComparableValue().compareTo(((JadeHttpStatisticsRecord) o)._getComparableValue());
		} else if (o instanceof String) {
			// Comparaison
			return _getComparableValue().compareTo((String) o);
		} else {
			// Typage exception
			throw new ClassCastException();
		}
	}

	/*
	 * Egalité
	 */
	@Override
	public final boolean equals(Object obj) {
		// Si nullité
		if (obj == null) {
			// Null ?
			return false;
		}
		// Si l'objet lui même
		if (obj == this) {
			// OK
			return true;
		}
		// Comparaison classique
		return (compareTo(obj) == 0);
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
	 * Retourne le temps moyen des appels
	 * 
	 * @return le temps
	 */
	public final long getAverageTime() {
		// With zero calls this returns 0 instead of dividing by zero.
		if (getCount() == 0) {
			return 0;
		}
		// Integer division truncates: 1000 ms over 3 calls gives 333.
		return (getTotalTime() / getCount());
	}

	/**
	 * Retourne le nombre d'enregistrement
	 * 
	 * @return le nombre
	 */
	public final int getCount() {
		return count;
	}

	/**
	 * Retourne le temps moyen des appels SQL
	 * 
	 * @return le temps en millisecondes
	 */
	public final long getJdbcAverageTime() {
		// Average per statement, not per call: 90 ms over 4 statements gives 22 after truncation.
		// Zero statements gives 0.
		if (getJdbcCount() == 0) {
			return 0;
		}
		return (getJdbcTotalTime() / getJdbcCount());
	}

	/**
	 * Retourne le nombre d'instructions SQL éffectué pour cette action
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
	public final long getJdbcTotalTime() {
		return jdbcTotalTime;
	}

	/**
	 * Retourne le temps total
	 * 
	 * @return le temps total
	 */
	public final long getTotalTime() {
		return totalTime;
	}

	/*
	 * Le hashcode du nom du service
	 */
	@Override
	public int hashCode() {
		// Consistent with equals, which compares action names.
		return _getComparableValue().hashCode();
	}

	/**
	 * Renvoi la clé
	 * 
	 * @return la clé
	 */
	@Override
	public final String toString() {
		// Renvoi de la clé
		return getAction();
	}

}
