package brisaren.jade.smtp;

import brisaren.jade.client.util.JadeConversionUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeException;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.patterns.JadeServiceContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Client SMTP gérant les envois de mails dans l'infrastructure JADE.
 */
public final class JadeSmtpClient extends JadeServiceContainer {
    private static final String ADMIN_EMAIL = "adminEmailAddress";
    private static final String BACKUP_EMAIL = "backupEmailAddress";
    /**
     * This is the number of times a failed mail is resent to the administrator before the
     * exception is thrown.
     */
    private static final int RETRY_COUNT = 1;
    private static final String SENDER_EMAIL = "senderEmailAddress";
    /**
     * Static initializers run in textual order, so this null assignment runs before the static
     * block that creates the instance. If the block moved above this declaration, the singleton
     * would be reset to null.
     */
    private static JadeSmtpClient singleton = null;

    /**
     * Getter
     */
    public static JadeSmtpClient getInstance() {
        return singleton;
    }

    /**
     * Nom officiel du client SMTP.
     * 
     * @return le nom.
     */
    public static String getName() {
        // This relies on the instance created by the static block, so it is available as soon as
        // the class is loaded.
        return getInstance().toString();
    }

    static {
        // Singleton
        singleton = new JadeSmtpClient();
    }

    private String adminEmailAddress = null;
    private String backupEmailAddress = null;
    private String senderEmailAddress = null;

    /**
     * Constructeur prive
     */
    private JadeSmtpClient() {
        // Settings interne container
        nodeComponents = "domains";
        // These names tell the container which XML nodes hold the domain definitions and how those
        // components are labeled.
        nodeComponent = "domain";
        componentName = "DOMAIN";
        defaultClassName = "brisaren.jade.smtp.JadeSmtpDomainDefinition";
    }

    /**
     * Itere sur les definitions de domaines
     * 
     * @return un iterateur sur les domaines configures
     */
    public Iterator domainsIterator() {
        // The values are copied into a new list. Iterating, or removing through this iterator,
        // does not change the configured components.
        return new ArrayList(getComponents().values()).iterator();
    }

    /**
     * Retourne l'adresse email de l'administrateur, utilisee pour tracer les mails d'erreurs
     * 
     * @return String admin address
     */
    public String getAdminEmailAddress() {
        return adminEmailAddress;
    }

    /**
     * Retourne le domaine autorisant l'envoi de mails a la liste des adresses specifiees. Retourne le premier domaine
     * dont le nom termine une des adresses; a defaut, le domaine "*" s'il est configure.
     * 
     * @return <code>null</code> si aucun domaine ne peut etre trouve pour une adresse.
     */
    public JadeSmtpDomainDefinition getAuthorizedDomain(String[] toRecipients) {
        // A null or empty array gives null, the same result as no matching domain.
        if ((toRecipients == null) || (toRecipients.length == 0)) {
            return null;
        }

        JadeSmtpDomainDefinition authorizedDomain = null;

        // Iteration sur les adresses mail a traiter
        for (int i = 0; i < toRecipients.length; i++) {

            // Normalisation du mail
            String emailAddress = toRecipients[i];
            // A null address matches no named domain, but it still lets the "*" fallback be
            // recorded.
            if (emailAddress != null) {
                emailAddress = emailAddress.trim().toLowerCase();
            }

            // Iteration sur les domaines
            Iterator iter = getComponents().keySet().iterator();
            while (iter.hasNext()) {
                String domain = (String) iter.next();
                // This is a plain suffix match on the lower-cased address, while domain keys are
                // used as stored. The first address that matches any key wins, and later addresses
                // are never checked.
                if ((emailAddress != null) && emailAddress.endsWith(domain)) {
                    // Which domain wins when several keys match the same address depends on the
                    // map's iteration order.
                    return (JadeSmtpDomainDefinition) getComponents().get(domain);
                } else if (domain.equals("*")) {
                    authorizedDomain = (JadeSmtpDomainDefinition) getComponents().get(domain);
                }
            }

        }

        return authorizedDomain;
    }

    /**
     * Retourne l'adresse email de secours, utilisee pour copier tout les mails envoyes
     * 
     * @return String backup address
     */
    public String getBackupEmailAddress() {
        return backupEmailAddress;
    }

