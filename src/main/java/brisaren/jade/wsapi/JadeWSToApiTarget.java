/*
 * Runs one request from start to finish: parse it, open a session, build the API object, execute
 * the action, then render the response message. An error raised before a session exists is
 * returned as an ERROR message. After a session exists, the stack trace is added to the session
 * and the exception is rethrown wrapped, and the servlet turns it into its own error response.
 */
package brisaren.jade.wsapi;

import brisaren.globall.db.BSession;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.service.JadeAbstractTargetAdapter;
import brisaren.jade.service.exception.JadeServiceActivatorException;
import brisaren.jade.service.exception.JadeServiceLocatorException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.Properties;

public final class JadeWSToApiTarget extends JadeAbstractTargetAdapter {

    /**
     * No configuration is read.
     */
    @Override
    protected void initialize(Properties properties) throws JadeInitializationException {
    }

    @Override
    public Serializable invoke(Serializable xmlRequest) throws JadeServiceActivatorException {
        Object[] obj = null;
        if (xmlRequest != null) {
            Object[] res = null;
            JadeWSRequestObject requestObj = null;
            BSession session = null;
            try {
                requestObj = JadeWSHelper.buildRequestObject(xmlRequest.toString());
                session = JadeWSHelper.getSessionFor(requestObj);
                Object apiObj = JadeWSHelper.buildAPIObject(requestObj, session);
                res = JadeWSHelper.exec(apiObj, requestObj);

            } catch (Exception e) {
                String err = "";
                ByteArrayOutputStream ba = new ByteArrayOutputStream();
                PrintStream stream = new PrintStream(ba);
                e.printStackTrace(stream);
                err = new String(ba.toByteArray());

                // The session's error detail goes no further than this session, because the
                // rethrown exception is what reaches the servlet.
                if (session != null) {
                    session.addError("Detail : " + err);
                    throw new JadeServiceActivatorException(e);
                } else {
                    if (requestObj == null) {
                        requestObj = new JadeWSRequestObject();
                    }
                    // requestObj keeps whatever fields parsing filled in, so the message can still
                    // show the service and action.
                    requestObj.addError(err);
                    return JadeWSMessageHelper.buildMessage(null, requestObj, null);
                }
            }

            // res is null when exec stopped on parse errors, and buildMessage then sees those
            // errors and writes the message part.
            return JadeWSMessageHelper.buildMessage(res, requestObj, session);
        } else {
            JadeWSRequestObject req = new JadeWSRequestObject();
            req.addError("Can't find any xml request. Parameter containing the xml request must be named 'req'");
            return JadeWSMessageHelper.buildMessage(null, req, null);
        }
    }

    @Override
    public boolean isLocal() throws JadeServiceLocatorException {

        return true;
    }
}
