/*
 * Carries state between callers and a view as plain properties: every getter returns its field and
 * every setter replaces it, with the session, message and message type accessors satisfying
 * FWViewBeanInterface.
 */
package brisaren.fx.vb.paramdoc;

import brisaren.framework.bean.FWViewBeanInterface;
import brisaren.globall.api.BISession;
import brisaren.globall.db.BSpy;

import java.util.List;

public final class FXParamDocViewBean implements FWViewBeanInterface {

	/**
	 * Action, idDocument, message and msgType start as empty strings, so they can be read before
	 * any setter runs; configText, label, movedocs, newLabel and both lists start null.
	 */
	private String action = "";
	private List configList;
	private String configText;
	private List docDescriptionList;
	private String idDocument = "";
	/**
	 * Both Boolean flags stay null until set, which gives a third state apart from true and false.
	 */
	private Boolean isFormated = null;
	private Boolean isXml = null;
	private String label;
	private String message = "";
	private String movedocs;
	private String msgType = "";
	private String newLabel;

	/**
	 * Starts as an empty buffer, and getResponse hands out this same object, so text a caller
	 * appends is what later readers see until setResponse swaps in another buffer.
	 */
	private StringBuffer response = new StringBuffer();

	private BISession session = null;

	public String getAction() {
		return action;
	}

	public List getConfigList() {
		return configList;
	}

	public String getConfigText() {
		return configText;
	}

	public List getDocDescriptionList() {
		return docDescriptionList;
	}

	public String getIdDocument() {
		return idDocument;
	}

	@Override
	public BISession getISession() {
		return session;
	}

	public Boolean getIsFormated() {
		return isFormated;
	}

	public Boolean getIsXml() {
		return isXml;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public String getMessage() {
		return message;
	}

	public String getMovedocs() {
		return movedocs;
	}

	@Override
	public String getMsgType() {
		return msgType;
	}

	public String getNewLabel() {
		return newLabel;
	}

	public StringBuffer getResponse() {
		return response;
	}

	/**
	 * Returns null, so this bean gives no BSpy to its callers.
	 */
	public BSpy getSpy() {
		return null;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setConfigList(List configList) {
		this.configList = configList;
	}

	public void setConfigText(String configText) {
		this.configText = configText;
	}

	public void setDocDescriptionList(List docDescriptionList) {
		this.docDescriptionList = docDescriptionList;
	}

	public void setIdDocument(String idDocument) {
		this.idDocument = idDocument;
	}

	@Override
	public void setISession(BISession session) {
		this.session = session;
	}

	public void setIsFormated(Boolean isFormated) {
		this.isFormated = isFormated;
	}

	public void setIsXml(Boolean isXml) {
		this.isXml = isXml;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public void setMessage(String message) {
		this.message = message;
	}

	public void setMovedocs(String movedocs) {
		this.movedocs = movedocs;
	}

	@Override
	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public void setNewLabel(String newLabel) {
		this.newLabel = newLabel;
	}

	public void setResponse(StringBuffer response) {
		this.response = response;
	}

}
