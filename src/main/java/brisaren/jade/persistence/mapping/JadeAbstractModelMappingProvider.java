package brisaren.jade.persistence.mapping;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.persistence.sql.JadeAbstractSqlModelDefinition;
import brisaren.jade.persistence.sql.JadeSqlFieldDefinition;
import brisaren.jade.persistence.sql.JadeSqlModelDefinition;
import brisaren.jade.persistence.sql.JadeSqlOrderByTypes;
import brisaren.jade.persistence.sql.JadeSqlOrderDefinition;
import brisaren.jade.persistence.sql.JadeSqlSearchGroupDefinition;
import brisaren.jade.persistence.sql.JadeSqlSearchLiteralInstruction;
import brisaren.jade.persistence.sql.JadeSqlTableDefinition;
import brisaren.jade.persistence.sql.JadeSqlWhereDefinition;
import brisaren.jade.persistence.sql.JadeSqlWhereDefinitionRegisterGroup;

import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Classe de base pour le mapping des modèles (en utilisant XML)
 */
public class JadeAbstractModelMappingProvider {

    /**
     * Donne l'alias d'une table donnée
     * 
     * @param tablesContainer
     *            Conteneur de mappage des tables
     * @param tableDefinition
     *            Définition de la table
     * @return l'alias généré pour cette table
     */
    protected static String getTableAlias(Map tablesContainer, JadeSqlTableDefinition tableDefinition) {
        // Alias de la table à générer
        String tableAlias = "";
        // valeur courante de l'identifiant de la table
        int currentValue = 0;
        // si l'id de la table est déjà dans la liste
        if (tablesContainer.containsKey(tableDefinition.getTableName())) {
            // récupérer l'id
            currentValue = ((Integer) tablesContainer.get(tableDefinition.getTableName())).intValue();
        }
        // incrémenter la valeur pour le prochain appel
        currentValue++;
        // générer l'alias de la table (nomDeTable1, nomDeTable2)
        tableAlias = tableDefinition.getTableName() + currentValue;
        // sauvegarder l'id de la table
        tablesContainer.put(tableDefinition.getTableName(), new Integer(currentValue));

        // One counter per table name is kept in tablesContainer, so repeated declarations of the
        // same table get distinct aliases: the first call for table T returns "T1", the next "T2".
        // All aliases that must stay distinct have to share the same container.
        return tableAlias;
    }

    /**
     * Préparer le mapping des champs utilisés dans le tri
     * 
     * @param className
     *            nom de la classe
     * @param sqlModelDefinition
     *            la définition du modèle sql
     * @param orderByElement
     *            l'élément de définition du tri
     */
    protected static void handleOrderBy(String className, JadeAbstractSqlModelDefinition sqlModelDefinition,
            Element orderByElement) throws JadeInitializationException {

        // si le order-by n'est pas défini
        if (orderByElement == null) {
            // ne rien faire
            return;
        }

        // récupérer le nom du order by
        String name = orderByElement.getAttribute("name");
        // si le nom n'est pas défini
        if (JadeStringUtil.isEmpty(name)) {
            // remplacer le nom par la valeur globale
            name = "default";
        }
        // enregistrer le tri
        JadeSqlOrderDefinition orderDefinition = sqlModelDefinition.registerOrderDefinition(name);

        // récupérer tous les enfants du tri
        NodeList childs = orderByElement.getChildNodes();
        // parcourir tous les enfants du tri
        for (int i = 0; i < childs.getLength(); i++) {
            // si l'enfant est un élément
            if (childs.item(i) instanceof Element) {
                // Child nodes include whitespace text and comments, so only elements are looked
                // at. Elements other than order-field are ignored.
                Element childElement = (Element) childs.item(i);

                // si l'élément est un order-field
                if ("order-field".equals(childElement.getNodeName())) {
                    // récupérer la définition de champs
                    String fieldRef = childElement.getAttribute("field-ref");
                    // récupérer l'ordre
                    String order = childElement.getAttribute("order");
                    // si la référence au champs n'est pas définie
                    if (JadeStringUtil.isEmpty(fieldRef)) {
                        // lancer une exception
                        throw new JadeInitializationException("Unable to initialize model (" + className
                                + "), the field reference of an order field is not "
                                + "defined and is mandatory!");
                    }
                    // si l'ordre n'est pas défini
                    if (JadeStringUtil.isEmpty(order)) {
                        // DOM getAttribute returns an empty string for an absent attribute, so a
                        // missing order falls back to ascending. Fields are registered in document
                        // order.
                        order = JadeSqlOrderByTypes.ASC.getOrder();
                    }
                    // récupérer la définition de champ correspondant au nom
                    JadeSqlFieldDefinition field = sqlModelDefinition.getFieldDefinition(fieldRef);
                    // si le champs n'a pas été trouvé
                    if (field == null) {
                        // lancer une exception
                        throw new JadeInitializationException("Unable to initialize model (" + className
                                + "), the field reference (" + fieldRef + ") doesn't exists in model definition ("
                                + className + ")}!");
                    }
                    // sauvegarder le champ et l'ordre
                    orderDefinition.registerOrderField(field, JadeSqlOrderByTypes.getOrder(order));
                }
            }
        }
    }

