/*
 * Builds the SQL selection of notes for BManager from optional filters: each non-blank filter adds
 * one condition, joined to the others by AND through the and helper. Rows come back ordered by
 * NPID unless setOrder replaces it. setWithMemo(false) keeps the memo text out of the read by
 * selecting an empty literal in its place, while every FWNoteP is still filled from the same
 * column names.
 */
package brisaren.framework.db.postit;

import brisaren.globall.db.BEntity;
import brisaren.globall.db.BManager;
import brisaren.globall.db.BStatement;
import brisaren.jade.client.util.JadeStringUtil;

/**
 * Liste des notes (FWNOTEP) d'une table source / id source.
 */
public class FWNotePManager extends BManager {
    private static final long serialVersionUID = 1L;

    private String forDateCreation = "";
    private String forNoteId = "";
    private String forSourceId = "";
    private String forSourceIdsIn = "";
    private String forTableSource = "";
    private String forUser = "";
    private String order = "NPID";
    private boolean withMemo = true;

    @Override
    protected String _getFields(BStatement statement) {
        // null leaves the column list to BManager; the explicit list replaces NPMEMO with an empty
        // literal aliased as NPMEMO, so _readProperties still finds that column.
        if (withMemo) {
            return null;
        }
        return "NPID,NPSRCID,NPTBSRC,NPDESC,'' AS NPMEMO,NPDATE,NPUSR,PSPY";
    }

    @Override
    protected String _getOrder(BStatement statement) {
        return order;
    }

    @Override
    protected String _getWhere(BStatement statement) {
        // With no filter set, the string stays empty and no condition is added; for example,
        // forTableSource "T" plus forUser "U" give NPTBSRC=... AND NPUSR=..., each value written
        // by _dbWriteString.
        StringBuffer where = new StringBuffer();
        if (!JadeStringUtil.isBlank(forNoteId)) {
            and(where).append("NPID=").append(_dbWriteNumeric(statement.getTransaction(), forNoteId));
        }
        if (!JadeStringUtil.isBlank(forTableSource)) {
            and(where).append("NPTBSRC=").append(_dbWriteString(statement.getTransaction(), forTableSource));
        }
        if (!JadeStringUtil.isBlank(forSourceId)) {
            and(where).append("NPSRCID=").append(_dbWriteString(statement.getTransaction(), forSourceId));
        }
        if (!JadeStringUtil.isBlank(forSourceIdsIn)) {
            // The list is comma-separated and each id is trimmed, so "10, 20" puts the two values
            // 10 and 20 inside NPSRCID IN (...); this condition is combined with forSourceId by
            // AND, not OR.
            String[] ids = forSourceIdsIn.split(",");
            and(where).append("NPSRCID IN (");
            for (int i = 0; i < ids.length; i++) {
                if (i > 0) {
                    where.append(',');
                }
                where.append(_dbWriteString(statement.getTransaction(), ids[i].trim()));
            }
            where.append(')');
        }
        if (!JadeStringUtil.isBlank(forUser)) {
            and(where).append("NPUSR=").append(_dbWriteString(statement.getTransaction(), forUser));
        }
        if (!JadeStringUtil.isBlank(forDateCreation)) {
            and(where).append("NPDATE=").append(_dbWriteDateAMJ(statement.getTransaction(), forDateCreation));
        }
        return where.toString();
    }

    /**
     * Appends the AND separator only when a condition is already present, then returns the same
     * buffer so the caller can chain its append.
     */
    private static StringBuffer and(StringBuffer where) {
        if (where.length() > 0) {
            where.append(" AND ");
        }
        return where;
    }

    @Override
    protected BEntity _newEntity() throws Exception {
        return new FWNoteP();
    }

    public void setForDateCreation(String forDateCreation) {
        this.forDateCreation = forDateCreation;
    }

    public void setForNoteId(String forNoteId) {
        this.forNoteId = forNoteId;
    }

    public void setForSourceId(String forSourceId) {
        this.forSourceId = forSourceId;
    }

    public void setForSourceIdsIn(String forSourceIdsIn) {
        this.forSourceIdsIn = forSourceIdsIn;
    }

    public void setForTableSource(String forTableSource) {
        this.forTableSource = forTableSource;
    }

    public void setForUser(String forUser) {
        this.forUser = forUser;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setWithMemo(boolean withMemo) {
        this.withMemo = withMemo;
    }
}
