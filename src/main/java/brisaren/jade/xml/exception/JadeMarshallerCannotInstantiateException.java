/*
 * Wraps the two reflective failures that can occur when creating an object of a class, keeping the
 * original exception as cause; a null class appears as "null" in the message.
 */
package brisaren.jade.xml.exception;

public class JadeMarshallerCannotInstantiateException extends
	JadeMarshallerException {

    public JadeMarshallerCannotInstantiateException(Class<?> cl,
	    IllegalAccessException ex) {
	super("Cannot instantiate object of class: "
		+ (cl != null ? cl.getName() : null), ex);
    }

    public JadeMarshallerCannotInstantiateException(Class<?> cl,
	    InstantiationException ex) {
	super("Cannot instantiate object of class: "
		+ (cl != null ? cl.getName() : null), ex);
    }

}
