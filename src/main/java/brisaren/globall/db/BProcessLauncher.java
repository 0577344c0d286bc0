/*
 * Submits work to the Jade job server by turning an object into a JadeJobDefinition whose action
 * is "run" on the object's class. For BProcess and JadeJob the definition also gets a queue, a
 * description, a hold flag, owner and application from the session, a BSessionInfo property, and
 * the object's dumped fields minus session, transaction, parent, message and document state.
 * startJob picks the overload from the runtime type and falls back to a plain field dump for any
 * other object. Each start overload returns null for a null input, and on failure logs the partly
 * built definition when HTTP trace is active, then rethrows.
 */
package brisaren.globall.db;

import brisaren.jade.client.util.JadeFieldDefinition;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.util.JadeUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeException;
import brisaren.jade.job.JadeJob;
import brisaren.jade.job.client.JadeJobServerFacade;
import brisaren.jade.job.message.JadeJobDefinition;
import brisaren.jade.job.message.JadeJobInfo;
import brisaren.jade.log.JadeLogger;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Holds only static entry points; the private constructor at the end prevents instances.
 */
public final class BProcessLauncher {

    /**
     * Emmène le process dans le job manager.
     */
    public static JadeJobInfo start(BProcess process) throws Exception {
        // Delegates with hold false, so the job is queued ready to run instead of held.
        return start(process, false);
    }

    /**
     * Emmène le process dans le job manager.
     */
    public static JadeJobInfo start(BProcess process, boolean hold) throws Exception {
        // A null process is not an error here: the caller gets null, the same result as for an
        // aborted process.
        if (process == null) {
            return null;
        }

        // Declared outside the try so the catch block can report whatever was built before the
        // failure.
        JadeJobDefinition jobDefinition = null;
        Map fields = null;
        try {
            // valider le process; s'il est annulé ou si la session contient des erreurs,
            // il n'est pas lancé et ceci n'est pas consideré comme une erreur.
            process._validate();
            if (process.isAborted() || ((process.getSession() != null) && process.getSession().hasErrors())) {
                return null;
            }

            jobDefinition = new JadeJobDefinition();
            jobDefinition.setRunnableClassName(process.getClass().getName());
            jobDefinition.setQueueName(process.jobQueue().toString());
            // The description is the name alone when the process description is blank, so "Export"
            // with "Yearly" gives "Export - Yearly" and "Export" with "" gives "Export".
            jobDefinition.setDescription(process.getName() + (JadeStringUtil.isBlank(process.getProcessDescription())
                    ? "" : " - " + process.getProcessDescription()));
            jobDefinition.setInitiallyHold(hold);
            // The job server calls the method named "run" on an instance of the class named above,
            // so that class must provide it.
            jobDefinition.setRunnableActionName("run");

            if (process.getSession() != null) {
                BSession session = process.getSession();
                jobDefinition.setOwnerID(session.getUserId());
                jobDefinition.setApplication(session.getApplicationId());

                // Rajout de la session dans les properties
                BSessionInfo sessionInfo = new BSessionInfo(session.getApplicationId(), session.getUserId(),
                        session.getIdLangue(), session.getIdLangueISO());
                // The live session is not passed to the job. Only application, user and language
                // ids travel, under the key "BSessionInfo", which BSessionUtil.createSession can
                // turn back into a connected session.
                jobDefinition.setRunnableProperty("BSessionInfo", sessionInfo);
            }

            // The map is keyed by field name and its values are cast to JadeFieldDefinition below,
            // so the removals that follow work on field names.
            fields = JadeUtil.dumpFields(process);

            // Enlevé quelques champs:
            fields.remove("iSession");
            // Session, transaction, parent and message state are kept out of the job's fields; the
            // session reaches the job only through the BSessionInfo property. Removing a name the
            // class lacks does nothing, so the same list fits any subclass.
            fields.remove("memoryLog");
            fields.remove("message");
            fields.remove("msgType");
            fields.remove("parent");
            fields.remove("parentWithCopy");
            fields.remove("session");
            fields.remove("sharedSession");
            fields.remove("transaction");

            // et d'autres...
            fields.remove("documentList");
            // Document, import/export and data source references are dropped as well and never
            // reach the job definition.
            fields.remove("documentListener");
            fields.remove("documentInfo");
            fields.remove("importer");
            fields.remove("exporter");
            fields.remove("dataSource");
            fields.remove("documentOriginal");
            fields.remove("documentsContainer");

            // Puis écrire les champs restants
            Iterator iter = fields.values().iterator();
            while (iter.hasNext()) {
                // Each remaining field is copied onto the definition unchanged.
                jobDefinition.setRunnableField((JadeFieldDefinition) iter.next());
            }

            // Ajouter le job au job manager
            return JadeJobServerFacade.addJob(jobDefinition);
        } catch (Exception e) {
            // Diagnostics are written only when HTTP trace is active; otherwise the exception is
            // rethrown with nothing logged.
            if (Jade.getInstance().isHttpTraceActive()) {
                JadeLogger.warn(process, "Reporting Exception: " + e.toString());
                // A null definition means the failure came from validation or earlier, so only the
                // exception text is logged.
                if (jobDefinition != null) {
                    String list = null;
                    Iterator iter = jobDefinition.getRunnableFields().values().iterator();
                    while (iter.hasNext()) {
                        JadeFieldDefinition field = ((JadeFieldDefinition) iter.next());
                        // The null start value marks the first item: it begins from "" and later
                        // items get a "," prefix, so fields a and b log as "a[typeA],b[typeB]".
                        // With no fields the list stays null and the log shows "FIELDS: null".
                        if (list == null) {
                            list = "";
                        } else {
                            list = list + ",";
                        }
                        list = list + field.getName() + "[" + field.getType() + "]";
                    }

                    JadeLogger.warn(process, "FIELDS: " + list);

                    String listP = null;
                    Iterator iter1 = jobDefinition.getRunnableProperties().entrySet().iterator();
                    while (iter1.hasNext()) {
                        Entry entry = (Entry) iter1.next();
                        if (listP == null) {
                            listP = "";
                        } else {
                            listP = listP + ",";
                        }
                        // Properties are reported by the runtime class of their value, e.g. the
                        // session entry appears as "BSessionInfo[class
                        // brisaren.globall.db.BSessionInfo]".
                        listP = listP + entry.getKey() + "[" + entry.getValue().getClass() + "]";
                    }

                    JadeLogger.warn(process, "PROPERTIES: " + listP);
                }
            }
            // Relancer l'exception
            throw e;
        }
    }

