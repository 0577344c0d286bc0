/*
 * Contract for a publish target: a name, two configuration flags for archiving and final
 * publishing, and a call that publishes one document.
 */
package brisaren.jade.publish.provider;

import brisaren.jade.publish.document.JadePublishDocumentInfo;
import brisaren.jade.publish.exception.JadePublishException;

public interface JadePublishResource {

    public String getResourceName();

    public boolean isForArchiving();

    public boolean isForFinal();

    public void publish(JadePublishDocumentInfo docInfo) throws JadePublishException;
}
