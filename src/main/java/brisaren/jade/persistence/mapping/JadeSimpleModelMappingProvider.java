/*
 * Builds the SQL definition of one simple model from the simple-model DOM elements collected by
 * class name. When the element has an extend attribute, the parent's definition is built first by
 * recursion, and the child's own table, fields, search definitions and order-by are then added to
 * that same object. getModelDefinition reads each direct child element and dispatches on its tag
 * name. Column definitions go through handleAttributes, while search definitions and order-by are
 * passed to helpers of JadeAbstractModelMappingProvider. The class keeps no state and cannot be
 * instantiated.
 */
package brisaren.jade.persistence.mapping;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.persistence.sql.JadeSqlFieldType;
import brisaren.jade.persistence.sql.JadeSqlModelDefinition;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Effectue le chargement des caractéristiques d'un modèle simple (mapping de la table SQL).
 * 
 */
public final class JadeSimpleModelMappingProvider extends JadeAbstractModelMappingProvider {

    /**
     * Construit la définition SQL d'un modèle simple à partir de son élément simple-model (et de celui du modèle
     * étendu, le cas échéant).
     */
    protected static JadeSqlModelDefinition getModelDefinition(String className, Map simpleModelsNodes)
            throws JadeInitializationException {
        // A null map or an empty class name yields null rather than an exception.
        if ((simpleModelsNodes == null) || JadeStringUtil.isEmpty(className)) {
            return null;
        }

        // Looks up the element by exact class name; a name that was never collected, or a node
        // that is not an Element, also yields null.
        Node simpleModelNode = (Node) simpleModelsNodes.get(className);
        if (simpleModelNode == null) {
            return null;
        } else if (!(simpleModelNode instanceof Element)) {
            return null;
        }

        Element simpleModelElement = (Element) simpleModelNode;
        JadeSqlModelDefinition sqlModelDefinition = null;

        String extendClassName = simpleModelElement.getAttribute(JadeModelMappingTagNames.ATT_EXTEND);
        if (!JadeStringUtil.isEmpty(extendClassName)) {
            // Recursion builds the parent first, so along a chain C extends B extends A, the
            // definition for A is created and B's and then C's entries are added to it. The
            // returned object therefore carries the parent's table and columns as well as the
            // child's.
            sqlModelDefinition = getModelDefinition(extendClassName, simpleModelsNodes);
            // The from clause is pointed at the child class, and the parent's name is recorded so
            // that the initialize method of JadeModelMappingProvider can later find the parent
            // entry.
            sqlModelDefinition.getSqlFromDefinition().setFromRefClassName(className);
            // On enregistre le modèle étendu
            sqlModelDefinition.setExtendedModel(extendClassName);
        } else {
            sqlModelDefinition = new JadeSqlModelDefinition();
        }

        NodeList childs = simpleModelElement.getChildNodes();
        String description = "";
        // getElementsByTagName searches all descendants, not only direct children. The description
        // is kept only when exactly one such element exists, and it is the value of its first
        // child node; with zero or several matches the empty string is used.
        if (simpleModelElement.getElementsByTagName("description").getLength() == 1) {
            description = ((Element) simpleModelElement.getElementsByTagName("description").item(0)).getChildNodes()
                    .item(0).getNodeValue();
        }
        // Only direct children are visited, in document order. Each column registration reads
        // getTableDefinition at the moment it runs, so the position of table relative to fields
        // decides which table the columns are registered against.
        for (int i = 0; i < childs.getLength(); i++) {

            if (childs.item(i) instanceof Element) {
                Element childElement = (Element) childs.item(i);

                if (JadeModelMappingTagNames.TAG_TABLE.equals(childElement.getNodeName())) {
                    String name = childElement.getAttribute(JadeModelMappingTagNames.ATT_NAME);

                    if (JadeStringUtil.isEmpty(name)) {
                        throw new JadeInitializationException("Unable to initialize simple model (" + className
                                + "), the name of the table tag is mandatory and is not defined!");
                    }

                    // Absent attributes take defaults: hasSpy true, hasCreationSpy false,
                    // alwaysIncrementPrimaryKey true. Boolean.valueOf is true only for "true" in
                    // any case, so a value such as "yes" becomes false.
                    String hasSpy = childElement.getAttribute(JadeModelMappingTagNames.ATT_HAS_SPY);
                    if (JadeStringUtil.isEmpty(hasSpy)) {
                        hasSpy = Boolean.toString(true);
                    }
                    String hasCreationSpy = childElement.getAttribute(JadeModelMappingTagNames.ATT_HAS_CREATION_SPY);
                    if (JadeStringUtil.isEmpty(hasCreationSpy)) {
                        hasCreationSpy = Boolean.toString(false);
                    }
                    String alwaysIncrementPK = childElement.getAttribute(JadeModelMappingTagNames.ATT_ALWAYS_INCR_PK);
                    if (JadeStringUtil.isEmpty(alwaysIncrementPK)) {
                        alwaysIncrementPK = Boolean.toString(true);
                    }

                    sqlModelDefinition.registerTableDefinition(name, description, Boolean.valueOf(hasSpy),
                            Boolean.valueOf(hasCreationSpy), Boolean.valueOf(alwaysIncrementPK), className, Boolean.TRUE);

                } else if (JadeModelMappingTagNames.TAG_FIELDS.equals(childElement.getNodeName())) {

                    handleAttributes(className, sqlModelDefinition, childElement);

                } else if (JadeModelMappingTagNames.TAG_SEARCH_DEFINITION.equals(childElement.getNodeName())) {

                    // Each search definition receives its own empty map, so nothing collected
                    // while handling one search definition is shared with the next.
                    JadeAbstractModelMappingProvider.handleSearchDefinition(className, sqlModelDefinition,
                            childElement, new HashMap());

                } else if (JadeModelMappingTagNames.TAG_ORDER_BY.equals(childElement.getNodeName())) {

                    JadeAbstractModelMappingProvider.handleOrderBy(className, sqlModelDefinition, childElement);

                }

            }
        }

        return sqlModelDefinition;
    }

