package brisaren.jade.sedex;

import brisaren.jade.common.Jade;
import brisaren.jade.log.JadeLogger;

/**
 * Lancement de la réception Sedex de manière unique (ie. singulière)<br>
 * Une instance de la classe appellée effectue une tache de réception avant de mourir.
 * 
 * 
 */
public class SedexSingleReception implements Runnable {

	/**
	 * Fait une tache de réception.
	 * 
	 * @return true si la réception s'est bien passée
	 * 
	 * @throws ReceptionAlreadyRunningException
	 *             si une réception est déjà en cours
	 */
	private boolean doReception() throws ReceptionAlreadyRunningException {
		try {
			Jade.getInstance();
			JadeLogger.info(this, "Starting SEDEX reception.");
			// A refused manual reception returns false. A reception already running propagates to
			// the caller.
			JadeSedexService.getInstance().doReception();
			JadeLogger.info(this, "SEDEX reception ended.");
			return true;
		} catch (NoManualReceptionAllowedException e) {
			JadeLogger.error(this, e);
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// When run as a Runnable, a concurrent reception is only logged as a warning.
		try {
			doReception();
		} catch (ReceptionAlreadyRunningException e) {
			JadeLogger.warn(this, e);
		}
	}

	/* main static */
	public static void main(String[] args) {
		boolean everythingOk = true;
		try {
			everythingOk = new SedexSingleReception().doReception();
		} catch (ReceptionAlreadyRunningException e) {
			JadeLogger.error(SedexSingleReception.class, e);
			everythingOk = false;
		}
		// Exit code 0 on success, -1 on any failure.
		int returnCode = (everythingOk ? 0 : -1);
		JadeLogger.info(SedexSingleReception.class, "Exiting VM with error code " + returnCode);
		// Ends the JVM even if other non-daemon threads are still running.
		System.exit(returnCode);
	}
}
