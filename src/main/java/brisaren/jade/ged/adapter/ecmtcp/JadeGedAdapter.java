/*
 * Sends document-management requests to a remote server as serialized BrisarenDComMessage objects
 * over a short-lived TCP socket, opening one connection per message. initialize reads the socket
 * host and port from the configuration node. call and propagate each merge their argument with the
 * configured properties and build an XML request through inherited generators. Each then fills a
 * message with domain, decrypted credentials, host, application name, method and environment key,
 * and hands it to sendMessage. sendMessage writes the message and reads back a single String,
 * treating a blank reply as success and any other text as an error; propagate also writes the
 * request XML to a backup file when a backup path is configured.
 */
package brisaren.jade.ged.adapter.ecmtcp;

import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.util.JadeUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeBusinessError;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.common.JadeException;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.crypto.JadeDefaultEncrypters;
import brisaren.jade.dcom.BrisarenDComMessage;
import brisaren.jade.ged.adapter.ecm.JadeGedAdapterECM;
import brisaren.jade.ged.message.JadeGedCallDefinition;
import brisaren.jade.ged.message.JadeGedCallType;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.service.exception.JadeServiceActivatorException;
import brisaren.jade.stat.JadeStatisticsCollect;

import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Properties;

import org.w3c.dom.Node;

/**
 * GED adapter that forwards GroupDoc calls as serialized BrisarenDComMessage objects over a plain
 * TCP socket. The socket host and port come from the adapter configuration.
 */
public final class JadeGedAdapter extends JadeGedAdapterECM {

    /**
     * Property keys read from the adapter configuration, plus the application and method names
     * placed in each outgoing message: call uses the folder-and-document application with Query,
     * propagate uses the folder application with PropagateSingleInstance.
     */
    private static final String BACKUP_PATH = "backup.path";
    private static final String DCOM_FOLDER = "TIGroupDoc.Folder";
    private static final String DCOM_FOLDER_AND_DOCUMENT = "TIGroupDoc.FolderAndDocument";

    private static final String DCOM_METHOD_PROPAGATE = "PropagateSingleInstance";
    private static final String DCOM_METHOD_QUERY = "Query";

    private static final String DOMAIN = "domain";
    private static final String ENVIRONMENT = "environment";
    private static final String HOST = "host";
    private static final String PASSWORD = "password";
    private static final String PORT = "port";
    private static final String USER = "user";
    /**
     * Label for the statistics timer that spans each propagate send.
     */
    private static final String TOKEN_GROUPDOC_PROPAGATE = "groupdoc.propagate";

    /**
     * Socket endpoint used by sendMessage; host stays null and port 2340 until initialize runs
     * with a non-null node.
     */
    private String host = null;
    private int port = 2340;

