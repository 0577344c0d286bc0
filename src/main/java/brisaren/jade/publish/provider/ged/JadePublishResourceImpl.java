/*
 * Hands a document to a GED adapter that it looks up by name through the client service locator.
 * publish checks that the adapter is a JadeGedAdapterTarget and that the adapter's declared
 * document names include the document's type or its type number. It then builds an import request
 * from the document info, merges the job properties into it and calls JadeGedFacade with the
 * adapter name. Undeclared documents are skipped without error, with a warning logged only in
 * verbose mode.
 */
package brisaren.jade.publish.provider.ged;

import brisaren.jade.client.util.JadeDateUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.util.JadeUtil;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.ged.client.JadeGedFacade;
import brisaren.jade.ged.target.JadeGedAdapterTarget;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.publish.document.JadePublishDocumentInfo;
import brisaren.jade.publish.provider.JadePublishResourceAbstract;
import brisaren.jade.service.JadeTarget;
import brisaren.jade.service.exception.JadeServiceLocatorException;
import brisaren.jade.service.provider.JadeClientServiceLocator;

import java.util.List;
import java.util.Properties;

import org.w3c.dom.Node;

public final class JadePublishResourceImpl extends JadePublishResourceAbstract {

    public JadePublishResourceImpl(String resourceName) {
        super(resourceName);
    }

    /**
     * Nothing is prepared ahead of time; the adapter is looked up afresh on each publish.
     */
    @Override
    protected void initialize(Properties properties, List<Node> extendedProperties) throws JadeInitializationException {
    }

    @Override
    public void publish(JadePublishDocumentInfo docInfo, Properties properties) throws Exception {
        // Récupérer l'adapter de GED
        JadeTarget adapter = JadeClientServiceLocator.getInstance().getTarget(getAdapterName());

        // The null test comes first, so getClass is never called on null, and a target of another
        // type gets the same not-found error as a missing one.
        if (adapter == null || !JadeGedAdapterTarget.class.isAssignableFrom(adapter.getClass())) {
            throw new JadeServiceLocatorException("Target '" + getAdapterName() + "' not found");
        }

        // Un adapter du bon type a été trouvé
        JadeGedAdapterTarget target = (JadeGedAdapterTarget) adapter;

        // Est-ce que le document est déclaré pour la GED ?
        if (target.getDocumentsNames().contains(docInfo.getDocumentType())
                || target.getDocumentsNames().contains(docInfo.getDocumentTypeNumber())) {
            if (isVerbose()) {
                JadeLogger.info(this, "Publishing document to the GED system: " + docInfo.getDocumentType() + "["
                        + docInfo.getDocumentTypeNumber() + "] (" + docInfo.getCurrentFileName() + ")");
            }

            // Publier le document à la GED
            Properties gedProperties = new Properties();

            // Action d'import
            gedProperties.setProperty("action", "action.import");

            // Position du fichier sur le disque dur
            gedProperties.setProperty("filename", (docInfo.getCurrentPathName() != null ? docInfo.getCurrentPathName()
                    : ""));

            // Et son propriétaire. Si les informations sont correctes
            gedProperties.setProperty("user", (docInfo.getOwnerId() != null ? docInfo.getOwnerId() : ""));

            // Et son type également au cas où
            gedProperties.setProperty("document.type", (docInfo.getDocumentType() != null ? docInfo.getDocumentType() : ""));
            // Like the other fields, a null value becomes an empty string, because Properties,
            // being a Hashtable, throws NullPointerException on a null value.
            gedProperties.setProperty("document.type.number", (docInfo.getDocumentTypeNumber() != null ? docInfo
                    .getDocumentTypeNumber() : ""));

            // Description du document
            gedProperties.setProperty("description", (docInfo.getDocumentTitle() != null ? docInfo.getDocumentTitle() : ""));

            // Date de création du document si présent
            gedProperties.setProperty("creation.date", (docInfo.getDocumentDate() != null ? docInfo.getDocumentDate() : ""));

            // Date de création du document.
            if (!JadeStringUtil.isBlank(docInfo.getDocumentDate())) {
                // Only a non-blank date is converted: it is parsed with getBrisarenDate and
                // written again in YMD and DMY forms, while creation.date keeps the raw text; a
                // blank date leaves both of these keys unset.
                gedProperties.setProperty("creation.date.ymd", JadeDateUtil.getYMDDate(JadeDateUtil
                        .getBrisarenDate(docInfo.getDocumentDate())));
                gedProperties.setProperty("creation.date.dmy", JadeDateUtil.getDMYDate(JadeDateUtil
                        .getBrisarenDate(docInfo.getDocumentDate())));
            }

            // On ajoute les propriétés provenant du job
            gedProperties = JadeUtil.mergePropertiesMap(properties, gedProperties);

            // Et c'est parti !
            JadeGedFacade.call(getAdapterName(), gedProperties);

            // Reached only when JadeGedFacade.call returns normally; an exception from the adapter
            // propagates to the caller and skips this log line.
            if (isVerbose()) {
                JadeLogger.info(this, "Document published to the GED system: " + docInfo.getDocumentType() + " ["
                        + docInfo.getDocumentTypeNumber() + "] (" + docInfo.getCurrentFileName() + ")");
            }
        } else {
            // The skip is not an error: publish returns normally and, outside verbose mode, leaves
            // no trace.
            if (isVerbose()) {
                JadeLogger.warn(this, "Document not published to the GED system (not declared): " + docInfo.getDocumentType() + " ["
                        + docInfo.getDocumentTypeNumber() + "] (" + docInfo.getCurrentFileName() + ")");
            }
        }

    }

    @Override
    public void resetResource() {
        // No other state is held; a reset only sets the inherited forArchiving flag to true.
        setForArchiving(true);
    }
}
