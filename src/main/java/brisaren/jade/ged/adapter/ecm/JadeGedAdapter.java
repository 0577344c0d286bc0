/*
 * Connects to a remote document-management server over DCOM and forwards query and propagation
 * requests to it. start opens one session to the configured host and creates two COM objects by
 * ProgId. It obtains an automation dispatch for each object and sets their environment key. call
 * and propagate merge adapter and caller properties, let the superclass build an input-parameter
 * string, and invoke a named method on the matching dispatch with that string and an option value
 * of 0. shutdown destroys the session and clears every COM reference, so start must run before any
 * request. In simulate mode start skips the connection and the dispatches stay null, so call
 * fails, and propagate fails whenever it has parameters to send.
 */
package brisaren.jade.ged.adapter.ecm;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.util.JadeUtil;
import brisaren.jade.common.JadeBusinessError;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.common.JadeException;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.crypto.JadeDefaultEncrypters;
import brisaren.jade.ged.message.JadeGedCallDefinition;
import brisaren.jade.ged.message.JadeGedCallType;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.stat.JadeStatisticsCollect;

import java.util.Properties;

import org.jinterop.dcom.core.IJIComObject;
import org.jinterop.dcom.core.JIComServer;
import org.jinterop.dcom.core.JIProgId;
import org.jinterop.dcom.core.JISession;
import org.jinterop.dcom.core.JIVariant;
import org.jinterop.dcom.impls.JIObjectFactory;
import org.jinterop.dcom.impls.automation.IJIDispatch;

/**
 * Connection state lives in the instance fields below, so each instance holds one session and its
 * two COM objects.
 */
public final class JadeGedAdapter extends JadeGedAdapterECM {

    /**
     * ProgIds of the two COM classes created in start. The FolderAndDocument object receives
     * Query; the Folder object receives PropagateSingleInstance.
     */
    private static final String DCOM_FOLDER = "TIGroupDoc.Folder";
    private static final String DCOM_FOLDER_AND_DOCUMENT = "TIGroupDoc.FolderAndDocument";

    private static final String DCOM_METHOD_PROPAGATE = "PropagateSingleInstance";
    private static final String DCOM_METHOD_QUERY = "Query";

    /**
     * Keys read from the adapter's own properties in start. The user and password values pass
     * through the default decrypter before use.
     */
    private static final String DOMAIN = "domain";
    private static final String ENVIRONMENT = "environment";
    private static final String HOST = "host";
    private static final String PASSWORD = "password";
    private static final String TOKEN_GROUPDOC_PROPAGATE = "groupdoc.propagate";
    private static final String USER = "user";

    /**
     * These references are set by start and cleared by shutdown. They stay null until start
     * succeeds outside simulate mode.
     */
    private IJIComObject comFolder = null;
    private IJIComObject comFolderAndDocument = null;
    private IJIDispatch dispatchFolder = null;
    private IJIDispatch dispatchFolderAndDocument = null;
    private JIComServer serverFolder = null;
    private JIComServer serverFolderAndDocument = null;
    private JISession session = null;

    @Override
    public JadeGedCallDefinition call(Properties properties) throws JadeException, JadeBusinessError {

        // A null argument is rejected up front instead of being merged with the adapter defaults.
        if (properties == null) {
            throw new JadeException("No properties");
        }

        // From here on, properties combines the adapter configuration with the caller's values,
        // and both the action check and the parameter builder see the combined set.
        properties = JadeUtil.mergeProperties(getProperties(), properties);

        String action = properties.getProperty("action");
        // A blank action stops the call before any DCOM traffic.
        if (JadeStringUtil.isBlank(action)) {
            throw new JadeException("No action to perform");
        }
        StringBuffer info = new StringBuffer();
        // The parameter string is built outside the try, so an exception from the builder
        // propagates as thrown and is not logged here.
        String inputParameters = this.getOpenInputParameters(properties, info);

        try {
            // The dispatch is null if start never ran, ran in simulate mode, or was undone by
            // shutdown. The exception thrown here is caught below and rewrapped.
            if (this.getDispatchFolderAndDocument() == null) {
                throw new Exception("DCOM Dispatch for FolderAndDocument not initialized properly");
            }

            JIVariant parametersVariant = new JIVariant(inputParameters);
            // The second argument of the remote method is an integer option value, which is always
            // 0 here.
            JIVariant optionsVariant = new JIVariant(0);

            // The return value of Query is discarded, so success only means the remote call did
            // not throw.
            this.getDispatchFolderAndDocument().callMethodA(JadeGedAdapter.DCOM_METHOD_QUERY,
                    new Object[] { parametersVariant, optionsVariant });

            if (this.isVerbose()) {
                JadeLogger.info(this, "GroupDoc call OK: " + inputParameters);
            }

            // The INFO result carries the exact parameter string that was sent.
            JadeGedCallDefinition callDefinition = new JadeGedCallDefinition();
            callDefinition.setType(JadeGedCallType.INFO);
            callDefinition.setCommand(inputParameters);
            return callDefinition;

        } catch (Exception e) {
            // Every failure, including the not-initialized case, is logged with the parameters and
            // rethrown as a JadeException wrapping the cause.
            JadeLogger.warn(this, "GroupDoc call failed (see error below for error information): " + inputParameters);
            JadeLogger.warn(this, e.toString());

            e.printStackTrace();
            throw new JadeException(e);
        }
    }

