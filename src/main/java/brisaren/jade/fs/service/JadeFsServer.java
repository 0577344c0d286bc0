/*
 * Finds the file-system service that handles a URI's scheme, among the components the inherited
 * container loads from the "services" node. getFsServiceFor parses the URI with JadeUrl, then
 * walks the container's components and returns the first JadeFsService whose getSchemes lists that
 * scheme, ignoring case. initialize must run before lookups can see any configured service. After
 * the container has loaded its components, initialize adds the built-in local service unless a
 * configured one already answers "file:/". The single shared instance is reached through
 * getInstance.
 */
package brisaren.jade.fs.service;

import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.patterns.JadeServiceContainer;
import brisaren.jade.url.JadeUrl;
import brisaren.jade.url.JadeUrlMalformedException;
import brisaren.jade.url.JadeUrlUtil;

import java.util.Iterator;

import org.w3c.dom.Node;

/**
 * <p>
 * Service de base du syst&egrave;me de fichiers: choisit le service (JadeFsService) qui traite le sch&eacute;ma d'une
 * URI. Les services sont d&eacute;clar&eacute;s dans brisaren.xml:
 * 
 * <pre>
 * &lt;brisaren.jade.fs.service.JadeFsServer&gt;
 *   &lt;services&gt;
 *     &lt;service name=&quot;sftp&quot; class=&quot;brisaren.jade.fs.service.jsch.JadeFsService&quot; .../&gt;
 *   &lt;/services&gt;
 * &lt;/brisaren.jade.fs.service.JadeFsServer&gt;
 * </pre>
 * 
 * Le service local (chemins sans sch&eacute;ma et &quot;file:&quot;) est toujours disponible.
 * </p>
 */
public final class JadeFsServer extends JadeServiceContainer {

    /**
     * Map key of the fallback local service; put replaces any component already stored under this
     * key.
     */
    private static final String LOCAL = "local";
    private static final JadeFsServer singleton = new JadeFsServer();

    public static JadeFsServer getInstance() {
        return singleton;
    }

    /**
     * Tells the inherited container which child nodes hold the components; these values must be
     * set before initialize reads the node.
     */
    private JadeFsServer() {
        super();
        nodeComponents = "services";
        nodeComponent = "service";
        componentName = "FS SERVICE";
    }

    /**
     * @param uri
     *            l'URI d'un fichier ou d'un r&eacute;pertoire
     * @return le service qui traite son sch&eacute;ma, ou null si aucun ne le traite (ou si l'URI est invalide)
     */
    public JadeFsService getFsServiceFor(String uri) {
        String scheme;
        try {
            // A URI that JadeUrl rejects is logged and answered with null, so callers get the same
            // result as for an unknown scheme.
            JadeUrl url = new JadeUrl();
            url.setUrl(uri);
            scheme = url.getScheme();
        } catch (JadeUrlMalformedException e) {
            JadeLogger.warn(this, "Invalid URI " + JadeUrlUtil.hidePassword(uri) + ": " + e.toString());
            return null;
        }
        // Components that are not JadeFsService are skipped; when two services list the same
        // scheme, the first one met in the map's iteration order wins.
        for (Iterator iter = getComponents().values().iterator(); iter.hasNext();) {
            Object service = iter.next();
            if (service instanceof JadeFsService) {
                String[] schemes = ((JadeFsService) service).getSchemes();
                for (int i = 0; i < schemes.length; i++) {
                    if (schemes[i].equalsIgnoreCase(scheme)) {
                        return (JadeFsService) service;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public synchronized void initialize(Node node) throws JadeInitializationException {
        // The configured services are loaded first so that the check below can see them.
        super.initialize(node);
        // Probing with "file:/" lets a configured service for local files take precedence; the
        // built-in local service is only added when none claims that scheme.
        if (getFsServiceFor("file:/") == null) {
            brisaren.jade.fs.service.local.JadeFsService local = brisaren.jade.fs.service.local.JadeFsService
                    .getInstance();
            getComponents().put(JadeFsServer.LOCAL, local);
        }
    }

    @Override
    public String toString() {
        return getClass().getName();
    }
}
