/*
 * Keeps jobs in memory as a HashMap from UID to the JadeJobInfo object itself. Callers therefore
 * share the stored instances rather than copies. Every public method is synchronized on the
 * datastore, so calls do not interleave. updateJob removes and re-adds a job while holding the
 * same lock, so other callers see the replacement as one step.
 */
package brisaren.jade.job.server;

import brisaren.jade.client.util.JadeConversionUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.job.exception.JadeJobDatastoreException;
import brisaren.jade.job.message.JadeJobInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Simple job data store.
 */
public class JadeJobDatastoreMemory implements JadeJobDatastore {
   /**
    * The map is raw-typed, with String UIDs as keys and JadeJobInfo values. It is only accessed
    * inside synchronized methods.
    */
   private Map jobs = new HashMap();

   /**
    * @see brisaren.jade.job.server.JadeJobDatastore#addJob(brisaren.jade.job.message.JadeJobInfo)
    */
   @Override
   public final synchronized JadeJobInfo addJob(JadeJobInfo job) throws JadeJobDatastoreException {
      if (job == null) {
         return null;
      }
      // A job whose UID is already present is not replaced; the passed-in job is still returned.
      if (!this.jobs.containsKey(job.getUID())) {
         this.jobs.put(job.getUID(), job);
      }
      return job;
   }

   /**
    * @see brisaren.jade.job.server.JadeJobDatastore#getJob(java.lang.String)
    */
   @Override
   public final synchronized JadeJobInfo getJob(String jobUID) throws JadeJobDatastoreException {
      if (jobUID == null) {
         return null;
      }
      return (JadeJobInfo) this.jobs.get(jobUID);
   }

   /**
    * @see brisaren.jade.job.server.JadeJobDatastore#listJobs(java.lang.String, java.lang.String[])
    */
   @Override
   public final synchronized JadeJobInfo[] listJobs(String queue, String[] states) throws JadeJobDatastoreException {
      List statesList = JadeConversionUtil.toList(states);
      List found = new ArrayList();

      JadeJobInfo job;
      Iterator iter = this.jobs.values().iterator();
      while (iter.hasNext()) {
         job = (JadeJobInfo) iter.next();
         // The queue match ignores case. A blank queue, or a null or empty states list, turns off
         // that filter, so passing both blank returns every job.
         if ((JadeStringUtil.isBlank(queue) || queue.equalsIgnoreCase(job.getJobDefinition().getQueueName()))
               && (statesList == null || statesList.size() == 0 || statesList.contains(job.getCurrentState()))) {
            found.add(job);
         }
      }
      return (JadeJobInfo[]) found.toArray(new JadeJobInfo[found.size()]);
   }

   /**
    * @see brisaren.jade.job.server.JadeJobDatastore#removeJob(java.lang.String)
    */
   @Override
   public final synchronized JadeJobInfo removeJob(String jobUID) throws JadeJobDatastoreException {
      if (jobUID == null) {
         return null;
      }
      if (this.jobs.containsKey(jobUID)) {
         // The containsKey check makes a missing UID return null without changing the map.
         return (JadeJobInfo) this.jobs.remove(jobUID);
      }
      return null;
   }

   /**
    * @see brisaren.jade.job.server.JadeJobDatastore#updateJob(brisaren.jade.job.message.JadeJobInfo)
    */
   @Override
   public final synchronized JadeJobInfo updateJob(JadeJobInfo job) throws JadeJobDatastoreException {
      if (job == null) {
         return null;
      }
      // Removing first makes addJob store the new object even when the UID was already present.
      // Java locks are reentrant, so these nested synchronized calls do not block.
      removeJob(job.getUID());
      return addJob(job);
   }

}