    protected IJIComObject getComFolder() {
        return comFolder;
    }

    protected IJIComObject getComFolderAndDocument() {
        return comFolderAndDocument;
    }

    protected IJIDispatch getDispatchFolder() {
        return dispatchFolder;
    }

    protected IJIDispatch getDispatchFolderAndDocument() {
        return dispatchFolderAndDocument;
    }

    protected JIComServer getServerFolder() {
        return serverFolder;
    }

    protected JIComServer getServerFolderAndDocument() {
        return serverFolderAndDocument;
    }

    protected JISession getSession() {
        return session;
    }

    @Override
    public JadeGedCallDefinition propagate(Properties properties) throws JadeException, JadeBusinessError {

        if (properties == null) {
            throw new JadeException("No properties");
        }

        // Collection starts before the blank check, but it is ended only in the finally block, and
        // that block runs only when there are parameters to send.
        JadeStatisticsCollect collect = new JadeStatisticsCollect(JadeGedAdapter.TOKEN_GROUPDOC_PROPAGATE);

        properties = JadeUtil.mergeProperties(getProperties(), properties);

        StringBuffer info = new StringBuffer();
        String inputParameters = this.getPropagateInputParameters(properties, info);

        // Blank parameters mean there is nothing to propagate: no remote call is made, no error is
        // raised, and null is returned.
        if (!JadeStringUtil.isBlank(inputParameters)) {

            try {
                // Propagation goes through the Folder object's dispatch, not the FolderAndDocument
                // one used by call.
                if (this.getDispatchFolder() == null) {
                    throw new Exception("DCOM Dispatch for FolderAndDocument not initialized properly");
                }

                JIVariant parametersVariant = new JIVariant(inputParameters);
                JIVariant optionsVariant = new JIVariant(0);

                this.getDispatchFolder().callMethodA(JadeGedAdapter.DCOM_METHOD_PROPAGATE,
                        new Object[] { parametersVariant, optionsVariant });

                if (this.isVerbose()) {
                    JadeLogger.info(this, "GroupDoc call OK: " + inputParameters);
                }

            } catch (Exception e) {
                JadeLogger.warn(this, "GroupDoc call failed (see error below for error information): "
                        + inputParameters);

                // Unlike call, no stack trace is printed here; the cause travels only inside the
                // JadeException.
                throw new JadeException(e);

            } finally {

                collect.end();
            }
        }

        // Null is returned both after a successful propagation and when nothing was sent.
        return null;
    }

    protected void setComFolder(IJIComObject comFolder) {
        this.comFolder = comFolder;
    }

    protected void setComFolderAndDocument(IJIComObject comFolderAndDocument) {
        this.comFolderAndDocument = comFolderAndDocument;
    }

    protected void setDispatchFolder(IJIDispatch dispatchFolder) {
        this.dispatchFolder = dispatchFolder;
    }

    protected void setDispatchFolderAndDocument(IJIDispatch dispatchFolderAndDocument) {
        this.dispatchFolderAndDocument = dispatchFolderAndDocument;
    }

    protected void setServerFolder(JIComServer serverFolder) {
        this.serverFolder = serverFolder;
    }

    protected void setServerFolderAndDocument(JIComServer serverFolderAndDocument) {
        this.serverFolderAndDocument = serverFolderAndDocument;
    }

    protected void setSession(JISession session) {
        this.session = session;
    }

    @Override
    public void shutdown() {
        // Folder types are cleared even when no session exists, for example after a simulate-mode
        // start.
        this.getFolderTypes().clear();

        if (this.getSession() != null) {
            try {
                // A failure while destroying the session is only logged, so the references below
                // are still cleared and super.shutdown still runs.
                JISession.destroySession(this.getSession());
            } catch (Exception e) {
                JadeLogger.warn(this, "ERROR destroying session: " + e.toString());
            }

            // Every COM reference is dropped together with the session, so a later start builds
            // fresh objects.
            this.setSession(null);
            this.setServerFolderAndDocument(null);
            this.setComFolderAndDocument(null);
            this.setDispatchFolderAndDocument(null);

            this.setServerFolder(null);
            this.setComFolder(null);
            this.setDispatchFolder(null);
        }
        super.shutdown();
    }

