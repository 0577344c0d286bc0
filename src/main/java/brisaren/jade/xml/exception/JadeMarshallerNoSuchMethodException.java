/*
 * Reports that a class has no method with the given name and parameter types; a null class appears
 * as "null".
 */
package brisaren.jade.xml.exception;

public class JadeMarshallerNoSuchMethodException extends
	JadeMarshallerException {

    public JadeMarshallerNoSuchMethodException(Class<?> cl, String method,
	    Class<?>[] parameterTypes) {
	super("Class " + (cl != null ? cl.getName() : null)
		+ " does not contain the following method: " + method + "("
		+ parameterTypes + ")");
    }

}
