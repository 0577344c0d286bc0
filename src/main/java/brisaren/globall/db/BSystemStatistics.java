/*
 * Writes trace records for system events, one text file per event category. Each public log method
 * maps an ACTION_ code to a label and returns at once unless trace is on, except logProcess. It
 * then calls a private overload that gets the category's stream from getOut and prints the line
 * that BSystemInfo builds. getOut opens files lazily, keeping one PrintStream per category in
 * fileTable and its file name in fileNameTable. setPath, setTraceOn and finalize close those
 * streams through clearFileTable, so the next call reopens files. logMemory and logObjects skip
 * the trace check and are driven from outside, for example by BSystemStatisticsThread.
 */
package brisaren.globall.db;

import brisaren.globall.util.JACalendar;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.log.JadeLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Represents the component used to store information about the services used by the system. At this moment only
 * logging is present.
 */
public final class BSystemStatistics implements Serializable {

    /**
     * Action codes only have meaning within their own group. The same number means different
     * things in different methods: 1 is COPY for logCache, FIND for logExternal and CALL for
     * logProgram, so a code must go to the method of its group.
     */
    public static final int ACTION_CACHE_COPY = 1;
    public static final int ACTION_CACHE_REMOVE = 3;
    public static final int ACTION_CACHE_STORE = 2;
    public static final int ACTION_EXTERNAL_FIND = 1;
    public static final int ACTION_EXTERNAL_GET = 2;
    //
    // ACTION FOR CLOSE A POOL
    //
    public static final int ACTION_POOL_CLOSE = 3;

    //
    // ACTION FOR FREE MEMBER OF POOL
    //
    public static final int ACTION_POOL_FREE = 2;

    //
    // ACTION FOR GET MEMBER OF POOL
    //
    public static final int ACTION_POOL_GET = 1;
    //
    // ACTION FOR RETURN THE STATUS OF POOL
    //
    public static final int ACTION_POOL_STATUS = 4;

    //
    // ACTION FOR STOP PROCESS
    //
    public static final int ACTION_PROCESS_STOP = 3;
    //
    // ACTION FOR START PROCESS
    //
    public static final int ACTION_PROCESS_START = 2;

    /**
     * logProgram writes both of these under the label CALL.
     */
    public static final int ACTION_PROGRAM_CALL = 1;
    public static final int ACTION_PROGRAM_RETURN = 2;

    public static final int ACTION_RMI_BIND = 2;

    public static final int ACTION_RMI_CREATE = 1;
    public static final int ACTION_RMI_LOOKUP = 3;
    public static final int ACTION_SECURITY_ACCESS = 3;
    public static final int ACTION_SECURITY_CONNECT = 1;

    public static final int ACTION_SECURITY_DISCONNECT = 2;
    public static final int ACTION_SESSION_CONNECT = 1;

    public static final int ACTION_SESSION_DISCONNECT = 2;
    public static final int ACTION_SQL_EXECUTE = 1;
    public static final int ACTION_SQL_OPEN = 2;
    public static final int ACTION_STATEMENT_CLOSE = 2;
    public static final int ACTION_STATEMENT_CREATE = 1;
    public static final int ACTION_TRACE = 1;
    public static final int ACTION_TRANSACTION_CLOSE = 2;
    public static final int ACTION_TRANSACTION_COMMIT = 3;
    public static final int ACTION_TRANSACTION_OPEN = 1;
    public static final int ACTION_TRANSACTION_ROLLBACK = 4;

    private static final long serialVersionUID = 1L;

    /**
     * Maps a category name to the path of its file. getOut records the name just before it opens
     * the file, and deleteFileTable uses these names to remove the files from disk.
     */
    private Hashtable fileNameTable = new Hashtable();

    /**
     * Maps a category name to its open stream. An entry exists only after getOut has opened the
     * file, and clearing this table is what makes getOut open a fresh file.
     */
    private Hashtable fileTable = new Hashtable(); // of PrintStream

    /**
     * A directory prefix joined directly to each file name. null means getPath reads it from the
     * Jade log directory the next time it is needed.
     */
    private String path = null;

    /**
     * Starts every file name, so systems that share a log directory write to separate files.
     */
    private String systemId = "";

    /**
     * Builds the text of each log line; this class only prints what it returns.
     */
    private BSystemInfo systemInfo = new BSystemInfo();

    /**
     * Starts false, so until setTraceOn(true) only logProcess, logMemory and logObjects write
     * anything.
     */
    private boolean traceOn = false;

    /**
     * Constructor
     */
    public BSystemStatistics(String systemId) {
        // A null systemId would appear as the text null in every file name.
        this.systemId = systemId;
    }

