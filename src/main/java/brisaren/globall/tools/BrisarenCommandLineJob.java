/*
 * Runs a batch process class from the command line and exits the JVM with its return code. main
 * builds an instance and run starts Jade, turns the arguments into properties, and takes out the
 * reserved keys (verbose, debug, classname, application, user, password), keeping the rest as
 * process parameters. It then may open a BSession, creates the named class by reflection, hands it
 * the session and the remaining parameters, and starts it through BProcessLauncher. When the
 * default job target is local, it polls the job queues and then the publish queues until all are
 * idle, reads the job's return code from the server and exits with it, or with -1 on any
 * exception. In debug mode the JDBC and general profilers run, and their class statistics are
 * printed before exit.
 */
package brisaren.globall.tools;

import brisaren.globall.db.BProcess;
import brisaren.globall.db.BProcessLauncher;
import brisaren.globall.db.BSession;
import brisaren.jade.client.util.JadeConversionUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.util.JadeUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.common.JadeInitProperties;
import brisaren.jade.crypto.JadeDefaultEncrypters;
import brisaren.jade.jdbc.JadeJdbcProfiler;
import brisaren.jade.job.JadeJob;
import brisaren.jade.job.client.JadeJobServerFacade;
import brisaren.jade.job.message.JadeJobInfo;
import brisaren.jade.job.message.JadeJobQueueInfo;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.prof.JadeProfiler;
import brisaren.jade.prof.JadeProfilerRecord;
import brisaren.jade.publish.client.JadePublishServerFacade;
import brisaren.jade.publish.message.JadePublishQueueInfo;
import brisaren.jade.service.JadeTarget;

import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Classe permettant d'exécuter/simuler un batch-job en ligne de commande
 */
public final class BrisarenCommandLineJob {
    /**
     * Reserved argument keys. initParameters reads each one into a field and removes it from the
     * properties, so it is never applied to the process instance as a property.
     */
    private static final String ARGUMENT_APPLICATION = "application";
    private static final String ARGUMENT_CLASSNAME = "classname";
    private static final String ARGUMENT_DEBUG = "debug";
    private static final String ARGUMENT_PASSWORD = "password";
    private static final String ARGUMENT_USER = "user";
    private static final String ARGUMENT_VERBOSE = "verbose";

    /**
     * run always ends with System.exit, so main never returns normally.
     */
    public static void main(String[] args) {
        new BrisarenCommandLineJob().run(args);
    }

    private String application = null;

    private String className = null;

    private boolean debug = false;

    /**
     * Starts empty and is replaced in initParameters by the converted arguments. After that call
     * it holds only the keys that are not reserved, and run applies them to the process instance.
     */
    private Properties parameters = new Properties();

    /**
     * Holds the decrypted password, or the argument value as given if decryption threw.
     */
    private String password = null;

    private String user = null;

    private boolean verbose = false;

    private String getApplication() {
        return application;
    }

    private String getClassName() {
        return className;
    }

    private Properties getParameters() {
        return parameters;
    }

    private String getPassword() {
        return password;
    }

    private String getUser() {
        return user;
    }

    /**
     * Must run after Jade.getInstance(), because the password step uses the default encrypter. The
     * reserved keys must all be removed before run passes the properties to the process.
     */
    private void initParameters(String[] args) {
        setParameters(JadeConversionUtil.toProperties(args));
        // Verbose and debug get false as the default value passed to parseBoolean. They are read
        // first so that the logging at the end of this method knows whether it is enabled.
        setVerbose(JadeStringUtil.parseBoolean(getParameters().getProperty(BrisarenCommandLineJob.ARGUMENT_VERBOSE),
                false));
        getParameters().remove(BrisarenCommandLineJob.ARGUMENT_VERBOSE);

        setDebug(JadeStringUtil.parseBoolean(getParameters().getProperty(BrisarenCommandLineJob.ARGUMENT_DEBUG), false));
        getParameters().remove(BrisarenCommandLineJob.ARGUMENT_DEBUG);

        setClassName(getParameters().getProperty(BrisarenCommandLineJob.ARGUMENT_CLASSNAME));
        getParameters().remove(BrisarenCommandLineJob.ARGUMENT_CLASSNAME);

        setApplication(getParameters().getProperty(BrisarenCommandLineJob.ARGUMENT_APPLICATION));
        getParameters().remove(BrisarenCommandLineJob.ARGUMENT_APPLICATION);

        setUser(getParameters().getProperty(BrisarenCommandLineJob.ARGUMENT_USER));
        getParameters().remove(BrisarenCommandLineJob.ARGUMENT_USER);

        // The password argument is expected in encrypted form for the default Jade encrypter. If
        // decrypt throws, the exception goes to catchException and pwd keeps the value as given,
        // so session.connect later receives it unchanged.
        String pwd = getParameters().getProperty(BrisarenCommandLineJob.ARGUMENT_PASSWORD);
        try {
            pwd = JadeDefaultEncrypters.getJadeDefaultEncrypter().decrypt(pwd);
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "initParameters", e);
        }
        setPassword(pwd);
        getParameters().remove(BrisarenCommandLineJob.ARGUMENT_PASSWORD);

