/*
 * Checked marshaller error that carries no message and no cause.
 */
package brisaren.jade.xml.exception;

public class JadeMarshallerClassIsNullException extends
	JadeMarshallerException {

}
