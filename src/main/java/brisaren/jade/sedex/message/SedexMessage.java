package brisaren.jade.sedex.message;

/**
 * Un message SEDEX recu ou a envoyer, simple ou groupe.
 */
public interface SedexMessage {

    /**
     * @return le chemin local du fichier principal du message (message.xml pour un message simple, l'enveloppe pour un
     *         message groupe), ou null
     */
    public String getFileLocation();
}
