/*
 * Declares what a runnable, serializable job exposes to its runner: description, name, progress,
 * queue name, and the session and transaction it is given.
 */
package brisaren.jade.job;

import brisaren.globall.db.BSession;
import brisaren.globall.db.BTransaction;

import java.io.Serializable;

public interface JadeJob extends Runnable, Serializable {

	String getDescription();

	String getName();

	float getProgress();

	BSession getSession();

	/**
	 * @return Name of the job queue
	 */
	String jobQueueName();

	void setSession(BSession session);

	void setTransaction(BTransaction transaction);

}
