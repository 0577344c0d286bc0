/*
 * Callback contract driven by JadeSAXHandler for each tag: setParent (skipped for the root), then
 * setAttributes, then handleChars with the tag's text, then onTagEnd, children ending before their
 * parent.
 */
package brisaren.jade.xml.sax;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public interface JadeSAXTagHandler {
    public void handleChars(String value) throws SAXException;

    public void onTagEnd();

    /**
     * Permet de définir les attributs de la balise
     * 
     * @param attributes
     */
    public void setAttributes(Attributes attributes);

    /**
     * Permet de définir la balise parent
     */
    public void setParent(JadeSAXTagHandler parent);
}