    /**
     * @see brisaren.jade.ged.adapter.ecm.JadeGedAdapterECM#call(java.util.Properties)
     */
    @Override
    public JadeGedCallDefinition call(Properties properties) throws JadeException, JadeBusinessError {

        // A null argument is rejected here, before any merge or XML generation.
        if (properties == null) {
            throw new JadeException("No properties");
        }

        // on ajoute au fichier de propriétés le contenu des properties passées en paramètre
        // (les propriétés du paramètre sont prioritaires)
        properties = JadeUtil.mergeProperties(getProperties(), properties);

        // on récupère le type d'action à effectuer
        String action = properties.getProperty("action");

        // The action is read from the merged set, so a configured default action applies when the
        // caller supplies none; a missing or blank action fails here.
        if (JadeStringUtil.isBlank(action)) {
            throw new JadeException("No action to perform");
        }

        // génération du xml en entrée pour le call
        StringBuffer inputInfo = new StringBuffer();
        // callXml becomes the first message parameter and the command of the returned definition,
        // and is logged on both success and failure.
        String callXml = getOpenInputParameters(properties, inputInfo);

        try {
            // lancement du call
            BrisarenDComMessage gdcm = new BrisarenDComMessage();

            // composant DCOM
            gdcm.setDomain(getProperties().getProperty(JadeGedAdapter.DOMAIN, ""));
            // Credentials pass through the default decrypter; if it throws, the exception goes to
            // catchException and the raw configured value is sent unchanged. An absent key yields
            // an empty string.
            String user = getProperties().getProperty(JadeGedAdapter.USER, "");
            try {
                user = JadeDefaultEncrypters.getJadeDefaultEncrypter().decrypt(user);
            } catch (Exception e) {
                JadeCodingUtil.catchException(this, "call", e);
            }
            gdcm.setUser(user);
            String password = getProperties().getProperty(JadeGedAdapter.PASSWORD, "");
            try {
                password = JadeDefaultEncrypters.getJadeDefaultEncrypter().decrypt(password);
            } catch (Exception e) {
                JadeCodingUtil.catchException(this, "call", e);
            }

            gdcm.setPassword(password);
            // The message carries the host from the properties, while the socket itself connects
            // to the host field set by initialize.
            gdcm.setHost(getProperties().getProperty(JadeGedAdapter.HOST, ""));
            gdcm.setApplication(JadeGedAdapter.DCOM_FOLDER_AND_DOCUMENT);
            gdcm.setMethod(JadeGedAdapter.DCOM_METHOD_QUERY);

            // variables d'environnement
            Properties environment = new Properties();
            // The environment travels as a single entry; a missing environment property gives an
            // empty value.
            environment.setProperty("bstrEnvironmentKey",
                    getProperties().getProperty(JadeGedAdapter.ENVIRONMENT, ""));
            gdcm.setEnvironment(environment);

            // paramètres
            String[] parameters = new String[] { callXml, "" };
            // Two parameters are sent: the request XML and an empty second string.
            gdcm.setParameters(parameters);

            // envoi du call
            sendMessage(gdcm);

            // Reached only when sendMessage returned without throwing, that is when the server
            // replied with a blank String.
            if (!Jade.isSilent() && isVerbose()) {
                JadeLogger.info(this, "GroupDoc call OK: " + callXml);
            }

            // construction de l'objet JadeGedCallDefinition à retourner
            JadeGedCallDefinition def = new JadeGedCallDefinition();
            // The result records the call as INFO with the request XML as its command; the server
            // reply text is not included.
            def.setType(JadeGedCallType.INFO);
            def.setCommand(callXml);

            return def;
        } catch (Exception ex) {
            // Any failure, including a non-blank server reply raised by sendMessage, is logged
            // with the request XML and rethrown wrapped in a JadeException.
            JadeLogger.warn(this, "GroupDoc call failed (see error below for error information): " + callXml);
            JadeLogger.warn(this, ex.toString());
            ex.printStackTrace();
            throw new JadeException(ex);
        }
    }

    protected String getHost() {
        return host;
    }

    protected int getPort() {
        return port;
    }

    /**
     * A null node returns before super.initialize, so host stays null and propagate later skips
     * sending.
     */
    @Override
    public void initialize(Node node) throws JadeInitializationException {

        // si le noeud est vide, on considère qu'il a été désactivé dans le fichier de configuration
        if (node == null) {
            return;
        }

        // lecture du host & port dans le xml
        super.initialize(node);

        // spécifique portocol DCOM
        setHost(getProperties().getProperty(JadeGedAdapter.HOST));
        // If the port text makes toInt throw NumberFormatException, port is set to 0 rather than
        // keeping the default 2340.
        try {
            setPort(JadeStringUtil.toInt(getProperties().getProperty(JadeGedAdapter.PORT)));
        } catch (NumberFormatException nfe) {
            setPort(0);
        }
    }

