/*
 * Process-wide singleton that holds contexts between calls, keyed by their UUID. storeContext
 * files a context, and contextFor hands it back while removing it, so each save allows exactly one
 * resume. Both methods synchronize on the singleton, which guards the plain HashMap.
 */
package brisaren.jade.context;

import java.util.HashMap;
import java.util.Map;

/**
 * Contextes sauv&eacute;s entre deux appels (c&ocirc;t&eacute; serveur de l'API), par UUID. Un contexte est
 * retir&eacute; du magasin quand il est repris; il y revient au prochain
 * {@link JadeThreadActivator#saveContext(Object, JadeContext)}.
 */
final class JadeContextStore {

    private static final JadeContextStore singleton = new JadeContextStore();

    static JadeContextStore getInstance() {
        return singleton;
    }

    private final Map<String, JadeContext> contexts = new HashMap<String, JadeContext>();

    private JadeContextStore() {
        super();
    }

    /**
     * @param uuid
     *            l'UUID du contexte sauv&eacute;
     * @return le contexte, retir&eacute; du magasin, ou null s'il n'y est pas
     */
    synchronized JadeContext contextFor(String uuid) {
        if (uuid == null) {
            return null;
        }
        return contexts.remove(uuid);
    }

    synchronized void storeContext(JadeContext context) {
        if (context != null) {
            // A second context with the same UUID replaces the first.
            contexts.put(context.getUUID(), context);
        }
    }
}
