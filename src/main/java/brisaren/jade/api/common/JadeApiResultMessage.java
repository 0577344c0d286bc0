/*
 * Wraps the return value of a remote API call together with a snapshot of the thread's session
 * context and business log, taken after the call. The value is stored in a JadeTypedMessage. The
 * context is null when the constructing thread has no current context.
 */
package brisaren.jade.api.common;

import brisaren.jade.context.JadeThread;
import brisaren.jade.context.JadeThreadContext;
import brisaren.jade.log.business.JadeBusinessLogger;
import brisaren.jade.service.JadeTypedMessage;

import java.io.Serializable;

public class JadeApiResultMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private JadeApiContext context = null;
    private JadeTypedMessage message = null;

    public JadeApiResultMessage() {
        super();
    }

    public JadeApiResultMessage(Object result) {
        super();

        JadeThreadContext currentContext = JadeThread.currentContext();
        if (currentContext != null) {
            context = new JadeApiContext(currentContext.getContext(), JadeBusinessLogger.getInstance().getLogAdapter()
                    .getLogSession(currentContext.getBusinessLogSessionUUID()));
        }

        storeResult(result);
    }

    public final JadeApiContext getContext() {
        return context;
    }

    public final JadeTypedMessage getMessage() {
        return message;
    }

    public final void setContext(JadeApiContext context) {
        this.context = context;
    }

    public final void setMessage(JadeTypedMessage message) {
        this.message = message;
    }

    /**
     * Always replaces any earlier message with a new JadeTypedMessage before storing, so a second
     * call discards the previous result.
     */
    protected final void storeResult(Object result) {
        setMessage(new JadeTypedMessage());
        getMessage().store(result);
    }

}
