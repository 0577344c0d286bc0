/*
 * Marker exception with no extra state, built only through its default constructor.
 */
package brisaren.jade.job.exception;

import brisaren.jade.common.JadeException;

public class JadeJobDefinitionMissingException extends JadeException {

	private static final long serialVersionUID = 1L;

}
