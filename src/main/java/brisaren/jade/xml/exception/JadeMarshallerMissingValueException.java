/*
 * Reports a node, identified by its id, that has no value.
 */
package brisaren.jade.xml.exception;

public class JadeMarshallerMissingValueException extends
	JadeMarshallerException {

    public JadeMarshallerMissingValueException(String id) {
	super("Value is missing for node with id=" + id);
    }

}