    /**
     * Retourne l'adresse email de l'expediteur par defaut.
     * 
     * @return String sender address
     */
    public String getSenderEmailAddress() {
        return senderEmailAddress;
    }

    /**
     * Synchronized so that two concurrent initializations cannot interleave when setting the
     * addresses and loading the components.
     */
    @Override
    public synchronized void initialize(Node node) throws JadeInitializationException {
        // A null node leaves the client uninitialized without an error. The check for at least one
        // domain is skipped too.
        if (node == null) {
            return;
        }

        // The container is initialized before the address tags are read. The domain count check
        // below depends on the components it loads.
        super.initialize(node);

        // Tag sender email, admin email, backup email
        NodeList childs = node.getChildNodes();
        for (int i = 0; i < childs.getLength(); i++) {
            Node currentNode = childs.item(i);
            if (currentNode == null) {
                continue;
            }

            switch (currentNode.getNodeType()) {
                case Node.ELEMENT_NODE:
                    Element element = (Element) currentNode;
                    // Tag names are matched case-insensitively. If a tag appears more than once,
                    // the last one wins.
                    if (element.getNodeName().equalsIgnoreCase(JadeSmtpClient.ADMIN_EMAIL)) {
                        // An empty element has no text child and yields "", which is not null.
                        setAdminEmailAddress(element.getFirstChild() != null ? element.getFirstChild().getNodeValue()
                                : "");
                        if (!Jade.isSilent()) {
                            JadeLogger.info(this, "  - " + JadeSmtpClient.ADMIN_EMAIL + "=" + getAdminEmailAddress());
                        }
                    } else if (element.getNodeName().equalsIgnoreCase(JadeSmtpClient.SENDER_EMAIL)) {
                        setSenderEmailAddress(element.getFirstChild() != null ? element.getFirstChild().getNodeValue()
                                : "");
                        if (!Jade.isSilent()) {
                            JadeLogger
                                    .info(this, "  - " + JadeSmtpClient.SENDER_EMAIL + "=" + getSenderEmailAddress());
                        }
                    } else if (element.getNodeName().equalsIgnoreCase(JadeSmtpClient.BACKUP_EMAIL)) {
                        setBackupEmailAddress(element.getFirstChild() != null ? element.getFirstChild().getNodeValue()
                                : "");
                        if (!Jade.isSilent()) {
                            JadeLogger.info(this, "  - " + JadeSmtpClient.BACKUP_EMAIL + "=" + getBackupEmailAddress());
                        }
                    }
                // The element case falls through to this break. Unknown elements and non-element
                // nodes are ignored.
                default:
                    break;
            }

        }

        // Verification du nombre de domaines
        if (getComponents().size() == 0) {
            // A configuration must declare at least one domain. Otherwise every send would fail
            // with no authorized domain.
            throw new JadeInitializationException(toString() + " error: no authorized domain");
        }
    }

    /**
     * Retourne <code>true</code> si l'adresse specifiee peut recevoir un mail
     * 
     * @param recipient dest address
     * @return boolean true si autorise.
     */
    public boolean isAuthorized(String recipient) {
        // Blank addresses are refused before the lookup. Any other address is accepted when a "*"
        // domain is configured.
        if (JadeStringUtil.isBlank(recipient)) {
            return false;
        }
        return getAuthorizedDomain(new String[] { recipient }) != null;
    }

    /**
     * Envoi d'un mail avec fichiers attaches.
     * 
     * @param from sender address
     * @param to dest address
     * @param subject subject
     * @param body body
     * @param filenames list of filenames
     * @exception Exception Pb lors de l'envoi.
     */
    public void sendMail(String from, String to, String subject, String body, String[] filenames) throws Exception {
        sendMail(from, new String[] { to }, null, null, subject, body, filenames);
    }

    /**
     * Envoi d'un mail avec fichiers attaches.
     * 
     * @param from sender address
     * @param to dest address
     * @param subject subject
     * @param body body
     * @param filenames list of filenames
     * @exception Exception Pb lors de l'envoi.
     */
    public void sendMail(String from, String[] to, String subject, String body, String[] filenames) throws Exception {
        sendMail(from, to, null, null, subject, body, filenames);
    }