    protected void clearFileTable() {
        // Closes every open stream and forgets both tables, but leaves the files on disk. If a
        // close fails, it is reported and the remaining streams are still closed. When no stream
        // is open, fileNameTable is left as it is.
        if (fileTable.size() > 0) {
            Enumeration files = fileTable.elements();

            while (files.hasMoreElements()) {
                PrintStream file = (PrintStream) files.nextElement();
                try {
                    file.close();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(this, "_clearFileTable", e);
                }
            }
            fileTable.clear();
            fileNameTable.clear();
        }
    }

    /**
     * Like clearFileTable, but it also deletes each recorded file. File.delete signals failure by
     * returning false, which is not checked, so a file that cannot be removed stays without any
     * report.
     */
    protected void deleteFileTable() {
        if (fileTable.size() > 0) {
            Enumeration files = fileTable.elements();

            while (files.hasMoreElements()) {
                PrintStream file = (PrintStream) files.nextElement();
                try {
                    file.close();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(this, "_deleteFileTable", e);
                }
            }
            fileTable.clear();

            // This runs after fileTable.clear and the closes above, so each file is already closed
            // when its delete is attempted.
            Enumeration fileNames = fileNameTable.elements();

            while (fileNames.hasMoreElements()) {
                String fileName = (String) fileNames.nextElement();
                try {
                    File file = new File(fileName);

                    file.delete();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(this, "_deleteFileTable", e);
                }
            }
            fileNameTable.clear();
        }
    }

    /**
     * Only closes streams that are still open when the object is collected. Closing on demand goes
     * through setTraceOn(false) or setPath.
     */
    @Override
    protected void finalize() throws java.lang.Throwable {
        // Remove and close all the streams
        clearFileTable();

        super.finalize();
    }

    protected PrintStream getOut(String type) {
        // Reuses the cached stream for the category; only a miss builds a file name and opens the
        // file.
        PrintStream out = (PrintStream) fileTable.get(type);

        if (out == null) {
            String fileName = null;

            try {
                // Worked example: with systemId S1 and path logs/, TRACE gives
                // logs/S1_TRACE_<date>.txt and SQL gives logs/S1_TRACE_SQL_<date>.txt, with the
                // date from JACalendar. The date is fixed when the stream opens, so one file keeps
                // receiving lines until the tables are cleared.
                if (type.equalsIgnoreCase("TRACE")) {
                    fileName = getPath() + systemId + "_TRACE_" + JACalendar.format(JACalendar.today(), 10) + ".txt";
                } else {
                    fileName = getPath() + systemId + "_TRACE_" + type + "_"
                            + JACalendar.format(JACalendar.today(), 10) + ".txt";
                }
                // The name is recorded before the open, so a file that fails to open still has its
                // name in fileNameTable.
                fileNameTable.put(type, fileName);
                // Opened in append mode, so reopening on the same day adds to the existing file.
                // With autoflush, each println is pushed through the buffer at once.
                out = new PrintStream(new BufferedOutputStream(new FileOutputStream(fileName, true)), true);
                fileTable.put(type, out);
            } catch (Exception e) {
                JadeLogger.warn(this, "Could not create output file: " + fileName + " (" + e.toString() + ")");
                // On failure nothing is cached for the category, so the next call tries to open
                // the file again.
                out = null;
            }
        }
        if (out != null) {
            return out;
        } else {
            // Falls back to the stream that Jade.getInstance().getOut() returns. That stream is
            // neither cached nor closed by this class.
            return (Jade.getInstance().getOut());
        }
    }

    protected String getPath() {
        // Read once and kept. Unlike setPath, this adds no slash, so file names are joined
        // directly to the log directory value as given.
        if (path == null) {
            path = Jade.getInstance().getLogDir();
        }

        return path;
    }

    protected BSystemInfo getSystemInfo() {
        return systemInfo;
    }

    protected boolean isTraceOn() {
        return traceOn;
    }

