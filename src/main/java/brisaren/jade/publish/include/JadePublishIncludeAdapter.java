package brisaren.jade.publish.include;

import brisaren.jade.publish.document.JadePublishDocumentInfo;
import brisaren.jade.service.exception.JadeServiceLocatorException;

import java.util.List;

/**
 * Implementations are loaded by JadePublishIncludeAdapterLocator, which requires a public, static,
 * no-argument getInstance method.
 */
public interface JadePublishIncludeAdapter {

  /**
   * Method getResourceList.
   * Cette méthode doit permettre à l'éditeur de récupérer la liste des ressources visuelles (images, gif) à inclure
   * dans la génération du document.
   */
  public List getResourceList(JadePublishDocumentInfo documentInfo) throws JadeServiceLocatorException;

}
