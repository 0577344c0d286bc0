/*
 * Writes indented XML text to a PrintWriter through small static steps, each of which takes and
 * returns the current indent depth. openNode indents and writes "<name", raising the depth.
 * Callers then add attributes with addAttr and finish with closeTag, or with the unnamed closeNode
 * for a self-closing element. Elements left open are ended by the named closeNode, which lowers
 * the depth again. Callers must pass each returned depth into the next call so nesting stays
 * aligned.
 */
package brisaren.jade.ged.adapter.ecm;

import java.io.PrintWriter;

/**
 * Apart from caller-supplied names, values and lines, the punctuation constants here are the only
 * text the methods below write.
 */
public final class JadeGedAdapterXmlHelper {

    public static final String ATTR_ADD_FOLDER_ID = "FolderId";
    public static final String ATTR_ADD_TYPE = "Type";
    public static final String ATTR_INFO_CREATION_DATE = "CreationDate";
    public static final String ATTR_INFO_CREATION_TIME = "CreationTime";
    public static final String ATTR_INFO_DEPARTMENT = "Department";
    public static final String ATTR_INFO_DOCUMENT_TYPE = "Type";
    public static final String ATTR_INFO_FINAL = "Final";
    public static final String IMPORT_SHARING_ROOT = "XDOCImportInput-";
    public static final String IMPORT_XML_FOLDER = "XML";
    public static final String INDEX_FILE_EXTENSION = ".IXX";
    public static final String NODE_ADD = "Add";
    public static final String NODE_DESCRIPTION = "Description";
    public static final String NODE_DOCUMENT = "Document";
    public static final String NODE_FOLDERS = "Folders";
    public static final String NODE_INDEXATION = "Indexation";
    public static final String NODE_INFO = "Info";
    public static final String NODE_KEYWORDS = "Keywords";
    public static final String NODE_VALUE = "Value";
    public static final String NODE_XDOC = "XDOC";
    public static final String XML_CLOSE_TAG = ">";
    public static final String XML_END_TAG = "/";
    public static final String XML_EQUALS = "=";
    public static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>";
    public static final String XML_NEWLINE = "\n";
    public static final String XML_OPEN_TAG = "<";
    public static final String XML_SPACE = " ";
    public static final String XML_STRING_SEPARATOR = "\"";
    public static final String XML_TAB = "\t";

    /**
     * Writes ` name="value"` on the current line without changing the depth. It must come after
     * openNode and before the tag is closed, and the value is written as given.
     */
    protected static int addAttr(PrintWriter writer, String attrName, String attrValue, int tab) {
        tab = write(writer, JadeGedAdapterXmlHelper.XML_SPACE, tab);
        tab = write(writer, attrName, tab);
        tab = write(writer, JadeGedAdapterXmlHelper.XML_EQUALS, tab);
        tab = write(writer, JadeGedAdapterXmlHelper.XML_STRING_SEPARATOR, tab);
        tab = write(writer, attrValue, tab);
        tab = write(writer, JadeGedAdapterXmlHelper.XML_STRING_SEPARATOR, tab);

        return tab;
    }

    /**
     * Writes an indented "<name>" line and leaves the depth one higher, so it must be matched by
     * the named closeNode.
     */
    protected static int addNode(PrintWriter writer, String nodeName, int tab) {
        tab = openNode(writer, nodeName, tab);

        tab = closeTag(writer, tab);

        return tab;
    }

    /**
     * The net depth is unchanged: openNode adds one and the decrement at the end removes it.
     * Example at depth 1 with name Value and text x: it writes a newline, one tab, then
     * "<Value>x</Value>" and a newline, and returns 1.
     */
    protected static int addNodeWithValue(PrintWriter writer, String nodeName, String nodeValue, int tab) {
        tab = newLine(writer, tab);
        tab = openNode(writer, nodeName, tab);

        tab = write(writer, JadeGedAdapterXmlHelper.XML_CLOSE_TAG, tab);
        tab = write(writer, nodeValue, tab);
        tab = write(writer, JadeGedAdapterXmlHelper.XML_OPEN_TAG, tab);
        tab = write(writer, JadeGedAdapterXmlHelper.XML_END_TAG, tab);
        tab = write(writer, nodeName, tab);

        tab = closeTag(writer, tab);
        tab--;

        return tab;
    }

    /**
     * Emits one tab character per depth level; a depth of 0 or less writes nothing.
     */
    private static void addTab(PrintWriter writer, int tab) {

        for (int i = 0; i < tab; i++) {
            JadeGedAdapterXmlHelper.write(writer, JadeGedAdapterXmlHelper.XML_TAB, tab);
        }
    }

    /**
     * Ends a self-closing element started by openNode: it writes "/>" and a newline, and returns
     * the depth to its value before openNode.
     */
    protected static int closeNode(PrintWriter writer, int tab) {

        tab--;
        tab = write(writer, JadeGedAdapterXmlHelper.XML_END_TAG, tab);

        tab = closeTag(writer, tab);

        return tab;
    }

    /**
     * Closes an element opened with addNode. The depth is lowered first so the end tag lines up
     * with its start tag; for example, depth 2 after addNode at 1 writes one tab and then
     * "</name>".
     */
    protected static int closeNode(PrintWriter writer, String nodeName, int tab) {

        tab--;

        addTab(writer, tab);

        tab = write(writer, JadeGedAdapterXmlHelper.XML_OPEN_TAG, tab);
        tab = write(writer, JadeGedAdapterXmlHelper.XML_END_TAG, tab);
        tab = write(writer, nodeName, tab);

        tab = closeTag(writer, tab);

        return tab;
    }

    protected static int closeTag(PrintWriter writer, int tab) {

        tab = write(writer, JadeGedAdapterXmlHelper.XML_CLOSE_TAG, tab);

        tab = newLine(writer, tab);

        return tab;
    }

    /**
     * Like closeTag, but the next output continues on the same line.
     */
    protected static int closeTagWithoutNewLine(PrintWriter writer, int tab) {

        tab = write(writer, JadeGedAdapterXmlHelper.XML_CLOSE_TAG, tab);

        return tab;
    }

    protected static int newLine(PrintWriter writer, int tab) {
        tab = write(writer, JadeGedAdapterXmlHelper.XML_NEWLINE, tab);

        return tab;
    }

    protected static int openNode(PrintWriter writer, String nodeName, int tab) {
        addTab(writer, tab);

        tab = write(writer, JadeGedAdapterXmlHelper.XML_OPEN_TAG, tab);
        tab = write(writer, nodeName, tab);

        tab++;
        // ajoute une tabulation. les ajouts subportent de nouveaux noeuds
        return tab;
    }

    /**
     * Every other method writes through this one. It returns the depth untouched, which lets calls
     * chain as tab = write(...).
     */
    protected static int write(PrintWriter writer, String text, int tab) {
        writer.print(text);
        return tab;
    }

    /**
     * Writes a caller-supplied raw line at the current depth without changing the depth.
     */
    protected static int writeLine(PrintWriter writer, String line, int tab) {
        addTab(writer, tab);

        tab = write(writer, line, tab);

        tab = write(writer, JadeGedAdapterXmlHelper.XML_NEWLINE, tab);

        return tab;
    }

    // private de point d'entree
    private JadeGedAdapterXmlHelper() {
    }
}