    /**
     * Propagation automatique des doc, afin d'égaliser la multi-instance
     *
     * @see brisaren.jade.ged.adapter.ecm.JadeGedAdapterECM#propagate(java.util.Properties)
     */
    @Override
    public JadeGedCallDefinition propagate(Properties properties) throws JadeException, JadeBusinessError {

        if (properties == null) {
            throw new JadeException("No properties");
        }

        // Without a host, propagation is skipped and returns null before any statistics are
        // collected or properties merged.
        if (JadeStringUtil.isBlank(getHost())) {
            return null;
        }

        // Timing starts here and is ended in the finally block around the send.
        JadeStatisticsCollect stat = new JadeStatisticsCollect(JadeGedAdapter.TOKEN_GROUPDOC_PROPAGATE);

        // on ajoute au fichier de propriétés le contenu des properties passées en paramètre
        // (les propriétés du paramètre sont prioritaires)
        properties = JadeUtil.mergeProperties(getProperties(), properties);

        // génération du xml en entrée pour le call
        StringBuffer inputInfo = new StringBuffer();
        String callXml = getPropagateInputParameters(properties, inputInfo);

        // A blank request means there is nothing to propagate, so no message is sent and null is
        // returned.
        if (JadeStringUtil.isBlank(callXml)) {
            return null;
        }

        try {
            // lancement du call
            BrisarenDComMessage gdcm = new BrisarenDComMessage();

            // composant DCOM
            gdcm.setDomain(getProperties().getProperty(JadeGedAdapter.DOMAIN, ""));
            // Same credential handling as in call, with decrypt failures reported under the
            // propagate label.
            String user = getProperties().getProperty(JadeGedAdapter.USER, "");
            try {
                user = JadeDefaultEncrypters.getJadeDefaultEncrypter().decrypt(user);
            } catch (Exception e) {
                JadeCodingUtil.catchException(this, "propagate", e);
            }
            gdcm.setUser(user);
            String password = getProperties().getProperty(JadeGedAdapter.PASSWORD, "");
            try {
                password = JadeDefaultEncrypters.getJadeDefaultEncrypter().decrypt(password);
            } catch (Exception e) {
                JadeCodingUtil.catchException(this, "propagate", e);
            }
            gdcm.setPassword(password);
            gdcm.setHost(getProperties().getProperty(JadeGedAdapter.HOST, ""));
            // Propagation targets the folder application with the PropagateSingleInstance method,
            // whereas call queries folders and documents.
            gdcm.setApplication(JadeGedAdapter.DCOM_FOLDER);
            gdcm.setMethod(JadeGedAdapter.DCOM_METHOD_PROPAGATE);

            // variables d'environnement
            Properties environment = new Properties();
            environment.setProperty("bstrEnvironmentKey",
                    getProperties().getProperty(JadeGedAdapter.ENVIRONMENT, ""));
            gdcm.setEnvironment(environment);

            // paramètres
            String[] parameters = new String[] { callXml, "" };
            // The XML is backed up after the message is fully built and before it is sent, so a
            // copy exists even when the send fails.
            gdcm.setParameters(parameters);

            // sauvegarder le XML de paramètres
            saveXml(callXml);

            // envoi du call
            sendMessage(gdcm);

            if (!Jade.isSilent() && isVerbose()) {
                JadeLogger.info(this, "GroupDoc call OK: " + callXml);
            }
        } catch (Exception ex) {
            JadeLogger.warn(this, "GroupDoc call failed (see error below for error information): " + callXml);
            // Unlike call, no stack trace is printed here; the cause is kept inside the
            // JadeException.
            throw new JadeException(ex);
        } finally {
            stat.end();
        }

        // Success also returns null; propagate yields no call definition.
        return null;
    }

    /**
     * Does nothing when either the XML or backup.path is blank; any error while writing is logged
     * together with the XML and never reaches the caller.
     */
    private void saveXml(String xml) {

        if (JadeStringUtil.isBlank(xml) || JadeStringUtil.isBlank(getProperties().getProperty(
                JadeGedAdapter.BACKUP_PATH))) {
            return;
        }

        PrintWriter pw = null;

        try {
            // The file name is the normalized backup.path followed by propagate.xml, then passed
            // through addFilenameSuffixUID before the file is opened.
            String filename = JadeFilenameUtil.normalizePathRoot(getProperties().getProperty(
                    JadeGedAdapter.BACKUP_PATH))
                    + "propagate.xml";
            filename = JadeFilenameUtil.addFilenameSuffixUID(filename);
            // FileOutputStream creates or truncates the file; println adds a line separator after
            // the XML.
            pw = new PrintWriter(new FileOutputStream(filename));
            pw.println(xml);
        } catch (Exception ex) {
            JadeLogger.warn(this, "error saving XML: " + ex.toString());
            JadeLogger.warn(this, "XML: " + xml);
        } finally {
            // Closing the writer flushes the text and releases the file even when writing failed.
            if (pw != null) {
                pw.close();
            }
        }
    }

