package brisaren.jade.publish.process;

import brisaren.jade.publish.document.JadePublishDocumentInfo;

/**
 * Publish job body. Set the document info and job UID before calling run().
 */
public interface JadePublishProcess extends Runnable {
	/**
	 * Method run.
	 */
	public void run();

	/**
	 * Method setDocumentInfo.
	 * 
	 * @param documentInfo
	 */
	public void setDocumentInfo(JadePublishDocumentInfo documentInfo);

	/**
	 * Method setJobUID.
	 * 
	 * @param newJobUID
	 */
	public void setJobUID(String newJobUID);

}
