package brisaren.jade.publish.provider.group;

import brisaren.jade.client.util.JadeClassUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.xml.JadeXmlReaderException;
import brisaren.jade.client.xml.JadeXmlUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.publish.document.JadePublishDocumentInfo;
import brisaren.jade.publish.provider.JadePublishResourceChainingAbstract;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Node;

/**
 * Provider Group d'impression JADE.
 *
 * <p>
 * <table border="1">
 * <tr>
 * <td><b>Element</b></td>
 * <td><b>Attributes</b></td>
 * <td><b>Description</b></td>
 * <td><b>Values</b></td>
 * <td><b>Sample</b></td>
 * </tr>
 * <tr>
 * <td>property</td>
 * <td>name</td>
 * <td>Propriété à analyser</td>
 * <td>property string</td>
 * <td>property name="toto"</td>
 * </tr>
 * </table>
 * </p>
 */
public final class JadePublishResourceImpl extends JadePublishResourceChainingAbstract {
    /**
     * Attribut "name".
     */
    private static final String NAME = "name";
    /**
     * Ellement "property".
     */
    private static final String PROPERTY = "property";

    /**
     * Nom de la propriété à examiner.
     */
    private String propertyName = null;

    /**
     * Constructor for JadePublishResourceImpl.
     *
     * @param resourceName
     *            Nom de la resource associée
     */
    public JadePublishResourceImpl(String resourceName) {
        super(resourceName);
    }

    /**
     * Traitement global du document (l'ensemble).
     *
     * @param docInfo
     *            Informations du document en cours de traitement
     * @param properties
     *            Propriétés complètes du provider
     *
     * @return docInfo, avec les enfants consécutifs de même valeur regroupés
     *
     * @throws Exception
     *             Toutes les exceptions possibles et imaginables!
     */
    @Override
    public JadePublishDocumentInfo _processDocument(JadePublishDocumentInfo docInfo, Properties properties)
            throws Exception {
        // Without a configured property name nothing is grouped and docInfo is returned unchanged.
        if (JadeStringUtil.isBlank(getPropertyName())) {
            return docInfo;
        }

        // No children (null or empty) means there is nothing to merge.
        if ((docInfo.getChildren() == null) || (docInfo.getChildren().size() == 0)) {
            return docInfo;
        }

        String lastValue = null;
        JadePublishDocumentInfo lastChild = null;
        LinkedList<JadePublishDocumentInfo> newChildren = new LinkedList<JadePublishDocumentInfo>();

        // Only consecutive children with the same non-blank value are merged. Example: values A,
        // A, B, A with 2, 3, 1, 4 pages give A (5 pages), B (1 page), A (4 pages).
        for (Iterator<JadePublishDocumentInfo> iter = docInfo.getChildren().iterator(); iter.hasNext();) {
            JadePublishDocumentInfo child = iter.next();
            String propertyValue = null;

            try {
                // A getter named after the property is tried first. The document property is read
                // only when no such getter exists. Any other reflection failure reaches the outer
                // catch and leaves the value null, so that child is kept on its own.
                try {
                    // Tentatives via la présence de getter.
                    Method method = child.getClass()
                            .getMethod(JadeClassUtil.getGetterMethodName(getPropertyName()));
                    Object result = method.invoke(child);
                    if (result != null) {
                        propertyValue = result.toString();
                    }
                } catch (NoSuchMethodException e) {
                    // Tentative via les propriétés.
                    propertyValue = child.getDocumentProperty(getPropertyName());
                }
            } catch (Exception e) {
                JadeCodingUtil.catchException(this, "_processDocument()", e);
            }

            // The first child is always kept, since there is nothing to compare it with yet.
            if (lastChild != null) {
                // A blank value never merges, so the child is always kept as a new entry.
                if (!JadeStringUtil.isBlank(propertyValue)) {
                    if (JadeStringUtil.equals(propertyValue, lastValue, false)) {
                        // The kept child is modified in place to absorb the page count, and the
                        // current child is dropped from the new list.
                        lastChild.setNumberOfPages(lastChild.getNumberOfPages() + child.getNumberOfPages());
                    } else {
                        newChildren.add(child);
                        lastChild = child;
                    }
                } else {
                    newChildren.add(child);
                    lastChild = child;
                }
            } else {
                newChildren.add(child);
                lastChild = child;
            }

            // This runs even for blank values, so a blank child breaks a run: A, blank, A gives
            // three separate children.
            lastValue = propertyValue;
        }

        docInfo.setChildren(newChildren);

        return docInfo;
    }

    /**
     * Getter.
     *
     * @return Valeur de l'attribut
     */
    public String getPropertyName() {
        return propertyName;
    }

    /**
     * Initialisation de la resource.
     *
     * @param properties
     *            Propriétés globales à l'ensemble de la configuration (à lier ou reprendre si besoin)
     * @param extendedProperties
     *            Propriétés propres au provider
     *
     * @exception JadeInitializationException
     *                En cas de problèmes particuliers
     */
    @Override
    protected void initialize(Properties properties, List<Node> extendedProperties) throws JadeInitializationException {
        super.initialize(properties, extendedProperties);

        // Reset first so a re-initialization does not keep the name from an earlier configuration.
        propertyName = null;

        // Each property element overwrites propertyName, even one whose name is blank, so the last
        // matching element decides the result.
        for (Node node : extendedProperties) {
            if (PROPERTY.equalsIgnoreCase(node.getNodeName())) {
                try {
                    Properties nodeProperties = JadeXmlUtil.readNodeProperties(node);

                    propertyName = nodeProperties.getProperty(NAME);
                    if (JadeStringUtil.isBlank(propertyName)) {
                        JadeLogger.warn(this, "    -> incomplete property definition, missing attribute: " + NAME);
                        continue;
                    }

                    if (!Jade.isSilent()) {
                        JadeLogger.info(this, "    - " + PROPERTY + ":");
                        JadeLogger.info(this, "      - " + NAME + "=" + getPropertyName());
                    }
                } catch (JadeXmlReaderException e) {
                    // XML read errors are logged rather than thrown, and initialization goes on
                    // with the remaining nodes.
                    JadeLogger.error(this, e);
                }
            }
        }
    }
}
