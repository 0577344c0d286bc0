/*
 * Called once per opening tag with its qualified name to supply that tag's handler.
 */
package brisaren.jade.xml.sax;

/**
 * cette classe va créer et initaliser les classes liées à chaque nom de tag
 */

public interface JadeSAXTagHandlerFactory {
    public JadeSAXTagHandler createTagHandler(String tagName);
}