    /**
     * Envoi d'un mail avec attachements (voir {@link #sendMail}).
     * 
     * @param from sender address
     * @param to dest address
     * @param subject subject
     * @param body body
     * @param filenames list of filenames
     * @param images Map des images attachees
     * @exception Exception Pb lors de l'envoi.
     */
    public void sendMail(String from, String to, String subject, String body, String[] filenames,
            Map<String, String> images) throws Exception {
        sendMail(from, new String[] { to }, null, null, subject, body, filenames, images);
    }

    /**
     * Envoi d'un mail avec attachements (voir {@link #sendMail}).
     * 
     * @param from sender address
     * @param to dest address
     * @param subject subject
     * @param body body
     * @param filenames list of filenames
     * @param images Map des images attachees
     * @exception Exception Pb lors de l'envoi.
     */
    public void sendMail(String from, String[] to, String subject, String body, String[] filenames,
            Map<String, String> images) throws Exception {
        sendMail(from, to, null, null, subject, body, filenames, images);
    }

    /**
     * Methode publique d'envoi de mail simple.
     * 
     * @param to dest address
     * @param subject <code>String</code> sujet du mail.
     * @param body <code>String</code> contenu du mail.
     * @param filenames <code>String[]</code> liste des fichiers attaches. Les fichiers doivent etre accessibles
     *            localement (sur disque).
     * @exception Exception si l'envoi du mail echoue.
     */
    public void sendMail(String to, String subject, String body, String[] filenames) throws Exception {
        sendMail(null, new String[] { to }, null, null, subject, body, filenames);
    }

    /**
     * Methode publique d'envoi de mail simple.
     * 
     * @param to dest address
     * @param subject <code>String</code> sujet du mail.
     * @param body <code>String</code> contenu du mail.
     * @param filenames <code>String[]</code> liste des fichiers attaches. Les fichiers doivent etre accessibles
     *            localement (sur disque).
     * @exception Exception si l'envoi du mail echoue.
     */
    public void sendMail(String[] to, String subject, String body, String[] filenames) throws Exception {
        sendMail(null, to, null, null, subject, body, filenames);
    }

    /**
     * Envoi d'un mail avec attachements (voir {@link #sendMail}).
     * 
     * @param to dest address
     * @param subject <code>String</code> sujet du mail.
     * @param body <code>String</code> contenu du mail.
     * @param filenames <code>String[]</code> liste des fichiers attaches. Les fichiers doivent etre accessibles
     *            localement (sur disque).
     * @param images Map des images attachees
     * @exception Exception si l'envoi du mail echoue.
     */
    public void sendMail(String to, String subject, String body, String[] filenames, Map<String, String> images)
            throws Exception {
        sendMail(null, new String[] { to }, null, null, subject, body, filenames, images);
    }

    /**
     * Envoi d'un mail avec attachements (voir {@link #sendMail}).
     * 
     * @param to dest address
     * @param subject <code>String</code> sujet du mail.
     * @param body <code>String</code> contenu du mail.
     * @param filenames <code>String[]</code> liste des fichiers attaches. Les fichiers doivent etre accessibles
     *            localement (sur disque).
     * @param images Map des images attachees
     * @exception Exception si l'envoi du mail echoue.
     */
    public void sendMail(String[] to, String subject, String body, String[] filenames, Map<String, String> images)
            throws Exception {
        sendMail(null, to, null, null, subject, body, filenames, images);
    }

    /**
     * Envoi d'un mail avec fichiers attaches.
     * 
     * @param from sender address
     * @param to dest address
     * @param subject subject
     * @param body body
     * @param filenames list of filenames
     * @exception Exception Pb lors de l'envoi.
     */
    @SuppressWarnings("unchecked")
    public void sendMail(String from, String to, String[] cc, String[] bcc, String subject, String body,
            String[] filenames) throws Exception {
        sendMail(from, new String[] { to }, cc, bcc, subject, body, filenames);
    }

