package brisaren.jade.job.server;

import brisaren.jade.job.exception.JadeJobDatastoreException;
import brisaren.jade.job.message.JadeJobInfo;

/**
 * Job data store implementation.
 */
public interface JadeJobDatastore {

   /**
    * Add an instance of JadeJob to the data store.
    * @param job the instance to add
    * @return the instance added, null on error
    * @throws JadeJobDatastoreException job data store error
    */
   JadeJobInfo addJob(JadeJobInfo job) throws JadeJobDatastoreException;

   /**
    * Get an instance of JadeJob from the data store.
    * @param jobUID the job UID
    * @return the found job instance, null if not found or error
    * @throws JadeJobDatastoreException job data store error
    */
   JadeJobInfo getJob(String jobUID) throws JadeJobDatastoreException;

   /**
    * Get all the jobs from the data store.
    * @param queue the job queue, null for all
    * @param states the job states, null for all
    * @return the found jobs
    * @throws JadeJobDatastoreException job data store error
    */
   JadeJobInfo[] listJobs(String queue, String[] states) throws JadeJobDatastoreException;

   /**
    * Remove an instance of JadeJob from the data store.
    * @param jobUID the UID of the job to remove
    * @return the instance removed, null if it wasn't present
    * @throws JadeJobDatastoreException job data store error
    */
   JadeJobInfo removeJob(String jobUID) throws JadeJobDatastoreException;

   /**
    * Update a job into the data store.
    * @param job the instance to update
    * @return the updated instance, null on error
    * @throws JadeJobDatastoreException job data store error
    */
   JadeJobInfo updateJob(JadeJobInfo job) throws JadeJobDatastoreException;
}
