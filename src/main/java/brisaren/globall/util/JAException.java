package brisaren.globall.util;

/**
 * Exception generique pour le framework
 */
public class JAException extends java.lang.Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Optional extra information. It stays null unless the two-argument constructor is used.
     */
    private String more = null;

    /**
     * Exception
     */
    public JAException() {
        super();
    }

    /**
     * Exception avec un message
     *
     * @param s
     *            Message associé à l'exception
     */
    public JAException(String s) {
        super(s);
    }

    /**
     * Exception avec un message et une information supplémentaire
     *
     * @param s
     *            Message associé à l'exception
     * @param m
     *            Information supplémentaire associée à l'exception
     */
    public JAException(String s, String m) {
        // The message goes to Exception. The extra information is available only through getMore.
        super(s);
        more = m;
    }

    /**
     * Retourne les informations permettant de mieux comprendre une exception
     *
     * @return java.lang.String Le descripteur associé à une exception
     */
    public String getMore() {
        return more;
    }
}
