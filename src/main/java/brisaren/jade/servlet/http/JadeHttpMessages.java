/*
 * Holds the message key used to report upload errors.
 */
package brisaren.jade.servlet.http;

public final class JadeHttpMessages {

    public static final String UPLOAD_ERROR = "brisaren.jade.servlet.http.UPLOAD_ERROR";

    /**
     * Class is not instantiable -> private CTOR.
     */
    private JadeHttpMessages() {
        super();
    }

}
