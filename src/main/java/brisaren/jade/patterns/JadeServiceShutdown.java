package brisaren.jade.patterns;

/**
 * <p>
 * Interface d'arr&ecirc;t du service.
 * </p>
 */
public interface JadeServiceShutdown {
    /**
     * Annule l'arr&ecirc;t en cours.
     */
    void cancelShutdown();

    /**
     * Indique si est possible d'arr&ecirc;ter le paquet.
     * 
     * @return &agrave; <code>null</code> si ce n'est pas le cas. Si elle n'est pas <code>null</code> la cha&icirc;ne
     *         correspond au message d'erreur indiquant pourquoi le paquet ne peut pas &ecirc;tre arr&ecirc;t&eacute;.
     */
    String prepareForShutdown();

    /**
     * Arr&ecirc;t du service.
     */
    void shutdown();
}
