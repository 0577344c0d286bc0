/*
 * Sends one serializable request to a remote socket server and waits for exactly one reply, which
 * it hands back as a JadeMBean. Each invoke call opens a new Socket to the configured host and
 * port. When a proxy host is configured, it also sets the JVM-wide SOCKS properties and writes a
 * proxy authorization header before anything else. The request is sent as is, or wrapped in a
 * JadeZippedObject when zip is enabled, and a zipped reply is unpacked the same way. A response
 * class the client cannot load comes back as an error inside the returned message, while every
 * other failure is thrown as JadeServiceActivatorException.
 */
package brisaren.jade.service.provider.socket;

import brisaren.jade.client.zip.JadeZipUtil;
import brisaren.jade.client.zip.JadeZippedObject;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.service.JadeMBean;
import brisaren.jade.service.exception.JadeServiceActivatorException;
import brisaren.jade.service.exception.JadeServiceLocatorException;
import brisaren.jade.stat.JadeStatistics;
import brisaren.jade.stat.JadeStatisticsCollect;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.Socket;

/**
 * Export a service as a socket client.
 *
 */
public final class JadeExportClient extends JadeSocket {

    /**
     * Opens a connection, sends the object, reads the reply and always closes the streams in the
     * finally block, so each call uses exactly one connection. The statistics collection, when
     * enabled, spans the whole exchange, including a failure.
     */
    @Override
    public Serializable invoke(final Serializable object) throws JadeServiceActivatorException {

        // Stays null when statistics are off, which is why the finally block checks it before
        // calling end.
        JadeStatisticsCollect statCollect = null;
        // is stat started
        if (JadeStatistics.isStarted()) {
            statCollect = new JadeStatisticsCollect("SOCKET");
        }
        ObjectOutputStream oos = null;
        ObjectInputStream ois = null;
        Socket socket = null;
        // Starts as an empty message so the ClassNotFoundException branch has an object to attach
        // the error to and return.
        JadeMBean msg = new JadeMBean();
        try {
            if (isVerbose()) {
                JadeLogger.info(this, toString() + " - open a socket client connection on (" + getHostname() + ":"
                        + getPort() + ")");
            }

            // positionne le flag socksProxyHost si l'hote proxy est valorise
            boolean proxy = setProxyEnvironnment();
            // The constructor connects at once, so an unreachable host fails here and is rethrown
            // below as JadeServiceActivatorException.
            socket = new Socket(getHostname(), getPort());
            if (isVerbose()) {
                JadeLogger.info(this, toString() + " - socket client connection opened: " + socket);
            }

            // on ouvre le stream pour l'envoi
            if (isVerbose()) {
                JadeLogger.info(this, toString() + " - open socket output stream...");
            }
            // The output stream is created before the input stream because the ObjectInputStream
            // constructor blocks until it reads the peer's stream header. The server opens its
            // input first, so the two sides must open their streams in opposite orders or both
            // would wait.
            oos = new ObjectOutputStream(socket.getOutputStream());
            if (isVerbose()) {
                JadeLogger.info(this, toString() + " - socket output stream opened: " + oos);
            }
            // si l'hote proxy est valorise
            if (proxy) {
                // The proxy header bytes go through the object stream after its header and before
                // the request object.
                if (isVerbose()) {
                    JadeLogger.info(this, toString() + " - set proxy environment...");
                }
                // Dans le cas ou le proxy demande un mot de passe, on procede a une authentification
                setPasswordAuthentification(oos);
                if (isVerbose()) {
                    JadeLogger.info(this, toString() + " - proxy environment set");
                }
            }

            // on ouvre le stream pour la reponse
            if (isVerbose()) {
                JadeLogger.info(this, toString() + " - open socket input stream...");
            }
            // Blocks until the server has built its ObjectOutputStream and sent the stream header.
            ois = new ObjectInputStream(socket.getInputStream());
            if (isVerbose()) {
                JadeLogger.info(this, toString() + " - socket input stream opened: " + ois);
            }

            if (isVerbose()) {
                JadeLogger.info(this, toString() + " - writing object: " + object);
            }
            Serializable sendObject = object;

            // The server checks for JadeZippedObject and unzips before processing, so both ends
            // must agree on the zip setting only for the direction they send.
            if (isZip()) {
                sendObject = new JadeZippedObject(JadeZipUtil.zipObject(object));
            }

            // envoi du message
            oos.writeObject(sendObject);
            if (isVerbose()) {
                JadeLogger.info(this, toString() + " - object written");
            }

            // attente reponse
            if (isVerbose()) {
                JadeLogger.info(this, toString() + " - read response...");
            }
            // Blocks until the server writes its single reply or closes the connection.
            Object result = ois.readObject();
            if (result == null) {
                throw new JadeServiceActivatorException("no response received from server");
            }

            // A zipped reply is detected by its type, not by this client's zip flag, so a zipped
            // answer is unpacked even when zip is off here.
            if (JadeZippedObject.class.isAssignableFrom(result.getClass())) {
                JadeZippedObject zipped = (JadeZippedObject) result;
                result = JadeZipUtil.unzipObject(new ByteArrayInputStream(zipped.getBytes()));
            }

            // le resulat doit etre de type JadeMBean
            if (!JadeMBean.class.isAssignableFrom(result.getClass())) {
                // Thrown inside the try, so the catch block below wraps it in
                // JadeServiceActivatorException.
                throw new ClassCastException("The response is not an instance of JadeMBean: "
                        + result.getClass().getName());
            }

            // An error reply is only logged. The caller receives the message either way and must
            // check isError itself.
            msg = (JadeMBean) result;
            // erreur ?
            if (msg.isError()) {
                if (isVerbose()) {
                    JadeLogger.info(this, toString() + " - error received: " + msg.getError());
                }
            } else {
                if (isVerbose()) {
                    JadeLogger.info(this, toString() + " - response received: " + msg);
                }
            }
        } catch (Exception e) {
            if (isVerbose()) {
                JadeLogger.warn(this, toString() + " - error received: " + e.toString());
            }
            // une classe inconnue est renvoyee comme erreur dans la reponse
            if (ClassNotFoundException.class.isAssignableFrom(e.getClass())) {
                // This exception can only come from reading or unzipping, before msg is
                // reassigned, so the error is set on the initial empty message, which is then
                // returned normally instead of thrown.
                msg.setError(e);
            } else if (EOFException.class.isAssignableFrom(e.getClass())) {
                // EOF means the server closed the connection before a complete reply arrived, for
                // example when the server worker failed and disposed its socket.
                throw new JadeServiceActivatorException("Socket closed: " + e.toString());
            } else {
                throw new JadeServiceActivatorException(e);
            }
        } finally {
            // on ferme le stream de sortie
            if (isVerbose()) {
                JadeLogger.info(this, toString() + " - close socket...");
            }
            // A failure in reset is only logged, so close still runs. Closing a socket stream also
            // closes the socket, so the later input close may raise an IOException, which is only
            // logged.
            try {
                if (oos != null) {
                    try {
                        oos.reset();
                    } catch (Exception ex) {
                        JadeCodingUtil.catchException(this, "invoke()", ex);
                        // safe
                    }
                    oos.close();
                }
                if (isVerbose()) {
                    JadeLogger.info(this, toString() + " - socket closed");
                }
            } catch (IOException e) {
                if (isVerbose()) {
                    JadeLogger.warn(this, toString() + " - error on socket close (" + e.toString() + ")");
                }
            }

            // on ferme le stream d'entree
            try {
                if (ois != null) {
                    ois.close();
                }
                if (isVerbose()) {
                    JadeLogger.info(this, toString() + " - socket closed");
                }
            } catch (IOException e) {
                if (isVerbose()) {
                    JadeLogger.warn(this, toString() + " - error on socket close (" + e.toString() + ")");
                }
            }

            // refresh the statistics if started
            if (JadeStatistics.isStarted() && (statCollect != null)) {
                // Runs on success and on failure, so the recorded collection always covers the
                // full attempt.
                statCollect.end();
            }

        }
        // Reached on success or after a ClassNotFoundException; every other failure has already
        // thrown.
        return msg;
    }

    /**
     * Always remote, because each call goes over a network socket.
     */
    @Override
    public boolean isLocal() throws JadeServiceLocatorException {
        return false;
    }
}
