/*
 * Renders the XML response: a brisaren-response root containing service, action and status, then
 * either a result element or a message element. Every step recomputes the error state through
 * hasErrors, from both the request's error string and the session. A null session always counts as
 * an error, so callers that pass null always get status ERROR and a message part. Text is wrapped
 * in CDATA, and any "]]>" is split across two sections.
 */
package brisaren.jade.wsapi;

import brisaren.globall.db.BSession;
import brisaren.globall.shared.BrisarenHelper;
import brisaren.globall.shared.BrisarenValueObject;

import java.util.Iterator;

public final class JadeWSMessageHelper {

    public static final String STATUS_OK = "OK";
    public static final String STATUS_ERROR = "ERROR";

    /**
     * The same hasErrors test chooses both the status text and the body, so a status of OK always
     * comes with a result part.
     */
    public static String buildMessage(Object[] obj, JadeWSRequestObject requestObj, BSession session) {
        StringBuffer xmlOut = startMessage(requestObj);

        buildStatusPart(xmlOut, requestObj, session);

        if (!hasErrors(requestObj, session)) {
            buildResultPart(xmlOut, obj, requestObj);
        } else {
            buildMessagePart(xmlOut, requestObj, session);
        }

        endMessage(xmlOut);

        return xmlOut.toString();
    }

    private static void buildMessagePart(StringBuffer message, JadeWSRequestObject requestObj, BSession session) {
        String errormsg = "";
        // Session errors come first and are followed by a newline, then the request's errors. The
        // message element is omitted when both are empty.
        if (session != null && session.hasErrors()) {
            errormsg += session.getErrors().toString() + "\n";
        }
        if (requestObj != null && !"".equals(requestObj.getErrors())) {
            errormsg += requestObj.getErrors();
        }

        if (!"".equals(errormsg)) {
            message.append("<message><![CDATA[");
            // "]]>" is split across two CDATA sections so that the text stays inside CDATA. For
            // example, "a]]>b" becomes "a]]]]><![CDATA[>b".
            message.append(errormsg.replace("]]>", "]]]]><![CDATA[>"));
            message.append("]]></message>\n");
        }
    }

    private static void buildResultPart(StringBuffer message, Object[] obj, JadeWSRequestObject requestObj) {
        if (obj != null) {
            try {

                String type = "";
                StringBuffer content = new StringBuffer();

                // An empty array writes no result element at all.
                if (obj.length > 0) {
                    // Only the first element decides the shape. A BrisarenHelper writes only
                    // obj[0]'s value object under the service name. A BrisarenValueObject casts
                    // every element, and any ClassCastException is caught below. Content is built
                    // in its own buffer, so in that case nothing is appended to the message.
                    if (obj[0] instanceof BrisarenHelper) {
                        BrisarenHelper gHelper = (BrisarenHelper) obj[0];
                        BrisarenValueObject vo = gHelper.valueObject();

                        type = requestObj.getService();
                        encodeToXml(content, vo, false, requestObj);
                    } else if (obj[0] instanceof BrisarenValueObject) {
                        type = "array";
                        for (int i = 0; i < obj.length; i++) {
                            BrisarenValueObject vo = (BrisarenValueObject) obj[i];

                            encodeToXml(content, vo, true, requestObj);
                        }
                    } else {
                        type = "String";
                        // For any other type, only the toString of the first element is written,
                        // and later elements are ignored.
                        encodeToXml(content, obj[0].toString());
                    }

                    message.append("<result");
                    if (!"".equals(type)) {
                        message.append(" type=\"");
                        message.append(type);
                        message.append('"');
                    }
                    message.append(">\n");

                    message.append(content);
                    message.append("</result>\n");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void buildStatusPart(StringBuffer message, JadeWSRequestObject requestObj, BSession session) {
        String status = "";
        if (hasErrors(requestObj, session)) {
            status = JadeWSMessageHelper.STATUS_ERROR;
        } else {
            status = JadeWSMessageHelper.STATUS_OK;
        }

        message.append("<status>");
        message.append(status);
        message.append("</status>\n");
    }

    private static void encodeToXml(StringBuffer message, BrisarenValueObject vo, boolean hasItems,
            JadeWSRequestObject requestObj) {
        if (hasItems) {
            message.append("<item type=\"");
            message.append(requestObj.getService());
            message.append("\">\n");
        }

        Iterator it = vo.getProperties().keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            // Concatenating with "" turns a missing property into "null", so value is never null
            // here.
            String value = "" + vo.getProperty(key);
            message.append("  <");
            message.append(key);

            message.append("><![CDATA[");
            // A value containing a CDATA opener, in any letter case, is replaced by "N/A" rather
            // than escaped.
            if (value != null && value.toUpperCase().indexOf("<![CDATA[") >= 0) {
                value = "N/A";
            }
            if (value != null) {
                value = value.replace("]]>", "]]]]><![CDATA[>");
            }
            message.append(value);
            message.append("]]></");
            message.append(key);
            message.append(">\n");
        }

        if (hasItems) {
            message.append("</item>\n");
        }
    }

    public static void encodeToXml(StringBuffer message, String text) {
        message.append("<data><![CDATA[");
        // The same CDATA rules apply as for value objects, wrapped in a single data element.
        if (text != null && text.toUpperCase().indexOf("<![CDATA[") >= 0) {
            text = "N/A";
        }
        if (text != null) {
            text = text.replace("]]>", "]]]]><![CDATA[>");
        }
        message.append(text);
        message.append("]]></data>");
    }

    private static void endMessage(StringBuffer message) {
        message.append("</brisaren-response>");
    }

    private static boolean hasErrors(JadeWSRequestObject requestObj, BSession session) {
        boolean hasErrors = false;
        if (requestObj != null && !"".equals(requestObj.getErrors())) {
            hasErrors = true;
        }
        // A null session counts as an error even when the request has no errors.
        if (session != null) {
            if (session.hasErrors()) {
                hasErrors = true;
            }
        } else {
            hasErrors = true;
        }

        return hasErrors;
    }

    private static StringBuffer startMessage(JadeWSRequestObject requestObj) {
        StringBuffer xmlOut = new StringBuffer();
        xmlOut.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<brisaren-response>\n");

        String service = "unknown";
        String action = "unknown";

        // The defaults are used only when there is no request object. A request with no service
        // still writes "null".
        if (requestObj != null) {
            service = requestObj.getService();
            action = requestObj.getAction();
        }

        xmlOut.append("<service>");
        xmlOut.append(service);
        xmlOut.append("</service>\n");

        xmlOut.append("<action>");
        xmlOut.append(action);
        xmlOut.append("</action>\n");

        return xmlOut;
    }

    /**
     * Constructeur pour JadeWSMessageHelper.
     */
    private JadeWSMessageHelper() {
    }
}