    /**
     * Emmène le runnable dans le job manager. Doit implémenter la méthode RUN.
     *
     */
    public static JadeJobInfo start(Class cls, Map properties) throws Exception {
        // A null class yields null instead of a job.
        if (cls == null) {
            return null;
        }

        JadeJobDefinition jobDefinition = null;
        try {
            jobDefinition = new JadeJobDefinition();
            jobDefinition.setRunnableClassName(cls.getName());
            jobDefinition.setRunnableActionName("run");

            // Each entry becomes a field declared as String with the entry's value, and keys are
            // cast to String. No queue, description, owner, session or hold flag is set on this
            // path.
            Iterator iter = properties.entrySet().iterator();
            while (iter.hasNext()) {
                Entry entry = (Entry) iter.next();
                jobDefinition.setRunnableField(
                        new JadeFieldDefinition((String) entry.getKey(), String.class, entry.getValue()));
            }

            // Ajouter le job au job manager
            return JadeJobServerFacade.addJob(jobDefinition);
        } catch (Exception e) {
            if (Jade.getInstance().isHttpTraceActive()) {
                // Logged against the launcher class because there is no process instance here.
                JadeLogger.warn(BProcessLauncher.class, "Reporting Exception: " + e.toString());
                if (jobDefinition != null) {
                    String list = null;
                    Iterator iter = jobDefinition.getRunnableFields().values().iterator();
                    while (iter.hasNext()) {
                        JadeFieldDefinition field = ((JadeFieldDefinition) iter.next());
                        if (list == null) {
                            list = "";
                        } else {
                            list = list + ",";
                        }
                        list = list + field.getName() + "[" + field.getType() + "]";
                    }

                    // Only fields are listed, since this path never sets runnable properties.
                    JadeLogger.warn(BProcessLauncher.class, "FIELDS: " + list);
                }
            }
            // Relancer l'exception
            throw e;
        }

    }

