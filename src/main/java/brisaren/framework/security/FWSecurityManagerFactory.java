/*
 * Builds a fully wired FWSecurityManager for one application: it first creates a file logger, then
 * instantiates login managers by class name through reflection plus a fixed right manager, and
 * initialises each with the same application and logger. The login class comes from the
 * application property security.login.class, falling back to the standard FWSecurityLoginManager.
 * The standard one is always built as well, to serve as the default login manager. All members are
 * static and the class cannot be instantiated.
 */
package brisaren.framework.security;

import brisaren.framework.util.FWMessageFormat;
import brisaren.framework.util.log.FWLogIt;
import brisaren.globall.db.BApplication;
import brisaren.jade.common.Jade;

/**
 * Factory class used to manage the build of security manager.
 * 
 * @see FWSecurityLoginManagerInterface
 * @see FWSecurityRightManagerInterface
 */
public final class FWSecurityManagerFactory {

    /**
     * Builds the log file path from the security.log.file property, whose default pattern gets {0}
     * filled with the application id; for id "abc" the default gives "abcsecurity.log".
     */
    private static FWLogIt createLog(BApplication application) {
        FWLogIt log = new FWLogIt();
        String fileName = application.getProperty("security.log.file", "{0}security.log");
        fileName = FWMessageFormat.format(fileName, application.getId());
        // Backslashes become forward slashes in both the file name and the log directory, so the
        // join below only has to handle one separator.
        fileName = fileName.replace('\\', '/');
        Jade jade = Jade.getInstance();
        String logDir = jade.getLogDir();
        // With a non-empty Jade log directory the name is joined to it with exactly one slash:
        // "C:\logs" and "abcsecurity.log" give "C:/logs/abcsecurity.log"; without a directory the
        // name is used as it stands.
        if (logDir != null && !logDir.equals("")) {
            logDir = logDir.replace('\\', '/');
            if (logDir.endsWith("/")) {
                fileName = logDir.concat(fileName);
            } else {
                fileName = logDir.concat("/" + fileName);
            }
        }
        log.initFile(true, fileName);
        return log;
    }

    private static FWSecurityLoginManagerInterface createSecurityLoginManager(BApplication application,
            String className, FWLogIt log) throws FWSecurityException {
        FWSecurityLoginManagerInterface loginManager = null;

        // A freshly loaded instance is initialised before it is returned; init failures propagate
        // to the caller unchanged.
        loginManager = loadClass(className, log);
        loginManager.init(application, log);
        log.info(FWMessageFormat.format("New security login manager [{0}] created successfully for application [{1}]",
                className, application));
        return loginManager;
    }

    private static FWSecurityRightManagerInterface createSecurityRightManager(BApplication application, FWLogIt log)
            throws FWSecurityException {
        FWSecurityRightManagerInterface rightManager = null;

        // Unlike the login manager, the right manager class is fixed rather than read from a
        // property.
        rightManager = new FWSecurityRightManager();
        rightManager.init(application, log);
        log.info(FWMessageFormat.format("New security right manager created successfully for application [{0}]",
                application));
        return rightManager;
    }

    private static FWSecurityLoginManagerInterface loadClass(String className, FWLogIt log) throws FWSecurityException {
        Object instance = null;

        // A null name is logged as an error but then replaced by the standard login manager class,
        // so loading continues.
        if (className == null) {
            log.error("ERROR Invalid security login manager class name [null]");
            className = "brisaren.framework.security.FWSecurityLoginManager";
        }
        try {
            // Reflection needs an accessible no-argument constructor; any failure, such as an
            // unknown class or a constructor that throws, is logged and rethrown as
            // FWSecurityException.
            Class clazz = Class.forName(className);
            instance = clazz.newInstance();
        } catch (Exception e) {
            String msg = FWMessageFormat.format("ERROR Unable to load class [{0}]. {1}.", className, e.toString());
            log.error(msg);
            throw new FWSecurityException(msg);
        }
        // The cast is outside the try, so a loaded class that does not implement
        // FWSecurityLoginManagerInterface fails with a ClassCastException rather than an
        // FWSecurityException.
        return (FWSecurityLoginManagerInterface) instance;
    }

    /**
     * Create a new security manager.
     * 
     * @param application
     *            Valid business application associated to this security
     *            manager
     * @return FWSecurityManager Instance of the new security manager.
     * @exception FWSecurityException
     *                Mainly used to wrap and report all exception occurring in
     *                this method.
     */
    public static FWSecurityManager createSecurityManager(BApplication application) throws FWSecurityException {
        // The logger is created first so the security manager and every sub-manager write to the
        // same file.
        FWLogIt log = createLog(application);
        FWSecurityManager secMgr = new FWSecurityManager(application, log);
        // The standard login manager is always built, even when another class is configured,
        // because loginAnonymous relies on it.
        FWSecurityLoginManagerInterface secLogMgr = createSecurityLoginManager(application,
                "brisaren.framework.security.FWSecurityLoginManager", log);

        secMgr.setDefaultLoginManager(secLogMgr);
        String className = application.getProperty("security.login.class",
                "brisaren.framework.security.FWSecurityLoginManager");
        // When the configured name is the standard class, the instance already built is reused, so
        // login and default manager are one object; any other name yields a second, separately
        // initialised instance.
        if (className == null || className.equals("brisaren.framework.security.FWSecurityLoginManager")) {
            secMgr.setLoginManager(secLogMgr);
        } else {
            secMgr.setLoginManager(createSecurityLoginManager(application, className, log));
        }
        secMgr.setRightManager(createSecurityRightManager(application, log));
        return secMgr;
    }

    /**
     * Private so the static factory method is the only entry point.
     */
    private FWSecurityManagerFactory() {
        // Do nothing
    }

}
