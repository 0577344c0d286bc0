/*
 * Holds the simple messages of a grouped SEDEX message, plus an optional envelope file path;
 * iterating it walks simpleMessages in insertion order.
 */
package brisaren.jade.sedex.message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupedSedexMessage implements SedexMessage, Iterable<SimpleSedexMessage> {

    /**
     * Stays null when the message has no envelope, and getFileLocation then returns null.
     */
    public String envelopeFileLocation = null;

    public final List<SimpleSedexMessage> simpleMessages = new ArrayList<SimpleSedexMessage>();

    @Override
    public String getFileLocation() {
        return envelopeFileLocation;
    }

    @Override
    public Iterator<SimpleSedexMessage> iterator() {
        return simpleMessages.iterator();
    }
}
