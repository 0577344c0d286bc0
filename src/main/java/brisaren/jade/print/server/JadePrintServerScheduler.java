package brisaren.jade.print.server;

import brisaren.jade.common.Jade;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.print.message.JadePrintTaskInfo;

/**
 * <H1>Description</H1>
 * 
 * Extrait les taches d'impression du serveur et les exécute une à une dans un worker.
 */
class JadePrintServerScheduler implements Runnable {

    /**
     * Poll interval, in milliseconds, while waiting for Jade to be started before taking any task.
     */
    private static final int START_TIMEOUT_MS = 1000;

    private JadePrintServer managedServer = null;

    JadePrintServerScheduler(JadePrintServer aServer) {
        super();
        managedServer = aServer;
    }

    public void run() {
        try {
            // wait until Jade is started
            while (!Jade.isStarted()) {
                Thread.sleep(START_TIMEOUT_MS);
            }
        } catch (InterruptedException e) {
            // can't fire up ? then die...
            return;
        }
        // Tasks run strictly one at a time: the loop blocks on join before extracting the next
        // task, and it never exits.
        while (true) {
            JadePrintTaskInfo taskInfo = managedServer.extractNextPrintTask();
            if (taskInfo == null) {
                try {
                    // Nothing queued: poll again after 500 ms. An interrupt here is only printed,
                    // so the loop keeps running.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            // Lance le thread
            JadePrintServerWorker worker = new JadePrintServerWorker(taskInfo);
            // The worker runs in its own thread; its recorded error is read only after join
            // returns.
            Thread currentlyRunning = new Thread(worker);
            currentlyRunning.start();
            try {
                // attend le résultat
                currentlyRunning.join();
            } catch (InterruptedException e) {
                // si quelque chose n'est pas normal on récupère l'exception
                Throwable t = worker.getExceptionRaised();
                // elle existe ?
                if (t == null) {
                    // elle n'est pas dans le worker....
                    t = e;
                }
                JadeLogger.error(this, t);
                if (JadeLogger.isDebugEnabled()) {
                    t.printStackTrace();
                }
            }
            // si quelque chose n'est pas normal on récupère l'exception
            Throwable t = worker.getExceptionRaised();
            // elle "existe" ? (non null)
            if (t == null) {
                continue;
            }
            JadeLogger.error(this, t);
            if (JadeLogger.isDebugEnabled()) {
                t.printStackTrace();
            }
        }
    }

}
