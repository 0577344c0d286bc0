package brisaren.globall.format;

/**
 * Interface pour le formattage des données
 *
 */
public interface IFormatData {
    /**
     * Méthode de contrôle de la valeur
     * Cette méthode lance une exception si la valeur en entrée est de mauvais format
     *
     * @param value la valeur à contrôler. Peut être de n'importe quel type en entrée.
     *
     * @return la valeur après contrôle par défaut
     *
     * @throws Exception si la valeur n'est pas au bon format
     */
    String check(Object value) throws Exception;

    /**
     * Méthode de formattage de la valeur.
     * A utiliser après un contrôle de la valeur avec check si la valeur provient de l'exterieur de l'application.
     *
     * @param value la valeur à formatter
     *
     * @return la valeur après formattage au format de l'application.
     * @throws Exception
     */
    String format(String value) throws Exception;

    /**
     * Méthode de non formattage de la valeur.
     * A utiliser avec check si la valeur est construire à partir d'une valeur par défaut.
     *
     * @param value la valeur à non formatter
     *
     * @return la valeur après non formattage au format de l'application.
     * @throws Exception
     */
    String unformat(String value) throws Exception;
}
