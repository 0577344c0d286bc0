/*
 * Builds TransportJson envelopes for AJAX responses and turns them into JSON. An envelope can come
 * from a view bean, from an error JSON string or from an exception. Each one also carries the
 * current thread's business log messages in the current language. The view-bean and string forms
 * parse a non-empty message as JadeErrorBean JSON, which is the format
 * UtilException.setViewBeanOnError writes. Every path ends in renderTransport(TransportJson),
 * which serializes with Gson under StrategyExclusionJSON.
 */
package brisaren.framework.ajax.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import brisaren.framework.bean.FWViewBeanInterface;
import brisaren.framework.bean.JadeErrorBean;
import brisaren.framework.servlets.widget.StrategyExclusionJSON;
import brisaren.framework.servlets.widget.TransportJson;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.context.JadeThread;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.log.business.renderer.JadeBusinessMessageRenderer;
import brisaren.jade.log.business.renderer.JadeBusinessMessageRendererUtil;
import brisaren.jade.serialization.JavaObjectSerializer;

import java.io.IOException;

public class RenderTransportJson {

    /**
     * Builds the envelope without hex serialization; on IOException it logs the exception and
     * returns an envelope whose only content is the exception text.
     */
    private static TransportJson createTransportJson(FWViewBeanInterface viewBean) {
        TransportJson transportJson;
        try {
            transportJson = createTransportJson(viewBean, false);
        } catch (IOException e) {
            JadeLogger.error(RenderTransportJson.class, e);
            transportJson = new TransportJson();
            transportJson.setError(e.toString());
        }

        return transportJson;
    }

    private static TransportJson createTransportJson(FWViewBeanInterface viewBean, Boolean serializeViewBean)
            throws IOException {
        TransportJson transport = new TransportJson();

        // A non-empty message on the view bean is taken to be JadeErrorBean JSON and is parsed
        // back into an error bean.
        if (!JadeStringUtil.isEmpty(viewBean.getMessage())) {
            Gson gsonError = new Gson();
            transport.setErrorBean(gsonError.fromJson(viewBean.getMessage(), JadeErrorBean.class));
        }

        // The thread's log messages are rendered for the current language at this moment, so
        // messages logged afterwards are missing from the response.
        transport.setMessages(JadeBusinessMessageRendererUtil.createList(JadeThread.logMessages(),
                JadeThread.currentLanguage()));
        transport.setViewBean(viewBean);

        // When requested, the whole view bean is also attached as a hex string from
        // JavaObjectSerializer, in addition to the bean object itself.
        if (serializeViewBean) {
            transport.setViewBeanSerialized(JavaObjectSerializer.convertObjectToHexa(viewBean));
        }

        return transport;
    }

    private static TransportJson createTransportJson(String messageJson) throws IOException {
        TransportJson transport = new TransportJson();
        if (!JadeStringUtil.isEmpty(messageJson)) {
            Gson gsonError = new Gson();
            transport.setErrorBean(gsonError.fromJson(messageJson, JadeErrorBean.class));
        }
        transport.setMessages(JadeBusinessMessageRendererUtil.createList(JadeThread.logMessages(),
                JadeThread.currentLanguage()));

        return transport;
    }

    public static String renderTransport(Exception e) {
        TransportJson transportJson = new TransportJson();
        // The thread's log messages are rendered through the "jsonAdapter" adapter into the error
        // text, and the exception details go separately into the error bean.
        String error = JadeBusinessMessageRenderer.getInstance().getAdapter("jsonAdapter")
                .render(JadeThread.logMessages(), JadeThread.currentLanguage());

        transportJson.setErrorBean(UtilException.createErrorBean(e));
        transportJson.setError(error);
        return renderTransport(transportJson);
    }

    public static String renderTransport(FWViewBeanInterface viewBean) {
        return renderTransport(viewBean, false);
    }

    public static String renderTransport(FWViewBeanInterface viewBean, boolean mustSerializeViewBean) {

        TransportJson transportJson = null;
        try {
            transportJson = createTransportJson(viewBean, mustSerializeViewBean);
        } catch (IOException e) {
            // The IOException is only logged, and rendering goes on with the null transport.
            JadeLogger.error(RenderTransportJson.class, e);
        }
        return RenderTransportJson.renderTransport(transportJson);
    }

    public static String renderTransport(String messageErrorJson) {
        TransportJson transport = null;
        try {
            transport = createTransportJson(messageErrorJson);
        } catch (IOException e) {
            JadeLogger.error(RenderTransportJson.class, e);
        }
        return renderTransport(transport);
    }

    public static String renderTransport(TransportJson transport) {
        // A new Gson is built on every call, with StrategyExclusionJSON deciding which fields of
        // the envelope are left out.
        Gson gson = new GsonBuilder().setExclusionStrategies(new StrategyExclusionJSON()).create();
        return gson.toJson(transport);
    }
}
