/*
 * Captures at construction everything the error page shows as plain strings, so the bean can be
 * serialized with the session without holding the request or the exception. A null request or
 * throwable leaves the matching fields null.
 */
package brisaren.jade.servlet.http;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;

import javax.servlet.http.HttpServletRequest;

/**
 * L'erreur à montrer par la page jade/jadeError.jsp: l'url de la requête qui a échoué, le message et la trace de
 * l'exception. Elle est gardée en session entre la requête en erreur et la page d'erreur (voir
 * {@link JadeHttpUtil#processError}).
 */
public class JadeHttpErrorViewBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String message = null;
    private String stackTrace = null;
    private String url = null;

    /**
     * @param request
     *            la requête en erreur
     * @param t
     *            l'exception
     */
    public JadeHttpErrorViewBean(HttpServletRequest request, Throwable t) {
        if (request != null) {
            url = JadeHttpUtil.extractUrlString(request);
        }
        if (t != null) {
            // toString gives the exception's class name, followed by its message when there is
            // one.
            message = t.toString();
            StringWriter trace = new StringWriter();
            // printStackTrace also writes the cause chain; auto-flush pushes each line into the
            // StringWriter.
            t.printStackTrace(new PrintWriter(trace, true));
            stackTrace = trace.toString();
        }
    }

    /**
     * @return le message de l'exception
     */
    public String getMessage() {
        return message;
    }

    /**
     * @return la trace de l'exception
     */
    public String getStackTrace() {
        return stackTrace;
    }

    /**
     * @return l'url de la requête en erreur
     */
    public String getUrl() {
        return url;
    }
}