    /**
     * Envoi d'un mail avec fichiers attaches.
     * 
     * @param from sender address
     * @param to dest addresses
     * @param cc dest CC addresses
     * @param bcc dest BCC addresses
     * @param subject <code>String</code> sujet du mail.
     * @param body <code>String</code> contenu du mail.
     * @param filenames <code>String[]</code> liste des fichiers attaches. Les fichiers doivent etre accessibles
     *            localement (sur disque).
     * @exception Exception si l'envoi du mail echoue.
     */
    public void sendMail(String from, String[] to, String[] cc, String[] bcc, String subject, String body,
            String[] filenames) throws Exception {
        // Methods without a retry count use RETRY_COUNT, so one failed send is redirected to the
        // administrator.
        sendMail(from, to, cc, bcc, subject, body, filenames, null, JadeSmtpClient.RETRY_COUNT);
    }

    /**
     * Envoi d'un mail avec attachements.
     * 
     * @param from sender address
     * @param to dest address
     * @param subject subject
     * @param body body
     * @param filenames list of filenames
     * @param images Map des images attachees
     * @exception Exception Pb lors de l'envoi.
     */
    @SuppressWarnings("unchecked")
    public void sendMail(String from, String to, String[] cc, String[] bcc, String subject, String body,
            String[] filenames, Map<String, String> images) throws Exception {
        sendMail(from, new String[] { to }, cc, bcc, subject, body, filenames, images);
    }

    /**
     * Envoi d'un mail avec attachements.
     * 
     * @param from sender address
     * @param to dest address
     * @param subject subject
     * @param body <code>String</code> contenu du mail.
     * @param filenames <code>String[]</code> liste des fichiers attaches. Les fichiers doivent etre accessibles
     *            localement (sur disque).
     * @param images Map des images attachees
     * @exception Exception Pb lors de l'envoi.
     */
    @SuppressWarnings("unchecked")
    public void sendMail(String from, String[] to, String[] cc, String[] bcc, String subject, String body,
            String[] filenames, Map<String, String> images) throws Exception {
        sendMail(from, to, cc, bcc, subject, body, filenames, images, JadeSmtpClient.RETRY_COUNT);
    }

