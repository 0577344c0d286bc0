/*
 * Sends JadeSmtpMessage objects by SMTP through JavaMail. initialize reads configuration keys into
 * the host, port, protocol and client-name fields. start then builds a mail Session from those
 * fields. invoke uses that shared session to turn each message into a multipart MIME message,
 * connect a transport, send to every address set on the message and close the transport. A failed
 * connect rebuilds the session and retries once, and any failure leaves invoke as a
 * JadeServiceActivatorException.
 */
package brisaren.jade.service.provider.smtp;

import brisaren.jade.client.util.JadeConversionUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.util.JadeUtil;
import brisaren.jade.common.JadeException;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.service.JadeAbstractTargetAdapter;
import brisaren.jade.service.exception.JadeServiceActivatorException;
import brisaren.jade.service.exception.JadeServiceLocatorException;
import brisaren.jade.stat.JadeStatistics;
import brisaren.jade.stat.JadeStatisticsCollect;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Envoie des messages {@link JadeSmtpMessage} par SMTP.
 */
public final class JadeExportClient extends JadeAbstractTargetAdapter {
    /**
     * These constants serve twice: initialize matches them, ignoring case, against configuration
     * keys, and initSession joins them with dots into JavaMail property names, so MAIL, SMTP and
     * PORT give mail.smtp.port.
     */
    private static final String CLIENTNAME = "client.name";
    private static final String DEBUG = "debug";
    /**
     * The same value is the field's starting port and the default handed to the parse of a port
     * value.
     */
    private static final int DEFAULT_SMTP_PORT = 25;
    private static final String HOST = "host";
    private static final String LOCALHOST = "localhost";

    private static final String MAIL = "mail";

    private static final String PORT = "port";
    private static final String PROTOCOL = "protocol";
    private static final String SMTP = "smtp";
    private static final String TRANSPORT = "transport";
    /**
     * A null or blank value makes initSession announce the machine's own name instead.
     */
    private String clientName = null;
    /**
     * This field is null until start has run, and initSession replaces it both at start and after
     * a failed connect.
     */
    private Session mailSession = null;
    private String serverHostName = null;
    private int serverHostPort = DEFAULT_SMTP_PORT;
    /**
     * The protocol name is passed to getTransport and written as mail.transport.protocol.
     */
    private String transportProtocol = SMTP;

    public String getClientName() {
        return clientName;
    }

    public Session getMailSession() {
        return mailSession;
    }

    public String getServerHostName() {
        return serverHostName;
    }

    public int getServerHostPort() {
        return serverHostPort;
    }

    public String getTransportProtocol() {
        return transportProtocol;
    }

    @Override
    protected void initialize(Properties properties) throws JadeInitializationException {
        // A null property set leaves every field at its default: no host, port 25, protocol smtp
        // and no client name.
        if (properties == null) {
            return;
        }

        Map.Entry<Object, Object> entry = null;

        // Unrecognised keys are skipped. If two keys differ only by case, the one iterated last
        // wins, and Properties gives no iteration order.
        for (Iterator<Map.Entry<Object, Object>> propIt = properties.entrySet().iterator(); propIt.hasNext();) {
            entry = propIt.next();

            // Entries are cast to String, so a non-String key or value placed in the Properties
            // makes initialize throw ClassCastException.
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();

            if (value == null) {
                value = "";
            }

            if (key.equalsIgnoreCase(HOST)) {
                setServerHostName(value);
            } else if (key.equalsIgnoreCase(PORT)) {
                // A value such as 2525 becomes the port; JadeStringUtil.parseInt receives 25 as
                // its default.
                int port = JadeStringUtil.parseInt(value, DEFAULT_SMTP_PORT);

                setServerHostPort(port);
            } else if (key.equalsIgnoreCase(PROTOCOL)) {
                setTransportProtocol(value);
            } else if (key.equalsIgnoreCase(CLIENTNAME)) {
                setClientName(value);
            }
        }
    }

