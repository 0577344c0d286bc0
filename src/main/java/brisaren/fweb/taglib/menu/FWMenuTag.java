/*
 * Renders a session menu as HTML by copying its XML source into a new document next to a generated
 * context and running the XSLT stylesheet menuHtml.xslt over it. doEndTag looks up the menu by
 * display id in the session FWMenuBlackBox, and each failure is written into the page as a div
 * message instead of being thrown. The compiled transformer is static and shared, built lazily and
 * used only while holding the FWMenuTag.class lock. The document builder belongs to each instance
 * and is created on first use.
 */
package brisaren.fweb.taglib.menu;

import brisaren.framework.menu.FWMenuBlackBox;
import brisaren.framework.menu.FWMenuTransformation;
import brisaren.jade.client.util.JadeUtil;
import brisaren.jade.log.JadeLogger;

import java.io.IOException;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class FWMenuTag extends TagSupport {

    /**
     * Shared by all instances; built once in write, and every use of it happens inside a lock on
     * FWMenuTag.class.
     */
    private static Transformer m_xsltTransformer = null;
    private static final long serialVersionUID = 1L;
    private String m_displayId = null;

    private transient DocumentBuilder m_docBuilder = null;

    /**
     * Captured in doEndTag so that reportErrorToUser and the XSLT result can write to the page.
     */
    private transient JspWriter out = null;

    public FWMenuTag() {
        super();
    }

    @Override
    public int doEndTag() throws JspException {
        // Must be set before any call to reportErrorToUser, which writes through this field.
        out = pageContext.getOut();
        HttpSession theHttpSession = pageContext.getSession();
        // If the session attribute is missing, getMenu throws NullPointerException. The generic
        // catch reports it, and because menu stays null the "no menu" message follows as well.
        FWMenuBlackBox menuBB = (FWMenuBlackBox) theHttpSession.getAttribute("objUserMenu");
        FWMenuTransformation menu = null;
        try {
            menu = menuBB.getMenu(m_displayId);
        } catch (IllegalArgumentException e) {
            reportErrorToUser("MenuTag: bad argument [" + m_displayId + "]: " + e.toString());
        } catch (Exception e) {
            reportErrorToUser("couldn't get menu bound to [" + m_displayId
                    + "]. Please ensure that wanted menu exists in the system. ORIGINAL EXCEPTION: " + e.toString());
        }

        if (menu == null) {
            reportErrorToUser("No menu is bound to display [" + m_displayId + "].");
        } else {
            try {
                write(menu);
            } catch (IOException e) {
                JadeLogger.error("Couldn't report exception to user: " + e.toString(), e);
            }
        }
        return Tag.EVAL_PAGE;
    }

    public String getDisplayId() {
        return m_displayId;
    }

    private void initDocBuilder() throws ParserConfigurationException {

        DocumentBuilderFactory docFact = DocumentBuilderFactory.newInstance();
        m_docBuilder = docFact.newDocumentBuilder();

    }

    /**
     * Output is indented HTML in ISO-8859-1 without an XML declaration.
     */
    private void initXsltTransformer() throws IOException, TransformerConfigurationException {
        TransformerFactory tFact = TransformerFactory.newInstance();
        Source xsltSource = new StreamSource(JadeUtil.getBrisarenInputStream("menuHtml.xslt"));


        m_xsltTransformer = tFact.newTransformer(xsltSource);
        m_xsltTransformer.setOutputProperty(OutputKeys.INDENT, "yes");
        m_xsltTransformer.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
        m_xsltTransformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        m_xsltTransformer.setOutputProperty(OutputKeys.METHOD, "html");

    }

    @Override
    public void release() {
        super.release();
        // Clears the display id so a reused handler does not keep the previous value.
        m_displayId = null;
    }

    private void reportErrorToUser(String error) {
        try {
            out.write("<div>" + error + "</div>");
        } catch (IOException e) {
            JadeLogger.error("Couldn't report exception to user: " + e.toString(), e);
        }
    }

    public void setDisplayId(String newDisplayId) {
        m_displayId = newDisplayId;
    }

    private void write(FWMenuTransformation aMenu) throws IOException, JspTagException {
        try {

            // The null check runs inside the lock, so only one thread builds the transformer.
            synchronized (FWMenuTag.class) {
                if (m_xsltTransformer == null) {
                    initXsltTransformer();
                }
            }

            if (m_docBuilder == null) {
                initDocBuilder();
            }

            Document doc = m_docBuilder.newDocument();
            Element rootElement = doc.createElement("document");
            doc.appendChild(rootElement);

            // Passes a null parameter map, unlike the selector tag, which passes its overrides.
            aMenu.createContext(doc, rootElement, null);
            Element origNode = aMenu.getXMLSource();
            synchronized (origNode) {
                Node newNodeToCopy = doc.importNode(origNode, true);
                rootElement.appendChild(newNodeToCopy);

                Source s = new DOMSource(doc);
                // The transformation streams straight into the JSP writer.
                Result r = new StreamResult(out);
                synchronized (FWMenuTag.class) {
                    m_xsltTransformer.transform(s, r);
                }
            }


        } catch (TransformerConfigurationException e) {
            reportErrorToUser("Unexpected error writing menu popup (transformer configuration exception: "
                    + e.toString());
        } catch (ParserConfigurationException e) {
            reportErrorToUser("Unexpected error writing menu popup (parser configuration exception: " + e.toString());
        } catch (TransformerException e) {
            reportErrorToUser("Unexpected error writing menu popup (transformer exception: " + e.toString());
        } catch (IOException e) {
            reportErrorToUser("IO Error: " + e.toString());
        } catch (Exception e) {
            // Any other exception gives a generic message naming only the display id.
            reportErrorToUser("Error(s) occured while accessing menu mapped to[" + m_displayId
                    + "]. Maybe a ser/deser problem...");
        }
    }
}
