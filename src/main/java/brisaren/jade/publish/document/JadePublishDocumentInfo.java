package brisaren.jade.publish.document;

import brisaren.jade.client.util.JadeDateUtil;
import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeUUIDGenerator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Global Doc specific document information.
 * <P>
 * To get an instance of this class, you should use the JadePublishDocumentInfoProvider class.
 * 
 */
public final class JadePublishDocumentInfo implements Serializable {
    /**
     * Duplex rule names; this class itself never reads them.
     */
    public static final String DUPLEX_ALL = "duplex.all";
    public static final String DUPLEX_ALL_NOT_FIRST = "duplex.all.not.first";
    public static final String DUPLEX_ALL_NOT_LAST = "duplex.all.not.last";
    public static final String DUPLEX_ON_FIRST = "duplex.on.first";
    public static final String DUPLEX_ON_LAST = "duplex.on.last";
    private static final long serialVersionUID = 1L;
    // Standard properties' names
    public static final String MAIL_FROM = "jade.mail.from";
    public static final String MAIL_TO = "jade.mail.to";
    public static final String PUBLISH_ERROR = "jade.publish.error";
    public static final String RESOURCE_CLASS = "jade.resource.class";

    private String applicationDomain = null;
    /**
     * By default a document is archived and published (see publishDocument), with one copy.
     */
    private boolean archiveDocument = true;
    private String barcode = null;
    private List<JadePublishDocumentInfo> children = null;
    private int copies = 1;
    private String currentFileExtension = null;
    private String currentFileName = null;
    private String currentFilePath = null;
    private String currentFileRoot = null;
    private String currentPathName = null;
    private Date deliveryDate = null;
    private String documentDate = null;
    private String documentNotes = null;
    /**
     * Stays null until a getter, a setter or createCopy creates it; getDocumentProperty does not
     * create it.
     */
    private Map<String, String> documentProperties = null;
    private String documentSubject = null;
    private String documentTitle = null;
    private String documentType = null;

    private String documentTypeNumber = null;
    // Original tracking information
    private String documentUID = null;
    private boolean drilling = false;
    private boolean duplex = false;
    private String duplexRule = null;
    private boolean fastening = false;
    private String fileDate = null;
    private boolean finalDocument = false;
    private String jobUID = null;
    private String mimeType = null;
    private int numberOfPages = 0;
    private String originalFileName = null;
    private String ownerCompany = null;
    private String ownerDepartment = null;
    private String ownerEmail = null;
    private List<String> ownerGroups = null;
    private String ownerId = null;
    private String ownerLanguage = null;
    private String ownerLocation = null;
    private String ownerName = null;
    private String ownerPhone = null;
    private boolean preventFromPublish = false;
    private Date processDate = null;
    private String processSource = null;

    private boolean publishDocument = true;
    private Map<String, String> publishProperties = null;
    /**
     * Created eagerly because hasResourceOnError reads the field directly. No setter assigns it,
     * so it is never null.
     */
    private List<String> publishResourceNameOnError = new ArrayList<String>();
    private boolean rejectDocument = false;

    private boolean separateDocument = false;
    private String system = null;
    private String templateName = null;

    /**
     * Build a new instance of this class.
     * 
     */
    public JadePublishDocumentInfo() {
        super();
        // Every new instance gets a fresh UID; createCopy overwrites it with the source's UID.
        documentUID = JadeUUIDGenerator.createStringUUID();
    }

    /**
     * Add a child.
     */
    public void addChild(JadePublishDocumentInfo info) {
        // Null children are silently ignored.
        if (info != null) {
            getChildren().add(info);
        }
    }

    /**
     * Add a resource' name in error.
     * 
     * @param resourceName Resource' name in error
     */
    public void addResourceNameOnError(String resourceName) {
        // Neither null nor duplicate names are rejected.
        getResourceNameOnError().add(resourceName);
    }

    /**
     * Clear resource' name in error.
     * 
     */
    public void clearResourceNameOnError() {
        getResourceNameOnError().clear();
    }

