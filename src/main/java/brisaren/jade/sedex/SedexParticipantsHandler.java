/*
 * Handles the tag that encloses the participant list; every callback ignores its input and does
 * nothing, so the tag only needs a handler to be accepted.
 */
package brisaren.jade.sedex;

import brisaren.jade.xml.sax.JadeSAXTagHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class SedexParticipantsHandler implements JadeSAXTagHandler {
    @Override
    public void handleChars(String someChars) throws SAXException {

    }

    @Override
    public void setParent(JadeSAXTagHandler parentTag) {
        // not care of parent for the moment
    }

    @Override
    public void onTagEnd() {

    }

    @Override
    public void setAttributes(Attributes attr) {

    }
}
