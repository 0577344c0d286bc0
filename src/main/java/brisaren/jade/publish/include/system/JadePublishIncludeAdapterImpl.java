/*
 * Resolves the resources to include for a document from the attribution registered under the fixed
 * key "system". The key never depends on the document info, which is only passed on to the chosen
 * attribution. A single shared instance is built when the class loads.
 */
package brisaren.jade.publish.include.system;

import brisaren.jade.publish.document.JadePublishDocumentInfo;
import brisaren.jade.publish.include.JadePublishIncludeAdapter;
import brisaren.jade.publish.provider.JadePublishAttribution;
import brisaren.jade.publish.provider.JadePublishAttributionLocator;
import brisaren.jade.service.exception.JadeServiceLocatorException;

import java.util.ArrayList;
import java.util.List;

public class JadePublishIncludeAdapterImpl implements JadePublishIncludeAdapter {

    private static JadePublishIncludeAdapterImpl singleton = null;

    public static final String SYSTEM_COMPONENT = "system";
    static {
        // Runs once when the class is initialized, so getInstance returns this same non-null
        // object on every call.
        singleton = new JadePublishIncludeAdapterImpl();
    }

    public final static JadePublishIncludeAdapterImpl getInstance() {
        return singleton;
    }

    @Override
    public List<?> getResourceList(JadePublishDocumentInfo docInfo) throws JadeServiceLocatorException {

        JadePublishAttribution attribution = JadePublishAttributionLocator.getInstance().getAttribution(
                SYSTEM_COMPONENT);
        // When the locator finds no attribution, a fresh empty list is returned rather than null.
        if (attribution == null) {
            return new ArrayList<Object>();
        } else {
            return attribution.getResourceList(docInfo);
        }

    }
}