    /**
     * Create a copy of the current instance.
     * <P>
     * Properties and resource' names in error are copied into new collections, children are copied recursively.
     * The template' name is not copied.
     * 
     * @return A copy of the current instance
     */
    public JadePublishDocumentInfo createCopy() {
        // The constructor assigns a new UID here; it is replaced below so the copy keeps the same
        // documentUID.
        JadePublishDocumentInfo docInfo = new JadePublishDocumentInfo();
        // General information
        docInfo.system = system;
        docInfo.applicationDomain = applicationDomain;
        docInfo.processSource = processSource;
        docInfo.processDate = processDate;
        docInfo.jobUID = jobUID;
        // Document information
        docInfo.documentType = documentType;
        docInfo.documentTypeNumber = documentTypeNumber;
        docInfo.documentUID = documentUID;
        docInfo.documentDate = documentDate;
        docInfo.documentTitle = documentTitle;
        docInfo.documentSubject = documentSubject;
        docInfo.documentNotes = documentNotes;
        docInfo.barcode = barcode;
        docInfo.numberOfPages = numberOfPages;
        docInfo.fileDate = fileDate;

        docInfo.currentPathName = currentPathName;
        docInfo.currentFilePath = currentFilePath;
        docInfo.currentFileName = currentFileName;
        docInfo.currentFileRoot = currentFileRoot;
        docInfo.currentFileExtension = currentFileExtension;
        docInfo.originalFileName = originalFileName;
        docInfo.mimeType = mimeType;

        docInfo.ownerId = ownerId;
        docInfo.ownerName = ownerName;
        docInfo.ownerLanguage = ownerLanguage;
        docInfo.ownerCompany = ownerCompany;
        docInfo.ownerDepartment = ownerDepartment;
        docInfo.ownerLocation = ownerLocation;
        docInfo.ownerPhone = ownerPhone;
        docInfo.ownerEmail = ownerEmail;
        // The copy shares the same ownerGroups list, so adding a group to one changes both.
        docInfo.ownerGroups = ownerGroups;

        docInfo.copies = copies;
        docInfo.duplex = duplex;
        docInfo.duplexRule = duplexRule;
        docInfo.fastening = fastening;
        docInfo.drilling = drilling;
        // processDate and deliveryDate are shared Date instances, not copies.
        docInfo.deliveryDate = deliveryDate;

        docInfo.publishDocument = publishDocument;
        docInfo.archiveDocument = archiveDocument;
        docInfo.finalDocument = finalDocument;
        docInfo.separateDocument = separateDocument;
        docInfo.rejectDocument = rejectDocument;
        docInfo.preventFromPublish = preventFromPublish;
        // Payload objects
        for (Map.Entry<String, String> entry : getDocumentProperties().entrySet()) {
            if ((entry.getKey() != null) && (entry.getValue() != null)) {
                docInfo.getDocumentProperties().put(entry.getKey(), entry.getValue());
            }
        }
        for (Map.Entry<String, String> entry : getPublishProperties().entrySet()) {
            if ((entry.getKey() != null) && (entry.getValue() != null)) {
                docInfo.getPublishProperties().put(entry.getKey(), entry.getValue());
            }
        }
        for (String name : getResourceNameOnError()) {
            docInfo.getResourceNameOnError().add(name);
        }
        // Each child is copied through createCopy, so the whole subtree is duplicated, not shared.
        for (JadePublishDocumentInfo info : getChildren()) {
            docInfo.getChildren().add(info.createCopy());
        }
        return (docInfo);
    }

    /**
     * Return the application domain.
     */
    public String getApplicationDomain() {
        return (applicationDomain);
    }

    public boolean getArchiveDocument() {
        return (archiveDocument);
    }

    /**
     * Return the barcode associated to the current document, if any.
     */
    public String getBarcode() {
        return (barcode);
    }

    /**
     * Return children.
     */
    public List<JadePublishDocumentInfo> getChildren() {
        // Never returns null. After setChildren(null) a new empty list is created on the next
        // call.
        if (children == null) {
            children = new LinkedList<JadePublishDocumentInfo>();
        }
        return (children);
    }

    /**
     * Return the number of copies.
     */
    public int getCopies() {
        return (this.copies);
    }

    /**
     * Return current document file extension.
     */
    public String getCurrentFileExtension() {
        return (this.currentFileExtension);
    }

    /**
     * Return current document file name.
     */
    public String getCurrentFileName() {
        return (this.currentFileName);
    }

    /**
     * Return current document file path.
     */
    public String getCurrentFilePath() {
        return (this.currentFilePath);
    }

    /**
     * Return current document file root.
     */
    public String getCurrentFileRoot() {
        return (this.currentFileRoot);
    }

    /**
     * Return current document path name.
     */
    public String getCurrentPathName() {
        return (this.currentPathName);
    }

    /**
     * Return the wanted delivery date.
     */
    public Date getDeliveryDate() {
        return (deliveryDate);
    }

