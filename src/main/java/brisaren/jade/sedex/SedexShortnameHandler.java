/*
 * Gathers a short-name tag's text, appending each chunk because SAX may split character data. When
 * the tag closes, it passes the trimmed result to its parent participant handler.
 */
package brisaren.jade.sedex;

import brisaren.jade.xml.sax.JadeSAXTagHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class SedexShortnameHandler implements JadeSAXTagHandler {
    private SedexParticipantHandler participant = null;
    private String theName = "";


    @Override
    public void handleChars(String someChars) throws SAXException {
        theName += someChars;
    }

    @Override
    public void onTagEnd() {
        participant.setShortName(theName.trim());
    }

    @Override
    public void setAttributes(Attributes attr) {
        return;
    }

    @Override
    public void setParent(JadeSAXTagHandler parentTag) {
        // The parent must be a SedexParticipantHandler or the cast throws. setParent must run
        // before onTagEnd.
        participant = (SedexParticipantHandler) parentTag;
    }


}
