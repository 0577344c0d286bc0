/*
 * Serves as a service target that takes a serialized message bean, checks that it is a JadeMBean
 * addressed to this class, and dispatches on its action string to one of four JadeApiRemoteUtil
 * operations: call, open session, session info or close session. Each branch checks the payload
 * held in the bean, runs the operation and stores the result back into that same bean, which
 * invoke then returns as the reply. Exceptions raised anywhere in dispatch reach invoke's caller
 * as JadeServiceActivatorException. isLocal reports that requests are handled locally.
 */
package brisaren.jade.api.target;

import brisaren.jade.api.common.JadeApiCallMessage;
import brisaren.jade.api.common.JadeApiOpenMessage;
import brisaren.jade.api.remote.JadeApiRemoteUtil;
import brisaren.jade.common.JadeBusinessError;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.service.JadeAbstractTargetAdapter;
import brisaren.jade.service.JadeMBean;
import brisaren.jade.service.JadeServiceUtil;
import brisaren.jade.service.exception.JadeServiceActivatorException;
import brisaren.jade.service.exception.JadeServiceLocatorException;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.Properties;

public final class JadeApiTarget extends JadeAbstractTargetAdapter {

    @Override
    protected void initialize(Properties params) throws JadeInitializationException {
        // No configuration is read; params is ignored.
        ;
    }

    @Override
    public Serializable invoke(Serializable mb) throws JadeServiceActivatorException {

        try {

            if (mb == null) {
                // Thrown inside the try, so the catch block below wraps it in
                // JadeServiceActivatorException rather than letting it escape raw.
                throw new NullPointerException("No message");
            }

            // Check if mb is of interface JadeMBean
            if (!JadeMBean.class.isAssignableFrom(mb.getClass())) {
                // The check runs before the cast, so a bad type gives this message instead of a
                // bare cast failure.
                throw new ClassCastException("Expected " + JadeMBean.class.getName() + " but received "
                        + mb.getClass().getName());
            }

            // Cast to JadeMBean
            JadeMBean jmb = (JadeMBean) mb;

            // Check if the mb is for this service
            if (!getClass().getName().equals(jmb.getTargetClassName())) {
                // The bean's target class name must equal this class's fully qualified name
                // exactly; a bean routed to any other target is rejected.
                throw new ClassCastException("JadeMBean.getTargetServiceName() expected to return "
                        + getClass().getName() + " but returned " + jmb.getTargetClassName());
            }

            // Extract the action
            String ac = JadeServiceUtil.extractAction(jmb);

            // Action names are compared as exact, case-sensitive strings.
            if (ac.equals("JadeApi.action.call")) {
                // Delegate the call to the API with the remote API Util
                Object msg = jmb.getObject();
                if (msg == null) {
                    throw new NullPointerException("Required message containing the call information for action " + ac
                            + " is missing in the JadeMBean object");
                }
                if (!JadeApiCallMessage.class.isAssignableFrom(msg.getClass())) {
                    throw new ClassCastException("Message for action " + ac + " expected of type "
                            + JadeApiCallMessage.class.getName() + " but was of type " + msg.getClass().getName());
                }
                JadeApiCallMessage callmsg = (JadeApiCallMessage) msg;
                try {
                    // The remote reply replaces the payload in the same bean, so the caller reads
                    // it from the returned object.
                    Object replyObject = JadeApiRemoteUtil.call(callmsg);
                    jmb.storeObject(replyObject);
                } catch (JadeBusinessError e) {
                    // A business error does not fail the invocation: its text and the API
                    // interface name are recorded on the bean, and invoke returns normally.
                    jmb.setError(e.toString());
                    jmb.setErrorClassName(callmsg.getApiInterfaceName());
                }
            } else if (ac.equals("JadeApi.action.open")) {
                // Delegate the call to the API with the remote API Util
                Object msg = jmb.getObject();
                if (msg == null) {
                    throw new NullPointerException("Required message containing the call information for action " + ac
                            + " is missing in the JadeMBean object");
                }
                if (!JadeApiOpenMessage.class.isAssignableFrom(msg.getClass())) {
                    throw new ClassCastException("Message for action " + ac + " expected of type "
                            + JadeApiOpenMessage.class.getName() + " but was of type " + msg.getClass().getName());
                }
                JadeApiOpenMessage callmsg = (JadeApiOpenMessage) msg;
                // Unlike the call branch, open has no business-error handling, so any failure here
                // goes through the outer catch.
                Serializable resobj = JadeApiRemoteUtil.openSession(callmsg);
                jmb.storeObject(resobj);
            } else if (ac.equals("JadeApi.action.info")) {
                // Delegate the call to the API with the remote API Util
                Object msg = jmb.getObject();
                if (msg == null) {
                    throw new NullPointerException("Required message containing the call information for action " + ac
                            + " is missing in the JadeMBean object");
                }
                // Both info and close take a plain String payload instead of a message object.
                if (!String.class.isAssignableFrom(msg.getClass())) {
                    throw new ClassCastException("Message for action " + ac + " expected of type "
                            + String.class.getName() + " but was of type " + msg.getClass().getName());
                }
                String callmsg = (String) msg;
                Serializable resobj = JadeApiRemoteUtil.getSessionInformation(callmsg);
                jmb.storeObject(resobj);
            } else if (ac.equals("JadeApi.action.close")) {
                // Delegate the call to the API with the remote API Util
                Object msg = jmb.getObject();
                if (msg == null) {
                    throw new NullPointerException("Required message containing the call information for action " + ac
                            + " is missing in the JadeMBean object");
                }
                if (!String.class.isAssignableFrom(msg.getClass())) {
                    throw new ClassCastException("Message for action " + ac + " expected of type "
                            + String.class.getName() + " but was of type " + msg.getClass().getName());
                }
                String callmsg = (String) msg;
                Serializable resobj = JadeApiRemoteUtil.closeSession(callmsg);
                jmb.storeObject(resobj);
            } else {
                // Unknown actions are rejected here, and this exception is also wrapped by the
                // catch below.
                throw new ClassCastException(getClass().getName() + " does not provide an implementation for the action: "
                        + ac);
            }

        } catch (Exception e) {
            // An exception that is already a JadeServiceActivatorException is rethrown unchanged,
            // so it is not wrapped twice.
            if (JadeServiceActivatorException.class.isAssignableFrom(e.getClass())) {
                throw ((JadeServiceActivatorException) e);
            } else if (InvocationTargetException.class.isAssignableFrom(e.getClass())) {
                // A reflective wrapper is unwrapped, so the activator exception carries the
                // exception the target actually threw.
                throw new JadeServiceActivatorException(((InvocationTargetException) e).getTargetException());
            } else {
                throw new JadeServiceActivatorException(e);
            }
        }

        // Returns the input bean itself, now holding either the result or the recorded business
        // error.
        return mb;
    }

    /**
     * Returns true on every call.
     */
    @Override
    public boolean isLocal() throws JadeServiceLocatorException {
        // The API Target always handles requests locally
        return true;
    }

}
