/*
 * Reports a field whose value is missing, naming the field and chaining the node-level
 * missing-value exception as cause.
 */
package brisaren.jade.xml.exception;

public class JadeMarshallerFieldValueMissingException extends
	JadeMarshallerException {

    public JadeMarshallerFieldValueMissingException(String fieldName,
	    JadeMarshallerMissingValueException ex) {
	super("The value of the field " + fieldName + " is missing", ex);
    }

}
