/*
 * Routes JSch's internal logging into the application logger under the fixed tag "JSCH". JSch
 * calls isEnabled before it builds a message and then calls log, and both methods map JSch's five
 * level constants one to one onto the matching JadeLogger checks and calls.
 */
package brisaren.jade.fs.service.jsch;

import com.jcraft.jsch.Logger;

import brisaren.jade.log.JadeLogger;

public final class JadeJschLogger implements Logger {

    private static final String JSCH = "JSCH";

    @Override
    public boolean isEnabled(int level) {
        switch (level) {
            case DEBUG:
                return JadeLogger.isDebugEnabled();
            case INFO:
                return JadeLogger.isInfoEnabled();
            case WARN:
                return JadeLogger.isWarnEnabled();
            case ERROR:
                return JadeLogger.isErrorEnabled();
            case FATAL:
                return JadeLogger.isFatalEnabled();
            // Any level outside the five known constants reports disabled, so JSch skips building
            // that message.
            default:
                return false;
        }
    }

    @Override
    public void log(int level, String message) {
        switch (level) {
            case DEBUG:
                JadeLogger.debug(JSCH, message);
                break;
            case INFO:
                JadeLogger.info(JSCH, message);
                break;
            case WARN:
                JadeLogger.warn(JSCH, message);
                break;
            case ERROR:
                JadeLogger.error(JSCH, message);
                break;
            case FATAL:
                JadeLogger.fatal(JSCH, message);
                break;
            // Messages at unknown levels are dropped silently, matching the false returned by
            // isEnabled.
            default:
                break;
        }
    }
}
