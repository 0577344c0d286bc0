/*
 * Records, in static fields the sedex test reads, that its @Setup method ran and every message its
 * @OnReceive method got.
 */
package brisaren.jade.sedex;

import brisaren.jade.sedex.annotation.OnReceive;
import brisaren.jade.sedex.annotation.Setup;
import brisaren.jade.sedex.message.SedexMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Handler mapped to the message type 2011 in the test brisaren.xml: keeps what it receives.
 */
public class SedexTestHandler {

    /**
     * Static and never cleared, so it accumulates across the whole test run.
     */
    static final List<SedexMessage> RECEIVED = new ArrayList<SedexMessage>();
    static boolean setUp = false;

    @Setup
    public void setUp() {
        setUp = true;
    }

    @OnReceive
    public void receive(SedexMessage message) {
        RECEIVED.add(message);
    }
}
