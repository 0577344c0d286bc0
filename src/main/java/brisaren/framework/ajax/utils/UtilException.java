/*
 * Turns an exception into a JadeErrorBean that holds its cause chain, the thread's business log
 * messages and its printed stack trace. It can render that bean as JSON. For AJAX view beans, it
 * logs an error, stores the JSON in the bean's message and sets the message type to ERROR.
 * RenderTransportJson later parses that stored message back into a JadeErrorBean.
 */
package brisaren.framework.ajax.utils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import brisaren.framework.bean.FWViewBeanInterface;
import brisaren.framework.bean.JadeErrorBean;
import brisaren.framework.bean.JadeExceptionBean;
import brisaren.jade.context.JadeThread;
import brisaren.jade.context.exception.JadeNoBusinessLogSessionError;
import brisaren.jade.log.business.renderer.JadeBusinessMessageRendererUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedList;
import java.util.List;

public class UtilException {
    /*
     * Créé un bean d'erreur contenant les différentes exceptions, messages et la trace de l'exception e
     */
    public static JadeErrorBean createErrorBean(Exception e) throws JadeNoBusinessLogSessionError {
        PrintWriter print = null;
        JadeErrorBean errorBean = new JadeErrorBean();
        List<JadeExceptionBean> exceptions = new LinkedList<JadeExceptionBean>();

        Throwable currentException = e;

        // The cause chain is collected only when a JadeThread context exists; otherwise the
        // exception list stays empty, yet messages and stack are still filled.
        if (JadeThread.currentContext() != null) {

            while (currentException != null) {

                JadeExceptionBean exceptionBean = new JadeExceptionBean();
                exceptionBean.setClassName(currentException.getClass().getName());
                exceptionBean.setDetailMessage(currentException.getMessage());
                exceptionBean.setLocalizedMessage(currentException.getLocalizedMessage());
                exceptionBean.setMessageToString(currentException.toString());
                exceptions.add(exceptionBean);

                // Walks outward-in: a RuntimeException wrapping an SQLException yields two
                // entries, the RuntimeException first.
                currentException = currentException.getCause();
            }

        }
        errorBean.setExceptions(exceptions);
        errorBean.setMessages(JadeBusinessMessageRendererUtil.createList(JadeThread.logMessages(),
                JadeThread.currentLanguage()));

        // The full stack trace, causes included, is printed into a string, and the writer is
        // closed even if printing fails.
        try {
            StringWriter sw = new StringWriter();
            print = new PrintWriter(sw);
            e.printStackTrace(print);
            errorBean.setStack(sw.toString());

        } finally {
            if (print != null) {
                print.close();
            }
        }

        return errorBean;
    }

    public static String renderJsonException(Exception e) throws JadeNoBusinessLogSessionError {
        JadeErrorBean errorBean = createErrorBean(e);

        // No class is skipped; only the cause field declared on Throwable is excluded if Gson
        // reaches a Throwable while serializing.
        Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }

            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                return ((f.getDeclaringClass() == Throwable.class && f.getName().equals("cause")));
            }
        }).create();

        return gson.toJson(errorBean);
    }

    /**
     * Methode utiliser lors d'une erreur pour renvoyer un message au controle et le print dans le thread courant
     * 
     * @param e
     * @param viewBean
     */
    public static void setViewBeanOnError(Exception e, FWViewBeanInterface viewBean) {
        // Logging happens before the JSON is built, so the ERROR_AJAX message under the view
        // bean's class name is included in the error bean's messages.
        JadeThread.logError(viewBean.getClass().getName(), "ERROR_AJAX");

        String err = renderJsonException(e);

        // The stored JSON is what RenderTransportJson parses back into the transport's error bean
        // when this view bean is rendered.
        viewBean.setMessage(err);

        viewBean.setMsgType("ERROR");
    }

    /**
     * Methode utiliser lors d'une erreur pour renvoyer un message au controle et le print dans le context courant.
     * 
     * @param message
     * @param viewBean
     */
    public static void setViewBeanOnError(String message, FWViewBeanInterface viewBean) {
        // Wraps the text in a plain Exception, so the error bean holds one exception entry and the
        // stack trace of this call.
        setViewBeanOnError(new Exception(message), viewBean);
    }
}
