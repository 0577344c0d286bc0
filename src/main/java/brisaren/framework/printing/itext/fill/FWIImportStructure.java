/*
 * Database-backed lookup of template parameters: FWIImportProperties calls loadAll once, caches
 * the result, then passes it to findParameterValue.
 */
package brisaren.framework.printing.itext.fill;

import brisaren.globall.db.BSession;
import brisaren.jade.publish.document.JadePublishDocumentInfo;

public interface FWIImportStructure {
    public String findParameterValue(Object configObject, JadePublishDocumentInfo docInfo, String parameter)
            throws Exception;

    /**
     * The returned object stays in a static cache until FWIImportProperties.resetCache clears it.
     */
    public Object loadAll(BSession session) throws Exception;
}
