/*
 * Carries the details of one publish job for display, adding to the inherited job fields the
 * current file location, document metadata and dates, owner details, print options, delivery flags
 * and two property maps. The getters and setters only read and write their fields, with no checks
 * or derived values, so the bean holds exactly what its filler sets. A new bean starts with empty
 * text, empty collections, one copy and no pages, with archive, final and publish set to true and
 * drilling, duplex, fastening and separate set to false.
 */
package brisaren.fx.publish.client.bean;

import brisaren.fx.job.client.bean.FXJobViewBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FXPublishJobViewBean extends FXJobViewBean {
    private long timestamp = 0;

    private String applicationDomain = "";

    /**
     * archiveDocument, finalDocument and publishDocument all start true, so an unfilled bean reads
     * as archived, final and published.
     */
    private boolean archiveDocument = true;

    /**
     * No range check: zero or negative copies passed to setCopies are stored as given.
     */
    private int copies = 1;

    /**
     * The five current-file fields are independent; setting one never updates the others to match.
     */
    private String currentFileExtension = "";

    private String currentFileName = "";

    private String currentFilePath = "";

    private String currentFileRoot = "";

    private String currentPathName = "";

    /**
     * Delivery, document and process dates are kept as text and never parsed, so any format is
     * stored unchanged.
     */
    private String deliveryDate = "";

    private String documentDate = "";

    private String documentNotes = "";

    /**
     * Raw map whose values are read back as String by getDocumentProperty.
     */
    private Map documentProperties = new HashMap();

    private String documentSubject = "";

    private String documentTitle = "";

    private String documentType = "";

    private String documentUID = "";

    /**
     * Drilling, duplex and fastening start false and are set one by one; none of them affects
     * copies.
     */
    private boolean drilling = false;

    private boolean duplex = false;

    private boolean fastening = false;

    private boolean finalDocument = true;

    /**
     * jobUID and documentUID are separate text fields; nothing here ties one to the other.
     */
    private String jobUID = "";

    private String mimeType = "";

    private int numberOfPages = 0;

    private String originalFileName = "";

    private String ownerCompany = "";

    private String ownerDepartment = "";

    private String ownerEmail = "";

    /**
     * Raw list; the bean puts no limit on its element type.
     */
    private List ownerGroups = new ArrayList();

    private String ownerId = "";

    private String ownerLanguage = "";

    private String ownerLocation = "";

    private String ownerName = "";

    private String ownerPhone = "";

    private String processDate = "";

    private String processSource = "";

    private boolean publishDocument = true;

    /**
     * Raw map read back as String by getPublishProperty, like documentProperties.
     */
    private Map publishProperties = new HashMap();

    private List resourceNameOnError = new ArrayList();

    private boolean separateDocument = false;

    private String system = "";

    public FXPublishJobViewBean() {
        super();
    }

    public String getApplicationDomain() {
        return applicationDomain;
    }

    public int getCopies() {
        return copies;
    }

    public String getCurrentFileExtension() {
        return currentFileExtension;
    }

    public String getCurrentFileName() {
        return currentFileName;
    }

    public String getCurrentFilePath() {
        return currentFilePath;
    }

    public String getCurrentFileRoot() {
        return currentFileRoot;
    }

    public String getCurrentPathName() {
        return currentPathName;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }

    public String getDocumentDate() {
        return documentDate;
    }

    public String getDocumentNotes() {
        return documentNotes;
    }

    /**
     * Returns the bean's own map, so changes made by the caller show in later lookups.
     */
    public Map getDocumentProperties() {
        return documentProperties;
    }

    /**
     * A missing key returns null; a value that is not a String makes the cast throw
     * ClassCastException.
     */
    public String getDocumentProperty(String propertyName) {
        return (String) documentProperties.get(propertyName);
    }

    public String getDocumentSubject() {
        return documentSubject;
    }

    public String getDocumentTitle() {
        return documentTitle;
    }

    public String getDocumentType() {
        return documentType;
    }

    public String getDocumentUID() {
        return documentUID;
    }

    public String getJobUID() {
        return jobUID;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getNumberOfPages() {
        return numberOfPages;
    }

    public String getOriginalFileName() {
        return originalFileName;
    }

    public String getOwnerCompany() {
        return ownerCompany;
    }

    public String getOwnerDepartment() {
        return ownerDepartment;
    }

    public String getOwnerEmail() {
        return ownerEmail;
    }

    /**
     * Returns the bean's own list, not a copy.
     */
    public List getOwnerGroups() {
        return ownerGroups;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getOwnerLanguage() {
        return ownerLanguage;
    }

    public String getOwnerLocation() {
        return ownerLocation;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getOwnerPhone() {
        return ownerPhone;
    }

    public String getProcessDate() {
        return processDate;
    }

    public String getProcessSource() {
        return processSource;
    }

    public Map getPublishProperties() {
        return publishProperties;
    }

    /**
     * Same lookup rule as getDocumentProperty, applied to the publish map.
     */
    public String getPublishProperty(String fieldName) {
        return (String) publishProperties.get(fieldName);
    }

    /**
     * The bean's own list is returned, so callers can add to it directly.
     */
    public List getResourceNameOnError() {
        return resourceNameOnError;
    }

    public String getSystem() {
        return system;
    }

    public boolean isArchiveDocument() {
        return archiveDocument;
    }

    public boolean isDrilling() {
        return drilling;
    }

    public boolean isDuplex() {
        return duplex;
    }

    public boolean isFastening() {
        return fastening;
    }

    public boolean isFinalDocument() {
        return finalDocument;
    }

    public boolean isPublishDocument() {
        return publishDocument;
    }

    public boolean isSeparateDocument() {
        return separateDocument;
    }

    public void setApplicationDomain(String applicationDomain) {
        this.applicationDomain = applicationDomain;
    }

    public void setArchiveDocument(boolean archiveDocument) {
        this.archiveDocument = archiveDocument;
    }

    public void setCopies(int copies) {
        this.copies = copies;
    }

    public void setCurrentFileExtension(String currentFileExtension) {
        this.currentFileExtension = currentFileExtension;
    }

    public void setCurrentFileName(String currentFileName) {
        this.currentFileName = currentFileName;
    }

    public void setCurrentFilePath(String currentFilePath) {
        this.currentFilePath = currentFilePath;
    }

    public void setCurrentFileRoot(String currentFileRoot) {
        this.currentFileRoot = currentFileRoot;
    }

    public void setCurrentPathName(String currentPathName) {
        this.currentPathName = currentPathName;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public void setDocumentDate(String documentDate) {
        this.documentDate = documentDate;
    }

    public void setDocumentNotes(String documentNotes) {
        this.documentNotes = documentNotes;
    }

    /**
     * Stores the given map itself; passing null makes getDocumentProperty throw
     * NullPointerException.
     */
    public void setDocumentProperties(Map documentProperties) {
        this.documentProperties = documentProperties;
    }

    public void setDocumentSubject(String documentSubject) {
        this.documentSubject = documentSubject;
    }

    public void setDocumentTitle(String documentTitle) {
        this.documentTitle = documentTitle;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public void setDocumentUID(String documentUID) {
        this.documentUID = documentUID;
    }

    public void setDrilling(boolean drilling) {
        this.drilling = drilling;
    }

    public void setDuplex(boolean duplex) {
        this.duplex = duplex;
    }

    public void setFastening(boolean fastening) {
        this.fastening = fastening;
    }

    public void setFinalDocument(boolean finalDocument) {
        this.finalDocument = finalDocument;
    }

    public void setJobUID(String jobUID) {
        this.jobUID = jobUID;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * No check: a negative page count is stored as given.
     */
    public void setNumberOfPages(int numberOfPages) {
        this.numberOfPages = numberOfPages;
    }

    public void setOriginalFileName(String originalFileName) {
        this.originalFileName = originalFileName;
    }

    public void setOwnerCompany(String ownerCompany) {
        this.ownerCompany = ownerCompany;
    }

    public void setOwnerDepartment(String ownerDepartment) {
        this.ownerDepartment = ownerDepartment;
    }

    public void setOwnerEmail(String ownerEmail) {
        this.ownerEmail = ownerEmail;
    }

    /**
     * Keeps the caller's list itself, not a copy.
     */
    public void setOwnerGroups(List ownerGroups) {
        this.ownerGroups = ownerGroups;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setOwnerLanguage(String ownerLanguage) {
        this.ownerLanguage = ownerLanguage;
    }

    public void setOwnerLocation(String ownerLocation) {
        this.ownerLocation = ownerLocation;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setOwnerPhone(String ownerPhone) {
        this.ownerPhone = ownerPhone;
    }

    public void setProcessDate(String processDate) {
        this.processDate = processDate;
    }

    public void setProcessSource(String processSource) {
        this.processSource = processSource;
    }

    public void setPublishDocument(boolean publishDocument) {
        this.publishDocument = publishDocument;
    }

    /**
     * Stores the given map itself; a null map makes getPublishProperty throw NullPointerException.
     */
    public void setPublishProperties(Map publishProperties) {
        this.publishProperties = publishProperties;
    }

    /**
     * Keeps the caller's list itself; later changes to it show through getResourceNameOnError.
     */
    public void setResourceNameOnError(List resourceNameOnError) {
        this.resourceNameOnError = resourceNameOnError;
    }

    public void setSeparateDocument(boolean separateDocument) {
        this.separateDocument = separateDocument;
    }

    public void setSystem(String system) {
        this.system = system;
    }
}