    /**
     * Crée la session mail à partir de la configuration courante.
     */
    private void initSession() {
        // For example, host mailhost, port 2525 and protocol smtp set mail.host and mail.smtp.host
        // to mailhost, mail.transport.protocol to smtp and mail.smtp.port to "2525".
        // Session.getInstance then returns a new session holding these values.
        Properties props = new Properties();

        // A host must be configured before this runs, because Properties rejects a null value and
        // an unset host makes this put throw NullPointerException.
        props.put(MAIL + "." + HOST, getServerHostName());
        props.put(MAIL + "." + TRANSPORT + "." + PROTOCOL, getTransportProtocol());

        // spécifie le server smtp
        props.put(MAIL + "." + SMTP + "." + HOST, getServerHostName());

        // spécifie le port du server smtp
        props.put(MAIL + "." + SMTP + "." + PORT, Integer.toString(getServerHostPort()));

        // on s'assure que l'on possède un nom non null pour le local host :
        // si un nom a été donné, on l'utilise
        String localhostName = (!JadeStringUtil.isBlank(getClientName())) ? getClientName() : null;

        // sinon on utilise le localhost de la machine courante ou, en dernier
        // recours,
        // l'IP.
        if (localhostName == null) {
            // Without a client name, the name JavaMail announces to the server through
            // mail.smtp.localhost is the machine's host name.
            localhostName = JadeUtil.getCurrentHostName();

            // A host name of localhost, in any letter case, is replaced by the machine's IP.
            if (LOCALHOST.equalsIgnoreCase(localhostName)) {
                localhostName = JadeUtil.getCurrentIP();
            }
        }

        // spécifie le nom du local host
        props.put(MAIL + "." + SMTP + "." + LOCALHOST, localhostName);

        // spécifie si le debug est on ou off
        props.put(MAIL + "." + DEBUG, (isVerbose()) ? "true" : "false");

        // on obtient une instance de la session, sans Authenticator
        mailSession = Session.getInstance(props, null);
    }

