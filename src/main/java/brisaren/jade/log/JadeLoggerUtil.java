/*
 * Writes a dump of the JVM system properties at info level through the shared JadeLogger, then the
 * calling thread and each thread group above it. The class only holds a static method and cannot
 * be instantiated.
 */
package brisaren.jade.log;

import java.util.Map;

/**
 * 
 * Logger class utility to output the system properties and current thread information.
 * 
 */
public final class JadeLoggerUtil {
    /**
     * Every line goes through JadeLogger.info, so nothing is printed while info logging is
     * disabled; obj is passed on as the issuing object.
     */
    public static void dumpJava(Object obj) {
        JadeLogger.info(obj, "----------------------------------------");
        JadeLogger.info(obj, "DUMPING System properties:");
        JadeLogger.info(obj, "----------------------------------------");
        for (Map.Entry<Object, Object> entry : System.getProperties().entrySet()) {
            JadeLogger.info(obj, "- " + entry.getKey() + "=" + entry.getValue());
        }

        JadeLogger.info(obj, "----------------------------------------");
        JadeLogger.info(obj, "DUMPING current Thread information:");
        JadeLogger.info(obj, "----------------------------------------");
        JadeLogger.info(obj, "- thread=" + Thread.currentThread());
        JadeLogger.info(obj, "- name=" + Thread.currentThread().getName());
        ThreadGroup threadGroup = Thread.currentThread().getThreadGroup();
        StringBuffer tab = new StringBuffer();
        // Climbs from the current thread's group through getParent until null, indenting each
        // level two more spaces; the third group printed gets four spaces.
        while (threadGroup != null) {
            JadeLogger.info(obj, tab.toString() + "- thread group=" + threadGroup);
            JadeLogger.info(obj, tab.toString() + "- group name=" + threadGroup.getName());
            JadeLogger.info(obj, tab.toString() + "- group parent=" + threadGroup.getParent());

            threadGroup = threadGroup.getParent();
            tab.append("  ");
        }

        JadeLogger.info(obj, "----------------------------------------");
    }

    /**
     * Utility class, not instantiable.
     */
    private JadeLoggerUtil() {
        super();
    }

}
