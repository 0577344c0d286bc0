/*
 * Checked application exception for the note services; each constructor passes its message and
 * cause straight to JadeApplicationException.
 */
package ch.brisaren.jade.noteIt;

import brisaren.jade.exception.JadeApplicationException;

public class NoteException extends JadeApplicationException {

    public NoteException() {
        super();
    }

    public NoteException(String msg) {
        super(msg);
    }

    public NoteException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