    /**
     * Logs a cache action on an entity
     */
    public void logCache(int action, BEntity entity) {
        // The application is looked up only for an entity that has a session. Any exception from
        // that lookup leaves app null, and the line is still written. Codes outside the three
        // cache actions write nothing.
        if (isTraceOn()) {
            BApplication app = null;

            if ((entity != null) && (entity.getSession() != null)) {
                try {
                    app = entity.getSession().getApplication();
                } catch (Exception e) {
                    app = null;
                }
            }
            switch (action) {
                case ACTION_CACHE_COPY:
                    logCache("COPY", app, entity);
                    break;
                case ACTION_CACHE_STORE:
                    logCache("STORE", app, entity);
                    break;
                case ACTION_CACHE_REMOVE:
                    logCache("REMOVE", app, entity);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Logs a cache action on a manager
     */
    public void logCache(int action, BManager manager, String sql, boolean rejected) {
        // Same application lookup as the entity overload. sql and rejected are only passed through
        // to BSystemInfo.
        if (isTraceOn()) {
            BApplication app = null;

            if ((manager != null) && (manager.getSession() != null)) {
                try {
                    app = manager.getSession().getApplication();
                } catch (Exception e) {
                    app = null;
                }
            }
            switch (action) {
                case ACTION_CACHE_COPY:
                    logCache("COPY", app, manager, sql, rejected);
                    break;
                case ACTION_CACHE_STORE:
                    logCache("STORE", app, manager, sql, rejected);
                    break;
                case ACTION_CACHE_REMOVE:
                    logCache("REMOVE", app, manager, sql, rejected);
                    break;
                default:
                    break;
            }
        }
    }

    private void logCache(String action, BApplication app, BEntity entity) {
        // Both cache overloads write to the same CACHE file.
        PrintStream out = getOut("CACHE");

        if (out != null) {
            out.println(getSystemInfo().getCacheLog(action, app, entity));
        }
    }

    private void logCache(String action, BApplication app, BManager manager, String sql, boolean rejected) {
        PrintStream out = getOut("CACHE");

        if (out != null) {
            out.println(getSystemInfo().getCacheLog(action, app, manager, sql, rejected));
        }
    }

    public void logExternal(int action, BApplication app, String externalBeanName, String implementationName) {
        // Only FIND and GET are written; the bean and implementation names go unchanged to
        // BSystemInfo.
        if (isTraceOn()) {
            switch (action) {
                case ACTION_EXTERNAL_FIND:
                    logExternal("FIND", app, externalBeanName, implementationName);
                    break;
                case ACTION_EXTERNAL_GET:
                    logExternal("GET", app, externalBeanName, implementationName);
                    break;
                default:
                    break;
            }
        }
    }

    private void logExternal(String action, BApplication app, String externalBeanName, String implementationName) {
        PrintStream out = getOut("EXTERNAL");

        if (out != null) {
            out.println(getSystemInfo().getExternalLog(action, app, externalBeanName, implementationName));
        }
    }

    protected void logMemory() {
        // No trace check: a line is written whenever this is called, which BSystemStatisticsThread
        // does on its timer for the MEMORY type.
        PrintStream out = getOut("MEMORY");

        if (out != null) {
            out.println(getSystemInfo()._getMemoryLog());
        }
    }

    protected void logObjects() {
        // No trace check, like logMemory; the thread's OBJECTS type calls this.
        PrintStream out = getOut("OBJECTS");

        if (out != null) {
            out.println(getSystemInfo().getObjectsLog());
        }
    }

    public void logProcess(int action, BSession session, BProcess process) {
        // Unlike the other public log methods, this has no trace check, so START and STOP are
        // written even when trace is off.
        switch (action) {
            case ACTION_PROCESS_START:
                logProcess("START", session, process);
                break;
            case ACTION_PROCESS_STOP:
                logProcess("STOP", session, process);
                break;
            default:
                break;
        }
    }

    private void logProcess(String action, BSession session, BProcess process) {
        PrintStream out = getOut("PROCESS");

        if (out != null) {
            out.println(getSystemInfo().getProcessLog(action, session, process));
        }
    }

    public void logProgram(int action, BSession session, String programName, String fullClassName) {
        if (isTraceOn()) {
            switch (action) {
                case ACTION_PROGRAM_CALL:
                // The two codes fall through to the same branch and are both labelled CALL, so the
                // PROGRAM file does not tell calls from returns.
                case ACTION_PROGRAM_RETURN:
                    logProgram("CALL", session, programName, fullClassName);
                    break;
                default:
                    break;
            }
        }
    }

    private void logProgram(String action, BSession session, String programName, String fullClassName) {
        PrintStream out = getOut("PROGRAM");

        if (out != null) {
            out.println(getSystemInfo().getProgramLog(action, session, programName, fullClassName));
        }
    }

    public void logRmi(int action, String aExceptionName) {
        if (isTraceOn()) {
            // Codes 1 to 3 map to CREATE, BIND and LOOKUP; any other code writes nothing.
            switch (action) {
                case ACTION_RMI_CREATE:
                    logRmi("CREATE", aExceptionName);
                    break;
                case ACTION_RMI_BIND:
                    logRmi("BIND", aExceptionName);
                    break;
                case ACTION_RMI_LOOKUP:
                    logRmi("LOOKUP", aExceptionName);
                    break;
                default:
                    break;
            }
        }
    }

    private void logRmi(String action, String aExceptionName) {
        PrintStream out = getOut("RMI");

        if (out != null) {
            out.println(getSystemInfo().getRmiLog(action, aExceptionName));
        }
    }

    public void logSecurity(int action, BSession session, String exceptionName) {
        if (isTraceOn()) {
            switch (action) {
                case ACTION_SECURITY_CONNECT:
                    logSecurity("CONNECT", session, exceptionName);
                    break;
                case ACTION_SECURITY_DISCONNECT:
                    logSecurity("DISCONNECT", session, exceptionName);
                    break;
                case ACTION_SECURITY_ACCESS:
                    logSecurity("ACCESS", session, exceptionName);
                    break;
                default:
                    break;
            }
        }
    }

    private void logSecurity(String action, BSession session, String exceptionName) {
        PrintStream out = getOut("SECURITY");

        if (out != null) {
            out.println(getSystemInfo().getSecurityLog(action, session, exceptionName));
        }
    }

    public void logSession(int action, BSession session) {
        if (isTraceOn()) {
            switch (action) {
                case ACTION_SESSION_CONNECT:
                    logSession("CONNECT", session);
                    break;
                case ACTION_SESSION_DISCONNECT:
                    logSession("DISCONNECT", session);
                    break;
                default:
                    break;
            }
        }
    }

    private void logSession(String action, BSession session) {
        PrintStream out = getOut("SESSION");

        if (out != null) {
            out.println(getSystemInfo().getSessionLog(action, session));
        }
    }

    public void logSql(int action, BStatement statement, String sql) {
        if (isTraceOn()) {
            switch (action) {
                case ACTION_SQL_EXECUTE:
                    logSql("EXECUTE", statement, sql);
                    break;
                case ACTION_SQL_OPEN:
                    logSql("OPEN", statement, sql);
                    break;
                default:
                    break;
            }
        }
    }

    private void logSql(String action, BStatement statement, String sql) {
        PrintStream out = getOut("SQL");

        if (out != null) {
            out.println(getSystemInfo().getSqlLog(action, statement, sql));
        }
    }

    public void logStatement(int action, BStatement statement) {
        if (isTraceOn()) {
            switch (action) {
                case ACTION_STATEMENT_CREATE:
                    logStatement("CREATE", statement);
                    break;
                case ACTION_STATEMENT_CLOSE:
                    logStatement("CLOSE", statement);
                    break;
                default:
                    break;
            }
        }
    }

    private void logStatement(String action, BStatement statement) {
        PrintStream out = getOut("STATEMENT");

        if (out != null) {
            out.println(getSystemInfo().getStatementLog(action, statement));
        }
    }

    public void logTransaction(int action, BTransaction transaction) {
        if (isTraceOn()) {
            switch (action) {
                case ACTION_TRANSACTION_OPEN:
                    logTransaction("OPEN", transaction);
                    break;
                case ACTION_TRANSACTION_CLOSE:
                    logTransaction("CLOSE", transaction);
                    break;
                case ACTION_TRANSACTION_COMMIT:
                    logTransaction("COMMIT", transaction);
                    break;
                case ACTION_TRANSACTION_ROLLBACK:
                    logTransaction("ROLLBACK", transaction);
                    break;
                default:
                    break;
            }
        }
    }

    private void logTransaction(String action, BTransaction transaction) {
        PrintStream out = getOut("TRANSACTION");

        if (out != null) {
            out.println(getSystemInfo().getTransactionLog(action, transaction));
        }
    }

    protected void setPath(String path) {
        // Adds a trailing slash first, so logs becomes logs/, then compares with the current path
        // ignoring case. A changed path closes the open streams so that the next getOut opens
        // files in the new directory, while the same path keeps them open.
        if (path != null) {
            if (!path.endsWith("/")) {
                path += "/";
            }
            if (!path.equalsIgnoreCase(this.path)) {
                // Clear the current table
                clearFileTable();
            }
        }
        JadeLogger.info(this, "BRISAREN SYSTEM LOG PATH = " + path);
        // A null argument clears the path without closing streams. getPath then reloads the Jade
        // log directory, but categories that are already open keep writing to their old files.
        this.path = path;
    }

    protected void setTraceOn(boolean traceOn) {
        // Closes files only on the change from on to off. Switching trace on opens nothing,
        // because getOut opens each file on its first use.
        if (!traceOn && this.traceOn) {
            // System has just disabled trace: close the log files
            clearFileTable();
        }
        this.traceOn = traceOn;
    }

    public void trace(int action, String text) {
        if (isTraceOn()) {
            // Only ACTION_TRACE writes. The text goes unchanged to the TRACE file, the one file
            // whose name carries no category.
            switch (action) {
                case ACTION_TRACE:
                    trace(text);
                    break;
                default:
                    break;
            }
        }
    }

    private void trace(String text) {
        PrintStream out = getOut("TRACE");

        if (out != null) {
            out.println(text);
        }
    }
}
