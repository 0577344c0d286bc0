/*
 * Finds the include resources for a document by its owning group, keying the attribution as
 * "userGroup." plus a group name. Only the first entry of the owner-group list is used, and any
 * later groups are ignored. As in the sibling adapters, one instance is built at class load and
 * shared.
 */
package brisaren.jade.publish.include.usergroup;

import brisaren.jade.publish.document.JadePublishDocumentInfo;
import brisaren.jade.publish.include.JadePublishIncludeAdapter;
import brisaren.jade.publish.provider.JadePublishAttribution;
import brisaren.jade.publish.provider.JadePublishAttributionLocator;
import brisaren.jade.service.exception.JadeServiceLocatorException;

import java.util.ArrayList;
import java.util.List;

public class JadePublishIncludeAdapterImpl implements JadePublishIncludeAdapter {

    private static JadePublishIncludeAdapterImpl singleton = null;

    public static final String SYSTEM_COMPONENT = "userGroup";
    static {
        singleton = new JadePublishIncludeAdapterImpl();
    }

    public final static JadePublishIncludeAdapterImpl getInstance() {
        return singleton;
    }

    @Override
    public List<?> getResourceList(JadePublishDocumentInfo docInfo) throws JadeServiceLocatorException {
        // Null or empty owner groups return an empty list at once, without calling the locator.
        if ((docInfo.getOwnerGroups() != null) && (docInfo.getOwnerGroups().size() > 0)) {
            JadePublishAttribution attribution = JadePublishAttributionLocator.getInstance().getAttribution(
                    SYSTEM_COMPONENT + "." + docInfo.getOwnerGroups().get(0));
            if (attribution == null) {
                return new ArrayList<Object>();
            } else {
                return attribution.getResourceList(docInfo);
            }
        } else {
            return new ArrayList<Object>();
        }
    }
}
