package brisaren.jade.service.provider.smtp;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * DTO implémentant les éléments requis pour la création d'un mail.
 * </p>
 */
public class JadeSmtpMessage implements Serializable {
	/**
	 * Instances are passed to invoke as Serializable, so every field value must stay serializable.
	 * The current LinkedList, HashMap and String fields are.
	 */
	private static final long serialVersionUID = 1L;
	/** List<String>, noms de fichiers attachés au mail. */
    private List<String> attachments = new LinkedList<String>();
    /** List<String>. */
    private List<String> bcc = new LinkedList<>();
    /** le corp du mail. */
    private String body = null;
    /** List<String>. */
    private List<String> cc = new LinkedList<>();
    /** String, unique. */
    private String from = null;
    /** Map<String, String>. */
    private Map<String, String> images = new HashMap<>();
    /** le sujet du mail bien sur. */
    private String subject = null;
    /** List<String>. */
    private List<String> to = new LinkedList<>();

    /**
     * Constructor for JadeSmtpMessage.
     * 
     * @param from
     *            l'expéditeur
     */
    public JadeSmtpMessage(String from) {
        // from may be null here. There is no setter, so the sender is fixed at construction, and
        // the SMTP client rejects a null sender at send time.
        this.from = from;
    }

    /**
     * ajoute une référence à des attachments.
     * 
     * @param filename
     *            nom du fichier attaché
     */
    public final void addAttachment(String filename) {
        // Duplicates are detected with equals. contains scans the LinkedList, so each add is
        // linear in the list size.
        if (!getAttachments().contains(filename)) {
            getAttachments().add(filename);
        }
    }

    /**
     * ajoute un bcc.
     * 
     * @param bcc
     *            mail du destinataire en copie cachée
     */
    public final void addBcc(String bcc) {
        if (!getBcc().contains(bcc)) {
            getBcc().add(bcc);
        }
    }

    /**
     * ajoute un cc.
     * 
     * @param cc
     *            mail du destinataire en copie
     */
    public final void addCc(String cc) {
        if (!getCc().contains(cc)) {
            getCc().add(cc);
        }
    }

    /**
     * ajoute une référence à des images.
     * 
     * @param id
     *            id de l'image (Content-ID)
     * @param filename
     *            nom de l'image liée au mail
     */
    public final void addImage(String id, String filename) {
        // An existing id keeps its first filename. Call removeImage first to replace it.
        if (!getImages().containsKey(id)) {
            getImages().put(id, filename);
        }
    }

    /**
     * ajoute une destination.
     * 
     * @param to
     *            mail du destinataire du message smtp
     */
    public final void addTo(String to) {
        if (!getTo().contains(to)) {
            getTo().add(to);
        }
    }

    /**
     * The getters return the live collections. Anything added through them bypasses the duplicate
     * checks of the add methods.
     */
    public final List<String> getAttachments() {
        return attachments;
    }

    public final List<String> getBcc() {
        return bcc;
    }

    /**
     * Returns the body.
     * 
     * @return String
     */
    public final String getBody() {
        return body;
    }

    public final List<String> getCc() {
        return cc;
    }

    /**
     * Returns the from.
     * 
     * @return String
     */
    public final String getFrom() {
        return from;
    }

    public final Map<String, String> getImages() {
        return images;
    }

    /**
     * Returns the subject.
     * 
     * @return String
     */
    public final String getSubject() {
        return subject;
    }

    public final List<String> getTo() {
        return to;
    }

    /**
     * enlève une référence à des attachments.
     * 
     * @param filename
     *            nom du fichier attaché
     */
    public final void removeAttachment(String filename) {
        // remove drops only the first equal element, which is enough while entries come only
        // through the add methods.
        if (getAttachments().contains(filename)) {
            getAttachments().remove(filename);
        }
    }

    /**
     * enlève un bcc.
     * 
     * @param bcc
     *            mail du destinataire en copie cachée
     */
    public final void removeBcc(String bcc) {
        if (getBcc().contains(bcc)) {
            getBcc().remove(bcc);
        }
    }

    /**
     * enlève un cc.
     * 
     * @param cc
     *            mail du destinataire en copie
     */
    public final void removeCc(String cc) {
        if (getCc().contains(cc)) {
            getCc().remove(cc);
        }
    }

    /**
     * enlève une référence à des images.
     * 
     * @param id
     *            id de l'image
     */
    public final void removeImage(String id) {
        if (getImages().containsKey(id)) {
            getImages().remove(id);
        }
    }

    /**
     * enlève une destination.
     * 
     * @param to
     *            mail du destinataire du message smtp
     */
    public final void removeTo(String to) {
        if (getTo().contains(to)) {
            getTo().remove(to);
        }
    }

    /**
     * Sets the body.
     * 
     * @param body
     *            The body to set
     */
    public final void setBody(String body) {
        // The SMTP client treats a blank body as absent and turns newlines into <br/>.
        this.body = body;
    }

    /**
     * Sets the subject.
     * 
     * @param subject
     *            The subject to set
     */
    public final void setSubject(String subject) {
        // The SMTP client treats a blank subject as absent.
        this.subject = subject;
    }
}
