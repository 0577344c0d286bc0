/*
 * Finds the visual resources to include in a generated document by looking up an attribution keyed
 * on the document's process source. The static initializer creates one shared instance, and
 * getInstance returns it. The include adapter locator calls getInstance by reflection for the
 * component "process".
 */
package brisaren.jade.publish.include.process;

import brisaren.jade.publish.document.JadePublishDocumentInfo;
import brisaren.jade.publish.include.JadePublishIncludeAdapter;
import brisaren.jade.publish.provider.JadePublishAttribution;
import brisaren.jade.publish.provider.JadePublishAttributionLocator;
import brisaren.jade.service.exception.JadeServiceLocatorException;

import java.util.ArrayList;
import java.util.List;

public class JadePublishIncludeAdapterImpl implements JadePublishIncludeAdapter {

	private static JadePublishIncludeAdapterImpl singleton = null;

	public final static String SYSTEM_COMPONENT = "process";

	static {
		singleton = new JadePublishIncludeAdapterImpl();
	}

	/**
	 * Method getInstance.
	 * @return JadePublishIncludeAdapterImpl
	 */
	public final static JadePublishIncludeAdapterImpl getInstance() {
		return singleton;
	}

	/**
	 * Constructor for JadePublishIncludeAdapterImpl.
	 */
	public JadePublishIncludeAdapterImpl() {
		super();
	}


	/**
	 * @see brisaren.jade.publish.include.JadePublishIncludeAdapter#getResourceList(JadePublishDocumentInfo)
	 */
	public List getResourceList(JadePublishDocumentInfo documentInfo) throws JadeServiceLocatorException {
		// The key is "process." followed by the process source. No fallback key is tried, so an
		// unmatched source returns a new empty list instead of null.
		JadePublishAttribution attribution = JadePublishAttributionLocator.getInstance().getAttribution(SYSTEM_COMPONENT + "." + documentInfo.getProcessSource());
		if (attribution == null) {
			return new ArrayList();
		} else {
			return attribution.getResourceList(documentInfo);
		}
	}

}
