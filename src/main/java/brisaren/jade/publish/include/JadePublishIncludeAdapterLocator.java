package brisaren.jade.publish.include;

import brisaren.jade.service.exception.JadeServiceLocatorException;

import java.lang.reflect.Method;

public final class JadePublishIncludeAdapterLocator {

	/**
	 * Method getIncludeAdapterForClass.
	 * @param includeAdapterClassPath (package path to include adapter, ex : eBill.documents.JadePublishIncludeAdapterImpl)
	 * @return JadePublishIncludeAdapter (the instance returned by the class's static getInstance method)
	 * @throws JadeServiceLocatorException if the adapter cannot be found or instantiated
	 */
	public static JadePublishIncludeAdapter getIncludeAdapterForClass(String includeAdapterClassPath) throws JadeServiceLocatorException {
		// Any failure becomes a JadeServiceLocatorException that carries only the class path. This
		// covers a missing class, no public getInstance, an invocation error, or a result that is
		// not a JadePublishIncludeAdapter.
		try {
			Class componentClass = Class.forName(includeAdapterClassPath);
			JadePublishIncludeAdapter instance = null;
			Method methodGetInstance = componentClass.getMethod("getInstance");
			if (methodGetInstance != null) {
				// The receiver is null, so getInstance must be static and take no arguments. A
				// null it returns is passed through as is.
				instance = (JadePublishIncludeAdapter) methodGetInstance.invoke(null);
			}
			return instance;
		} catch (Exception e) {
			throw new JadeServiceLocatorException("The Include Adapter <" + includeAdapterClassPath + "> was not found");

		}
	}

    /**
     * Method getIncludeAdapterForComponent. Returns the includeAdapter for the given component. Example : with componentName = 'printing',
     * it will return brisaren.jade.publish.include.printing.JadePublishIncludeAdapterImpl instance.
     *
     * @param componentName (the component class path for the include adapter)
     * @return JadePublishIncludeAdapter
     * @throws JadeServiceLocatorException if the adapter cannot be found or instantiated
     */
    public static JadePublishIncludeAdapter getIncludeAdapterForComponent(String componentName) throws JadeServiceLocatorException {
        // For example, "process" resolves to
        // brisaren.jade.publish.include.process.JadePublishIncludeAdapterImpl.
        return getIncludeAdapterForClass("brisaren.jade.publish.include." + componentName + ".JadePublishIncludeAdapterImpl");
    }

  /**
   * Constructor for JadePublishIncludeAdapterLocator.
   */
  private JadePublishIncludeAdapterLocator() {
    // The class exposes only static lookups and is never instantiated.
    super();
  }
}