        if (isVerbose()) {
            JadeLogger.info(BrisarenCommandLineJob.class, "Command line arguments:");
            JadeLogger.info(BrisarenCommandLineJob.class, "- " + BrisarenCommandLineJob.ARGUMENT_DEBUG + "=" + isDebug());
            JadeLogger.info(BrisarenCommandLineJob.class,
                    "- " + BrisarenCommandLineJob.ARGUMENT_CLASSNAME + "=" + getClassName());
            JadeLogger.info(BrisarenCommandLineJob.class,
                    "- " + BrisarenCommandLineJob.ARGUMENT_APPLICATION + "=" + getApplication());
            JadeLogger.info(BrisarenCommandLineJob.class, "- " + BrisarenCommandLineJob.ARGUMENT_USER + "=" + getUser());
            // The password is always masked here, whatever its value; getPassword() is never
            // written to the log.
            JadeLogger.info(BrisarenCommandLineJob.class, "- " + BrisarenCommandLineJob.ARGUMENT_PASSWORD + "=********");
            JadeLogger.info(BrisarenCommandLineJob.class, "Process parameters:");
            // Only the non-reserved keys are left at this point, so this lists exactly the
            // properties that run will set on the process.
            Iterator iter = getParameters().entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                JadeLogger.info(BrisarenCommandLineJob.class, "- " + entry.getKey() + "=" + entry.getValue());
            }
        }
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isVerbose() {
        return verbose;
    }

    /**
     * Any exception in the try block is printed and sets the exit code to -1. The finally block
     * still closes the BProcess transaction and prints the profiler statistics, and only then does
     * the method exit.
     */
    public void run(String[] args) {
        Object process = null;
        // Stays -1 unless the job's return code is read from the server at the end of the try
        // block.
        int returnCode = -1;
        try {
            // Set before Jade.getInstance(), which is the first call into the framework here. Jade
            // starts before the arguments are read: its encrypters decrypt the password.
            JadeInitProperties.setLogToSystemOut(true);
            Jade.getInstance();

            initParameters(args);
            System.out.println(getClass() + " started (verbose=" + isVerbose() + ") to execute class: "
                    + getClassName());
            System.out.println("parameters: " + BrisarenCommandLineJob.ARGUMENT_APPLICATION + "=" + getApplication()
                    + ", " + BrisarenCommandLineJob.ARGUMENT_USER + "=" + getUser() + ", "
                    + BrisarenCommandLineJob.ARGUMENT_PASSWORD + "=********");
            System.out.println(getParameters().getProperty(BrisarenCommandLineJob.ARGUMENT_VERBOSE));
            System.out.println("parameters: " + getParameters().toString());

            if (isVerbose()) {
                JadeLogger.info(BrisarenCommandLineJob.class, "Execution started for class: " + getClassName());
            }
            // The profilers start before the session and the process are created, so the
            // statistics printed in finally include the calls made while connecting, instantiating
            // and running.
            if (isDebug()) {
                JadeJdbcProfiler.startProfiler();
                JadeProfiler.startProfiler();
            }

            BSession session = null;
            // With no application there is no session, and the process receives null. With an
            // application but a blank user, the session is created but never connected.
            if (!JadeStringUtil.isBlank(getApplication())) {
                session = new BSession(getApplication());
                if (!JadeStringUtil.isBlank(getUser())) {
                    session.connect(getUser(), getPassword());
                }
            }

            // -----------------------------------------------------------------
            //
            // Récupération du process
            //
            // -----------------------------------------------------------------

            if (isVerbose()) {
                JadeLogger.info(BrisarenCommandLineJob.class, "Creating instance of " + getClassName());
            }

            // A missing classname or an unknown class throws here, which leads to the catch block
            // and exit code -1. The class needs an accessible no-argument constructor.
            process = Class.forName(getClassName()).newInstance();

            if (isVerbose()) {
                JadeLogger.info(BrisarenCommandLineJob.class, "Instance created: " + process);
            }

            // -----------------------------------------------------------------
            //
            // Initialiser les attributs du process
            //
            // -----------------------------------------------------------------

            if (BProcess.class.isAssignableFrom(process.getClass())) {
                ((BProcess) process).setSession(session);
            } else if (JadeJob.class.isAssignableFrom(process.getClass())) {
                ((JadeJob) process).setSession(session);
            }

            // Applies the non-reserved arguments to the instance after the session is set.
            // BProcess and JadeJob instances get the session first; any other class gets no
            // session at all.
            JadeUtil.setObjectProperties(process, getParameters());

            // -----------------------------------------------------------------
            //
            // Lancer le process
            //
            // -----------------------------------------------------------------

            if (isVerbose()) {
                JadeLogger.info(BrisarenCommandLineJob.class, "Trying to start process: " + process.getClass());
            }
            // A null result means the launcher did not start the job. It is turned into an
            // exception so the run exits with -1 instead of failing later on job.getUID().
            JadeJobInfo job = BProcessLauncher.startJob(process, isVerbose());
            if (job == null) {
                throw new Exception("Failed to start the job (unknown reason)");
            } else if (isVerbose()) {
                JadeLogger.info(BrisarenCommandLineJob.class, "Job " + job.getUID() + " started");
            }

            // -----------------------------------------------------------------
            //
            // Attendre la fin du process en rafraichissant les queues tant que
            // des jobs sont toujours en services (si on est en local)
            //
            // -----------------------------------------------------------------

            JadeTarget target = JadeJobServerFacade.getInstance().getTarget(
                    JadeJobServerFacade.getInstance().getDefaultClientAdapterName());
            // The command waits only when the target is local. Otherwise it reads the return code
            // right after the job is started, without polling any queue.
            if (target.isLocal()) {
                boolean allJobsFinished = false;
                // Polls every 100 ms. The flag is set to true at the start of each pass, and any
                // queue with waiting or running jobs sets it back to false, so the loop ends on
                // the first pass where every queue is idle, or where the list is empty. An
                // interrupt leaves the loop at once, without another check.
                while ((!allJobsFinished)) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ie) {
                        break;
                    }

                    allJobsFinished = true;
                    List queuesInfo = JadeJobServerFacade.getQueues();
                    Iterator iter = queuesInfo.iterator();
                    while (iter.hasNext()) {
                        JadeJobQueueInfo queueInfo = (JadeJobQueueInfo) iter.next();
                        if ((queueInfo.getNumberOfWaitingJobs() > 0) || (queueInfo.getNumberOfRunningJobs() > 0)) {
                            if (isVerbose()) {
                                JadeLogger.info(BrisarenCommandLineJob.class, "Queue state:");
                                JadeLogger.info(BrisarenCommandLineJob.class, "- waiting jobs: "
                                        + queueInfo.getNumberOfWaitingJobs());
                                JadeLogger.info(BrisarenCommandLineJob.class, "- running jobs: "
                                        + queueInfo.getNumberOfRunningJobs());
                            }
                            allJobsFinished = false;
                        }
                    }
                }

                // Same polling rule, applied to the publish queues only after the job queues are
                // idle. The exit therefore also waits for queued publications. An interrupt again
                // skips the rest of the wait.
                boolean allDocumentsPublished = false;
                while ((!allDocumentsPublished)) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ie) {
                        break;
                    }

                    allDocumentsPublished = true;
                    List queuesInfo = JadePublishServerFacade.getQueues();
                    Iterator iter = queuesInfo.iterator();
                    while (iter.hasNext()) {
                        JadePublishQueueInfo queueInfo = (JadePublishQueueInfo) iter.next();
                        if ((queueInfo.getNumberOfWaitingJobs() > 0) || (queueInfo.getNumberOfRunningJobs() > 0)) {
                            if (isVerbose()) {
                                JadeLogger.info(BrisarenCommandLineJob.class, "Queue state:");
                                JadeLogger.info(BrisarenCommandLineJob.class, "- waiting jobs: "
                                        + queueInfo.getNumberOfWaitingJobs());
                                JadeLogger.info(BrisarenCommandLineJob.class, "- running jobs: "
                                        + queueInfo.getNumberOfRunningJobs());
                            }
                            allDocumentsPublished = false;
                        }
                    }
                }
            }

            // -----------------------------------------------------------------
            //
            // Fin du process
            //
            // -----------------------------------------------------------------

            // Read again from the server: a JDBC datastore does not update the job info returned by addJob.
            returnCode = JadeJobServerFacade.getJobInfo(job.getUID()).getReturnCode();
        } catch (Exception e) {
            // Any failure ends here with the exit code set to -1: a failed launch, a bad class, a
            // connection error or a failed read of the job info.
            e.printStackTrace();
            returnCode = -1;
        } finally {
            // Only a BProcess has its transaction closed; a JadeJob is left as it is. A failure
            // while closing is reported through catchException and does not change the exit code.
            if ((process != null) && BProcess.class.isAssignableFrom(process.getClass())) {
                BProcess bprocess = (BProcess) process;
                if (bprocess.getTransaction() != null) {
                    try {
                        bprocess.getTransaction().closeTransaction();
                    } catch (Exception e) {
                        JadeCodingUtil.catchException(BrisarenCommandLineJob.class, "run()", e);
                    }
                }
            }

            // Prints the profiler's class records twice: first in the order of
            // classStatisticsIterator, under the "Average Time" heading, then in the order of
            // classStatisticsIteratorByCount. Each line gives the call count and the full, min,
            // max and average time in ms, formatted with the default locale's number format.
            if (isDebug()) {
                System.out.println("----------------------------------------");
                System.out.println(JadeProfiler.getName() + ":");
                System.out.println("----------------------------------------");
                System.out.println("CLASS statistics by Average Time:");
                System.out.println("----------------------------------------");
                Iterator iter = JadeProfiler.getInstance().classStatisticsIterator();
                while (iter.hasNext()) {
                    JadeProfilerRecord record = (JadeProfilerRecord) iter.next();
                    System.out.println(record.getId() + " called "
                            + NumberFormat.getNumberInstance().format(record.getCount()) + " times for "
                            + NumberFormat.getNumberInstance().format(record.getFullTime()) + " ms" + " (min="
                            + NumberFormat.getNumberInstance().format(record.getMinTime()) + " ms" + ",max="
                            + NumberFormat.getNumberInstance().format(record.getMaxTime()) + " ms" + ",average="
                            + NumberFormat.getNumberInstance().format(record.getAverageTime()) + " ms" + ")");
                }
                System.out.println("----------------------------------------");
                System.out.println("CLASS statistics by Count:");
                System.out.println("----------------------------------------");
                Iterator iter2 = JadeProfiler.getInstance().classStatisticsIteratorByCount();
                while (iter2.hasNext()) {
                    JadeProfilerRecord record = (JadeProfilerRecord) iter2.next();
                    System.out.println(record.getId() + " called "
                            + NumberFormat.getNumberInstance().format(record.getCount()) + " times for "
                            + NumberFormat.getNumberInstance().format(record.getFullTime()) + " ms" + " (min="
                            + NumberFormat.getNumberInstance().format(record.getMinTime()) + " ms" + ",max="
                            + NumberFormat.getNumberInstance().format(record.getMaxTime()) + " ms" + ",average="
                            + NumberFormat.getNumberInstance().format(record.getAverageTime()) + " ms" + ")");
                }
                System.out.println("----------------------------------------");
            }
        }
        // exit only once the transaction is closed and the statistics are printed
        System.exit(returnCode);
    }

    private void setApplication(String application) {
        this.application = application;
    }

    private void setClassName(String className) {
        this.className = className;
    }

    /**
     * initParameters overwrites debug and verbose from the arguments, so values set before run are
     * replaced.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    private void setParameters(Properties parameters) {
        this.parameters = parameters;
    }

    private void setPassword(String password) {
        this.password = password;
    }

    private void setUser(String user) {
        this.user = user;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }
}
