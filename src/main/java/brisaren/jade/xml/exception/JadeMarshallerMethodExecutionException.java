/*
 * Wraps the three exceptions that Method.invoke can throw: illegal access, an argument mismatch,
 * and an exception thrown by the invoked method itself. Each message names the method, the target
 * object through its toString and the argument array, and the caught exception is kept as cause.
 */
package brisaren.jade.xml.exception;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class JadeMarshallerMethodExecutionException extends
	JadeMarshallerException {

    public JadeMarshallerMethodExecutionException(Object obj, Method method,
	    Object[] argsArray, IllegalAccessException ex) {
	super("Execution of method  " + method + " on object " + obj
		+ " failed for following arguments: " + argsArray, ex);
    }

    public JadeMarshallerMethodExecutionException(Object obj, Method method,
	    Object[] argsArray, IllegalArgumentException ex) {
	super("Execution of method  " + method + " on object " + obj
		+ " failed with following arguments: " + argsArray, ex);
    }

    public JadeMarshallerMethodExecutionException(Object obj, Method method,
	    Object[] argsArray, InvocationTargetException ex) {
	super("Execution of method  " + method + " on object " + obj
		+ " failed with following arguments: " + argsArray, ex);
    }

}