    /**
     * Préparer le mapping des champs utilisés dans un where.
     * 
     * @param className
     *            nom de la classe
     * @param sqlModelDefinition
     *            la définition du modèle sql
     * @param searchDefinitionElement
     *            l'élément de définition de recherche
     * @param tablesContainer
     *            conteneur de mappage des tables
     */
    protected static void handleSearchDefinition(String className, JadeAbstractSqlModelDefinition sqlModelDefinition,
            Element searchDefinitionElement, Map tablesContainer) throws JadeInitializationException {

        // si le search-definition n'est pas défini
        if (searchDefinitionElement == null) {
            // ne rien faire
            return;
        }

        // récupérer le nom du where
        String name = searchDefinitionElement.getAttribute("name");
        // si le nom n'est pas défini
        if (JadeStringUtil.isEmpty(name)) {
            // remplacer le nom par la valeur globale
            name = "default";
        }
        // enregistrer le où
        JadeSqlWhereDefinition whereDefinition = sqlModelDefinition.registerWhereDefinition(name);

        // récupérer tous les enfants du where
        NodeList childs = searchDefinitionElement.getChildNodes();
        // parcourir tous les enfants du where
        for (int i = 0; i < childs.getLength(); i++) {
            // si l'enfant est un élément
            if (childs.item(i) instanceof Element) {
                // Only search-group children are handled; other elements are skipped without
                // error. The where name is passed down to every nested group.
                Element childElement = (Element) childs.item(i);

                // si c'est un groupe de recherche
                if ("search-group".equals(childElement.getNodeName())) {

                    // gérer le groupe de recherches
                    handleSearchGroup(className, name, sqlModelDefinition, whereDefinition, childElement, tablesContainer);
                }
            }
        }
    }

