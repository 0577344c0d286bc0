/*
 * Builds the entity-list CSV report for one process execution and returns the path of the written
 * file.
 */
package ch.brisaren.jade.process.businessimpl.service.doc;

import ch.brisaren.jade.process.business.service.doc.JadeProcessDocumentService;
import ch.brisaren.jade.process.businessimpl.service.doc.csv.JadeProcessListeEntityCsv;

/**
 * Log generation DocumentService for Jade process
 */
public class JadeProcessDocumentServiceImpl implements JadeProcessDocumentService {

    @Override
    public String createListeEntity(String idExecutionProcess, String csState, String forLevel) throws Exception {
        // A new generator is created for each call because the generator keeps the request
        // arguments in its fields.
        JadeProcessListeEntityCsv listeEntity = new JadeProcessListeEntityCsv();
        return listeEntity.generateFile(idExecutionProcess, csState, forLevel);
    }
}
