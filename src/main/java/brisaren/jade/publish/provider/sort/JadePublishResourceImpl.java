package brisaren.jade.publish.provider.sort;

import com.lowagie.text.pdf.PdfReader;

import brisaren.jade.client.util.JadeClassUtil;
import brisaren.jade.client.util.JadeConversionUtil;
import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeSortedList;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.xml.JadeXmlReaderException;
import brisaren.jade.client.xml.JadeXmlUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.fs.JadeFsFacade;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.pdf.JadePdfUtil;
import brisaren.jade.publish.document.JadePublishDocumentInfo;
import brisaren.jade.publish.provider.JadePublishResourceChainingAbstract;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Node;

/**
 * This resource reads a pdf document to group the pages of it according to the property the archive document defines
 * (identifier, content, id, code, etc.). The pages with the same value of the properties will be grouped. <br/>
 * The archive is dismantled into the pages and groups them into documents grouped of pages with the same property
 * value. The final (compiled) pdf is then passed to the next resource in the chain.
 *
 */
public final class JadePublishResourceImpl extends JadePublishResourceChainingAbstract {
    /**
     * These are the attribute and element names read from the property element during initialize.
     */
    private static final String NAME = "name";
    private static final String ORDER = "order";
    private static final String ORDER_ASC = "asc";
    private static final String ORDER_DESC = "desc";
    private static final String PROPERTY = "property";
    private boolean ascending = true;
    private String propertyName = null;

    /**
     * Constructor <br/>
     * 
     * @see JadePublishResourceChainingAbstract#JadePublishResourceChainingAbstract(String)
     */
    public JadePublishResourceImpl(String resourceName) {
        super(resourceName);
    }

    /**
     * Converts the Pdf file document <code>docInfo</code> according to the sorting property defined for this
     * resource.<br/>
     * <br/>
     * <b>IMPORTANT</b>: the temporary filename will be overwrite if the file with the same name already exist at the
     * time of execution.<br/>
     * 
     * @see JadePublishResourceChainingAbstract#_processDocument(JadePublishDocumentInfo, Properties)
     * 
     * @param docInfo
     *            the document to process, <b>must</b> be a pdf file.
     * @return the processed document
     */
    @Override
    public JadePublishDocumentInfo _processDocument(JadePublishDocumentInfo docInfo, Properties properties)
            throws Exception {
        // Only PDFs, judged by the original file name, are sorted, and only when a property name
        // is configured and child documents exist. Otherwise docInfo passes through unchanged.
        if ("pdf".equalsIgnoreCase(JadeFilenameUtil.extractFilenameExtension(docInfo.getOriginalFileName()))
                && !JadeStringUtil.isBlank(getPropertyName()) && docInfo.getChildren() != null
                && docInfo.getChildren().size() > 0) {
            Map<String, JadePublishResourceSortedDocument> files = new HashMap<String, JadePublishResourceSortedDocument>();
            PdfReader reader = new PdfReader(docInfo.getCurrentPathName());
            reader.consolidateNamedDestinations();
            // The children own consecutive page runs in list order, each getNumberOfPages long.
            // For example, children of 2 and 3 pages map pages 1-2 to the first child and pages
            // 3-5 to the second.
            int pages = reader.getNumberOfPages();
            int currentPage = 0;
            JadePublishDocumentInfo currentChild = null;
            int currentChildIndex = 0;
            int currentChildPage = 0;
            if (docInfo.getChildren().size() > 0) {
                currentChild = docInfo.getChildren().get(currentChildIndex);
            }
            // currentPage is incremented before use, so pages are visited 1-based, as PdfReader
            // expects.
            while (currentPage < pages) {
                currentPage++;

                // read property
                String propertyValue = "";
                if (null != currentChild) {
                    try {
                        try {
                            // The value comes from a getter derived from the property name. When
                            // the child class has no such getter, the child's document property is
                            // used instead.
                            Method method = currentChild.getClass().getMethod(
                                    JadeClassUtil.getGetterMethodName(getPropertyName()));
                            Object result = method.invoke(currentChild);

                            if (result != null) {
                                propertyValue = result.toString();
                            }
                        } catch (NoSuchMethodException e) {
                            propertyValue = currentChild.getDocumentProperty(getPropertyName());
                        }
                    } catch (Exception e) {
                        // Any other failure is logged, and the page falls into the blank-value
                        // group.
                        JadeCodingUtil.catchException(this, "_processDocument()", e);
                    }
                }
                // Null and blank values share the "" key. Pages past the last child's page run
                // have no child and also land there.
                if (JadeStringUtil.isBlank(propertyValue)) {
                    propertyValue = "";
                }

                // check for an existing document
                JadePublishResourceSortedDocument doc = files.get(propertyValue);
                // One temporary output is opened per distinct value, on the first page that
                // carries it.
                if (null == doc) {
                    // create new one.
                    doc = new JadePublishResourceSortedDocument();
                    doc.setKey(propertyValue);
                    doc.openOutput(reader);
                    files.put(propertyValue, doc);
                }

                // add pages
                doc.getWriter().addPage(doc.getWriter().getImportedPage(reader, currentPage));
                doc.getOutput().flush();

                // associate document info only once.
                if (!doc.getDocInfos().contains(currentChild)) {
                    doc.getDocInfos().add(currentChild);
                }

                // next child
                if (null != currentChild) {
                    currentChildPage++;
                    // A child's run ends when its page count is reached. A child reporting zero
                    // pages still consumes one page, because the counter is incremented before the
                    // test.
                    if (currentChildPage >= currentChild.getNumberOfPages()) {
                        currentChildIndex++;
                        currentChildPage = 0;
                        if (currentChildIndex < docInfo.getChildren().size()) {
                            currentChild = docInfo.getChildren().get(currentChildIndex);
                        } else {
                            currentChild = null;
                        }
                    }
                }
            }

            // create result list
            JadeSortedList list = new JadeSortedList();
            for (Iterator iter = files.values().iterator(); iter.hasNext();) {
                list.add(iter.next());
            }
            files.clear();

            // remove all child document
            docInfo.getChildren().clear();

            // and it to the main filename (keeping it for reuse)
            JadeFsFacade.delete(docInfo.getCurrentPathName());
            String pathname = JadeFilenameUtil.addOrReplaceFilenameSuffixUID(docInfo.getCurrentPathName());
            docInfo.setCurrentPathName(pathname);

            // copy files again, in descending order if asked
            List<Object> ordered = new LinkedList<Object>(list);
            if (!isAscending()) {
                Collections.reverse(ordered);
            }
            List<String> filenames = new LinkedList<String>();
            for (Iterator iter = ordered.iterator(); iter.hasNext();) {
                JadePublishResourceSortedDocument doc = (JadePublishResourceSortedDocument) iter.next();
                // The filename must be read before closeOutput, which resets it to null.
                filenames.add(doc.getFilename());
                doc.closeOutput();

                for (Iterator infos = doc.getDocInfos().iterator(); infos.hasNext();) {
                    JadePublishDocumentInfo info = (JadePublishDocumentInfo) infos.next();
                    // Children are rebuilt in group order, matching the page order of the merged
                    // file.
                    docInfo.addChild(info);
                }
            }

            // The group files are merged in the same order as the children added above.
            JadePdfUtil.merge(docInfo.getCurrentPathName(), JadeConversionUtil.toStringArray(filenames), null);
        }

        return docInfo;
    }