    /**
     * Return the wanted delivery date as a Brisaren formatted string.
     * <P>
     * Formatting is done using the <EM>JadeDateUtil.getBrisarenFormattedDate()</EM> method.
     * 
     * @see brisaren.jade.client.util.JadeDateUtil#getBrisarenFormattedDate(java.util.Date)
     */
    public String getDeliveryDateFormatted() {
        return (JadeDateUtil.getBrisarenFormattedDate(getDeliveryDate()));
    }

    /**
     * Return the wanted delivery date as a YYYYMMDDhhmmss string.
     * 
     * @return A YYYYMMDDhhmmss string
     */
    public String getDeliveryDateYYYYMMDDhhmmss() {
        // Joins the date part and the time part with no separator, reading the same Date twice.
        return (JadeDateUtil.getYMDDate(getDeliveryDate()) + JadeDateUtil.getHMSTime(getDeliveryDate()));
    }

    /**
     * Return the document date.
     */
    public String getDocumentDate() {
        return (this.documentDate);
    }

    /**
     * Return the document notes, usually the detail of the subject.
     */
    public String getDocumentNotes() {
        return (this.documentNotes);
    }

    /**
     * Return document properties.
     */
    public Map<String, String> getDocumentProperties() {
        if (documentProperties == null) {
            documentProperties = new HashMap<String, String>();
        }
        return (documentProperties);
    }

    /**
     * Return a document property.
     */
    public String getDocumentProperty(String name) {
        // Unlike getDocumentProperties, this does not create the map; a missing map or key yields
        // null.
        if (documentProperties == null) {
            return (null);
        } else {
            return (documentProperties.get(name));
        }
    }

    /**
     * Return document subject.
     */
    public String getDocumentSubject() {
        return (this.documentSubject);
    }

    /**
     * Return document title.
     */
    public String getDocumentTitle() {
        return (this.documentTitle);
    }

    /**
     * Return document type.
     */
    public String getDocumentType() {
        return (this.documentType);
    }

    /**
     * Return document type number.
     */
    public String getDocumentTypeNumber() {
        return (this.documentTypeNumber);
    }

    /**
     * Return the document UID.
     */
    public String getDocumentUID() {
        return (this.documentUID);
    }

    public boolean getDrilling() {
        return (this.drilling);
    }

    public boolean getDuplex() {
        return (this.duplex);
    }

    public String getDuplexRule() {
        return (duplexRule);
    }

    public boolean getFastening() {
        return (fastening);
    }

    /**
     * Return document file date.
     */
    public String getFileDate() {
        return (this.fileDate);
    }

    public boolean getFinalDocument() {
        return (this.finalDocument);
    }

    /**
     * Return the job UID.
     */
    public String getJobUID() {
        return (this.jobUID);
    }

    /**
     * Return the MIME type
     */
    public String getMimeType() {
        return (mimeType);
    }

    /**
     * Return the number of pages.
     */
    public int getNumberOfPages() {
        return (this.numberOfPages);
    }

    /**
     * Return original document file name.
     */
    public String getOriginalFileName() {
        return (this.originalFileName);
    }

    /**
     * Return document's owner company.
     */
    public String getOwnerCompany() {
        return (this.ownerCompany);
    }

    /**
     * Return document's owner department.
     */
    public String getOwnerDepartment() {
        return (this.ownerDepartment);
    }

    /**
     * Return document's owner e-mail address.
     */
    public String getOwnerEmail() {
        return (this.ownerEmail);
    }

    /**
     * Return owner' groups.
     */
    public List<String> getOwnerGroups() {
        if (ownerGroups == null) {
            ownerGroups = new ArrayList<String>();
        }
        return (ownerGroups);
    }

    /**
     * Return document's owner id.
     */
    public String getOwnerId() {
        return (this.ownerId);
    }

    /**
     * Return document's owner preferred language.
     */
    public String getOwnerLanguage() {
        return (this.ownerLanguage);
    }

    /**
     * Return owner's location.
     */
    public String getOwnerLocation() {
        return (this.ownerLocation);
    }

    /**
     * Return document's owner user name.
     */
    public String getOwnerName() {
        return (this.ownerName);
    }

    /**
     * Return document's owner phone number.
     */
    public String getOwnerPhone() {
        return (this.ownerPhone);
    }

    /**
     * Return if this document should be prevented from being published.
     */
    public boolean getPreventFromPublish() {
        return (preventFromPublish);
    }

    /**
     * Return the process date.
     */
    public Date getProcessDate() {
        return (this.processDate);
    }