    /**
     * Emmène le process dans le job manager, y compris les JobQeues interne.
     */
    public static JadeJobInfo start(JadeJob process, boolean hold) throws Exception {
        // Same contract as the BProcess variant, but with no validation or abort check: the
        // definition is built straight away.
        if (process == null) {
            return null;
        }

        JadeJobDefinition jobDefinition = null;
        Map fields = null;
        try {
            jobDefinition = new JadeJobDefinition();
            jobDefinition.setRunnableClassName(process.getClass().getName());
            // The queue name is taken as a string as is, whereas the BProcess variant converts
            // jobQueue() with toString.
            jobDefinition.setQueueName(process.jobQueueName());
            jobDefinition.setDescription(process.getName()
                    + (JadeStringUtil.isBlank(process.getDescription()) ? "" : " - " + process.getDescription()));
            jobDefinition.setInitiallyHold(hold);
            jobDefinition.setRunnableActionName("run");

            if (process.getSession() != null) {
                BSession session = process.getSession();
                jobDefinition.setOwnerID(session.getUserId());
                jobDefinition.setApplication(session.getApplicationId());

                BSessionInfo sessionInfo = new BSessionInfo(session.getApplicationId(), session.getUserId(),
                        session.getIdLangue(), session.getIdLangueISO());
                jobDefinition.setRunnableProperty("BSessionInfo", sessionInfo);
            }

            fields = JadeUtil.dumpFields(process);

            // The exclusion list mirrors the BProcess variant; change both together so either kind
            // of job receives the same fields.
            fields.remove("iSession");
            fields.remove("memoryLog");
            fields.remove("message");
            fields.remove("msgType");
            fields.remove("parent");
            fields.remove("parentWithCopy");
            fields.remove("session");
            fields.remove("sharedSession");
            fields.remove("transaction");

            // et d'autres...
            fields.remove("documentList");
            fields.remove("documentListener");
            fields.remove("documentInfo");
            fields.remove("importer");
            fields.remove("exporter");
            fields.remove("dataSource");
            fields.remove("documentOriginal");
            fields.remove("documentsContainer");

            // Puis écrire les champs restants
            Iterator iter = fields.values().iterator();
            while (iter.hasNext()) {
                jobDefinition.setRunnableField((JadeFieldDefinition) iter.next());
            }

            return JadeJobServerFacade.addJob(jobDefinition);
        } catch (Exception e) {
            if (Jade.getInstance().isHttpTraceActive()) {
                JadeLogger.warn(process, "Reporting Exception: " + e.toString());
                if (jobDefinition != null) {
                    String list = null;
                    Iterator iter = jobDefinition.getRunnableFields().values().iterator();
                    while (iter.hasNext()) {
                        JadeFieldDefinition field = ((JadeFieldDefinition) iter.next());
                        if (list == null) {
                            list = "";
                        } else {
                            list = list + ",";
                        }
                        list = list + field.getName() + "[" + field.getType() + "]";
                    }

                    JadeLogger.warn(process, "FIELDS: " + list);

                    String listP = null;
                    Iterator iter1 = jobDefinition.getRunnableProperties().entrySet().iterator();
                    while (iter1.hasNext()) {
                        Entry entry = (Entry) iter1.next();
                        if (listP == null) {
                            listP = "";
                        } else {
                            listP = listP + ",";
                        }
                        listP = listP + entry.getKey() + "[" + entry.getValue().getClass() + "]";
                    }

                    JadeLogger.warn(process, "PROPERTIES: " + listP);
                }
            }
            // Relancer l'exception
            throw e;
        }
    }

    /**
     * Lance le processus sans affichage dans le log, voir startJob(process, false).
     */
    public static JadeJobInfo startJob(Object process) throws Exception {
        // Delegates with verbose false, so nothing is logged around the launch.
        return startJob(process, false);
    }

    /**
     * Méthode de lancement de processus. Si l'objet passé est un BProcess, ou un JadeJob, il sera lancé avec les
     * conditions standards. Sinon le processus sera lancé avec ses champs, mais sans session, et le process doit
     * implémenter le run() lui-même.
     *
     * @param verbose
     *            permet d'afficher le lancement du processus dans le log.
     * @return les informations du job lancé.
     */
    public static JadeJobInfo startJob(Object process, boolean verbose) throws Exception {
        if (process == null) {
            // Unlike the start overloads, a null process here throws instead of returning null.
            throw new JadeException("Tentative de démarrage d'un traitement NULL");
        }
        JadeJobInfo job = null;
        if (verbose) {
            JadeLogger.info(BProcessLauncher.class, "Starting process: " + process.getClass());
        }

        // si c'est un BProcess, on ne va pas le dumper mais le lancer normalement
        if (BProcess.class.isAssignableFrom(process.getClass())) {
            // Goes through start(BProcess), which never holds the job and may return null for an
            // aborted process.
            job = start((BProcess) process);
        }

        else if (JadeJob.class.isAssignableFrom(process.getClass())) {
            job = start((JadeJob) process, false);
        } else {
            // Any other object gets no session and is never held. Its dumped fields become
            // runnable fields as they are, and its class must provide run().
            Map fields = JadeUtil.dumpFields(process);
            JadeJobDefinition jobDefinition = new JadeJobDefinition();
            jobDefinition.setRunnableClassName(process.getClass().getName());
            jobDefinition.setRunnableActionName("run");
            Iterator iter = fields.values().iterator();
            while (iter.hasNext()) {
                jobDefinition.setRunnableField((JadeFieldDefinition) iter.next());
            }
            job = JadeJobServerFacade.addJob(jobDefinition);
        }
        if (verbose) {
            // The job may be null when the BProcess path skipped an aborted process; the log then
            // shows "job = null".
            JadeLogger.info(BProcessLauncher.class, "Process " + process.getClass() + " started: job = " + job);
        }
        return job;
    }

    private BProcessLauncher() {
        super();
    }

}