    /**
     * Returns the property name used to sort documents this resource point handles.<br/>
     * 
     * @return property name used to group the pages, or null if none is defined
     */
    public String getPropertyName() {
        return propertyName;
    }

    /**
     * Initialize this resource point using the extended properties defined in <code>extendedProperties</code> for each
     * matching &lt;extended-property&gt; element from this class XML rule section definition.<br/>
     * 
     * @see JadePublishResourceChainingAbstract#initialize(Properties, List)
     * @see JadeXmlUtil#readNodeProperties(Node)
     */
    @Override
    protected void initialize(Properties properties, List<Node> extendedProperties) throws JadeInitializationException {
        super.initialize(properties, extendedProperties);
        // Reset first so a re-initialization without a property element disables sorting. With
        // several property elements, the last one decides, and one without a name leaves the name
        // blank.
        propertyName = null;
        ascending = true;

        for (Node node : extendedProperties) {
            if (PROPERTY.equalsIgnoreCase(node.getNodeName())) {
                try {
                    Properties nodeProperties = JadeXmlUtil.readNodeProperties(node);
                    propertyName = nodeProperties.getProperty(NAME);
                    if (!JadeStringUtil.isBlank(propertyName)) {
                        if (!Jade.isSilent()) {
                            JadeLogger.info(this, "    - " + PROPERTY + ":");
                            JadeLogger.info(this, "      - " + NAME + "=" + getPropertyName());
                        }
                        String order = nodeProperties.getProperty(ORDER, ORDER_ASC);
                        // Only "desc" (any case) selects descending order. A missing or any other
                        // value means ascending.
                        ascending = !ORDER_DESC.equalsIgnoreCase(order);
                        if (!Jade.isSilent()) {
                            JadeLogger.info(this, "      - " + ORDER + "=" + (isAscending() ? "asc" : "desc"));
                        }
                    } else {
                        JadeLogger.warn(this, "    -> incomplete property definition, missing attribute: " + NAME);
                    }
                } catch (JadeXmlReaderException e) {
                    // A property element that cannot be read is logged and skipped.
                    JadeLogger.error(this, e);
                }
            }
        }
    }

    /**
     * Returns if the sorting order is "ascending" or not.<br/>
     * 
     * @return true if the order is "ascending", false otherwise
     */
    public boolean isAscending() {
        return ascending;
    }

}
