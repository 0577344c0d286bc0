/*
 * Builds a tree of tag handlers while a SAX parser reads a document. For each opening tag the
 * factory supplies a handler, which is pushed on a stack, linked to the handler below it as parent
 * (or kept as root when there is none) and given its attributes. When the tag closes, the popped
 * handler receives the collected text and then its end notification. One instance holds the state
 * of a single parse.
 */
package brisaren.jade.xml.sax;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class JadeSAXHandler extends DefaultHandler {
    /**
     * Reset at every start and end tag, so an element receives only the text that follows its last
     * closing child.
     */
    private String currentChars = "";
    // stack contenant les différents éléments ouverts.
    private JadeSAXTagStack elements;
    private boolean firstElement;
    private JadeSAXTagHandler rootElement;
    private JadeSAXTagHandlerFactory tagHandlerFactory;

    /**
     * Créez une nouvelle instance de la classe <code>JadeSAXHandler</code>.
     */
    JadeSAXHandler(JadeSAXTagHandlerFactory thFact) {
	super();
	elements = new JadeSAXTagStack();
	rootElement = null; // l'objet root
	firstElement = true;
	tagHandlerFactory = thFact;
    }

    /**
     * Permet de récolter le texte d'une balise
     */
    @Override
    public void characters(char[] ch, int start, int length)
	    throws SAXException {
	super.characters(ch, start, length);
	// A parser may split one run of text over several calls, so the pieces are appended rather
	// than replaced.
	currentChars += new String(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
	    throws SAXException {
	// With well-formed XML the top handler belongs to the tag being closed; the text is delivered
	// before onTagEnd so the handler has it when it finishes.
	JadeSAXTagHandler element = elements.pop();
	element.handleChars(currentChars);
	element.onTagEnd();
	currentChars = "";
	super.endElement(uri, localName, qName);
    }

    /**
     * Permet de récuperer l'objet root
     * 
     * @return <code>JadeSAXTagHandler</code>
     */
    public JadeSAXTagHandler getRootElement() {
	return rootElement;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
	    Attributes attributes) throws SAXException {
	String className = qName;

	if (className == null) {
	    throw new SAXException(
		    "Impossible de déterminer le nom de la classe à partir du QName NULL");
	}
	JadeSAXTagHandler handlerClass = tagHandlerFactory
		.createTagHandler(className);
	elements.push(handlerClass);
	if (firstElement) {
	    firstElement = false;
	}
	// Pushing first makes this handler the top, so getParent returns the handler just beneath it,
	// which belongs to the enclosing tag.
	JadeSAXTagHandler parent = elements.getParent(handlerClass);
	if (parent != null) {
	    handlerClass.setParent(parent);
	} else {
	    // Only a tag opened on an empty stack has no parent; in a well-formed document that is the
	    // document element.
	    rootElement = handlerClass;
	}
	// SAX parsers may reuse the Attributes object after this call returns, so a handler that needs
	// the values later must copy them here.
	handlerClass.setAttributes(attributes);
	currentChars = "";
	super.startElement(uri, localName, qName, attributes);
    }
}
