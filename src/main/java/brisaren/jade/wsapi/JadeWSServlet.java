/*
 * HTTP entry point. GET and POST both read the XML from the "req" parameter, pass it to a new
 * JadeWSToApiTarget, and print the returned XML to the response writer. An exception from the
 * target becomes an error response carrying its stack trace, so the client still receives a
 * brisaren-response document. The elapsed time and response length are printed to standard output.
 */
package brisaren.jade.wsapi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet transmettant la requête xml du paramètre "req" à JadeWSToApiTarget et renvoyant la réponse xml.
 */
public class JadeWSServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    public static final String XML_PARAM = "req";

    private void action(HttpServletRequest request, HttpServletResponse response) {
        long start = System.currentTimeMillis();
        // A missing parameter gives null, and the target answers that with its own error message.
        String xmlRequest = request.getParameter(JadeWSServlet.XML_PARAM);
        JadeWSToApiTarget target = new JadeWSToApiTarget();
        String xmlResponse = "";
        try {
            xmlResponse = (String) target.invoke(xmlRequest);
        } catch (Exception e) {
            String err = "";
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            PrintStream stream = new PrintStream(buffer);
            e.printStackTrace(stream);
            err = new String(buffer.toByteArray());

            JadeWSRequestObject req = new JadeWSRequestObject();
            req.addError(err);
            // Passing a null session forces status ERROR. Only the stack trace appears in the
            // message, not any errors stored in the target's session.
            xmlResponse = JadeWSMessageHelper.buildMessage(null, req, null);
        } finally {
            try {
                // Printing sits in finally, so it runs whether or not the target threw.
                response.getWriter().print(xmlResponse);

                long stop = System.currentTimeMillis();
                int len = 0;
                if (xmlResponse != null) {
                    len = xmlResponse.length();
                }

                System.out.println("Service responded in : " + (stop - start) + " [ms], response size is " + len
                        + " bytes");

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        action(request, response);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        action(request, response);
    }

}
