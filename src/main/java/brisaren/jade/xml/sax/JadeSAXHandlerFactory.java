/*
 * Creates a fresh JadeSAXHandler on each call, handing it the tag handler factory set earlier;
 * setTagHandlerFactory must come first, otherwise the first start tag fails with a
 * NullPointerException.
 */
package brisaren.jade.xml.sax;

import org.xml.sax.helpers.DefaultHandler;

/**
 * cette classe va créer et initaliser les classes liées à chaque nom de tag
 */

public class JadeSAXHandlerFactory {
    private JadeSAXTagHandlerFactory hFactory;

    /**
     * Fonction qui crée un SaxHandler
     * 
     * @return DefaultHandler
     */
    public DefaultHandler createSaxHandler() {
	return new JadeSAXHandler(hFactory);
    }

    /**
     * Permet de spécifier le handler spécifique à la balise
     * 
     * @param aFactory
     */
    public void setTagHandlerFactory(JadeSAXTagHandlerFactory aFactory) {
	hFactory = aFactory;
    }
}
