/*
 * Runs a background loop that asks the system's BSystemStatistics for an objects or a memory log
 * line at a fixed interval in minutes. The type given at construction selects logObjects or
 * logMemory; any other type only sleeps. A zero interval ends run at once.
 */
package brisaren.globall.db;

import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.log.JadeLogger;

/**
 * The thread used to log the system performance stats at regular intervals.
 *
 */
public final class BSystemStatisticsThread extends Thread {

    private static final int DEFAULT_MINUTES = 60;

    public static final String STATUS_MEMORY = "MEMORY";

    public static final String STATUS_OBJECTS = "OBJECTS";
    private int minutes = BSystemStatisticsThread.DEFAULT_MINUTES;

    private BSystem system = null;
    private String type = BSystemStatisticsThread.STATUS_OBJECTS;

    /**
     * Constructor
     */
    public BSystemStatisticsThread(BSystem aSystem, String aType) {
        this(aSystem, aType, BSystemStatisticsThread.DEFAULT_MINUTES);
    }

    /**
     * Constructor
     *
     * @param minutes the time between logs (in minutes)
     */
    public BSystemStatisticsThread(BSystem aSystem, String aType, int minutes) {
        system = aSystem;
        type = aType;
        this.minutes = minutes;
    }

    private long getMillis() {
        // 60 minutes gives 3,600,000 ms. The long constant makes the product long, so large minute
        // counts do not overflow int.
        return (minutes * 60000L);
    }

    @Override
    public void run() {
        if (getMillis() == 0) {
            return;
        }
        JadeLogger.info(this, "NEW SYSTEM INFO THREAD STARTED: " + type + " (status each " + minutes
                + " minutes)");

        // minutes never changes after construction, so this loop ends only if an exception
        // escapes. An interrupt is logged and the loop sleeps again. A negative value makes
        // Thread.sleep throw IllegalArgumentException, ending the thread after one log.
        while (getMillis() != 0) {
            // The first line is written at once, before the first sleep.
            if (type.equals(BSystemStatisticsThread.STATUS_OBJECTS)) {
                system.getSystemStatistics().logObjects();
            }
            if (type.equals(BSystemStatisticsThread.STATUS_MEMORY)) {
                system.getSystemStatistics().logMemory();
            }
            try {
                Thread.sleep(getMillis());
            } catch (InterruptedException e) {
                JadeCodingUtil.catchException(this, "run", e);
            }
        }
    }
}