    /**
     * Methode d'envoi de mail. En cas d'echec, le mail est renvoye a l'administrateur tant que le compteur de
     * re-essais est positif.
     * 
     * @param from <code>String</code> from mail address.
     * @param to <code>String[]</code> to mail addresss.
     * @param cc <code>String[]</code> cc mail addresss.
     * @param bcc <code>String[]</code> bcc mail addresss.
     * @param subject <code>String</code> sujet du mail.
     * @param body <code>String</code> contenu du mail.
     * @param filenames <code>String[]</code> liste des fichiers attaches. Les fichiers doivent etre accessibles
     *            localement (sur disque).
     * @param images <code>Map</code> des images attachees.
     * @param retry <code>int</code> compteur de re-essais
     * @exception Exception si l'envoi du mail echoue.
     */
    @SuppressWarnings("unchecked")
    public void sendMail(String from, String[] to, String[] cc, String[] bcc, String subject, String body,
            String[] filenames, Map<String, String> images, int retry) throws Exception {

        // Parametres
        if (subject == null) {
            // A null subject becomes "" so the retry prefix and the domain definition always get a
            // string.
            subject = "";
        }

        // From par defaut
        if (JadeStringUtil.isBlank(from) || (JadeStringUtil.indexOf(from, '@') < 1)) {
            if (isVerbose()) {
                JadeLogger.warn(this, "-> Mail sender '" + from + "' not authorized -> using system sender address");
            }
            from = getSenderEmailAddress();
        }

        boolean refusedRecipient = false;

        // To, CC, and BCC recipient lists
        List toRecipientList = new LinkedList();
        List ccRecipientList = new LinkedList();
        List bccRecipientList = new LinkedList();

        // TO
        if (to != null) {
            for (int i = 0; i < to.length; i++) {
                String recipient = to[i];
                if (!isAuthorized(recipient)) {
                    // The "REFUSED ADDRESSES" header is added once per call, shared by TO, CC and
                    // BCC. Each refused address then adds one line, so recipients can see who was
                    // dropped.
                    if (!refusedRecipient) {
                        body += "\n\nREFUSED ADDRESSES:\n";
                        refusedRecipient = true;
                    }
                    body += ("- TO: " + recipient + "\n");
                    JadeLogger.warn(this, "-> Mail recipient '" + recipient + "' not authorized");
                    // A refused recipient is logged even when verbose is off, unlike the progress
                    // messages below.
                    continue;
                }

                // Add recipient
                toRecipientList.add(recipient);
            }

        }
        // Recipient administrateur par defaut
        if (toRecipientList.size() == 0) {
            toRecipientList.add(getAdminEmailAddress());
            JadeLogger.warn(this, "-> No recipient -> sending the mail to the administrator ("
                    + getAdminEmailAddress() + ")");
        }

        // CC
        if (cc != null) {
            for (int i = 0; i < cc.length; i++) {
                String recipient = cc[i];
                if (!isAuthorized(recipient)) {
                    if (!refusedRecipient) {
                        body += "\n\nREFUSED ADDRESSES:\n";
                        refusedRecipient = true;
                    }
                    body += ("- CC: " + recipient + "\n");
                    JadeLogger.warn(this, "-> Mail recipient '" + recipient + "' not authorized");
                    continue;
                }

                // Add recipient
                ccRecipientList.add(recipient);
            }

        }

        // BCC
        if (bcc != null) {
            for (int i = 0; i < bcc.length; i++) {
                String recipient = bcc[i];
                if (!isAuthorized(recipient)) {
                    if (!refusedRecipient) {
                        body += "\n\nREFUSED ADDRESSES:\n";
                        refusedRecipient = true;
                    }
                    body += ("- BCC: " + recipient + "\n");
                    JadeLogger.warn(this, "-> Mail recipient '" + recipient + "' not authorized");
                    continue;
                }

                // Add recipient
                bccRecipientList.add(recipient);
            }

        }

        // Backup adress
        if (!JadeStringUtil.isBlank(getBackupEmailAddress())) {
            bccRecipientList.add(getBackupEmailAddress());
        }

        // To arrays
        String[] toRecipients = JadeConversionUtil.toStringArray(toRecipientList);

        // Domaine
        if (isVerbose()) {
            JadeLogger.info(this, "Looking for an authorized domain definition...");
        }
        // Only the filtered TO list picks the domain. CC and BCC addresses are checked one by one
        // but never influence which domain sends the mail.
        JadeSmtpDomainDefinition domainDefinition = getAuthorizedDomain(toRecipients);

        // Chaque domaine se charge d'envoyer les mails aux adresses autorisees
        try {
            if (domainDefinition != null) {
                if (isVerbose()) {
                    JadeLogger.info(this, "Authorized domain definition found: " + domainDefinition.getName());
                }
                if (isVerbose()) {
                    JadeLogger.info(this, "Trying to send mail to: " + domainDefinition.getName() + "...");
                }
                domainDefinition.sendMail(from, toRecipients, JadeConversionUtil.toStringArray(ccRecipientList),
                        JadeConversionUtil.toStringArray(bccRecipientList), subject, body, filenames, images);
                if (isVerbose()) {
                    JadeLogger.info(this, "Mail sent to: " + domainDefinition.getName());
                }
            } else {
                // This is thrown inside the try so that the catch below handles it like a send
                // failure: the mail is redirected to the administrator while retries remain.
                throw new JadeException("No authorized domain definition found for " + Arrays.toString(toRecipients));
            }
        } catch (Exception e) {
            if (retry > 0) {

                // Destination
                StringBuffer recipients = new StringBuffer();

                // TO
                if (to != null) {
                    recipients.append("(TO:");
                    for (int i = 0; i < to.length; i++) {
                        if (i > 0) {
                            recipients.append(',');
                        }
                        recipients.append(to[i]);
                    }
                    recipients.append(';');
                }

                // CC
                if (cc != null) {
                    recipients.append("CC:");
                    for (int i = 0; i < cc.length; i++) {
                        if (i > 0) {
                            recipients.append(',');
                        }
                        recipients.append(cc[i]);
                    }
                    recipients.append(';');
                }

                // BCC
                if (bcc != null) {
                    recipients.append("BCC:");
                    for (int i = 0; i < bcc.length; i++) {
                        if (i > 0) {
                            recipients.append(',');
                        }
                        recipients.append(bcc[i]);
                    }
                    recipients.append(';');
                }

                // End
                recipients.append(')');

                // Regeneration du sujet
                subject = "UNDELIVERED MESSAGE " + recipients.toString() + ": " + subject;

                // Ajout erreur dans body
                body = "ERROR: " + e.toString() + "\n\n" + body;

                // Envoi vers l'admin
                to = new String[] { getAdminEmailAddress() };

                // log
                JadeLogger.warn(this, "Undelivered message from " + getSenderEmailAddress() + " to " + recipients
                        + ": " + e.toString() + " -> trying to send mail to admin: " + getAdminEmailAddress()
                        + " (retry #" + retry + ")...");

                // re-essai
                sendMail(getSenderEmailAddress(), to, null, null, subject, body, filenames, images, --retry);
            } else {
                throw e;
            }
        }

    }