    @Override
    public void start() throws JadeInitializationException {
        // The superclass start runs first, so its setup and the simulate flag are in place before
        // any connection is attempted.
        super.start();
        if (!this.isSimulate()) {
            // Only host is mandatory. Domain, user, password and environment default to empty
            // strings.
            if (JadeStringUtil.isBlank(getProperties().getProperty(JadeGedAdapter.HOST))) {
                throw new JadeInitializationException("Property 'host' is missing");
            }

            try {
                String domain = getProperties().getProperty(JadeGedAdapter.DOMAIN, "");
                String user = getProperties().getProperty(JadeGedAdapter.USER, "");

                try {
                    // If decryption fails, the error is reported through catchException and the
                    // property value is used exactly as read.
                    user = JadeDefaultEncrypters.getJadeDefaultEncrypter().decrypt(user);
                } catch (Exception e) {
                    JadeCodingUtil.catchException(this, "start", e);
                }

                String password = getProperties().getProperty(JadeGedAdapter.PASSWORD, "");

                try {
                    password = JadeDefaultEncrypters.getJadeDefaultEncrypter().decrypt(password);
                } catch (Exception e) {
                    JadeCodingUtil.catchException(this, "start", e);
                }

                // CREATE THE DCOM SESSION
                this.setSession(JISession.createSession(domain, user, password));
                JadeLogger.info(this, "      DCOM session created");

                // CREATE THE FIRST DCOM OBJECT
                this.setServerFolderAndDocument(new JIComServer(
                        JIProgId.valueOf(JadeGedAdapter.DCOM_FOLDER_AND_DOCUMENT), getProperties().getProperty("host"),
                        this.getSession()));
                JadeLogger.info(this, "      DCOM server found for " + JadeGedAdapter.DCOM_FOLDER_AND_DOCUMENT);

                // Each COM object is created on the configured host within the shared session,
                // then narrowed to an automation dispatch through queryInterface.
                this.setComFolderAndDocument(this.getServerFolderAndDocument().createInstance());
                JadeLogger.info(this, "      DCOM object instance created for " + JadeGedAdapter.DCOM_FOLDER_AND_DOCUMENT);

                // IDispatch interface id
                this.setDispatchFolderAndDocument((IJIDispatch) JIObjectFactory.narrowObject(this
                        .getComFolderAndDocument().queryInterface("00020400-0000-0000-c000-000000000046")));

                JadeLogger.info(this, "      DCOM dispatcher found for " + JadeGedAdapter.DCOM_FOLDER_AND_DOCUMENT);

                JIVariant environmentVariable = new JIVariant(getProperties().getProperty(JadeGedAdapter.ENVIRONMENT,
                        ""));
                // bstrEnvironmentKey is written as a property on the dispatch before any request
                // is sent.
                this.getDispatchFolderAndDocument().put("bstrEnvironmentKey", environmentVariable);
                JadeLogger.info(this, "      Environment set to " + getProperties().getProperty(JadeGedAdapter.ENVIRONMENT, ""));

                // CREATE THE SECOND DCOM OBJECT
                this.setServerFolder(new JIComServer(JIProgId.valueOf(JadeGedAdapter.DCOM_FOLDER),
                        getProperties().getProperty("host"), this.getSession()));
                JadeLogger.info(this, "      DCOM server found for " + JadeGedAdapter.DCOM_FOLDER);

                this.setComFolder(this.getServerFolder().createInstance());
                JadeLogger.info(this, "      DCOM object instance created for " + JadeGedAdapter.DCOM_FOLDER);

                this.setDispatchFolder((IJIDispatch) JIObjectFactory.narrowObject(this.getComFolder().queryInterface(
                        "00020400-0000-0000-c000-000000000046")));

                JadeLogger.info(this, "      DCOM dispatcher found for " + JadeGedAdapter.DCOM_FOLDER);

                // The same environment value is read again and written to the second object.
                environmentVariable = new JIVariant(getProperties().getProperty(JadeGedAdapter.ENVIRONMENT, ""));
                this.getDispatchFolder().put("bstrEnvironmentKey", environmentVariable);
                JadeLogger.info(this, "      Environment set to " + getProperties().getProperty(JadeGedAdapter.ENVIRONMENT, ""));
            } catch (Exception e) {
                // Any exception from creating the session, creating the objects or setting
                // properties is wrapped in JadeInitializationException. References set before the
                // failure remain in the fields until shutdown clears them.
                throw new JadeInitializationException(e);
            }
        }
    }
}
