/*
 * Checks that a warning logged through the Jade.out logger from another thread finishes within
 * five seconds while the test thread holds the Jade class lock, as the starting thread does.
 */
package brisaren.jade.log;

import static org.junit.jupiter.api.Assertions.assertFalse;

import brisaren.jade.common.Jade;

import org.junit.jupiter.api.Test;

/**
 * The Jade.out log while Jade starts: the starting thread holds the Jade class lock (Jade.getInstance) and logs.
 */
class JadeLogJadeOutTest {

    @Test
    void anotherThreadLogsWithoutWaitingForTheStart() throws Exception {
        Jade.isStarted();
        JadeLogJadeOut log = new JadeLogJadeOut();
        Thread thread = new Thread(() -> log.warn(this, "could not create server socket"));
        synchronized (Jade.class) {
            thread.start();
            // If logging waited for the lock, the thread would still be alive after the join
            // timeout.
            thread.join(5000);
            assertFalse(thread.isAlive());
        }
    }
}
