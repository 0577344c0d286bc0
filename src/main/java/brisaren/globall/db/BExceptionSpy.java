package brisaren.globall.db;

import brisaren.globall.util.JAException;
import brisaren.jade.log.JadeLogger;

/**
 * <H1>Description</H1>
 * 
 * 
 *         Exception levée lorsque l'enregistrement n'est plus synchronisé avec la base de données (spy).
 */
public final class BExceptionSpy extends JAException {

    private static final long serialVersionUID = 1L;

    /** conteneur d'information */
    private BSpy spy = null;

    /**
     * Constructeur
     * 
     * @param lastSpy
     */
    public BExceptionSpy(BSpy lastSpy) {
        // lastSpy must not be null. Its user, date and time go into the message, and it becomes
        // the spy the getters read.
        this("L'enregistrement n'est plus synchronisé avec la base de données: dernière modification par "
                + lastSpy.getUser() + " le " + lastSpy.getDate() + " à " + lastSpy.getTime());
        spy = lastSpy;
    }

    /**
     * Constructeur
     */
    public BExceptionSpy(BSpy lastSpy, BSpy newSpy) {
        // newSpy only adds its text to the message; lastSpy is the one kept.
        this("L'enregistrement n'est plus synchronisé avec la base de données: dernière modification par "
                + lastSpy.getUser() + " le " + lastSpy.getDate() + " à " + lastSpy.getTime()
                + " (en mémoire: " + newSpy.toString() + ")");
        spy = lastSpy;
    }

    /**
     * Constructeur traditionel
     * 
     * @param message
     */
    public BExceptionSpy(String message) {
        super(message);
        // Throwing and catching at once logs a warning with a stack trace each time an instance is
        // built. The exception itself is not thrown here.
        try {
            throw new Exception("BExceptionSpy: " + message);
        } catch (Exception e) {
            JadeLogger.warn(this, e);
        }
    }

    /**
     * @return le champs spy (date de dernière modification)
     */
    public String getDate() {
        // spy is null when the instance is built from a message alone, so these getters then throw
        // NullPointerException.
        return spy.getDate();
    }

    /**
     * accesseur
     * 
     * @return BSpy : information relative aux nouvelles informations de l'entité
     */
    public BSpy getSpy() {
        return spy;
    }

    /**
     * @return le champs spy (heure de dernière modification)
     */
    public String getTime() {
        return spy.getTime();
    }

    /**
     * @return le champs spy (nom de dernier utilisateur de modification)
     */
    public String getUser() {
        return spy.getUser();
    }
}