    /**
     * Return the process date as a Brisaren formatted string.
     * <P>
     * Formatting is done using the <EM>JadeDateUtil.getBrisarenFormattedDate()</EM> method.
     * 
     * @see brisaren.jade.client.util.JadeDateUtil#getBrisarenFormattedDate(java.util.Date)
     */
    public String getProcessDateFormatted() {
        return (JadeDateUtil.getBrisarenFormattedDate(getProcessDate()));
    }

    /**
     * Return the process date as a YYYYMMDDhhmmss string.
     * 
     * @return A YYYYMMDDhhmmss string
     */
    public String getProcessDateYYYYMMDDhhmmss() {
        // Joins the date part and the time part with no separator.
        return (JadeDateUtil.getYMDDate(getProcessDate()) + JadeDateUtil.getHMSTime(getProcessDate()));
    }

    /**
     * Return the process source (package, class, etc...)
     */
    public String getProcessSource() {
        return (this.processSource);
    }

    public boolean getPublishDocument() {
        return (publishDocument);
    }

    /**
     * Return publish properties.
     */
    public Map<String, String> getPublishProperties() {
        if (publishProperties == null) {
            publishProperties = new HashMap<String, String>();
        }
        return (publishProperties);
    }

    /**
     * Return a publish property.
     */
    public String getPublishProperty(String name) {
        if (publishProperties == null) {
            return (null);
        } else {
            return (publishProperties.get(name));
        }
    }

    /**
     * Return a publish property, using the default value if the property is null or doesn't exist.
     */
    public String getPublishProperty(String name, String defaultValue) {
        // The default is also returned when the key maps to null, which only a map passed to
        // setPublishProperties can contain.
        if (publishProperties == null) {
            return (defaultValue);
        } else {
            String value = publishProperties.get(name);
            if (value != null) {
                return (value);
            } else {
                return (defaultValue);
            }
        }
    }

    public boolean getRejectDocument() {
        return (rejectDocument);
    }

    /**
     * Return resource' names in error.
     */
    public List<String> getResourceNameOnError() {
        if (publishResourceNameOnError == null) {
            publishResourceNameOnError = new ArrayList<String>();
        }
        return (publishResourceNameOnError);
    }

    public boolean getSeparateDocument() {
        return (separateDocument);
    }

    /**
     * Return the system (IP address) name.
     */
    public String getSystem() {
        return (this.system);
    }

    /**
     * Return the template' name.
     */
    public String getTemplateName() {
        return (templateName);
    }

    /**
     * Check if we've errors.
     */
    public boolean hasResourceOnError() {
        // Reads the field without the lazy getter; this relies on the field being initialized and
        // never reassigned.
        return (!this.publishResourceNameOnError.isEmpty());
    }

    /**
     * Set the application domain.
     */
    public void setApplicationDomain(String domain) {
        this.applicationDomain = domain;
    }

    public void setArchiveDocument(boolean archiveDocument) {
        this.archiveDocument = archiveDocument;
    }

    /**
     * Set the barcode for the current document.
     */
    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setChildren(List<JadePublishDocumentInfo> children) {
        this.children = children;
    }

    /**
     * No range check; zero or negative values are stored as given.
     */
    public void setCopies(int copies) {
        this.copies = copies;
    }

    /**
     * Set the current document path name.
     * <P>
     * All currentFile... attributes will be updated according to this full path name.
     * <P>
     * Information as the mime type will also be set according to the document extension.
     * 
     * @param fullPathName The full path name of the current document to process.
     */
    public void setCurrentPathName(String fullPathName) {
        // Every currentFile... field and mimeType are recomputed from the full path on each call.
        // No setter for mimeType exists, so it only changes here and in createCopy.
        this.currentPathName = fullPathName;
        this.currentFilePath = JadeFilenameUtil.extractPath(getCurrentPathName());
        this.currentFileName = JadeFilenameUtil.extractFilename(getCurrentPathName());
        this.currentFileRoot = JadeFilenameUtil.extractFilenameRoot(getCurrentPathName());
        this.currentFileExtension = JadeFilenameUtil.extractFilenameExtension(getCurrentPathName());
        // Must run after currentFileExtension is assigned, because it reads that value through the
        // getter.
        this.mimeType = JadeFilenameUtil.getMimeTypeForExtension(getCurrentFileExtension());
    }

