package brisaren.jade.stat;

import java.io.Serializable;

/**
 * Informations conservées pour les statistiques d'une occurence unique (token).
 * 
 */
public class JadeStatisticsRecord implements Comparable, Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Both counters only grow, through addStatistics. Values fed by JadeStatistics are in
     * milliseconds.
     */
    private int count = 0;
    private String token = null;
    private long totalTime = 0;

    /**
     * Constructeur d'un nouveau record en fonction d'un token.
     * 
     * @param token
     */
    public JadeStatisticsRecord(String token) {
        super();
        this.token = token;
    }

    /**
     * Méthode de fonctionnement intérne <seulement>. Utilisé pour <i>comparaisons</i>
     * 
     * @return String token
     */
    public final String _getComparableValue() {
        return getToken();
    }

    /**
     * @param duration
     */
    public final void addStatistics(long duration) {
        count++;
        totalTime += duration; // Conserve en milliseconde.
    }

    /**
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(Object o) {
        // Null raises ClassCastException, not NullPointerException.
        if (o == null) {
            throw new ClassCastException();
        }

        if (o instanceof JadeStatisticsRecord) {
            return this._getComparableValue().compareTo(((JadeStatisticsRecord) o)._getComparableValue());
        } else {
            // A bare String is compared with the token, so a record can be matched by its token
            // alone.
            if (o instanceof String) {
                return this._getComparableValue().compareTo((String) o);
            } else {
                throw new ClassCastException();
            }
        }
    }

    /**
     * Compare cet objet d'un autre objet
     * 
     * @param obj
     *            autre objet à comparer
     * 
     * @return boolean
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        // Equality follows compareTo: a record equals any record with the same token, and equals a
        // String holding that token. hashCode uses the token hash to stay consistent with this.
        return (compareTo(obj) == 0);
    }

    /**
     * Retourne le temps moyen pour tous les enregistrements
     * 
     * @return long
     */
    public final long getAverageTime() {
        // With no measure yet, 0 is returned instead of dividing by zero.
        if (getCount() == 0) {
            return 0;
        }

        // Integer division truncates: 10 ms over 3 measures gives 3.
        return (getTotalTime() / getCount());
    }

    /**
     * Nombre de prise de mesure
     * 
     * @return int
     */
    public final int getCount() {
        return count;
    }

    /**
     * Token
     * 
     * @return String
     */
    public final String getToken() {
        return token;
    }

    /**
     * Temps total pour toutes les mesures (en utilisation standard en millisecondes)
     * 
     * @return long
     */
    public final long getTotalTime() {
        return totalTime;
    }

    /**
     * Retourne la valeur du hashCode
     * 
     * @return l'entier de comparaison des clés du Map
     */
    @Override
    public int hashCode() {
        return this._getComparableValue().hashCode();
    }

    /**
     * Retourne le token de ce record
     * 
     * @return String token
     */
    @Override
    public final String toString() {
        return getToken();
    }
}
