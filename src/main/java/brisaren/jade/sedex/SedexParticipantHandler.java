/*
 * Builds one directory entry per participant tag. The identifier comes from the sedexId attribute,
 * and the short and long names are pushed in by child tag handlers through the package-level
 * setters. When the tag closes, the entry is added to the directory given at construction, which
 * must not be null.
 */
package brisaren.jade.sedex;

import brisaren.jade.xml.sax.JadeSAXTagHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class SedexParticipantHandler implements JadeSAXTagHandler {
    private JadeSedexDirectory directory = null;
    private String shortName = null;
    private String longName = null;
    private String id = null;

    SedexParticipantHandler(JadeSedexDirectory aJadeSedexDirectory) {
        super();
        if (aJadeSedexDirectory == null) {
            throw new NullPointerException(getClass().getName() + " cannot work with a null SedexDirectory.");
        } else {
            directory = aJadeSedexDirectory;
        }
    }

    void setShortName(String newShortname) {
        shortName = newShortname;
        if (shortName == null) {

        }
    }

    void setLongName(String newLongname) {
        longName = newLongname;
        if (longName == null) {

        }
    }

    @Override
    public void handleChars(String someChars) throws SAXException {

    }

    @Override
    public void setParent(JadeSAXTagHandler parentTag) {
        // not care of parent for the moment
    }

    @Override
    public void onTagEnd() {
        // Any field that was never set is passed as null. A missing sedexId attribute or a missing
        // name tag therefore yields an entry with null parts rather than an error.
        directory.addEntry(new JadeSedexDirectory.Entry(id, shortName, longName));
    }

    @Override
    public void setAttributes(Attributes attr) {
        // Attributes.getValue returns null when the attribute is absent, so id may be null here.
        id = attr.getValue("sedexId");
        if (id != null && id.length() < 1) {

        }
    }

}
