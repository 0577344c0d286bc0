/*
 * Feeds a BManager's entities to JasperReports as report rows. next advances an index and fetches
 * the entity at that position, getFieldValue reads fields from that current entity by name, and
 * moveFirst rewinds the index. An optional BProcess set through setContext lets iteration stop
 * early once that process is aborted.
 */
package brisaren.framework.printing.itext.data;

import brisaren.globall.db.BEntity;
import brisaren.globall.db.BManager;
import brisaren.globall.db.BProcess;

import net.sf.jasperreports.engine.JRCloneableDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

public final class FWIBManagerDataSource implements JRCloneableDataSource, JRRewindableDataSource {
    private BEntity entity = null;
    /**
     * Starts at -1 so that the first call to next fetches position 0; moveFirst resets it to -1
     * for the same reason.
     */
    private int index = -1;
    private BProcess process = null;
    private BManager manager = null;

    public FWIBManagerDataSource(BManager bManager) {
        this.manager = bManager;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public BProcess getContext() {
        return process;
    }

    public Object getFieldValue(JRField name) throws JRException {
        try {
            return entity.get(name.getName());
        } catch (java.lang.Exception ex) {
            // Any failure while reading the field, including having no current entity, yields an
            // empty string instead of an error.
            return "";
        }
    }

    public void moveFirst() throws JRException {
        index = -1;
    }

    public boolean next() throws net.sf.jasperreports.engine.JRException {
        index++;
        // A null entity at this index is taken as the end of the rows.
        entity = (BEntity) manager.getEntity(index);
        if (process != null) {
            // Iteration also ends when the process is aborted, even if entities remain.
            return ((entity != null) && !process.isAborted());
        } else {
            return (entity != null);
        }
    }

    /**
     * Définir le process.
     * 
     * @param process
     */
    public void setContext(BProcess process) {
        this.process = process;
    }
}