    /**
     * Gère une définition de groupe de recherches
     * 
     * @param className
     *            nom de la classe
     * @param name
     *            le nom de la définition de recherche
     * @param sqlModelDefinition
     *            la définition du modèle sql
     * @param sqlRegisterGroupElement
     *            le registre de groupes de recherches
     * @param currentElement
     *            l'élement courant
     * @param tablesContainer
     *            conteneur de mappage des tables
     * @throws JadeInitializationException
     *             si la définition est invalide
     */
    private static void handleSearchGroup(String className, String name,
            JadeAbstractSqlModelDefinition sqlModelDefinition,
            JadeSqlWhereDefinitionRegisterGroup sqlRegisterGroupElement, Element currentElement,
            Map tablesContainer) throws JadeInitializationException {

        // si l'élément courant n'est pas définit
        if (currentElement == null) {
            // ne rien faire
            return;
        }

        // récupérer la valeur d'opérateur
        String operator = currentElement.getAttribute("operator");
        // si la valeur d'opérateur n'est pas définie
        if (JadeStringUtil.isEmpty(operator)) {
            // This is checked before registering, so a group without an operator is never added to
            // its parent.
            throw new JadeInitializationException("Unable to initialize model (" + className
                    + "), an operator of a search group is not defined " + "and is mandatory!");
        }
        // créer un nouveau groupe de recherche avec l'opérateur
        JadeSqlSearchGroupDefinition searchGroup = sqlRegisterGroupElement.registerSearchGroup(operator);

        // récupérer tous les enfants du groupe
        NodeList childs = currentElement.getChildNodes();
        // parcourir tous les enfants du groupe
        for (int i = 0; i < childs.getLength(); i++) {
            // si l'enfant est un élément
            if (childs.item(i) instanceof Element) {
                // Children are processed in document order. A search-field adds a condition, a
                // nested search-group recurses with this group as parent, and a search-literal
                // adds literal SQL. Other elements are ignored.
                Element childElement = (Element) childs.item(i);

                // si c'est un élément de recherche
                if ("search-field".equals(childElement.getNodeName())) {

                    // récupérer le nom de l'attribut
                    String attName = childElement.getAttribute("name");
                    // si la valeur nom de l'attribut n'est pas définie
                    if (JadeStringUtil.isEmpty(attName)) {
                        // name, field-ref and operation are mandatory. value and variable are
                        // optional and arrive as empty strings when absent.
                        throw new JadeInitializationException("Unable to initialize model (" + className
                                + "), the attribute name "
                                + "of the element search-attribute is not defined and is mandatory!");
                    }

                    // récupérer le modèle
                    String modelRef = childElement.getAttribute("model-ref");
                    // si le modèle ref n'est pas défini
                    if (JadeStringUtil.isEmpty(modelRef)) {
                        // récupérer le nom de la classe courante (modèle actuel)
                        modelRef = className;
                    }

                    // récupérer la référence du champs
                    String attRef = childElement.getAttribute("field-ref");
                    // si la référence du champs n'est pas définie
                    if (JadeStringUtil.isEmpty(attRef)) {
                        throw new JadeInitializationException("Unable to initialize model (" + className
                                + "), the attribute reference "
                                + "of the element search-attribute is not defined and is mandatory!");
                    }

                    // récupérer l'opération
                    String operation = childElement.getAttribute("operation");
                    // si l'attribut n'est pas défini
                    if (JadeStringUtil.isEmpty(operation)) {
                        throw new JadeInitializationException("Unable to initialize model (" + className
                                + "), the operation's attribute "
                                + "of the element search-attribute is not defined and is mandatory!");
                    }
                    // récupérer la valeur de définition
                    String valueConstante = childElement.getAttribute("value");
                    // récupérer la variable à utiliser
                    String variable = childElement.getAttribute("variable");

                    // déterminer la définition du champs de recherche
                    JadeSqlFieldDefinition fieldReference = sqlModelDefinition.getFieldDefinition(attRef);

                    searchGroup.registerSearchAttribute(attName, fieldReference, operation, variable, valueConstante);
                } else if ("search-group".equals(childElement.getNodeName())) {
                    // gérer le groupe de recherches imbriqué
                    handleSearchGroup(className, name, sqlModelDefinition, searchGroup, childElement, tablesContainer);

                } else if ("search-literal".equals(childElement.getNodeName())) {

                    // la valeur littérale SQL du champ
                    String literalDefinedValue = null;
                    // enregistrer l'instruction littérale
                    JadeSqlSearchLiteralInstruction literalInstruction = searchGroup.registerLiteralInstruction();
                    // récupérer la liste des enfants
                    NodeList literalChilds = childElement.getChildNodes();
                    // lire les sous éléments
                    for (int j = 0; j < literalChilds.getLength(); j++) {
                        // si la valeur littérale du champ n'a pas encore été déterminée
                        if (JadeStringUtil.isEmpty(literalDefinedValue)
                                && ((literalChilds.item(j).getNodeType() == Node.TEXT_NODE) || (literalChilds.item(j)
                                        .getNodeType() == Node.CDATA_SECTION_NODE))
                                && !JadeStringUtil.isEmpty(literalChilds.item(j).getNodeValue())) {
                            // Only the first non-empty text or CDATA child becomes the literal,
                            // and later text nodes are ignored. declare-model elements are handled
                            // wherever they appear.
                            literalDefinedValue = literalChilds.item(j).getNodeValue();
                            // Tabs and line feeds are removed, not replaced by a space. So "A\n
                            // AND B" keeps its space but "A\nAND B" becomes "AAND B"; the SQL must
                            // not rely on a line break as a separator.
                            literalDefinedValue = JadeStringUtil.change(literalDefinedValue, "\t", "");
                            literalDefinedValue = JadeStringUtil.change(literalDefinedValue, "\n", "");
                        }
                        // s'il s'agit d'un élément
                        else if (literalChilds.item(j) instanceof Element) {

                            // récupérer l'élément
                            Element declareModel = (Element) literalChilds.item(j);

                            // ==========================================================================================
                            // enregistrer une table
                            // ==========================================================================================
                            if ("declare-model".equals(declareModel.getNodeName())) {

                                // ne pas pouvoir déclarer un model dans la définition d'un modèle simple
                                if (sqlModelDefinition instanceof JadeSqlModelDefinition) {
                                    // declare-model is refused in a simple model definition
                                    // (JadeSqlModelDefinition). Only other definitions may declare
                                    // models for sub-selects.
                                    throw new JadeInitializationException("Unable to initialize model ("
                                            + className
                                            + "), you try to reference models to do a sub select query in a simple Model, "
                                            + "the persistence layer can not assume that the declared models are already know "
                                            + "and is not able to construct correctly the query, so it's not allowed to "
                                            + "create sub select queries with simple models!");
                                }

                                // récupérer le nom du modèle
                                String dmName = declareModel.getAttribute("name");
                                // récupérer le nom de la classe modèle
                                String dmClassName = declareModel.getAttribute("model-ref");
                                // si le nom du objet n'est pas défini
                                if (JadeStringUtil.isEmpty(dmName)) {
                                    // Both name and model-ref are mandatory. name becomes the
                                    // prefix of the declared fields.
                                    throw new JadeInitializationException("Unable to initialize model ("
                                            + className
                                            + "), the search literal definition's declared model's name is not defined!");
                                }
                                // si le nom de la classe modèle n'est pas défini
                                if (JadeStringUtil.isEmpty(dmClassName)) {
                                    throw new JadeInitializationException(
                                            "Unable to initialize model ("
                                                    + className
                                                    + "), the search literal definition's declared model's class name is not defined!");
                                }
                                // déterminer la définition sql du modèle déclaré
                                JadeAbstractSqlModelDefinition dmModelDefinition = JadeModelMappingProvider
                                        .getInstance().getSqlModelDefinition(dmClassName);
                                // si la définition du modèle n'est pas définie
                                if (dmModelDefinition == null) {
                                    // The declared class must already resolve through
                                    // JadeModelMappingProvider while this model is being
                                    // initialized.
                                    throw new JadeInitializationException("Unable to initialize model ("
                                            + className + "), the declared model (" + dmClassName
                                            + ") in literal SQL statement "
                                            + "is not referenced by the JadeModelMappingProvider!");
                                }
                                // Alias de la table à générer
                                String tableAlias = JadeAbstractModelMappingProvider.getTableAlias(tablesContainer,
                                        dmModelDefinition.getTableDefinition());

                                // enregistrer le modèle déclaré
                                JadeSqlTableDefinition tableDefinition = literalInstruction.registerDeclaredModel(
                                        dmName, dmModelDefinition.getTableDefinition(), tableAlias);

                                // mapping du champ primaire
                                String primaryKeyPropFileId = dmName
                                        + "."
                                        + dmModelDefinition.getFieldsDefinition().getPrimaryKey()
                                                .getAttributeName();
                                // The declared primary key is registered on this model under
                                // "name.attribute", bound to the aliased table definition. For
                                // example, declared name "p" and key attribute "id" give "p.id",
                                // so a #{p.id} fragment below resolves to this declaration.
                                sqlModelDefinition.registerFieldDefinition(primaryKeyPropFileId, dmModelDefinition
                                        .getFieldsDefinition().getPrimaryKey().getSqlColumnName(), dmModelDefinition
                                        .getFieldsDefinition().getPrimaryKey().getFieldType().getType(),
                                        tableDefinition, dmModelDefinition.getFieldsDefinition().getPrimaryKey()
                                                .getComment(), dmModelDefinition.getFieldsDefinition().getPrimaryKey()
                                                .getDataType(), Boolean.FALSE,
                                        dmModelDefinition.getFieldsDefinition().getPrimaryKey().getMandatory());

                                // enregistrer les champs
                                Iterator it = dmModelDefinition.getFieldsDefinition().getFieldDefinitions();
                                // Every field from getFieldDefinitions() is registered the same
                                // way, with the declared name as prefix.
                                while (it.hasNext()) {
                                    JadeSqlFieldDefinition current = (JadeSqlFieldDefinition) it.next();
                                    sqlModelDefinition.registerFieldDefinition(dmName + "."
                                            + current.getAttributeName(), current.getSqlColumnName(), current
                                            .getFieldType().getType(), tableDefinition, current.getComment(), current
                                            .getDataType(), Boolean.FALSE, current.getMandatory());
                                }
                            }
                        }
                    }

                    // si la définition de la requête n'est pas définit
                    if (JadeStringUtil.isEmpty(literalDefinedValue)) {
                        // This is checked after the loop, so a literal holding only declare-model
                        // elements is rejected. By then the literal instruction and the declared
                        // fields are already registered.
                        throw new JadeInitializationException("Unable to initialize model (" + className
                                + "), the search literal "
                                + "definition's content is not defined and is mandatory!");
                    }
                    // parser la valeur
                    try {
                        // séparer les fragments contenus dans un tableau de chaînes
                        String[] sqlFragments = JadeSqlLiteralParser.parse(literalDefinedValue);

                        // traiter chaque fragment de la déclaration
                        for (int k = 0; k < sqlFragments.length; k++) {
                            // si la ligne courante n'est pas vide
                            if (!JadeStringUtil.isEmpty(sqlFragments[k])) {
                                // si c'est un champ du modèle ou une variable annoté
                                if ((sqlFragments[k].indexOf("#{") > -1) || (sqlFragments[k].indexOf("${") > -1)
                                        || (sqlFragments[k].indexOf("@{") > -1)) {

                                    // déterminer le préfixe de la chaîne
                                    String prefix = sqlFragments[k].substring(0, 2);

                                    // traiter la chaîne courante, sans le préfixe et le suffixe
                                    sqlFragments[k] = sqlFragments[k].substring(2);
                                    // A marker must start its fragment. The prefix is the first
                                    // two characters and the last character is dropped as the
                                    // closing brace; for example, "#{p.id}" gives prefix "#{" and
                                    // "p.id". A fragment whose marker does not start it matches
                                    // none of the branches below and registers nothing. An @{...}
                                    // name is registered as given, without checking it against
                                    // declared models.
                                    sqlFragments[k] = sqlFragments[k].substring(0, sqlFragments[k].length() - 1);

                                    // s'il s'agit d'un attribut du modèle
                                    if ("#{".equals(prefix)) {
                                        // rechercher la définition du champ
                                        JadeSqlFieldDefinition fieldDefinition = sqlModelDefinition
                                                .getFieldDefinition(sqlFragments[k]);

                                        // si la définition ne peut pas être retrouvée
                                        if (fieldDefinition == null) {
                                            // #{...} must name a field of this model, including
                                            // "name.attribute" fields of declare-model elements.
                                            // Those fields are registered before parsing, whatever
                                            // their position in the literal.
                                            throw new JadeInitializationException(
                                                    "Unable to initialize model ("
                                                            + className
                                                            + "), the search referenced field ("
                                                            + sqlFragments[k]
                                                            + " is not defined in the model!");
                                        }

                                        // ajouter le champ à la liste des références du modèle
                                        literalInstruction.registerReferencedField(fieldDefinition);
                                    }
                                    // s'il s'agit d'une référence à une table déclarée
                                    else if ("@{".equals(prefix)) {
                                        // enregistrer la table référencée
                                        literalInstruction.registerReferencedTable(sqlFragments[k]);
                                    }
                                    // s'il s'agit d'une variable
                                    else if ("${".equals(prefix)) {
                                        // s'il y a une zone définie
                                        if (sqlFragments[k].indexOf(':') > 0) {
                                            // récupérer le nom de la variable
                                            String variableName = sqlFragments[k].substring(0, sqlFragments[k]
                                                    .indexOf(':'));
                                            // récupérer la référence du champs
                                            String referenceField = sqlFragments[k].substring(sqlFragments[k]
                                                    .indexOf(':') + 1);

                                            // déterminer le champs du modèle
                                            JadeSqlFieldDefinition fieldDefinition = sqlModelDefinition
                                                    .getFieldDefinition(referenceField);

                                            // si la définition ne peut pas être trouvée dans le modèle
                                            if (fieldDefinition == null) {
                                                // ${...} is split at the first colon, so "${v:p.id}"
                                                // gives variable "v" and field "p.id", and the field
                                                // must exist in this model. A colon at index 0
                                                // (empty variable name), or no colon at all, is
                                                // rejected by the else branch.
                                                throw new JadeInitializationException(
                                                        "Unable to initialize model ("
                                                                + className
                                                                + "), the search attribute variable ("
                                                                + sqlFragments[k]
                                                                + " has the reference field that isn't defined in the current model!");
                                            }

                                            literalInstruction.registerSqlSearchAttribute(variableName, fieldDefinition);

                                        } else {
                                            // la variable ne possède pas de champ de référence
                                            throw new JadeInitializationException("Unable to initialize model ("
                                                    + className
                                                    + "), the search attribute variable ("
                                                    + sqlFragments[k] + " has no reference field defined!");
                                        }

                                    }
                                } else {
                                    // ajouter le texte SQL à la liste des instructions SQL
                                    literalInstruction.registerSqlFieldFragment(sqlFragments[k]);
                                }
                            }
                        }

                    } catch (JadeSqlLiteralParserException e) {
                        // The parser error is kept as cause, so the message names the model and
                        // the cause shows the parse failure.
                        throw new JadeInitializationException("Unable to initialize model ("
                                + className
                                + "), the literal SQL search instruction is invalid!", e);
                    }
                }

            }
        }
    }

    /**
     * Protected, so only subclasses and this package can create instances; all behaviour here is
     * static.
     */
    protected JadeAbstractModelMappingProvider() {}
}
