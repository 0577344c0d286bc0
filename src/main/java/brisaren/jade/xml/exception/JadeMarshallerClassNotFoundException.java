/*
 * Reports a class name that could not be resolved; no cause is kept.
 */
package brisaren.jade.xml.exception;

public class JadeMarshallerClassNotFoundException extends
	JadeMarshallerException {

    public JadeMarshallerClassNotFoundException(String className) {
	super("Class not found: " + className);
    }

}
