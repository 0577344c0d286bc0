/*
 * Background thread that waits until Jade reports it has started, then calls save() on a
 * JadeSavable every given number of minutes until it is interrupted.
 */
package brisaren.jade.common;

import brisaren.jade.client.util.JadeClassUtil;
import brisaren.jade.log.JadeLogger;

public class JadeAutoSaveThread extends Thread {
    /**
     * Polling delay in ms while waiting for JADE to start
     */
    private static final int START_TIMEOUT_MS = 1000;
    private long minutesToWait = 0;
    private JadeSavable savable = null;

    /**
     * JadeAutoSaveThread constructor
     */
    public JadeAutoSaveThread(JadeSavable savable, long minutes) {
        super();
        this.savable = savable;
        minutesToWait = minutes;
        // The name uses the savable's base class name, or "???" when no savable is given.
        setName("JadeAutoSaveThread:" + ((_getSavable() != null) ? JadeClassUtil.getBaseClassName(_getSavable()
                .getClass()) : "???"));
    }

    public final JadeSavable _getSavable() {
        return savable;
    }

    public final long getMinutesToWait() {
        return minutesToWait;
    }

    /**
     * The entry point of the thread.
     */
    @Override
    public void run() {
        // wait for JADE to start
        try {
            // Polls once per second. An interrupt during this wait ends the thread without saving.
            while (!Jade.isStarted()) {
                this.sleep(START_TIMEOUT_MS);
            }
        } catch (InterruptedException e) {
            return;
        }

        // do
        if ((_getSavable() != null) && (getMinutesToWait() > 0)) {
            // With no savable, or with a period of 0 or less, the thread ends right after the
            // startup wait.
            try {
                while (!this.interrupted()) {
                    try {
                        // The period is converted to milliseconds: 5 minutes means sleeping 5 * 60
                        // * 1000 = 300000 ms before each save.
                        this.sleep(getMinutesToWait() * 60 * 1000);
                        try {
                            _getSavable().save();
                            if (!Jade.isSilent()) {
                                JadeLogger.info(this, _getSavable().toString() + " data saved");
                            }
                        } catch (java.io.IOException e) {
                            JadeLogger.warn(this, "ERROR while saving " + _getSavable().toString() + " data");
                        }
                    } catch (InterruptedException ie) {
                        // sleep clears the interrupt flag when it throws, so the flag is set again
                        // here. interrupted() then returns true and the loop ends.
                        this.interrupt();
                    }
                }
            } catch (Exception e) {
                JadeLogger.warn(this, "ERROR in " + _getSavable().toString() + " save thread (" + e.toString() + ")");
            }
        }
    }
}
