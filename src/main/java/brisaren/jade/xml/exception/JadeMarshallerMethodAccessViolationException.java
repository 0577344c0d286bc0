/*
 * Reports a method that may not be accessed, naming the method, its parameter types and the class;
 * a null class appears as "null".
 */
package brisaren.jade.xml.exception;

public class JadeMarshallerMethodAccessViolationException extends
	JadeMarshallerException {

    public JadeMarshallerMethodAccessViolationException(Class<?> cl,
	    String method, Class<?>[] parametersTypes) {
	super("Not allowed to access the method  " + method + "("
		+ parametersTypes + ") in the class: "
		+ (cl != null ? cl.getName() : null));
    }

}
