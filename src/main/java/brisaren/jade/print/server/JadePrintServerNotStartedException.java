package brisaren.jade.print.server;

/**
 * Thrown if trying to perform an action while Jade Print Server is not started.
 * 
 */
public class JadePrintServerNotStartedException extends Exception {

    public JadePrintServerNotStartedException() {
        super();
    }

    public JadePrintServerNotStartedException(String arg0) {
        super(arg0);
    }

    public JadePrintServerNotStartedException(Throwable arg0) {
        super(arg0);
    }

    public JadePrintServerNotStartedException(String arg0, Throwable arg1) {
        super(arg0, arg1);
    }

}
