package brisaren.jade.publish.process;

import brisaren.jade.publish.document.JadePublishDocumentInfo;

/**
 * Holds the two inputs every publish process needs. Both start null, and run() reads them without
 * checking.
 */
public abstract class JadePublishProcessAbstract implements JadePublishProcess {
	// informations to run the job
	private JadePublishDocumentInfo docInfo = null;
	/**
	 * run() uses this as the datastore key to look up the job.
	 */
	private String jobUID;

	/**
	 * Constructor for JadePublishProcessAbstract
	 */
	public JadePublishProcessAbstract() {
		super();
	}

	/**
	 * Accessor for the property docInfo.
	 * 
	 * @return JadePublishDocumentInfo
	 */
	public JadePublishDocumentInfo getDocumentInfo() {
		return docInfo;
	}

	/**
	 * Accessor for the property jobUID.
	 * 
	 * @return String
	 */
	public String getJobUID() {
		return jobUID;
	}

	/**
	 * Method setDocumentInfo.
	 * 
	 * @param documentInfo
	 */
	public void setDocumentInfo(JadePublishDocumentInfo documentInfo) {
		docInfo = documentInfo;
	}

	/**
	 * Method setJobUID.
	 * 
	 * @param newJobUID
	 */
	public void setJobUID(String newJobUID) {
		jobUID = newJobUID;
	}

}
