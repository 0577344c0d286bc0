/*
 * Builds diagnostic text about the running system as single-line, comma-separated log records and
 * as multi-line status reports. Every log record starts with date(), time() and one TOKEN_*
 * category, then alternates a field label with its value, writing the literal text null where a
 * session, application, transaction or statement is absent. The status reports read JVM memory
 * figures from Runtime, the static counters and type tables kept on BSession, BTransaction,
 * BStatement, BEntity, BManager, BProcess and BCache, and configuration from JadePropertiesService
 * and System properties. The class has no instance fields, so every call reflects global state at
 * that moment and any instance gives the same output.
 */
package brisaren.globall.db;

import brisaren.globall.util.JACalendar;
import brisaren.jade.client.util.JadeConversionUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.properties.JadePropertiesService;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class BSystemInfo implements Serializable {

    public static final long serialVersionUID = 1L;

    /**
     * Category tokens written as the third field of a log record, right after date and time, so
     * records of one kind can be picked out by that single field.
     */
    public final static String TOKEN_CACHE = "CACHE";
    public final static String TOKEN_EXTERNAL = "EXTERNAL";
    public final static String TOKEN_JOB = "JOB";
    public final static String TOKEN_MEMORY = "MEMORY";
    public final static String TOKEN_OBJECTS = "OBJECTS";
    public final static String TOKEN_PROCESS = "PROCESS";
    public final static String TOKEN_PROGRAM = "PROGRAM";
    public final static String TOKEN_RMI = "RMI";
    public final static String TOKEN_SECURITY = "SECURITY";
    public final static String TOKEN_SESSION = "SESSION";
    public final static String TOKEN_SQL = "SQL";
    public final static String TOKEN_STATEMENT = "STATEMENT";
    public final static String TOKEN_TRACE = "TRACE";
    public final static String TOKEN_TRANSACTION = "TRANSACTION";

    /**
     * Produces a record of the form date,time,MEMORY,TOTAL,t,USED,u,FREE,f,%USED,p,%FREE,q. Each
     * getter queries Runtime again, so the figures come from separate reads and under allocation
     * activity used plus free need not equal total exactly.
     */
    protected String _getMemoryLog() {
        StringBuffer sBuffer = new StringBuffer(date());
        sBuffer.append(",");
        sBuffer.append(time());
        sBuffer.append(",");
        sBuffer.append(BSystemInfo.TOKEN_MEMORY);
        sBuffer.append(",");
        sBuffer.append("TOTAL");
        sBuffer.append(",");
        sBuffer.append(getTotalMemory());
        sBuffer.append(",");
        sBuffer.append("USED");
        sBuffer.append(",");
        sBuffer.append(getUsedMemory());
        sBuffer.append(",");
        sBuffer.append("FREE");
        sBuffer.append(",");
        sBuffer.append(getFreeMemory());
        sBuffer.append(",");
        sBuffer.append("%USED");
        sBuffer.append(",");
        sBuffer.append(getPctUsedMemory());
        sBuffer.append(",");
        sBuffer.append("%FREE");
        sBuffer.append(",");
        sBuffer.append(getPctFreeMemory());
        return sBuffer.toString();
    }

    /**
     * First field of every log record and part of the report headers; the text layout is whatever
     * JACalendar.format produces for today's date.
     */
    public String date() {
        return JACalendar.format(JACalendar.today());
    }

    /**
     * Cache record for a single entity:
     * date,time,CACHE,ACTION,a,APPLICATION,id,COUNT,n,ENTITY,class,ID,id. Null arguments never
     * throw here; each absent part is written as null or -1 so the record keeps the same number of
     * fields.
     */
    protected String getCacheLog(String action, BApplication app, BEntity entity) {
        StringBuffer sBuffer = new StringBuffer(date());
        sBuffer.append(",");
        sBuffer.append(time());
        sBuffer.append(",");
        sBuffer.append(BSystemInfo.TOKEN_CACHE);
        sBuffer.append(",");
        sBuffer.append("ACTION");
        sBuffer.append(",");
        sBuffer.append(action);
        sBuffer.append(",");
        sBuffer.append("APPLICATION");
        sBuffer.append(",");
        // The literal text null stands in for a missing application, keeping field positions
        // stable for whoever splits the record on commas.
        sBuffer.append(app != null ? app.getId() : "null");
        sBuffer.append(",");
        // The cache is only looked up when an application is given; with no application, or an
        // application whose _getCache() returns null, COUNT falls back to -1.
        BCache cache = null;
        if (app != null) {
            cache = app._getCache();
        }
        sBuffer.append("COUNT");
        sBuffer.append(",");
        // Counts the cache's entity container; -1 is a sentinel meaning no cache was reachable,
        // distinct from an empty cache, which gives 0.
        sBuffer.append(cache != null ? cache.getContainerEntity().getCount() : -1);
        sBuffer.append(",");
        sBuffer.append("ENTITY");
        sBuffer.append(",");
        sBuffer.append(entity != null ? entity.getClass().getName() : "null");
        sBuffer.append(",");
        sBuffer.append("ID");
        sBuffer.append(",");
        sBuffer.append(entity != null ? entity.getId() : "null");
        return sBuffer.toString();
    }

    /**
     * Cache record for a manager query: same layout as the entity variant up to COUNT, but COUNT
     * reads the manager container, the ENTITY label carries the manager's class name, and SQL and
     * BLANK follow, BLANK printed as true or false.
     */
    protected String getCacheLog(String action, BApplication app, BManager manager, String sql, boolean blank) {
        StringBuffer sBuffer = new StringBuffer(date());
        sBuffer.append(",");
        sBuffer.append(time());
        sBuffer.append(",");
        sBuffer.append(BSystemInfo.TOKEN_CACHE);
        sBuffer.append(",");
        sBuffer.append("ACTION");
        sBuffer.append(",");
        sBuffer.append(action);
        sBuffer.append(",");
        sBuffer.append("APPLICATION");
        sBuffer.append(",");
        sBuffer.append(app != null ? app.getId() : "null");
        sBuffer.append(",");
        BCache cache = null;
        if (app != null) {
            cache = app._getCache();
        }
        sBuffer.append("COUNT");
        sBuffer.append(",");
        sBuffer.append(cache != null ? cache.getContainerManager().getCount() : -1);
        sBuffer.append(",");
        sBuffer.append("ENTITY");
        sBuffer.append(",");
        sBuffer.append(manager != null ? manager.getClass().getName() : "null");
        sBuffer.append(",");
        sBuffer.append("SQL");
        sBuffer.append(",");
        // Appended as given; a null sql prints as the text null through StringBuffer.append.
        sBuffer.append(sql);
        sBuffer.append(",");
        sBuffer.append("BLANK");
        sBuffer.append(",");
        sBuffer.append(blank);
        return sBuffer.toString();
    }

    /**
     * External-implementation record:
     * date,time,EXTERNAL,ACTION,a,APPLICATION,id,INTERFACE,i,IMPLEMENTATION,c; interface and
     * implementation names are written exactly as passed.
     */
    protected String getExternalLog(String action, BApplication app, String interfaceName, String clazz) {
        StringBuffer sBuffer = new StringBuffer(date());
        sBuffer.append(",");
        sBuffer.append(time());
        sBuffer.append(",");
        sBuffer.append(BSystemInfo.TOKEN_EXTERNAL);
        sBuffer.append(",");
        sBuffer.append("ACTION");
        sBuffer.append(",");
        sBuffer.append(action);
        sBuffer.append(",");
        sBuffer.append("APPLICATION");
        sBuffer.append(",");
        sBuffer.append(app != null ? app.getId() : "null");
        sBuffer.append(",");
        sBuffer.append("INTERFACE");
        sBuffer.append(",");
        sBuffer.append(interfaceName);
        sBuffer.append(",");
        sBuffer.append("IMPLEMENTATION");
        sBuffer.append(",");
        sBuffer.append(clazz);
        return sBuffer.toString();
    }

    /**
     * Free bytes inside the heap currently allocated to the JVM, not inside the maximum heap it
     * may grow to.
     */
    public long getFreeMemory() {
        return Runtime.getRuntime().freeMemory();
    }

    /**
     * InetAddress.toString gives host name and address separated by a slash; any failure while
     * resolving the local host returns (unknown) so the report headers that call this never fail
     * on it.
     */
    public String getIP() {
        try {
            return InetAddress.getLocalHost().toString();
        } catch (Exception e) {
            return "(unknown)";
        }
    }

    /**
     * Human-readable memory summary, one figure per line ended by CRLF, labels padded with spaces
     * so the equals signs line up; percentages carry a trailing % sign.
     */
    protected String getMemoryStatus() {
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("Total allocated memory = ");
        sBuffer.append(getTotalMemory());
        sBuffer.append("\r\n");
        sBuffer.append("Used memory            = ");
        sBuffer.append(getUsedMemory());
        sBuffer.append("\r\n");
        sBuffer.append("Free memory            = ");
        sBuffer.append(getFreeMemory());
        sBuffer.append("\r\n");
        sBuffer.append("% used memory          = ");
        sBuffer.append(getPctUsedMemory());
        sBuffer.append(" %\r\n");
        sBuffer.append("% free memory          = ");
        sBuffer.append(getPctFreeMemory());
        sBuffer.append(" %\r\n");
        return sBuffer.toString();
    }

    /**
     * One-line snapshot of the static lifecycle counters: sessions, transactions, statements,
     * entities, managers, processes and cache sizes, each as a LABEL,value pair. The counters are
     * read one after another with no lock, so under concurrent activity the values are not taken
     * at a single instant.
     */
    protected String getObjectsLog() {
        StringBuffer sBuffer = new StringBuffer(date());
        sBuffer.append(",");
        sBuffer.append(time());
        sBuffer.append(",");
        sBuffer.append(BSystemInfo.TOKEN_OBJECTS);
        sBuffer.append(",");
        sBuffer.append("SESSION_NEW");
        sBuffer.append(",");
        sBuffer.append(BSession.statNbNew);
        sBuffer.append(",");
        sBuffer.append("SESSION_CONNECTED");
        sBuffer.append(",");
        sBuffer.append(BSession.statNbConnected);
        sBuffer.append(",");
        sBuffer.append("SESSION_KILLED");
        sBuffer.append(",");
        sBuffer.append(BSession.statNbKilled);
        sBuffer.append(",");
        sBuffer.append("TRANSACTION_NEW");
        sBuffer.append(",");
        sBuffer.append(BTransaction.statNbNew);
        sBuffer.append(",");
        sBuffer.append("TRANSACTION_OPENED");
        sBuffer.append(",");
        sBuffer.append(BTransaction.statNbOpened);
        sBuffer.append(",");
        sBuffer.append("TRANSACTION_CLOSED");
        sBuffer.append(",");
        sBuffer.append(BTransaction.statNbClosed);
        sBuffer.append(",");
        sBuffer.append("TRANSACTION_KILLED");
        sBuffer.append(",");
        sBuffer.append(BTransaction.statNbKilled);
        sBuffer.append(",");
        sBuffer.append("TRANSACTION_COMMIT");
        sBuffer.append(",");
        sBuffer.append(BTransaction.statNbCommit);
        sBuffer.append(",");
        sBuffer.append("TRANSACTION_ROLLBACK");
        sBuffer.append(",");
        sBuffer.append(BTransaction.statNbRollback);
        sBuffer.append(",");
        sBuffer.append("STATEMENT_NEW");
        sBuffer.append(",");
        sBuffer.append(BStatement.statNbNew);
        sBuffer.append(",");
        sBuffer.append("STATEMENT_CREATE");
        sBuffer.append(",");
        sBuffer.append(BStatement.statNbCreated);
        sBuffer.append(",");
        sBuffer.append("STATEMENT_EXECUTE");
        sBuffer.append(",");
        sBuffer.append(BStatement.statNbExecuted);
        sBuffer.append(",");
        sBuffer.append("STATEMENT_OPEN");
        sBuffer.append(",");
        sBuffer.append(BStatement.statNbOpened);
        sBuffer.append(",");
        sBuffer.append("STATEMENT_CLOSED");
        sBuffer.append(",");
        sBuffer.append(BStatement.statNbClosed);
        sBuffer.append(",");
        sBuffer.append("STATEMENT_KILLED");
        sBuffer.append(",");
        sBuffer.append(BStatement.statNbKilled);
        sBuffer.append(",");
        sBuffer.append("ENTITY_NEW");
        sBuffer.append(",");
        sBuffer.append(BEntity.statNbNew);
        sBuffer.append(",");
        sBuffer.append("ENTITY_KILLED");
        sBuffer.append(",");
        sBuffer.append(BEntity.statNbKilled);
        sBuffer.append(",");
        sBuffer.append("MANAGER_NEW");
        sBuffer.append(",");
        sBuffer.append(BManager.statNbNew);
        sBuffer.append(",");
        sBuffer.append("MANAGER_KILLED");
        sBuffer.append(",");
        sBuffer.append(BManager.statNbNew);
        sBuffer.append(",");
        sBuffer.append("PROCESS_NEW");
        sBuffer.append(",");
        sBuffer.append(BProcess.statNbNew);
        sBuffer.append(",");
        sBuffer.append("PROCESS_STARTED");
        sBuffer.append(",");
        sBuffer.append(BProcess.statNbStarted);
        sBuffer.append(",");
        sBuffer.append("PROCESS_STOPPED");
        sBuffer.append(",");
        sBuffer.append(BProcess.statNbStopped);
        sBuffer.append(",");
        sBuffer.append("PROCESS_KILLED");
        sBuffer.append(",");
        sBuffer.append(BProcess.statNbKilled);
        sBuffer.append(",");
        // Cache totals come last; they are the current numbers of cached entities and managers
        // held in BCache's static counters.
        sBuffer.append("CACHE_NB_ENTITIES");
        sBuffer.append(",");
        sBuffer.append(BCache.statNbEntities);
        sBuffer.append(",");
        sBuffer.append("CACHE_NB_MANAGERS");
        sBuffer.append(",");
        sBuffer.append(BCache.statNbManagers);
        return sBuffer.toString();
    }

    /**
     * Multi-line counterpart of getObjectsLog, grouped into titled sections, plus cache read
     * counts and three per-type tables listing each registered class name with its occurrence
     * count.
     */
    protected String getObjectsStatus() {
        // print objects status
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("SESSIONS:");
        sBuffer.append("\r\n");
        sBuffer.append(" - nbNew        = ");
        sBuffer.append(BSession.statNbNew);
        sBuffer.append("\r\n");
        sBuffer.append(" - nbConnected  = ");
        sBuffer.append(BSession.statNbConnected);
        sBuffer.append("\r\n");
        sBuffer.append(" - nbKilled     = ");
        sBuffer.append(BSession.statNbKilled);
        sBuffer.append("\r\n");
        sBuffer.append("TRANSACTIONS:");
        sBuffer.append("\r\n");
        sBuffer.append(" - nbNew        = ");
        sBuffer.append(BTransaction.statNbNew);
        sBuffer.append("\r\n");
        sBuffer.append(" - nbOpened     = ");
        sBuffer.append(BTransaction.statNbOpened);
        sBuffer.append("\r\n");
        sBuffer.append(" - nbClosed     = ");
        sBuffer.append(BTransaction.statNbClosed);
        sBuffer.append("\r\n");
        sBuffer.append(" - nbKilled     = ");
        sBuffer.append(BTransaction.statNbKilled);
        sBuffer.append("\r\n");
        sBuffer.append(" - nbCommit     = ");
        sBuffer.append(BTransaction.statNbCommit);
        sBuffer.append("\r\n");
        sBuffer.append(" - nbRollback   = ");
        sBuffer.append(BTransaction.statNbRollback);
        sBuffer.append("\r\n");
        sBuffer.append("STATEMENTS:");
        sBuffer.append("\r\n");
        sBuffer.append(" - nbNew        = ");
        sBuffer.append(BStatement.statNbNew);
        sBuffer.append("\r\n");
        sBuffer.append(" - nbCreated    = ");
        sBuffer.append(BStatement.statNbCreated);
        sBuffer.append("\r\n");
        sBuffer.append(" - nbExecuted   = ");
        sBuffer.append(BStatement.statNbExecuted);
        sBuffer.append("\r\n");
        sBuffer.append(" - nbOpened     = ");
        sBuffer.append(BStatement.statNbOpened);
        sBuffer.append("\r\n");
        sBuffer.append(" - nbClosed     = ");
        sBuffer.append(BStatement.statNbClosed);
        sBuffer.append("\r\n");
        sBuffer.append(" - nbKilled     = ");
        sBuffer.append(BStatement.statNbKilled);
        sBuffer.append("\r\n");
        sBuffer.append("ENTITIES:");
        sBuffer.append("\r\n");
        sBuffer.append(" - nbNew        = ");
        sBuffer.append(BEntity.statNbNew);
        sBuffer.append("\r\n");
        sBuffer.append(" - nbKilled     = ");
        sBuffer.append(BEntity.statNbKilled);
        sBuffer.append("\r\n");
        sBuffer.append("MANAGERS:");
        sBuffer.append("\r\n");
        sBuffer.append(" - nbNew        = ");
        sBuffer.append(BManager.statNbNew);
        sBuffer.append("\r\n");
        sBuffer.append(" - nbKilled     = ");
        sBuffer.append(BManager.statNbNew);
        sBuffer.append("\r\n");
        sBuffer.append("PROCESSES:");
        sBuffer.append("\r\n");
        sBuffer.append(" - nbNew        = ");
        sBuffer.append(BProcess.statNbNew);
        sBuffer.append("\r\n");
        sBuffer.append(" - nbStarted    = ");
        sBuffer.append(BProcess.statNbStarted);
        sBuffer.append("\r\n");
        sBuffer.append(" - nbStopped    = ");
        sBuffer.append(BProcess.statNbStopped);
        sBuffer.append("\r\n");
        sBuffer.append(" - nbKilled     = ");
        sBuffer.append(BProcess.statNbKilled);
        sBuffer.append("\r\n");
        sBuffer.append("CACHE CONTENTS:");
        sBuffer.append("\r\n");
        sBuffer.append(" - nb entities  = ");
        sBuffer.append(BCache.statNbEntities);
        sBuffer.append("\r\n");
        sBuffer.append(" - nb managers  = ");
        sBuffer.append(BCache.statNbManagers);
        sBuffer.append("\r\n");
        // Read counters from BCache; they appear only in this report, not in the one-line record.
        sBuffer.append("CACHE USAGE:");
        sBuffer.append("\r\n");
        sBuffer.append(" - nb entities read = ");
        sBuffer.append(BCache.statNbEntitiesRead);
        sBuffer.append("\r\n");
        sBuffer.append(" - nb managers read = ");
        sBuffer.append(BCache.statNbManagersRead);
        sBuffer.append("\r\n");
        sBuffer.append("ENTITIES IN SYSTEM:");
        {
            // Walks the entity type table through its key enumeration; entries appear in the
            // table's own enumeration order, not sorted by name.
            Enumeration enumKeys = BEntity.statTypes.keys();
            while (enumKeys.hasMoreElements()) {
                // print name and number of occurences
                String key = (String) enumKeys.nextElement();
                // Key and count are cast to String and Integer; an entry of any other type would
                // throw ClassCastException and abort the whole report.
                Integer nb = (Integer) BEntity.statTypes.get(key);
                sBuffer.append("\r\n");
                sBuffer.append(" - ");
                // The class name is passed to fillWithSpaces with a width of 60 before the equals
                // sign, so long and short names share one column layout.
                sBuffer.append(JadeStringUtil.fillWithSpaces(key, 60));
                sBuffer.append(" = ");
                sBuffer.append(nb);
            }
        }
        sBuffer.append("MANAGERS IN SYSTEM:");
        {
            // Same listing as for entities, driven by BManager.types.
            Enumeration enumKeys = BManager.types.keys();
            while (enumKeys.hasMoreElements()) {
                // print name and number of occurences
                String key = (String) enumKeys.nextElement();
                Integer nb = (Integer) BManager.types.get(key);
                sBuffer.append("\r\n");
                sBuffer.append(" - ");
                sBuffer.append(JadeStringUtil.fillWithSpaces(key, 60));
                sBuffer.append(" = ");
                sBuffer.append(nb);
            }
        }
        sBuffer.append("PROCESS IN SYSTEM:");
        {
            // Same listing again, driven by BProcess.types.
            Enumeration enumKeys = BProcess.types.keys();
            while (enumKeys.hasMoreElements()) {
                // print name and number of occurences
                String key = (String) enumKeys.nextElement();
                Integer nb = (Integer) BProcess.types.get(key);
                sBuffer.append("\r\n");
                sBuffer.append(" - ");
                sBuffer.append(JadeStringUtil.fillWithSpaces(key, 60));
                sBuffer.append(" = ");
                sBuffer.append(nb);
            }
        }
        return sBuffer.toString();
    }

    /**
     * Integer arithmetic multiplies before dividing so small ratios survive: free 30 and total 128
     * give 3000 / 128 = 23 (truncated from 23.4), whereas dividing first would give 0.
     */
    public long getPctFreeMemory() {
        return getFreeMemory() * 100 / getTotalMemory();
    }

    /**
     * Truncates the same way: used 98 of total 128 gives 9800 / 128 = 76, so with the example
     * above the two percentages add up to 99, not 100.
     */
    public long getPctUsedMemory() {
        return getUsedMemory() * 100 / getTotalMemory();
    }

    /**
     * Liste les valeurs des getters String sans paramètre du processus (hors mots de passe).
     */
    private String getProcessAttributes(BProcess process) {

        // A null process yields an empty string. Otherwise every public method, inherited ones
        // included, is examined through reflection in the unspecified order Class.getMethods
        // returns.
        StringBuffer result = new StringBuffer();
        if (process != null) {
            try {
                List methods = JadeConversionUtil.toList(process.getClass().getMethods());
                // Empty argument array reused for every invocation, since only parameterless
                // getters are called.
                Object[] params = new Object[0];
                Iterator iter = methods.iterator();
                while (iter.hasNext()) {
                    Method method = (Method) iter.next();
                    try {
                        // Names must start with get and must not contain password; the later
                        // checks then keep only methods that take no parameters and return exactly
                        // String.
                        if ((method.getName().startsWith("get"))
                                && (!JadeStringUtil.contains(method.getName(), "password", true))) {
                            if ((method.getParameterTypes().length == 0) && (method.getReturnType() == String.class)) {
                                result.append(',');
                                // The get prefix is stripped, so a getUser returning abc
                                // contributes ,User=abc; a getter returning null contributes
                                // ,User=null.
                                result.append(method.getName().substring(3));
                                result.append('=');
                                result.append(method.invoke(process, params));
                            }
                        }
                    } catch (Exception e) {
                        // Each getter has its own catch so one throwing getter is reported through
                        // catchException and the remaining getters are still listed.
                        JadeCodingUtil.catchException(this, "_getProcessAttributes()", e);
                    }
                }
            } catch (Exception e) {
                // Outer catch covers failures while obtaining or converting the method list;
                // whatever pairs were appended before the failure are still returned.
                JadeCodingUtil.catchException(this, "_getProcessAttributes()", e);
            }
        }

        return result.toString();
    }

    /**
     * Process record:
     * date,time,PROCESS,ACTION,a,APPLICATION,id,SESSION,s,USER,u,PROCESS,p,CLASS,c,ATTRIBUTES then
     * the getter pairs. The session may be null, but process is dereferenced directly, so callers
     * must pass a non-null process.
     */
    protected String getProcessLog(String action, BSession session, BProcess process) {
        StringBuffer sBuffer = new StringBuffer(date());
        sBuffer.append(",");
        sBuffer.append(time());
        sBuffer.append(",");
        sBuffer.append(BSystemInfo.TOKEN_PROCESS);
        sBuffer.append(",");
        sBuffer.append("ACTION");
        sBuffer.append(",");
        sBuffer.append(action);
        sBuffer.append(",");
        sBuffer.append("APPLICATION");
        sBuffer.append(",");
        sBuffer.append(session != null ? session.getApplicationId() : "null");
        sBuffer.append(",");
        sBuffer.append("SESSION");
        sBuffer.append(",");
        sBuffer.append(session != null ? session.toString() : "null");
        sBuffer.append(",");
        sBuffer.append("USER");
        sBuffer.append(",");
        sBuffer.append(session != null ? session.getUserId() : "null");
        sBuffer.append(",");
        sBuffer.append("PROCESS");
        sBuffer.append(",");
        sBuffer.append(process.toString());
        sBuffer.append(",");
        sBuffer.append("CLASS");
        sBuffer.append(",");
        sBuffer.append(process.getClass().getName());
        sBuffer.append(",");
        sBuffer.append("ATTRIBUTES");
        // No comma is written after ATTRIBUTES because each attribute pair begins with its own
        // comma, giving for example ...,ATTRIBUTES,User=abc,Name=x.
        sBuffer.append(getProcessAttributes(process));
        return sBuffer.toString();
    }

    /**
     * Program record: date,time,PROGRAM,ACTION,a,APPLICATION,id,SESSION,sid,ID,id,CLASS,c. SESSION
     * holds the session's getId() value, whereas the other session-based records use its
     * toString().
     */
    protected String getProgramLog(String action, BSession session, String id, String clazz) {
        StringBuffer sBuffer = new StringBuffer(date());
        sBuffer.append(",");
        sBuffer.append(time());
        sBuffer.append(",");
        sBuffer.append(BSystemInfo.TOKEN_PROGRAM);
        sBuffer.append(",");
        sBuffer.append("ACTION");
        sBuffer.append(",");
        sBuffer.append(action);
        sBuffer.append(",");
        sBuffer.append("APPLICATION");
        sBuffer.append(",");

        // Resolving the application is guarded separately because getApplication may throw; any
        // exception, like a missing session or application, just writes null so the record is
        // still produced.
        try {
            if ((session != null) && (session.getApplication() != null)) {
                sBuffer.append(session.getApplication().getId());
            } else {
                sBuffer.append("null");
            }
        } catch (Exception e) {
            sBuffer.append("null");
        }

        sBuffer.append(",");
        sBuffer.append("SESSION");
        sBuffer.append(",");
        sBuffer.append(session != null ? session.getId() : "null");
        sBuffer.append(",");
        sBuffer.append("ID");
        sBuffer.append(",");
        sBuffer.append(id);
        sBuffer.append(",");
        sBuffer.append("CLASS");
        sBuffer.append(",");
        sBuffer.append(clazz);
        return sBuffer.toString();
    }

    /**
     * Shortest record: date,time,RMI,ACTION,a,INFO,i, with info written verbatim.
     */
    protected String getRmiLog(String action, String info) {
        StringBuffer sBuffer = new StringBuffer(date());
        sBuffer.append(",");
        sBuffer.append(time());
        sBuffer.append(",");
        sBuffer.append(BSystemInfo.TOKEN_RMI);
        sBuffer.append(",");
        sBuffer.append("ACTION");
        sBuffer.append(",");
        sBuffer.append(action);
        sBuffer.append(",");
        sBuffer.append("INFO");
        sBuffer.append(",");
        sBuffer.append(info);
        return sBuffer.toString();
    }

    /**
     * Security record: date,time,SECURITY,ACTION,a,APPLICATION,id,SESSION,s,USER,u,MESSAGE,m; a
     * null session writes null in its three fields.
     */
    protected String getSecurityLog(String action, BSession session, String message) {
        StringBuffer sBuffer = new StringBuffer(date());
        sBuffer.append(",");
        sBuffer.append(time());
        sBuffer.append(",");
        sBuffer.append(BSystemInfo.TOKEN_SECURITY);
        sBuffer.append(",");
        sBuffer.append("ACTION");
        sBuffer.append(",");
        sBuffer.append(action);
        sBuffer.append(",");
        sBuffer.append("APPLICATION");
        sBuffer.append(",");
        sBuffer.append(session != null ? session.getApplicationId() : "null");
        sBuffer.append(",");
        sBuffer.append("SESSION");
        sBuffer.append(",");
        sBuffer.append(session != null ? session.toString() : "null");
        sBuffer.append(",");
        sBuffer.append("USER");
        sBuffer.append(",");
        sBuffer.append(session != null ? session.getUserId() : "null");
        sBuffer.append(",");
        sBuffer.append("MESSAGE");
        sBuffer.append(",");
        sBuffer.append(message);
        return sBuffer.toString();
    }

    /**
     * Session record: date,time,SESSION,ACTION,a,APPLICATION,id,SESSION,s,USER,u, the same session
     * fields used by the security and process records.
     */
    protected String getSessionLog(String action, BSession session) {
        StringBuffer sBuffer = new StringBuffer(date());
        sBuffer.append(",");
        sBuffer.append(time());
        sBuffer.append(",");
        sBuffer.append(BSystemInfo.TOKEN_SESSION);
        sBuffer.append(",");
        sBuffer.append("ACTION");
        sBuffer.append(",");
        sBuffer.append(action);
        sBuffer.append(",");
        sBuffer.append("APPLICATION");
        sBuffer.append(",");
        sBuffer.append(session != null ? session.getApplicationId() : "null");
        sBuffer.append(",");
        sBuffer.append("SESSION");
        sBuffer.append(",");
        sBuffer.append(session != null ? session.toString() : "null");
        sBuffer.append(",");
        sBuffer.append("USER");
        sBuffer.append(",");
        sBuffer.append(session != null ? session.getUserId() : "null");
        return sBuffer.toString();
    }

    /**
     * SQL record: follows statement to transaction to session, each link only when the previous
     * one exists, so a null statement or a statement without transaction writes null in every
     * later context field.
     */
    protected String getSqlLog(String action, BStatement statement, String sql) {
        StringBuffer sBuffer = new StringBuffer(date());
        sBuffer.append(",");
        sBuffer.append(time());
        sBuffer.append(",");
        sBuffer.append(BSystemInfo.TOKEN_SQL);
        sBuffer.append(",");
        sBuffer.append("ACTION");
        sBuffer.append(",");
        sBuffer.append(action);
        sBuffer.append(",");
        sBuffer.append("APPLICATION");
        sBuffer.append(",");
        BTransaction transaction = null;
        if (statement != null) {
            transaction = statement.getTransaction();
        }
        BSession session = null;
        if (transaction != null) {
            session = transaction.getSession();
        }
        sBuffer.append(session != null ? session.getApplicationId() : "null");
        sBuffer.append(",");
        sBuffer.append("SESSION");
        sBuffer.append(",");
        sBuffer.append(session != null ? session.toString() : "null");
        sBuffer.append(",");
        sBuffer.append("USER");
        sBuffer.append(",");
        sBuffer.append(session != null ? session.getUserId() : "null");
        sBuffer.append(",");
        sBuffer.append("TRANSACTION");
        sBuffer.append(",");
        sBuffer.append(transaction != null ? transaction.toString() : "null");
        sBuffer.append(",");
        sBuffer.append("STATEMENT");
        sBuffer.append(",");
        sBuffer.append(statement != null ? statement.toString() : "null");
        sBuffer.append(",");
        sBuffer.append("SQL");
        // The statement text is wrapped in double quotes so a CSV reader can keep commas inside
        // the SQL in one field; a null sql prints as null inside the quotes.
        sBuffer.append(",\"");
        sBuffer.append(sql != null ? sql : "null");
        sBuffer.append("\"");
        return sBuffer.toString();
    }

    /**
     * Statement record: same context chain and fields as getSqlLog, ending with the STATEMENT
     * field and carrying no SQL text.
     */
    protected String getStatementLog(String action, BStatement statement) {
        StringBuffer sBuffer = new StringBuffer(date());
        sBuffer.append(",");
        sBuffer.append(time());
        sBuffer.append(",");
        sBuffer.append(BSystemInfo.TOKEN_STATEMENT);
        sBuffer.append(",");
        sBuffer.append("ACTION");
        sBuffer.append(",");
        sBuffer.append(action);
        sBuffer.append(",");
        sBuffer.append("APPLICATION");
        sBuffer.append(",");
        BTransaction transaction = null;
        if (statement != null) {
            transaction = statement.getTransaction();
        }
        BSession session = null;
        if (transaction != null) {
            session = transaction.getSession();
        }
        sBuffer.append(session != null ? session.getApplicationId() : "null");
        sBuffer.append(",");
        sBuffer.append("SESSION");
        sBuffer.append(",");
        sBuffer.append(session != null ? session.toString() : "null");
        sBuffer.append(",");
        sBuffer.append("USER");
        sBuffer.append(",");
        sBuffer.append(session != null ? session.getUserId() : "null");
        sBuffer.append(",");
        sBuffer.append("TRANSACTION");
        sBuffer.append(",");
        sBuffer.append(transaction != null ? transaction.toString() : "null");
        sBuffer.append(",");
        sBuffer.append("STATEMENT");
        sBuffer.append(",");
        sBuffer.append(statement != null ? statement.toString() : "null");
        return sBuffer.toString();
    }

    protected String getSystemParameters(BSystem system) {

        // print parameters
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("------------------------------------------------------------");
        sBuffer.append("\r\n");
        sBuffer.append("SYSTEM '");
        sBuffer.append(system.getId());
        sBuffer.append("' PARAMETERS at ");
        // Date and time come from the system's own BSystemInfo; with no instance state this
        // matches what this instance would produce.
        sBuffer.append(system.getSystemInfo().date());
        sBuffer.append("-");
        sBuffer.append(system.getSystemInfo().time());
        sBuffer.append("\r\n");
        sBuffer.append(system.getCopyright());
        sBuffer.append("\r\n");
        sBuffer.append("RUNNING as '");
        sBuffer.append(system.getName());
        sBuffer.append("' on ");
        sBuffer.append(system.getSystemInfo().getIP());
        sBuffer.append("\r\n");
        sBuffer.append("Base System URL is '");
        sBuffer.append(system.getUrlPath());
        sBuffer.append("'");
        sBuffer.append("\r\n");
        sBuffer.append("------------------------------------------------------------");
        sBuffer.append("\r\n");
        sBuffer.append("COMMON PROPERTIES");
        sBuffer.append("\r\n");
        sBuffer.append("------------------------------------------------------------");
        sBuffer.append("\r\n");
        // Properties are fetched by prefix, so only keys beginning exactly with common. are
        // listed, in the order the returned map iterates.
        Map<String, String> propName = JadePropertiesService.getInstance()
                .getPropertiesListBeginningWith("common.");
        for (Map.Entry<String, String> entry : propName.entrySet()) {
            sBuffer.append(entry.getKey());
            sBuffer.append("=");
            // masque les valeurs des propriétés 'password' ou 'pwd'
            if ((JadeStringUtil.contains(entry.getKey(), "password", true))
                    || (JadeStringUtil.contains(entry.getKey(), "pwd", true))) {
                sBuffer.append("********");
            } else {
                sBuffer.append(entry.getValue());
            }
            sBuffer.append("\r\n");
        }
        sBuffer.append("------------------------------------------------------------");
        sBuffer.append("\r\n");
        sBuffer.append("REGISTERED APPLICATIONS");
        sBuffer.append("\r\n");
        Enumeration enumApplications = system.enumApplications();
        while (enumApplications.hasMoreElements()) {
            BApplication app = (BApplication) enumApplications.nextElement();
            sBuffer.append("------------------------------------------------------------");
            sBuffer.append("\r\n");
            sBuffer.append("Application '");
            sBuffer.append(app.getName());
            sBuffer.append("'");
            sBuffer.append("\r\n");
            sBuffer.append("(version ");
            sBuffer.append(app.getVersion());
            sBuffer.append(" ");
            sBuffer.append(app.getCopyright());
            sBuffer.append(")");
            sBuffer.append("\r\n");
            sBuffer.append("(instance <");
            sBuffer.append(app.getId());
            sBuffer.append("> started on ");
            sBuffer.append(app.getStartingDate());
            sBuffer.append(" at ");
            sBuffer.append(app.getStartingTime());
            sBuffer.append(")");
            sBuffer.append("\r\n");
            sBuffer.append("--------------------");
            sBuffer.append("\r\n");
            // Properties of an application are keyed by its lowercased name plus a dot: an
            // application named Accounting lists keys beginning with accounting.; a null name
            // gives the prefix null. through string concatenation.
            String name = app.getName();
            if (name != null) {
                name = name.toLowerCase();
            }
            propName = JadePropertiesService.getInstance().getPropertiesListBeginningWith(name + ".");
            for (Map.Entry<String, String> entry : propName.entrySet()) {
                sBuffer.append(entry.getKey());
                sBuffer.append("=");
                // masque les valeurs des propriétés 'password' ou 'pwd'
                if (JadeStringUtil.contains(entry.getKey(), "password", true)
                        || JadeStringUtil.contains(entry.getKey(), "pwd", true)) {
                    sBuffer.append("********");
                } else {
                    sBuffer.append(entry.getValue());
                }
                sBuffer.append("\r\n");
            }
        }
        sBuffer.append("------------------------------------------------------------");
        sBuffer.append("\r\n");
        return sBuffer.toString();
    }

    /**
     * JVM system properties report: the same header as getSystemParameters without the URL line,
     * then every property indented by two spaces as key = value, with values of keys containing
     * password or pwd replaced by asterisks.
     */
    protected String getSystemProperties(BSystem system) {
        // print properties
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("------------------------------------------------------------");
        sBuffer.append("\r\n");
        sBuffer.append("SYSTEM '");
        sBuffer.append(system.getId());
        sBuffer.append("' PROPERTIES at ");
        sBuffer.append(system.getSystemInfo().date());
        sBuffer.append("-");
        sBuffer.append(system.getSystemInfo().time());
        sBuffer.append("\r\n");
        sBuffer.append(system.getCopyright());
        sBuffer.append("\r\n");
        sBuffer.append("RUNNING as '");
        sBuffer.append(system.getName());
        sBuffer.append("' on ");
        sBuffer.append(system.getSystemInfo().getIP());
        sBuffer.append("\r\n");
        sBuffer.append("------------------------------------------------------------");
        sBuffer.append("\r\n");
        Properties props = System.getProperties();
        // propertyNames also includes keys from default property lists, and it throws
        // ClassCastException if any key is not a String, so the cast below only runs on String
        // keys.
        Enumeration enumKeys = props.propertyNames();
        while (enumKeys.hasMoreElements()) {
            // print property
            String key = (String) enumKeys.nextElement();
            String value = props.getProperty(key);
            sBuffer.append("  ");
            sBuffer.append(key);
            sBuffer.append(" = ");
            // masque les valeurs des propriétés 'password' ou 'pwd'
            if (JadeStringUtil.contains(key, "password", true) || JadeStringUtil.contains(key, "pwd", true)) {
                sBuffer.append("********");
            } else {
                sBuffer.append(value);
            }
            sBuffer.append("\r\n");
        }
        sBuffer.append("------------------------------------------------------------");
        sBuffer.append("\r\n");
        return sBuffer.toString();
    }

    /**
     * Heap currently allocated to the JVM; this grows and shrinks at run time, so it is the base
     * of both percentage figures rather than the maximum heap.
     */
    public long getTotalMemory() {
        return Runtime.getRuntime().totalMemory();
    }

    /**
     * Transaction record:
     * date,time,TRANSACTION,ACTION,a,APPLICATION,id,SESSION,s,USER,u,TRANSACTION,t,ISOLATION,n.
     * The session is read from the transaction, so a null transaction writes null for every
     * session field.
     */
    protected String getTransactionLog(String action, BTransaction transaction) {
        StringBuffer sBuffer = new StringBuffer(date());
        sBuffer.append(",");
        sBuffer.append(time());
        sBuffer.append(",");
        sBuffer.append(BSystemInfo.TOKEN_TRANSACTION);
        sBuffer.append(",");
        sBuffer.append("ACTION");
        sBuffer.append(",");
        sBuffer.append(action);
        sBuffer.append(",");
        sBuffer.append("APPLICATION");
        sBuffer.append(",");
        BSession session = null;
        if (transaction != null) {
            session = transaction.getSession();
        }
        sBuffer.append(session != null ? session.getApplicationId() : "null");
        sBuffer.append(",");
        sBuffer.append("SESSION");
        sBuffer.append(",");
        sBuffer.append(session != null ? session.toString() : "null");
        sBuffer.append(",");
        sBuffer.append("USER");
        sBuffer.append(",");
        sBuffer.append(session != null ? session.getUserId() : "null");
        sBuffer.append(",");
        sBuffer.append("TRANSACTION");
        sBuffer.append(",");
        sBuffer.append(transaction != null ? transaction.toString() : "null");
        sBuffer.append(",");
        sBuffer.append("ISOLATION");
        sBuffer.append(",");
        // ISOLATION stays -1 when there is no transaction, no connection, or reading the level
        // throws; a failed read is reported through catchException and the record is still
        // returned.
        int iIsolation = -1;
        if ((transaction != null) && (transaction.getConnection() != null)) {
            try {
                iIsolation = transaction.getConnection().getTransactionIsolation();
            } catch (Exception e) {
                JadeCodingUtil.catchException(this, "_getTransactionLog()", e);
            }
        }
        sBuffer.append(iIsolation);
        return sBuffer.toString();
    }

    /**
     * Derived rather than read directly: total 128 and free 30 give 98; the two Runtime reads are
     * separate, so this can differ slightly from a free figure read later.
     */
    public long getUsedMemory() {
        return getTotalMemory() - getFreeMemory();
    }

    /**
     * Second field of every log record; its layout is whatever JACalendar.formatTime produces for
     * the current moment.
     */
    public String time() {
        return JACalendar.formatTime(JACalendar.now());
    }
}
