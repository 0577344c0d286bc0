/*
 * Keeps a singleton registry that maps each reference key to the Editing annotation declaring it,
 * and reads an output mode for each document type. Classes enter the registry through handleClass
 * or register, and both reject a reference that is already mapped, so each key belongs to one
 * annotation. initialize resets the registry to empty and reads an optional XML export path from
 * the configuration node. publicationMode loads the stored document and turns its flags into a
 * Mode.
 */
package brisaren.jade.editing;

import brisaren.framework.db.paramdoc.FWDDocument;
import brisaren.globall.db.BSession;
import brisaren.globall.db.BrisarenServer;
import brisaren.jade.common.JadeClassLoaderMonitor;
import brisaren.jade.common.JadeException;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.patterns.JadeAbstractService;

import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JadeEditing extends JadeAbstractService implements JadeClassLoaderMonitor {

    /**
     * Output flags for one document type; both stay false unless the stored document sets them to
     * true.
     */
    public class Mode {
        public boolean isFormated = false;
        public boolean isXml = false;

    }

    private static JadeEditing singleton = new JadeEditing();

    private static final String XML_EXPORT_PATH = "xml.export.path";

    public static JadeEditing getInstance() {
        return singleton;
    }

    /**
     * Reference key to its annotation; one annotation is stored under each of its references.
     */
    private Map<String, Editing> infoByReference = new HashMap();

    private String xmlExportPath = "";

    private JadeEditing() {
        super();
    }

    public Map<String, Editing> getInfoByReference() {
        return infoByReference;
    }

    public String getXmlExportPath() {
        return xmlExportPath;
    }

    /**
     * References are checked and stored one at a time, so if the second of three references is a
     * duplicate, the first stays registered when the exception is thrown; classes without the
     * annotation are ignored.
     */
    public void handleClass(Class c) throws JadeInitializationException {
        Annotation ann = c.getAnnotation(Editing.class);
        if (ann != null) {
            Editing e = (Editing) ann;
            for (String ref : e.references()) {
                String fam = e.family();
                if (getInfoByReference().get(ref) != null) {
                    throw new JadeInitializationException(new JadeException(getClass().getName() + " reference " + ref
                            + " allready defined"));
                }
                if (isVerbose()) {
                    JadeLogger.info(this, "Editing annotation found for " + ref + ", " + fam);
                }
                getInfoByReference().put(ref, e);
            }
        }
    }

    @Override
    public synchronized void initialize(Node node) throws JadeInitializationException {
        super.initialize(node);

        // The map is replaced before the null check, so initializing with a null node still drops
        // every earlier registration.
        infoByReference = new HashMap();

        if (node == null) {
            return;
        }

        super.initialize(node);

        Element element;
        Node currentNode;
        NodeList childs;

        // Maintenant, on parcour les éléments descendant
        // et pour chacun, on effectue une action
        childs = node.getChildNodes();

        // Only element children named xml.export.path, in any letter case, are used; other nodes
        // are skipped, and a later matching element overwrites an earlier one.
        for (int i = 0; i < childs.getLength(); i++) {
            currentNode = childs.item(i);

            if (currentNode != null) {
                switch (currentNode.getNodeType()) {
                    case Node.ELEMENT_NODE:
                        // Noeud d'élément, on va l'identifier et effectuer une
                        // action pour celui-ci
                        element = (Element) currentNode;

                        /* Chargement du chemin d'export XML */
                        if (element.getNodeName().equalsIgnoreCase(XML_EXPORT_PATH)) {
                            setXmlExportPath(element.getTextContent().trim());
                            if (isVerbose()) {
                                JadeLogger.info(this, "      - xml export path set to " + getXmlExportPath());
                            }
                        }

                        break;
                }
            }

        }

    }

    public Mode publicationMode(String documentTypeNumber) throws Exception {
        Mode m = new Mode();
        // The lookup runs on a new session of the FRAMEWORK application, connected anonymously.
        BSession session = (BSession) BrisarenServer.getCurrentSystem().getApplication("FRAMEWORK").newSession();
        session._connectAnonymous();
        FWDDocument doc = new FWDDocument();
        doc.setAlternateKey(1);
        doc.setDocTypeNumber(documentTypeNumber);
        doc.setSession(session);

        doc.retrieve();
        // retrieve leaves the document new when no record matches, and that case becomes an
        // exception naming the reference.
        if (doc.isNew()) {
            throw new Exception("Invalid reference : " + documentTypeNumber);
        }
        // Null flags count as false, so a record with no output settings yields a Mode with both
        // fields false.
        if (doc.getIsFormatedOutput() != null && doc.getIsFormatedOutput()) {
            m.isFormated = true;
        }
        if (doc.getIsXmlOutput() != null && doc.getIsXmlOutput()) {
            m.isXml = true;
        }
        return m;
    }

    public void register(Class c) throws Exception {
        Editing ann = (Editing) c.getAnnotation(Editing.class);
        // All references are checked before any is stored, so a conflict on any one leaves the
        // registry unchanged.
        for (String ref : ann.references()) {
            if (getInfoByReference().containsKey(ref)) {
                throw new Exception(getClass().getName() + " annotation for reference " + ref + " allready registred.");
            }
        }
        for (String ref : ann.references()) {
            getInfoByReference().put(ref, ann);
        }
    }

    public void setXmlExportPath(String xmlExportPath) {
        this.xmlExportPath = xmlExportPath;
    }

}
