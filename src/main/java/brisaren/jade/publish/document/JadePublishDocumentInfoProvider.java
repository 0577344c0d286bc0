package brisaren.jade.publish.document;

import brisaren.globall.db.BProcess;
import brisaren.globall.db.BSession;
import brisaren.jade.admin.JadeAdminServiceLocatorProvider;
import brisaren.jade.admin.user.bean.JadeUser;
import brisaren.jade.client.util.JadeClassUtil;
import brisaren.jade.client.util.JadeConversionUtil;
import brisaren.jade.client.util.JadeDateUtil;
import brisaren.jade.client.util.JadeUtil;
import brisaren.jade.job.JadeJob;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Factory class to create an instance of JadePublishDocumentInfo.
 * <P>
 * You should always create a new instance of JadePublishDocumentInfo using the proper JadePublishDocumentInfoProvider
 * method when you want to Global Doc a document.
 * <P>
 * You should never create a new instance of JadePublishDocumentInfo by your own directly.
 * 
 */
public final class JadePublishDocumentInfoProvider {

    /**
     * <p>
     * Return a new instance of JadePublishDocumentInfo for the given process.
     * </p>
     * <p>
     * The delivery date is set to one day after the process execution date.
     * </p>
     * 
     * @param process The calling process
     * @return The new JadePublishDocumentInfo instance.
     */
    public static JadePublishDocumentInfo newInstance(BProcess process) {
        // Session values are filled in first, then overridden by process values. MAIL_TO becomes
        // the process e-mail address instead of the user's.
        JadePublishDocumentInfo documentInfo = newInstance(process.getSession());
        documentInfo.setApplicationDomain(JadeClassUtil.extractPackageNameComponent(process.getClass(), 2));
        documentInfo.setProcessSource(process.getClass().getName());
        documentInfo.setProcessDate(process._getExecutionDate());
        documentInfo.setDocumentType(JadeClassUtil.getBaseClassName(process.getClass()));
        documentInfo.setDocumentTitle(JadeClassUtil.getBaseClassName(process.getClass()));
        documentInfo.setDocumentSubject(process.getSubject());
        documentInfo.setDocumentNotes(process.getSubjectDetail());
        // The delivery date is the process date plus one day, rolling over the month, so day 31 of
        // a 31-day month becomes day 1 of the next. Calendar.setTime throws on a null execution
        // date.
        Calendar cal = Calendar.getInstance();
        cal.setTime(documentInfo.getProcessDate());
        cal.add(Calendar.DAY_OF_MONTH, 1);
        documentInfo.setDeliveryDate(cal.getTime());
        documentInfo.setPublishProperty(JadePublishDocumentInfo.MAIL_TO, process.getEMailAddress());
        return (documentInfo);
    }

    /**
     * Get a document instance filled with the information of the session's user.
     */
    private static JadePublishDocumentInfo newInstance(BSession session) {
        JadePublishDocumentInfo documentInfo = new JadePublishDocumentInfo();
        // General information
        documentInfo.setSystem(JadeUtil.getCurrentIP());
        // Document information
        documentInfo.setDocumentTypeNumber("");
        // The document date and the file date come from two separate new Date() calls.
        documentInfo.setDocumentDate(JadeDateUtil.getBrisarenFormattedDate(new Date()));
        documentInfo.setBarcode("");
        documentInfo.setFileDate(JadeDateUtil.getBrisarenFormattedDate(new Date()));
        // Document owner' information
        documentInfo.setOwnerId(session.getUserId());
        documentInfo.setOwnerName(session.getUserFullName());
        documentInfo.setOwnerLanguage(session.getIdLangueISO());
        JadeUser user = session.getUserInfo();
        // Without user info, company, department and phone become empty strings.
        documentInfo.setOwnerCompany(user != null ? user.getCompany() : "");
        documentInfo.setOwnerDepartment(user != null ? user.getDepartment() : "");
        documentInfo.setOwnerPhone(user != null ? user.getPhone() : "");
        documentInfo.setOwnerEmail(session.getUserEMail());
        documentInfo.setPublishProperty(JadePublishDocumentInfo.MAIL_TO, session.getUserEMail());

        return (documentInfo);
    }

    /**
     * <p>
     * Return a new instance of JadePublishDocumentInfo for the given JadeJob.
     * </p>
     * <p>
     * The owner' groups are looked up for the job's user; an empty list is used if the lookup fails.
     * The delivery date is set to one day after the current date.
     * </p>
     * 
     * @param job The calling Job
     * @return The new JadePublishDocumentInfo instance.
     */
    public static JadePublishDocumentInfo newInstance(JadeJob job) {
        JadePublishDocumentInfo documentInfo = newInstance(job.getSession());
        documentInfo.setApplicationDomain(JadeClassUtil.extractPackageNameComponent(job.getClass(), 2));
        documentInfo.setProcessSource(job.getClass().getName());
        documentInfo.setProcessDate(new Date());
        // Uses the full class name here, while the process variant stores the base class name as
        // the type.
        documentInfo.setDocumentType(job.getClass().getName());
        documentInfo.setDocumentTitle(JadeClassUtil.getBaseClassName(job.getClass()));
        // Any failure of the group lookup is swallowed and an empty list is stored. The process
        // variant never looks up groups, leaving ownerGroups null until its getter is called.
        try {
            documentInfo.setOwnerGroups(JadeConversionUtil.toList(JadeAdminServiceLocatorProvider.getInstance()
                    .getServiceLocator().getUserGroupService().findAllIdGroupForIdUser(job.getSession().getUserId())));
        } catch (Exception e) {
            documentInfo.setOwnerGroups(new ArrayList<String>());
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(documentInfo.getProcessDate());
        cal.add(Calendar.DAY_OF_MONTH, 1);
        documentInfo.setDeliveryDate(cal.getTime());

        return (documentInfo);
    }

    /**
     * Only static factory methods are used; this class is not instantiated.
     */
    private JadePublishDocumentInfoProvider() {

    }
}
