/*
 * Extends the base job definition with document info and an error queue name. createCopy builds a
 * new definition field by field and gives the copy its own copy of the document info. The error
 * queue name is stored in lower case, both when it is set directly and during copying.
 */
package brisaren.jade.publish.message;

import brisaren.jade.client.util.JadeFieldDefinition;
import brisaren.jade.job.message.JadeJobDefinition;
import brisaren.jade.publish.document.JadePublishDocumentInfo;

import java.util.Iterator;
import java.util.Map;

public final class JadePublishJobDefinition extends JadeJobDefinition implements Cloneable {

    private static final long serialVersionUID = 1L;

    private JadePublishDocumentInfo documentInfo = null;
    private String errorQueueName = null;

    /**
     * Requires document info to be set, because getDocumentInfo().createCopy() is called without a
     * null check. A null document info makes this method throw NullPointerException.
     */
    public JadePublishJobDefinition createCopy() {
        JadePublishJobDefinition jobDef = new JadePublishJobDefinition();
        jobDef.setCreationTime(getCreationTime());
        jobDef.setSystemID(getSystemID());
        jobDef.setApplication(getApplication());
        jobDef.setOwnerID(getOwnerID());
        jobDef.setDescription(getDescription());
        jobDef.setInitiallyHold(isInitiallyHold());
        jobDef.setQueueName(getQueueName());
        jobDef.setPriority(getPriority());
        jobDef.setRunnableClassName(getRunnableClassName());
        jobDef.setRunnableActionName(getRunnableActionName());
        // Runnable properties and runnable fields are replayed through the copy's setters one
        // entry at a time. Each value is passed on unchanged.
        Iterator<Map.Entry<String, Object>> iter = getRunnableProperties().entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Object> entry = iter.next();
            jobDef.setRunnableProperty(entry.getKey(), entry.getValue());
        }
        Iterator<JadeFieldDefinition> fieldIter = getRunnableFields().values().iterator();
        while (fieldIter.hasNext()) {
            JadeFieldDefinition fieldDefinition = fieldIter.next();
            jobDef.setRunnableField(fieldDefinition);
        }

        // This is the only member that is copied through its own createCopy; every other value is
        // handed over through a setter.
        jobDef.setDocumentInfo(getDocumentInfo().createCopy());
        jobDef.setErrorQueueName(getErrorQueueName());
        return jobDef;
    }

    public JadePublishDocumentInfo getDocumentInfo() {
        return documentInfo;
    }

    public String getErrorQueueName() {
        return errorQueueName;
    }

    public void setDocumentInfo(JadePublishDocumentInfo documentInfo) {
        this.documentInfo = documentInfo;
    }

    /**
     * A null name is stored as null. Any other name is lower-cased with the default locale, so
     * "ErrorQ" becomes "errorq".
     */
    public void setErrorQueueName(String string) {
        if (string != null) {
            string = string.toLowerCase();
        }
        errorQueueName = string;
    }
}
