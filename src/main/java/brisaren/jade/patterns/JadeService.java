package brisaren.jade.patterns;

import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.common.JadeVerbose;

import org.w3c.dom.Node;

/**
 * <p>
 * D&eacute;finition du pattern <b>Service</b>.<br>
 * </p>
 */
public interface JadeService extends JadeServiceShutdown, JadeServiceStart, JadeVerbose {
    /**
     * Initialisation du service avec les &eacute;l&eacute;ments du fichier de configuration en format <code>XML</code>
     * 
     * @param node
     *            element <code>Node</code> XML de description du service.
     * @throws JadeInitializationException
     */
    void initialize(Node node) throws JadeInitializationException;

    /**
     * @return vrai si le  service a &eacute;t&eacute; d&eacute;marr&eacute;
     */
    boolean isServiceStarted();

    /**
     * R&eacute;initialisation du service.
     */
    void reset();

}