    /**
     * Calcul de l'ensemble des attributs d'un modèle simple (chargement des définitions des colonnes).
     * 
     * @param className le nom de la classe du modèle à initialiser
     * @param sqlModelDefinition la définition des contenus du modèle à initialiser
     * @param attributesElement le DOM Element <fields> devant contenir l'ensemble des définitions <field> et
     *            <primary-key>
     * 
     * @throws JadeInitializationException si une erreur d'initialisation survient
     */
    private static void handleAttributes(String className, JadeSqlModelDefinition sqlModelDefinition,
            Element attributesElement) throws JadeInitializationException {
        // A null fields element adds nothing.
        if (attributesElement == null) {
            return;
        }

        NodeList childs = attributesElement.getChildNodes();
        for (int i = 0; i < childs.getLength(); i++) {
            if (childs.item(i) instanceof Element) {
                Element childElement = (Element) childs.item(i);

                // Child elements other than field and primary-key are skipped without error.
                if (JadeModelMappingTagNames.TAG_FIELD.equals(childElement.getNodeName())
                        || JadeModelMappingTagNames.TAG_PRIMARY_KEY.equals(childElement.getNodeName())) {

                    // Validation de l'existance des attributs name et type
                    String name = childElement.getAttribute(JadeModelMappingTagNames.ATT_NAME);
                    if (JadeStringUtil.isEmpty(name)) {
                        throw new JadeInitializationException("Unable to initialize simple model (" + className
                                + "), the name of the attribute tag is mandatory and is not defined!");
                    }
                    // type is mandatory only for field; a primary-key may omit it and then takes
                    // the non-BLOB branch below.
                    String type = childElement.getAttribute(JadeModelMappingTagNames.ATT_TYPE);
                    if (JadeStringUtil.isEmpty(type)
                            && JadeModelMappingTagNames.TAG_FIELD.equals(childElement.getNodeName())) {
                        throw new JadeInitializationException("Unable to initialize simple model (" + className
                                + "), the type of the attribute tag is mandatory and is not defined!");
                    }
                    String comment = childElement.getAttribute(JadeModelMappingTagNames.ATT_COMMENT);

                    // Traitement d'un champs de type BLOB
                    if (JadeSqlFieldType.BLOB.getType().equals(type)) {
                        // A BLOB field needs no column attribute. The third argument joins class
                        // name and field name with an underscore, so class a.B and field photo
                        // give "a.B_photo".
                        sqlModelDefinition.registerBlobFieldDefinition(name, comment, className + '_' + name);
                    } else {

                        // For every non-BLOB entry, primary keys included, the column attribute is
                        // mandatory.
                        String column = childElement.getAttribute(JadeModelMappingTagNames.ATT_COLUMN);
                        if (JadeStringUtil.isEmpty(column)) {
                            throw new JadeInitializationException("Unable to initialize simple model (" + className
                                    + "), the column name's attribute of the attribute tag is mandatory and is not defined!");
                        }
                        String dataType = childElement.getAttribute(JadeModelMappingTagNames.ATT_DATA_TYPE);

                        if (JadeModelMappingTagNames.TAG_PRIMARY_KEY.equals(childElement.getNodeName())) {
                            // A primary key is registered without dataType or mandatory, even when
                            // those attributes are present.
                            sqlModelDefinition.registerPrimaryKey(name, column,
                                    sqlModelDefinition.getTableDefinition(), comment, Boolean.TRUE);
                        } else {
                            // mandatory defaults to false when the attribute is absent; when
                            // present, only "true" in any case gives true.
                            Boolean mandatory = Boolean.FALSE;
                            String mandatoryValue = childElement.getAttribute(JadeModelMappingTagNames.ATT_MANDATORY);
                            if (!JadeStringUtil.isEmpty(mandatoryValue)) {
                                mandatory = Boolean.valueOf(mandatoryValue);
                            }
                            sqlModelDefinition.registerFieldDefinition(name, column, type,
                                    sqlModelDefinition.getTableDefinition(), comment, dataType, Boolean.TRUE, mandatory);
                        }
                    }
                }
            }
        }
    }

    /**
     * Empêche l'instanciation d'une instance de la classe JadeSimpleModelMappingProvider.
     */
    private JadeSimpleModelMappingProvider() {
        super();

    }

}
