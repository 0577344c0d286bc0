/*
 * Mutable holder for one simple SEDEX message; callers set the public fields directly, and the
 * composers read fileLocation and attachments when writing the message out.
 */
package brisaren.jade.sedex.message;

import java.util.HashMap;
import java.util.Map;

/**
 * Un message SEDEX simple: le fichier du message et ses pieces jointes. Les pieces jointes sont gardees dans une map
 * &lt;chemin local, nom dans le zip&gt;.
 */
public class SimpleSedexMessage implements SedexMessage {

    /** Prefixe du nom des fichiers dans un message groupe (action-increment), ou null. */
    public String action = null;

    /**
     * Final only as a reference: entries are added and removed in place, and a HashMap keeps no
     * order among the attachments.
     */
    public final Map<String, String> attachments = new HashMap<String, String>();

    public String fileLocation = null;

    /** Numero du message dans un message groupe; null pour une numerotation automatique. */
    public String increment = null;

    @Override
    public String getFileLocation() {
        return fileLocation;
    }
}
