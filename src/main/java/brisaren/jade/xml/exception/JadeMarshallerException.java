/*
 * Abstract checked base of the marshaller errors; its protected constructors let only subclasses
 * create instances, so callers can catch the single base type.
 */
package brisaren.jade.xml.exception;

public abstract class JadeMarshallerException extends Exception {

    protected JadeMarshallerException() {
	super();
    }

    protected JadeMarshallerException(String str) {
	super(str);
    }

    protected JadeMarshallerException(String str, Throwable t) {
	super(str, t);
    }

    protected JadeMarshallerException(Throwable t) {
	super(t);
    }

}
