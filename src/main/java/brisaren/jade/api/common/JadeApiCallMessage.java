/*
 * Carries one remote API call as serializable data: the interface name, the method name, the
 * parameter types as class-name strings and the argument values, plus an optional API context.
 * When no context is given, the constructor takes one from the calling thread. The remote side
 * reads these fields back to find the method and invoke it.
 */
package brisaren.jade.api.common;

import brisaren.jade.client.util.JadeConversionUtil;
import brisaren.jade.context.JadeThread;
import brisaren.jade.context.JadeThreadContext;
import brisaren.jade.log.business.JadeBusinessLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JadeApiCallMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private String action = null;
    private JadeApiContext apiContext = null;
    private String apiInterfaceName = null;

    /**
     * Stores class names rather than Class objects, because the receiver resolves each one with
     * Class.forName; entry i must describe entry i of params.
     */
    private List paramClassNames = null;
    private List params = null;

    public JadeApiCallMessage() {
        super();
    }

    public JadeApiCallMessage(String apiInterfaceName, String action, Class[] paramClasses, Serializable[] params) {
        this(apiInterfaceName, action, paramClasses, params, null);
    }

    public JadeApiCallMessage(String apiInterfaceName, String action, Class[] paramClasses, Serializable[] params,
            JadeApiContext context) {
        super();

        apiContext = context;
        // An explicit context is used as given. Otherwise the constructor snapshots the current
        // thread context and its business log session, and with no thread context the field stays
        // null.
        if (apiContext == null) {
            JadeThreadContext currentContext = JadeThread.currentContext();
            if (currentContext != null) {
                apiContext = new JadeApiContext(currentContext.getContext(), JadeBusinessLogger.getInstance()
                        .getLogAdapter().getLogSession(currentContext.getBusinessLogSessionUUID()));
            }
        }

        this.apiInterfaceName = apiInterfaceName;
        this.action = action;

        // A null array leaves paramClassNames null, which the remote side treats as a method with
        // no parameters; an empty array gives an empty list.
        if (paramClasses != null) {
            paramClassNames = new ArrayList();
            for (int i = 0; i < paramClasses.length; i++) {
                paramClassNames.add(paramClasses[i].getName());
            }
        }

        this.params = JadeConversionUtil.toList(params);
    }

    public final String getAction() {
        return action;
    }

    public final JadeApiContext getApiContext() {
        return apiContext;
    }

    public final String getApiInterfaceName() {
        return apiInterfaceName;
    }

    public final List getParamClassNames() {
        return paramClassNames;
    }

    public final List getParams() {
        return params;
    }

    public final void setAction(String action) {
        this.action = action;
    }

    public final void setApiContext(JadeApiContext apiContext) {
        this.apiContext = apiContext;
    }

    public final void setApiInterfaceName(String apiInterfaceName) {
        this.apiInterfaceName = apiInterfaceName;
    }

    /**
     * A null argument becomes an empty list, so after this setter runs the getter does not return
     * null.
     */
    public final void setParamClassNames(List paramClassNames) {
        if (paramClassNames == null) {
            paramClassNames = new ArrayList();
        }
        this.paramClassNames = paramClassNames;
    }

    public final void setParams(List params) {
        if (params == null) {
            params = new ArrayList();
        }
        this.params = params;
    }
}
