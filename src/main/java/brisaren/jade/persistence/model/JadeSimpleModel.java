package brisaren.jade.persistence.model;

import brisaren.jade.log.JadeLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Single model that stores its own version index and creation spy.
 */
public abstract class JadeSimpleModel extends JadeAbstractModel {

    // Date de création spécifique.
    private String creationSpy = null;
    // Index de version du modèle.
    private String spy = null;

    /**
     * Permet de savoir si le modèle passé en paramètre est égal à celui-ci où non.
     * 
     * @param otherModel le modèle à comparer avec celui-ci.
     * @return <code>true</code> si l'objet passé en paramètre est égal à celui-ci, <code>false</code> dans le cas contraire.
     */
    public final boolean areEquals(final JadeSimpleModel otherModel) {

        // Variable de retour.
        boolean state = true;

        // Tout d'abord on vérifie que le modèle passé en paramètre ne soit pas nul et que sa classe soit identique à celle
        // de celui-ci.
        if ((otherModel != null) && (otherModel.getClass().equals(this.getClass()))) {

            // On récupère les différentes méthodes de la classe.
            final Method methodArray[] = this.getClass().getMethods();

            // On boucle le tableau des méthodes tant que tous les attributs des deux modèles n'ont pas été comparés
            // et tant que les deux objets sont égaux.
            for (int cptMethod = 0; (cptMethod < methodArray.length) && state; cptMethod++) {

                // Si la méthode est un getters.
                if (methodArray[cptMethod].getName().indexOf("get") == 0) {

                    // On va récupérer la valeur de la propriété pour les deux modèles.
                    try {

                        // Every public method whose name starts with "get" is called on both
                        // models, including inherited ones such as getSpy and getCreationSpy, so
                        // version data must match too.
                        final Object myValue = methodArray[cptMethod].invoke(this);
                        final Object otherValue = methodArray[cptMethod].invoke(otherModel);

                        // Si les deux valeurs sont non nulles.
                        if ((myValue != null) && (otherValue != null)) {

                            // Si l'objet est un modèle avancé
                            if ((myValue instanceof JadeSimpleModel) && (otherValue instanceof JadeSimpleModel)) {
                                // Nested simple models are compared with areEquals rather than
                                // equals.
                                state = ((JadeSimpleModel) myValue).areEquals((JadeSimpleModel) otherValue);
                            }
                            // Sinon
                            else {
                                // On effectue la comparaison.
                                state = myValue.equals(otherValue);
                            }

                        }
                        // Sinon
                        else if ((myValue != null) || (otherValue != null)) {
                            // Exactly one null value makes the models unequal; two nulls count as
                            // equal.
                            state = false;
                        }

                    }
                    // Au cas où les paramètres passés à la méthode seraient incorects.
                    catch (java.lang.IllegalArgumentException argException) {
                        // A getter that needs arguments ends up here; the failure is only logged
                        // and that property is treated as equal.
                        JadeLogger.warn(this, argException.toString());
                    }
                    // Si la méthode n'est pas accessible.
                    catch (java.lang.IllegalAccessException accessException) {
                        JadeLogger.warn(this, accessException.toString());
                    }
                    // Si une exception a été levée à l'intérieur de la méthode appelée.
                    catch (InvocationTargetException targetException) {
                        // A getter that throws is logged and skipped, leaving the result
                        // unchanged.
                        JadeLogger.warn(this, targetException.toString());
                    }
                }
            }
        }
        // Si le modèle passé en paramètre est nul où que la classe modèle ne soit pas identique à celle de celui-ci.
        else {
            // A null model or a different concrete class, including a subclass, is never equal.
            state = false;
        }

        return state;

    }

    /**
     * Permet de retrouver la date de création spécifique.
     * 
     * @return la date de création spécifique.
     */
    public final String getCreationSpy() {
        return creationSpy;
    }

    /**
     * Retourne l'index de version du modèle.
     * 
     * @return l'index de version du modèle.
     */
    @Override
    public final String getSpy() {
        return spy;
    }

    /**
     * Définit la date de création spécifique du modèle.
     * 
     * @param creationSpy la date de création spécifique du modèle.
     */
    public final void setCreationSpy(String creationSpy) {
        this.creationSpy = creationSpy;
    }

    /**
     * Définit l'index de version du modèle.
     * 
     * @param spy l'index de version du modèle.
     */
    @Override
    public final void setSpy(String spy) {
        this.spy = spy;
    }

}
