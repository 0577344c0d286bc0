package brisaren.jade.job.server;

import brisaren.jade.client.util.JadeUtil;
import brisaren.jade.common.JadeError;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

/**
 * Runnable instantiating a class by name, setting its fields and invoking one of its methods.
 * 
 * @see Runnable
 */
public class JadeJobRunnableWrapper implements Runnable {

    private String className = null;

    /**
     * Used when the constructor gets a null method name.
     */
    private String methodName = "run";

    private Map properties = null;

    /**
     * JadeJobRunnableWrapper constructor.
     * 
     * @param className
     *            the name of the class to instantiate
     */
    public JadeJobRunnableWrapper(String className) {
        // A null method name keeps "run"; the properties are null.
        this(className, null, null);
    }

    /**
     * JadeJobRunnableWrapper constructor.
     * 
     * @param className
     *            the name of the class to instantiate
     * @param methodName
     *            the name of the method to invoke, "run" if null
     */
    public JadeJobRunnableWrapper(String className, String methodName) {
        this(className, methodName, null);
    }

    /**
     * JadeJobRunnableWrapper constructor.
     * 
     * @param className
     *            the name of the class to instantiate
     * @param methodName
     *            the name of the method to invoke, "run" if null
     * @param properties
     *            the field values to set on the instance
     */
    public JadeJobRunnableWrapper(String className, String methodName, Map properties) {
        this.className = className;

        if (methodName != null) {
            this.methodName = methodName;
        }

        this.properties = properties;
    }

    /**
     * Returns the className.
     * 
     * @return String
     */
    public final String getClassName() {
        return className;
    }

    /**
     * Returns the methodName.
     * 
     * @return String
     */
    public final String getMethodName() {
        return methodName;
    }

    /**
     * Returns the properties.
     * 
     * @return Map
     */
    public final Map getProperties() {
        return properties;
    }

    /**
     * Instantiates the class, sets its fields and invokes the method.
     * 
     * @see Runnable
     */
    public final void run() {
        try {
            // The class is loaded and instantiated on every run, so each run works on a fresh
            // instance. newInstance needs an accessible no-argument constructor.
            Class cls = Class.forName(getClassName());
            Object obj = cls.newInstance();
            JadeUtil.setFields(obj, getProperties());
            JadeUtil.invokeMethod(obj, getMethodName());
        } catch (ClassNotFoundException e) {
            // Checked reflection failures are rethrown as JadeError, since run() cannot declare
            // them. The executing thread's error path receives them.
            throw new JadeError(e.fillInStackTrace());
        } catch (InstantiationException e) {
            throw new JadeError(e.fillInStackTrace());
        } catch (IllegalAccessException e) {
            throw new JadeError(e.fillInStackTrace());
        } catch (InvocationTargetException e) {
            // Unwrapped so the error carries the exception thrown by the invoked method itself.
            throw new JadeError(e.getTargetException().fillInStackTrace());
        } catch (NoSuchMethodException e) {
            throw new JadeError(e.fillInStackTrace());
        } catch (Error e) {
            // Errors are wrapped too. Runtime exceptions pass through unchanged.
            throw new JadeError(e.fillInStackTrace());
        }
    }

    public String toString() {
        // For example, "...JadeJobRunnableWrapper@1b6d3586-my.pkg.MyJob".
        return super.toString() + '-' + getClassName();
    }
}
