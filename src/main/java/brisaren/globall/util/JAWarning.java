package brisaren.globall.util;

/**
 * Exception pour un message à retourner à l'utilisateur car ce n'est pas une erreur de programmation ! L'implémentation
 * est naive, il s'agit tout simplement d'étendre l'exception Exception. Utilisable en runtime<br>
 * 
 * Cette exception s'utilise de la manière suivante :
 * 
 * <pre>
 * try {
 *    &lt;méthode appelante&gt;
 * } catch (JAWarning warning) {
 *    // On retourne le message à l'utilisateur
 *    getSession().addError(warning.getMessage());
 * } catch (Exception e) {
 *    // Erreur de programmation ou système
 *    throw e;
 * }
 * </pre>
 */
public final class JAWarning extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Crée une nouvelle instance de la classe JAWarning.<br>
     * 
     */
    public JAWarning() {
        super();
    }

    /**
     * Crée une nouvelle instance de la classe JAWarning.<br>
     * 
     */
    public JAWarning(String s) {
        // The catch block in the class example hands this message to the user, so it should be
        // written for the user rather than for a developer.
        super(s);
    }
}