    /**
     * Opens a new socket per message, writes one object and reads one reply. On success it returns
     * that blank reply String; every failure, including a non-blank reply, surfaces as
     * JadeServiceActivatorException.
     */
    public String sendMessage(BrisarenDComMessage aMessage) throws JadeServiceActivatorException {

        // ouverture d'un client socket
        Socket socket = null;
        ObjectOutputStream oOut = null;
        ObjectInputStream oIn = null;
        String reponse = null;

        try {

            // ouverture de la socket
            if (!Jade.isSilent() && isVerbose()) {
                JadeLogger.info(this, toString() + " - open a socket client connection on (" + getHost() + ":"
                        + getPort() + ")");
            }

            // Uses the host and port fields, not the host stored inside the message.
            socket = new Socket(getHost(), getPort());

            if (!Jade.isSilent() && isVerbose()) {
                JadeLogger.info(this, toString() + " - socket client connection opened on port "
                        + socket.getLocalPort() + ": " + socket.getInetAddress());
            }

            // ouverture des canaux entr/sort
            if (!Jade.isSilent() && isVerbose()) {
                JadeLogger.info(this, toString() + " - open socket output stream...");
            }

            // The output stream is created before the input stream because ObjectOutputStream
            // writes its header at construction and ObjectInputStream blocks in its constructor
            // until it reads the peer's header, so the reverse order could deadlock against a
            // server that does the same.
            oOut = new ObjectOutputStream(socket.getOutputStream());

            if (!Jade.isSilent() && isVerbose()) {
                JadeLogger.info(this, toString() + " - socket output stream opened: " + oOut);
            }

            if (!Jade.isSilent() && isVerbose()) {
                JadeLogger.info(this, toString() + " - open socket input stream...");
            }
            // The reply stream resolves only java.lang.String; any other class or any proxy in the
            // reply fails with InvalidClassException before an instance is created.
            oIn = new ObjectInputStream(socket.getInputStream()) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException,
                        ClassNotFoundException {
                    if (String.class.getName().equals(desc.getName())) {
                        return super.resolveClass(desc);
                    }
                    throw new InvalidClassException(desc.getName(), "unexpected class in response");
                }

                @Override
                protected Class<?> resolveProxyClass(String[] interfaces) throws IOException,
                        ClassNotFoundException {
                    throw new InvalidClassException("proxy", "unexpected class in response");
                }
            };

            if (!Jade.isSilent() && isVerbose()) {
                JadeLogger.info(this, toString() + " - socket input stream opened: " + oIn);
            }

            // écriture de l'objet à envoyer
            if (!Jade.isSilent() && isVerbose()) {
                JadeLogger.info(this, toString() + " - writing object...");
            }

            oOut.writeObject(aMessage);

            if (!Jade.isSilent() && isVerbose()) {
                JadeLogger.info(this, toString() + " - object written");
            }

            // lecture de la réponse
            if (!Jade.isSilent() && isVerbose()) {
                JadeLogger.info(this, toString() + " - read response...");
            }
            // Blocks until the server sends one object; if the server closes the connection first,
            // the resulting EOFException is reported below as a closed socket.
            Object retour = oIn.readObject();

            if (retour == null) {
                throw new JadeServiceActivatorException("no response received from server");
            } else {

                // The cast cannot fail because resolveClass admits only String.
                reponse = (String) retour;

                // A blank reply is the success signal; any other text is the server's error
                // message and becomes the exception message.
                if (JadeStringUtil.isBlank(reponse)) {
                    JadeLogger.info(this, toString() + " - response=OK");
                } else {
                    throw new JadeServiceActivatorException(reponse);
                }
            }
        } catch (Exception ex) {
            if (isVerbose()) {
                JadeLogger.warn(this, toString() + " - error received: " + ex.toString());
            }
            // EOFException and its subclasses get a Socket closed message; everything else,
            // including the exceptions thrown above, is wrapped as the cause.
            if (EOFException.class.isAssignableFrom(ex.getClass())) {
                throw new JadeServiceActivatorException("Socket closed: " + ex.toString());
            } else {
                throw new JadeServiceActivatorException(ex);
            }
        } finally {
            if (!Jade.isSilent() && isVerbose()) {
                JadeLogger.info(this, toString() + " - close socket...");
            }

            try {
                if (oOut != null) {
                    try {
                        // A reset failure is only reported, so close is still attempted.
                        oOut.reset();
                    } catch (Exception e) {
                        JadeCodingUtil.catchException(this, "invoke()", e);
                    }
                    oOut.close();
                }
                if (!Jade.isSilent() && isVerbose()) {
                    JadeLogger.info(this, toString() + " - socket output stream closed");
                }
            } catch (IOException ex) {

                if (isVerbose()) {
                    JadeLogger.warn(this, toString() + " - error on socket output stream close (" + ex.toString() + ")");
                }
            }

            // Each close has its own try block so a failure on one stream does not prevent closing
            // the other stream and the socket.
            try {
                if (oIn != null) {
                    oIn.close();
                }
                if (!Jade.isSilent() && isVerbose()) {
                    JadeLogger.info(this, toString() + " - socket input stream closed");
                }
            } catch (IOException ex) {

                if (isVerbose()) {
                    JadeLogger.warn(this, toString() + " - error on socket input stream close (" + ex.toString() + ")");
                }
            }

            if (socket != null) {

                try {
                    socket.close();
                } catch (IOException ex) {
                    if (isVerbose()) {
                        JadeLogger.warn(this, toString() + " - error on socket close (" + ex.toString() + ")");
                    }
                }
                if (!Jade.isSilent() && isVerbose()) {
                    JadeLogger.info(this, toString() + " - socket closed");
                }
                socket = null;
            }
        }

        return reponse;
    }

    protected void setHost(String host) {
        this.host = host;
    }

    protected void setPort(int port) {
        this.port = port;
    }

    /**
     * Clears the inherited folder types before the parent shutdown runs.
     */
    @Override
    public void shutdown() {

        // nettoyage
        getFolderTypes().clear();
        super.shutdown();
    }
}