    /**
     * Set the wanted delivery date for the current document.
     */
    public void setDeliveryDate(Date deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    /**
     * Set the document date.
     */
    public void setDocumentDate(String documentDateString) {
        this.documentDate = documentDateString;
    }

    /**
     * Set the document notes (usually the detail of the subject).
     */
    public void setDocumentNotes(String documentNotes) {
        this.documentNotes = documentNotes;
    }

    /**
     * Set document properties.
     */
    public void setDocumentProperties(Map<String, String> documentProperties) {
        // Stores the reference as given; with null, the next getter call creates a new empty map.
        this.documentProperties = documentProperties;
    }

    /**
     * Set a document property.
     */
    public void setDocumentProperty(String name, String value) {
        // A null name or value is silently ignored; an existing key is overwritten.
        if ((name != null) && (value != null)) {
            getDocumentProperties().put(name, value);
        }
    }

    /**
     * Set the document subject.
     */
    public void setDocumentSubject(String documentSubject) {
        this.documentSubject = documentSubject;
    }

    /**
     * Set the document title.
     */
    public void setDocumentTitle(String documentTitle) {
        this.documentTitle = documentTitle;
    }

    /**
     * Set the document type.
     */
    public void setDocumentType(String type) {
        this.documentType = type;
    }

    /**
     * Set the document type number.
     */
    public void setDocumentTypeNumber(String typeNumber) {
        this.documentTypeNumber = typeNumber;
    }

    public void setDrilling(boolean drilling) {
        this.drilling = drilling;
    }

    public void setDuplex(boolean duplex) {
        this.duplex = duplex;
    }

    public void setDuplexRule(String rule) {
        this.duplexRule = rule;
    }

    public void setFastening(boolean fastening) {
        this.fastening = fastening;
    }

    /**
     * Set the document file date.
     */
    public void setFileDate(String fileDateString) {
        this.fileDate = fileDateString;
    }

    public void setFinalDocument(boolean finalDocument) {
        this.finalDocument = finalDocument;
    }

    /**
     * Set the job UID.
     */
    public void setJobUID(String jobUID) {
        this.jobUID = jobUID;
    }

    /**
     * Set the current document number of pages.
     * 
     * @param numberOfPages The number of pages of the current document
     */
    public void setNumberOfPages(int numberOfPages) {
        this.numberOfPages = numberOfPages;
    }

    /**
     * Set the original document file name.
     */
    public void setOriginalFileName(String originalFileName) {
        this.originalFileName = originalFileName;
    }

    /**
     * Set the document's owner company.
     */
    public void setOwnerCompany(String company) {
        this.ownerCompany = company;
    }

    /**
     * Set the document's owner department.
     */
    public void setOwnerDepartment(String department) {
        this.ownerDepartment = department;
    }

    /**
     * Set the document's owner e-mail address.
     */
    public void setOwnerEmail(String email) {
        this.ownerEmail = email;
    }

    /**
     * Set owner' groups.
     */
    public void setOwnerGroups(List<String> groups) {
        // Stores the reference as given; with null, getOwnerGroups creates a new empty list.
        this.ownerGroups = groups;
    }

    /**
     * Set the document's owner id.
     */
    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * Set the document's owner preferred language.
     */
    public void setOwnerLanguage(String language) {
        this.ownerLanguage = language;
    }

    /**
     * Set the owner's location.
     */
    public void setOwnerLocation(String location) {
        this.ownerLocation = location;
    }

    /**
     * Set the document's owner name.
     */
    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    /**
     * Set the document's owner phone number.
     */
    public void setOwnerPhone(String phone) {
        this.ownerPhone = phone;
    }

    /**
     * Set if this document should be prevented from being published.
     */
    public void setPreventFromPublish(boolean preventFromPublish) {
        this.preventFromPublish = preventFromPublish;
    }

    /**
     * Set the process date.
     */
    public void setProcessDate(Date processDate) {
        this.processDate = processDate;
    }

    /**
     * Set the process source (package, class, etc...)
     */
    public void setProcessSource(String processSource) {
        this.processSource = processSource;
    }

    public void setPublishDocument(boolean publishDocument) {
        this.publishDocument = publishDocument;
    }

    /**
     * Set publish properties.
     */
    public void setPublishProperties(Map<String, String> publishProperties) {
        this.publishProperties = publishProperties;
    }

    /**
     * Set a publish property.
     */
    public void setPublishProperty(String name, String value) {
        // A null name or value is silently ignored; an existing key is overwritten.
        if ((name != null) && (value != null)) {
            getPublishProperties().put(name, value);
        }
    }

    public void setRejectDocument(boolean rejectDocument) {
        this.rejectDocument = rejectDocument;
    }

    public void setSeparateDocument(boolean separateDocument) {
        this.separateDocument = separateDocument;
    }

    /**
     * Set the system (IP address) name.
     */
    public void setSystem(String system) {
        this.system = system;
    }

    /**
     * Set the template' name.
     */
    public void setTemplateName(String name) {
        this.templateName = name;
    }
}
