package brisaren.jade.sedex;

import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.log.JadeLogger;

/**
 * 
 * <H1>Descriptions</H1><br>
 * reception, sur deamon, des fichiers zip depuis un répertoire donné dans la configuration (typiquement un ftp).
 * 
 */
class SedexReceptionDaemon implements Runnable {
	private static final int DEFAULT_CHECK_DELAY = 120000;
	private static final int MILLIS_IN_A_MINUTE = 60000;
	private static final int START_TIMEOUT_MS = 1000;
	private int checkDelay = 0;
	private SedexReceptionPass reception;
	private volatile boolean stop = false;

	void die() {
		stop = true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {

		// Waits for Jade to be started
		try {
			// Polls once a second until Jade is started. An interrupt ends the wait and the daemon
			// carries on.
			while (!Jade.isStarted()) {
				Thread.sleep(START_TIMEOUT_MS);
			}
		} catch (InterruptedException e) {
			JadeCodingUtil.catchException(this, "run", e);
		}

		// A value of 0 means unset and becomes 120000 ms. Anything under 5000 ms is raised to 5000
		// ms.
		checkDelay = (checkDelay == 0) ? DEFAULT_CHECK_DELAY : checkDelay;
		checkDelay = (checkDelay < 5 * START_TIMEOUT_MS) ? 5 * START_TIMEOUT_MS : checkDelay;
		JadeLogger.info(this, "Sedex InboxThread will check for new messages every " + checkDelay
				+ " ms, starting in 5 seconds.");
		try {
			Thread.sleep(5 * START_TIMEOUT_MS);
		} catch (InterruptedException e) {
			JadeCodingUtil.catchException(this, "run", e);
		}

		// on test une fois puis on boucle
		reception = new SedexReceptionPass();
		// Stop is checked only between passes. An interrupt during the sleep also ends the loop.
		while (!stop) { // boucle
			reception.doOneReceptionPass();
			try {
				Thread.sleep(checkDelay);
			} catch (InterruptedException e) {
				stop = true;
			}
		}
	}

	/**
	 * Stored in milliseconds, so 30 gives 30000 ms.
	 */
	void setCheckDelay(int delayInSec) {
		checkDelay = delayInSec * START_TIMEOUT_MS;
	}
}