    /**
     * Envoi d'un mail avec fichiers attaches.
     * 
     * @param to dest address
     * @param cc dest CC addresses
     * @param bcc dest BCC addresses
     * @param subject subject
     * @param body body
     * @param filenames list of filenames
     * @exception Exception Pb lors de l'envoi.
     */
    public void sendMail(String to, String[] cc, String[] bcc, String subject, String body, String[] filenames)
            throws Exception {
        sendMail(null, new String[] { to }, cc, bcc, subject, body, filenames);
    }

    /**
     * Envoi d'un mail avec fichiers attaches.
     * 
     * @param to dest address
     * @param cc dest CC addresses
     * @param bcc dest BCC addresses
     * @param subject subject
     * @param body body
     * @param filenames list of filenames
     * @exception Exception Pb lors de l'envoi.
     */
    public void sendMail(String[] to, String[] cc, String[] bcc, String subject, String body, String[] filenames)
            throws Exception {
        sendMail(null, to, cc, bcc, subject, body, filenames);
    }

    /**
     * Envoi d'un mail avec attachements.
     * 
     * @param to dest address
     * @param cc dest CC addresses
     * @param bcc dest BCC addresses
     * @param subject subject
     * @param body body
     * @param filenames list of filenames
     * @param images Map des images attachees
     * @exception Exception Pb lors de l'envoi.
     */
    @SuppressWarnings("unchecked")
    public void sendMail(String to, String[] cc, String[] bcc, String subject, String body, String[] filenames,
            Map<String, String> images) throws Exception {
        sendMail(null, new String[] { to }, cc, bcc, subject, body, filenames, images);
    }

    /**
     * Envoi d'un mail avec attachements.
     * 
     * @param to dest address
     * @param cc dest CC addresses
     * @param bcc dest BCC addresses
     * @param subject subject
     * @param body <code>String</code> contenu du mail.
     * @param filenames <code>String[]</code> liste des fichiers attaches. Les fichiers doivent etre accessibles
     *            localement (sur disque).
     * @param images Map des images attachees
     * @exception Exception Pb lors de l'envoi.
     */
    @SuppressWarnings("unchecked")
    public void sendMail(String[] to, String[] cc, String[] bcc, String subject, String body, String[] filenames,
            Map<String, String> images) throws Exception {
        sendMail(null, to, cc, bcc, subject, body, filenames, images);
    }

    /**
     * Setter
     */
    protected void setAdminEmailAddress(String newAdminEmailAddress) {
        adminEmailAddress = newAdminEmailAddress;
    }

    /**
     * Setter
     */
    protected void setBackupEmailAddress(String newBackupEmailAddress) {
        backupEmailAddress = newBackupEmailAddress;
    }

    /**
     * Setter
     */
    protected void setSenderEmailAddress(String newSenderEmailAddress) {
        senderEmailAddress = newSenderEmailAddress;
    }

    @Override
    public void shutdown() {
        // Nettoie les attributs
        this.setAdminEmailAddress(null);
        this.setSenderEmailAddress(null);
        this.setBackupEmailAddress(null);

        // Methode de base
        super.shutdown();
    }

    @Override
    public String toString() {
        return "Brisaren JADE SMTP Client";
    }
}
