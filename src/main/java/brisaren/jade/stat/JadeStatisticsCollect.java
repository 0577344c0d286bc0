package brisaren.jade.stat;

import java.io.Serializable;

/**
 * Tuple des données <u>collectées</u> pour une occurence d'une mesure spécifique.
 *
 *
 */
public class JadeStatisticsCollect implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The begin time is taken in the constructor, so create the object just before the measured
     * work.
     */
    private long beginTime = 0;
    private long endTime = 0;
    private String token = null;

    /**
     * Constructeur, le token est une information qui permet d'identifier la prise de mesure de façon unique.
     * 
     * @param token
     *            token pour le binôme <i>begin</i> et <i>end</i>
     */
    public JadeStatisticsCollect(String token) {
        super();
        this.token = token;
        beginTime = JadeStatistics.now();
    }

    /**
     * Fin de la prise de mesure. (ajout du temps de fin dans le record, engendre donc la sauvegarde du tuple)
     */
    public final void end() {
        // The measure is kept only if the tracker is started at this moment. Each further call
        // records another measure, from the same begin time to the later end time.
        endTime = JadeStatistics.now();
        if (JadeStatistics.isStarted()) {
            JadeStatistics.getInstance().addStatistic(this);
        }
    }

    /**
     * Temps de début de la prise de mesure via le constructeur
     * 
     * @return long
     */
    public final long getBeginTime() {
        return beginTime;
    }

    /**
     * Temps de fin lors de l'appel de la méthode 'end' (default = 0)
     * 
     * @return long
     */
    public final long getEndTime() {
        return endTime;
    }

    /**
     * Token unique pour le binôme <i>begin</i> et <i>end</i>
     * 
     * @return String
     */
    public final String getToken() {
        return token;
    }

    /**
     * Retourne les informations de ce tuple sous forme de texte
     * 
     * @return String
     */
    @Override
    public final String toString() {
        return getToken() + ',' + getBeginTime() + ',' + getEndTime();
    }
}
