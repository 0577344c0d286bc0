/*
 * Declares an application-service contract with one method that turns three string arguments into
 * a string result and may throw any checked Exception.
 */
package ch.brisaren.jade.process.business.service.doc;

import brisaren.jade.service.provider.application.JadeApplicationService;

public interface JadeProcessDocumentService extends JadeApplicationService {
    String createListeEntity(String idExecutionProcess, String csState, String forLevel) throws Exception;
}
