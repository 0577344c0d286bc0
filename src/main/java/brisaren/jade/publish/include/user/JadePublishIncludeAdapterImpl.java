/*
 * Finds the include resources for a document's owner by building a per-owner attribution key from
 * the prefix "user" and the document's owner id. The attribution found then builds the list from
 * the same document info. One instance is created at class load and shared through getInstance.
 */
package brisaren.jade.publish.include.user;

import brisaren.jade.publish.document.JadePublishDocumentInfo;
import brisaren.jade.publish.include.JadePublishIncludeAdapter;
import brisaren.jade.publish.provider.JadePublishAttribution;
import brisaren.jade.publish.provider.JadePublishAttributionLocator;
import brisaren.jade.service.exception.JadeServiceLocatorException;

import java.util.ArrayList;
import java.util.List;

public class JadePublishIncludeAdapterImpl implements JadePublishIncludeAdapter {

    private static JadePublishIncludeAdapterImpl singleton = null;

    public static final String SYSTEM_COMPONENT = "user";
    static {
        singleton = new JadePublishIncludeAdapterImpl();
    }

    public final static JadePublishIncludeAdapterImpl getInstance() {
        return singleton;
    }

    @Override
    public List<?> getResourceList(JadePublishDocumentInfo docInfo) throws JadeServiceLocatorException {

        // Example: owner id 42 gives the key "user.42". A null owner id becomes "user.null"
        // through string concatenation.
        JadePublishAttribution attribution = JadePublishAttributionLocator.getInstance().getAttribution(
                SYSTEM_COMPONENT + "." + docInfo.getOwnerId());
        // No attribution for this owner yields an empty list instead of null.
        if (attribution == null) {
            return new ArrayList<Object>();
        } else {
            return attribution.getResourceList(docInfo);
        }
    }
}