    /**
     * Builds and sends one mail per call and returns null on success. The work has three stages:
     * checking the argument, building the MIME message, and transport.
     */
    @Override
    public Serializable invoke(Serializable obj) throws JadeServiceActivatorException {
        // statistiques
        JadeStatisticsCollect stats = null;
        // Statistics are collected under the label SMTP only when statistics are running at entry,
        // and the finally block ends them.
        if (JadeStatistics.isStarted()) {
            stats = new JadeStatisticsCollect("SMTP");
        }

        try {
            // ------- DEBUT :: MISE EN CONTEXTE ---- //

            // test pour contrôler que l'on possède un message
            if (obj == null) {
                // This is thrown inside the try, so the outer catch wraps it like every other
                // failure.
                throw new NullPointerException("No MBean");
            }

            // test pour contrôler le bon typage du message
            if (!JadeSmtpMessage.class.isAssignableFrom(obj.getClass())) {
                // isAssignableFrom also accepts subclasses of JadeSmtpMessage.
                throw new ClassCastException("Expected " + JadeSmtpMessage.class.getName() + " but received "
                        + obj.getClass().getName());
            }

            // cast du message
            JadeSmtpMessage message = (JadeSmtpMessage) obj;

            // test qui controle l'expéditeur (le serveur STMP peu le refuser)
            if (message.getFrom() == null) {
                // A sender is required, while the TO, CC and BCC lists may all be empty.
                throw new NullPointerException("SMTP message does not contain a sender (from:)");
            }

            // ------- FIN :: MISE EN CONTEXTE ---- //

            // ------- DEBUT :: MISE EN FORME ---- //

            if (isVerbose()) {
                JadeLogger.info(this, toString() + " - creating new MIME message for session: " + getMailSession());
            }

            // mime est le format défini par le standard RFC2045
            MimeMessage mimeMessage = new MimeMessage(getMailSession());

            // récupère l'expéditeur
            InternetAddress from = new InternetAddress(message.getFrom());

            // fixe l'expéditeur dans le message
            mimeMessage.setFrom(from);

            if (isVerbose()) {
                JadeLogger.info(this, toString() + " - message sender is: " + from);
            }

            // récupère le(s) destinataire(s)
            if ((message.getTo() != null) && (message.getTo().size() > 0)) {
                // The TO, CC and BCC blocks follow the same steps. Each converts its list to an
                // array and skips blank entries with a warning, logged even when verbose mode is
                // off. It builds an InternetAddress from every other entry, and a malformed one
                // throws AddressException, which aborts the send.
                String[] mails = JadeConversionUtil.toStringArray(message.getTo());
                List<InternetAddress> list = new LinkedList<InternetAddress>();

                for (int e = 0; e < mails.length; e++) {
                    if (JadeStringUtil.isBlank(mails[e])) {
                        JadeLogger.warn(this, "Bad recipient (TO:) excluded from mail: " + mails[e]);
                    } else {
                        list.add(new InternetAddress(mails[e]));

                        if (isVerbose()) {
                            JadeLogger.info(this, toString() + " - message TO recipient added: " + mails[e]);
                        }
                    }
                }

                // Recipients keep the list's order: the list [first, blank, second] yields two
                // addresses, first then second. A list holding only blank entries still sets an
                // empty array.
                InternetAddress[] recipients = list.toArray(new InternetAddress[list.size()]);

                // fixe le(s) destinataire(s) dans le message
                mimeMessage.setRecipients(Message.RecipientType.TO, recipients);
            }

            // récupère le(s) cc
            if ((message.getCc() != null) && (message.getCc().size() > 0)) {
                // These are the same steps as the TO block, filling the CC recipients.
                String[] mails = JadeConversionUtil.toStringArray(message.getCc());
                List<InternetAddress> list = new LinkedList<>();

                for (int e = 0; e < mails.length; e++) {
                    if (JadeStringUtil.isBlank(mails[e])) {
                        JadeLogger.warn(this, "Bad recipient (CC:) excluded from mail: " + mails[e]);
                    } else {
                        list.add(new InternetAddress(mails[e]));

                        if (isVerbose()) {
                            JadeLogger.info(this, toString() + " - message CC recipient added: " + mails[e]);
                        }
                    }
                }

                InternetAddress[] recipients = list.toArray(new InternetAddress[list.size()]);

                // fixe le(s) cc dans le message
                mimeMessage.setRecipients(Message.RecipientType.CC, recipients);
            }

            // récupère le(s) bcc
            if ((message.getBcc() != null) && (message.getBcc().size() > 0)) {
                // These are the same steps again for BCC, and these addresses are also among those
                // getAllRecipients hands to sendMessage.
                String[] mails = JadeConversionUtil.toStringArray(message.getBcc());
                List<InternetAddress> list = new LinkedList<>();

                for (int e = 0; e < mails.length; e++) {
                    if (JadeStringUtil.isBlank(mails[e])) {
                        JadeLogger.warn(this, "Bad recipient (CC:) excluded from mail: " + mails[e]);
                    } else {
                        list.add(new InternetAddress(mails[e]));

                        if (isVerbose()) {
                            JadeLogger.info(this, toString() + " - message BCC recipient added: " + mails[e]);
                        }
                    }
                }

                InternetAddress[] recipients = list.toArray(new InternetAddress[list.size()]);

                // fixe le(s) bcc dans le message
                mimeMessage.setRecipients(Message.RecipientType.BCC, recipients);
            }

            // récupère le sujet du message
            if (!JadeStringUtil.isBlank(message.getSubject())) {
                // A blank subject is left unset rather than written as an empty one.
                mimeMessage.setSubject(message.getSubject());

                if (isVerbose()) {
                    JadeLogger.info(this, toString() + " - message subject is: " + mimeMessage.getSubject());
                }
            } else {
                if (isVerbose()) {
                    JadeLogger.info(this, toString() + " - message has no subject");
                }
            }

            // récupère le corps du message
            MimeBodyPart messageBodyPart = null;

            if (!JadeStringUtil.isBlank(message.getBody())) {
                // ajoute le corps du message
                messageBodyPart = new MimeBodyPart();
                // Line breaks become <br/> and the body is sent as text/html, so the body "a\nb"
                // shows as two lines and any HTML already in the body stays markup.
                messageBodyPart.setContent(JadeStringUtil.change(message.getBody(), "\n", "<br/>"), "text/html");

                if (isVerbose()) {
                    JadeLogger.info(this, toString() + " - message has a body");
                }
            } else {
                if (isVerbose()) {
                    JadeLogger.info(this, toString() + " - message has no body");
                }
            }

            // le multipart contient le corps du message, les images et les pièces
            // jointes.
            Multipart multipart = new MimeMultipart();

            // The multipart holds the body first, then attachments, then inline images, in that
            // order.
            if (messageBodyPart != null) {
                multipart.addBodyPart(messageBodyPart);

                if (isVerbose()) {
                    JadeLogger.info(this, toString() + " - message has a body part");
                }
            } else {
                if (isVerbose()) {
                    JadeLogger.info(this, toString() + " - message has no body part");
                }
            }

            // traitement des pieces jointes
            if ((message.getAttachments() != null) && (message.getAttachments().size() > 0)) {
                if (isVerbose()) {
                    JadeLogger.info(this, toString() + " - message has attachements:");
                }

                // Attachment entries are file paths.
                String[] paths = JadeConversionUtil.toStringArray(message.getAttachments());

                for (int p = 0; p < paths.length; p++) {
                    if (JadeStringUtil.isBlank(paths[p])) {
                        JadeLogger.warn(this, "unknown attachment not included in mail: " + paths[p]);
                    } else {
                        BodyPart part = new MimeBodyPart();
                        // The DataHandler opens the file only when the part's content is written,
                        // not here.
                        FileDataSource source = new FileDataSource(paths[p]);
                        part.setDataHandler(new DataHandler(source));
                        // The part is named after the last element of the path, so a path ending
                        // in report.pdf arrives as report.pdf.
                        part.setFileName(source.getName());

                        // ajoute la pièce jointe au multipart
                        multipart.addBodyPart(part);

                        if (isVerbose()) {
                            JadeLogger.info(this, toString() + " - message attachment added: " + paths[p]);
                        }
                    }
                }
            } else {
                if (isVerbose()) {
                    JadeLogger.info(this, toString() + " - message has no attachment");
                }
            }

            // traitement des images
            if ((message.getImages() != null) && (message.getImages().size() > 0)) {
                if (isVerbose()) {
                    JadeLogger.info(this, toString() + " - message has images:");
                }

                // Each image entry maps a Content-ID key to a file path, and each becomes a part
                // with no file name.
                for (Iterator<Map.Entry<String, String>> i = message.getImages().entrySet().iterator(); i.hasNext();) {
                    Map.Entry<String, String> e = i.next();

                    BodyPart part = new MimeBodyPart();
                    FileDataSource source = new FileDataSource(e.getValue());
                    part.setDataHandler(new DataHandler(source));

                    // The key is wrapped in angle brackets as MIME Content-ID requires, so HTML in
                    // the body can show an image added with key logo through src="cid:logo".
                    part.setHeader("Content-ID", "<" + e.getKey() + ">");
                    multipart.addBodyPart(part);

                    if (isVerbose()) {
                        JadeLogger.info(this, toString() + " - message image added: " + e.getKey() + " (" + e.getValue()
                                + ")");
                    }
                }
            }

            // place le multipart dans le message
            mimeMessage.setContent(multipart);

            // fixe la date d'expédition du message
            mimeMessage.setSentDate(new Date());

            // ------- FIN :: MISE EN FORME ---- //

            // ------- DEBUT :: TRANSPORT DU PAQUET ---- //

            Transport transport = null;

            try {
                // obtient une instance du transport de protocol
                transport = getMailSession().getTransport(getTransportProtocol());

                if (transport == null) {
                    throw new JadeException("SMTP transport protocol not found: " + getTransportProtocol());
                }

                if (isVerbose()) {
                    JadeLogger.info(this, toString() + " - connecting transport...");
                }

                // connection au serveur
                transport.connect();
            } catch (MessagingException e) {
                // Ici l'exception peut être levée si la connection au serveur via le
                // transport a été fermé (mailer.daemon error). Le retry est le suivant :
                // 1) on réinitialise la session afin d'obtenir un nouveau transport.
                // 2) on ne refait qu'un seul essai
                JadeLogger.warn(this, "Re-initializing SMTP connection due to the following SMTP error: "
                        + e.toString());

                // reinit
                initSession();

                // unique nouvel essai avec la nouvelle session
                transport = getMailSession().getTransport(getTransportProtocol());
                // A second failure is not caught here; it reaches the outer catch and the send is
                // abandoned. The session rebuilt above stays in mailSession for later calls.
                transport.connect();
            }

            if (isVerbose()) {
                JadeLogger.info(this, toString() + " - sending message...");
            }

            // envoi du message
            try {
                // getAllRecipients gathers the TO, CC and BCC addresses set above, so every list
                // goes out in this single sendMessage call.
                transport.sendMessage(mimeMessage, mimeMessage.getAllRecipients());
            } finally {
                try {
                    // Closing runs whether or not sending failed, and a close error is only
                    // logged, so it cannot replace an exception thrown by sendMessage.
                    transport.close();
                } catch (MessagingException ce) {
                    JadeLogger.warn(this, "failed to close SMTP transport (" + ce.toString() + ")");
                }
            }

            if (isVerbose()) {
                JadeLogger.info(this, toString() + " - message has been sent succesfully");
            }

            // ------- FIN :: TRANSPORT DU PAQUET ---- //

            // et voilà le travail!
            return null;
        } catch (Exception e) {
            if (isVerbose()) {
                JadeLogger.warn(this, "failed to send the message (" + e.toString() + ")");
            }

            // Activator exceptions pass through unchanged, while everything else, including the
            // NullPointerException and ClassCastException thrown above, is wrapped once.
            if (JadeServiceActivatorException.class.isAssignableFrom(e.getClass())) {
                throw (JadeServiceActivatorException) e;
            }

            throw new JadeServiceActivatorException(e);
        } finally {
            // The null check covers statistics that started after entry, when no collector was
            // created.
            if (JadeStatistics.isStarted() && (stats != null)) {
                stats.end();
            }
        }
    }

    /**
     * Le service smtp n'est pas local.
     * 
     * @return false.
     */
    @Override
    public boolean isLocal() throws JadeServiceLocatorException {
        // This adapter answers false, unlike the nop and serial adapters, which answer true.
        return false;
    }

    // - Setters
    protected void setClientName(String newClientName) {
        clientName = newClientName;
    }

    protected void setServerHostName(String newServerHostName) {
        serverHostName = newServerHostName;
    }

    protected void setServerHostPort(int newServerHostPort) {
        serverHostPort = newServerHostPort;
    }

    protected void setTransportProtocol(String newTransportProtocol) {
        transportProtocol = newTransportProtocol;
    }

    @Override
    public void start() throws JadeInitializationException {
        // The parent's start runs first. The session is then built from whatever the fields hold
        // at this point, so configuration, including a host, must already be in place.
        super.start();

        initSession();
    }
}
