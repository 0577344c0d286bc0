/*
 * Builds the SQL definition of a complex model from the DOM element stored under its class name in
 * a map of mapping nodes. getModelDefinition reads the element's children in document order.
 * select-fields collects alias-to-reference pairs grouped by model alias, root-model registers the
 * main table and its columns, linked-model registers joins with their conditions, and based-on
 * swaps in another complex model's definition. Simple models referenced by these elements come
 * from the JadeModelMappingProvider singleton, and complex ones are built recursively.
 * registerFields copies a referenced model's columns under an "alias." prefix, and the two
 * join-group helpers rebuild nested condition trees; tablesContainer is passed through so the
 * table aliases come from one shared container.
 */
package brisaren.jade.persistence.mapping;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.persistence.sql.JadeAbstractSqlModelDefinition;
import brisaren.jade.persistence.sql.JadeSqlBlobFieldDefinition;
import brisaren.jade.persistence.sql.JadeSqlComplexFromDefinition;
import brisaren.jade.persistence.sql.JadeSqlComplexModelDefinition;
import brisaren.jade.persistence.sql.JadeSqlFieldDefinition;
import brisaren.jade.persistence.sql.JadeSqlFieldsDefinition;
import brisaren.jade.persistence.sql.JadeSqlJoinAttributeDefinition;
import brisaren.jade.persistence.sql.JadeSqlJoinDefinition;
import brisaren.jade.persistence.sql.JadeSqlJoinEntityDefinition;
import brisaren.jade.persistence.sql.JadeSqlJoinGroupDefinition;
import brisaren.jade.persistence.sql.JadeSqlJoinGroupDefinitionRegisterGroup;
import brisaren.jade.persistence.sql.JadeSqlJoinTypes;
import brisaren.jade.persistence.sql.JadeSqlModelDefinition;
import brisaren.jade.persistence.sql.JadeSqlOperationType;
import brisaren.jade.persistence.sql.JadeSqlTableDefinition;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stateless holder of static builders; every method works only on its arguments and on the
 * JadeModelMappingProvider singleton, so concurrent callers share nothing held by this class.
 */
public final class JadeComplexModelMappingProvider {

    /**
     * Builds the sql definition of a complex model from its mapping node.
     * 
     * @param className
     * @param complexModelsNodes
     * @param tablesContainer
     * @return the definition, or null if the model node is not found
     * @throws JadeInitializationException
     */
    public static JadeSqlComplexModelDefinition getModelDefinition(String className, Map complexModelsNodes,
            Map tablesContainer) throws JadeInitializationException {
        // A null is returned, not thrown, for a missing map, an empty name, a missing node or a
        // non-element node; callers such as the root-model branch test for that null to raise
        // their own "not defined" error.
        if (complexModelsNodes == null || JadeStringUtil.isEmpty(className)) {
            return null;
        }
        Node complexModelNode = (Node) complexModelsNodes.get(className);

        if (complexModelNode == null) {
            return null;
        }

        // Only an Element carries attributes and children to read, so any other node type is
        // treated like an absent model.
        if (!(complexModelNode instanceof Element)) {
            return null;
        }
        JadeSqlComplexModelDefinition sqlModelDefinition = null;

        Element complexModelElement = (Element) complexModelNode;
        // DOM getAttribute returns an empty string for a missing attribute, which is why every
        // attribute read in this class is tested with isEmpty rather than against null. With an
        // extend attribute the parent model is built first, with the same tablesContainer, and
        // this element's children are then added on top of that inherited definition.
        String extendClassName = complexModelElement.getAttribute("extend");
        if (!JadeStringUtil.isEmpty(extendClassName)) {
            sqlModelDefinition = getModelDefinition(extendClassName, complexModelsNodes, tablesContainer);
        } else {
            sqlModelDefinition = new JadeSqlComplexModelDefinition();
        }

        // Maps a model alias to a map of field alias to full reference, e.g.
        // {Membre={Nom=Membre.nom}}. It stays null until a select-fields child is met, which the
        // root-model, linked-model and based-on branches and the closing pass use to tell that no
        // pairs were declared.
        Map fields = null;

        NodeList childs = complexModelElement.getChildNodes();
        Element childElement = null;
        // Children are handled strictly in document order and each branch mutates
        // sqlModelDefinition, so element order matters: pairs from select-fields reach a
        // root-model or linked-model only if select-fields comes first, and based-on replaces
        // everything built so far.
        for (int i = 0; i < childs.getLength(); i++) {
            if (childs.item(i) instanceof Element) {
                childElement = (Element) childs.item(i);

                if ("select-fields".equals(childElement.getNodeName())) {
                    // <select-fields distinct="true">...</select-fields>
                    String distinct = childElement.getAttribute("distinct");
                    if (!JadeStringUtil.isEmpty(distinct)) {
                        // Boolean.valueOf(String) yields true only for "true" in any letter case;
                        // any other non-empty text turns distinct off.
                        sqlModelDefinition.getFieldsDefinition().setDistinct(Boolean.valueOf(distinct));
                    }

                    // A fresh map is created for each select-fields element, so a second such
                    // element drops the pairs gathered by the first.
                    fields = new HashMap();

                    NodeList fieldList = childElement.getChildNodes();
                    for (int j = 0; j < fieldList.getLength(); j++) {
                        if (fieldList.item(j) instanceof Element) {
                            Element fieldEl = (Element) fieldList.item(j);
                            if ("select-field".equals(fieldEl.getNodeName())) {
                                // <select-field name="Nom" field-ref="Membre.nom"/>
                                String name = fieldEl.getAttribute("name");
                                String fieldRef = fieldEl.getAttribute("field-ref");
                                if (JadeStringUtil.isEmpty(name)) {
                                    throw new JadeInitializationException(
                                            "Unable to initialize complex model ("
                                                    + className
                                                    + "), the name of a field is mandatory and is not defined!");
                                } else if (JadeStringUtil.isEmpty(fieldRef)) {
                                    throw new JadeInitializationException(
                                            "Unable to initialize complex model ("
                                                    + className
                                                    + "), the field reference of a field is mandatory and is not defined!");
                                } else if (fieldRef.indexOf('.') < 0) {
                                    throw new JadeInitializationException(
                                            "Unable to initialize complex model ("
                                                    + className
                                                    + "), the field reference of a field must be a reference to a model and to an attribute!");
                                }

                                // The model alias is the text before the first dot: "Membre.nom"
                                // gives "Membre", and "Membre.compte.id" also gives "Membre" while
                                // the whole reference is kept as the value.
                                String modelRef = fieldRef.substring(0, fieldRef.indexOf('.'));

                                Map modelFields = null;
                                // Pairs are grouped per model alias so each root-model or
                                // linked-model later picks out only the pairs for its own name.
                                if (fields.containsKey(modelRef)) {
                                    modelFields = (HashMap) fields.get(modelRef);
                                } else {
                                    modelFields = new HashMap();
                                    fields.put(modelRef, modelFields);
                                }
                                // A repeated field name under the same model alias overwrites the
                                // earlier reference; the same name under two different aliases is
                                // kept twice, once in each group.
                                modelFields.put(name, fieldRef);
                            }
                        }
                    }
                } else if ("root-model".equals(childElement.getNodeName())) {
                    // <root-model select-fields="false"
                    // name="Membre" model-ref="brisaren.osiris.pyxis.membre.CAMembre"/>
                    if (sqlModelDefinition.getTableDefinition() != null) {
                        // A table definition already exists when a parent model from extend, an
                        // earlier root-model or a based-on has set one; only one root per model is
                        // accepted.
                        throw new JadeInitializationException(
                                "Unable to initialize complex model ("
                                        + className
                                        + "), the root model has already a root model defined!");
                    }
                    String name = childElement.getAttribute("name");
                    String refClassName = childElement.getAttribute("model-ref");
                    String selectFields = childElement.getAttribute("select-fields");
                    if (JadeStringUtil.isEmpty(name)) {
                        throw new JadeInitializationException(
                                "Unable to initialize complex model ("
                                        + className
                                        + "), the name of the root model is mandatory and is not defined!");
                    } else if (JadeStringUtil.isEmpty(refClassName)) {
                        throw new JadeInitializationException(
                                "Unable to initialize complex model ("
                                        + className
                                        + "), the model reference (className) of the root model is mandatory and is not defined!");
                    }

                    // A missing select-fields attribute means the root model's columns are
                    // selected; "false" registers them without selecting them.
                    if (JadeStringUtil.isEmpty(selectFields)) {
                        selectFields = Boolean.TRUE.toString();
                    }

                    JadeAbstractSqlModelDefinition rootDefinition = null;

                    // save the root model alias
                    sqlModelDefinition.registerFromDefinition(name);

                    // The alias is registered as the from entry before the lookup. A simple model
                    // is looked up first; failing that, the reference is built here as a complex
                    // model with a new empty table container, so its own aliases are independent
                    // of this model's, and the aliases used below come from tablesContainer.
                    rootDefinition = JadeModelMappingProvider.getInstance()
                            .getSqlModelDefinition(refClassName);
                    if (rootDefinition == null) {
                        rootDefinition = JadeComplexModelMappingProvider.getModelDefinition(refClassName,
                                complexModelsNodes, new HashMap());
                        if (rootDefinition == null) {
                            throw new JadeInitializationException(
                                    "Unable to initialize complex model ("
                                            + className
                                            + "), the model definition of the model reference ("
                                            + refClassName
                                            + ") is not defined, unable to refer to it !");
                        }
                    }

                    String entityName = name;
                    JadeSqlModelDefinition fromModelDefinition = null;

                    // For a complex root the table is taken from the model its from clause names,
                    // and the entity prefix gains the first part of that model's key attribute.
                    // Example: name "Membre" and key attribute "Compte.id" give entityName
                    // "Membre.Compte", so keys and fields register as "Membre.Compte.id" and so
                    // on. The key attribute needs a dot here, since lastIndexOf returning -1 makes
                    // substring(0, -1) throw.
                    if (rootDefinition instanceof JadeSqlComplexModelDefinition) {
                        fromModelDefinition = (JadeSqlModelDefinition) JadeModelMappingProvider.getInstance()
                                .getSqlModelDefinition(
                                        ((JadeSqlComplexModelDefinition) rootDefinition).getSqlFromDefinition()
                                                .getFromRefClassName());

                        // Permet d'accéder aux clef d'un model imbriquer ex: Membre.compteId
                        entityName = name
                                + "."
                                + rootDefinition.getPrimaryKey().getAttributeName()
                                        .substring(
                                                0,
                                                rootDefinition.getPrimaryKey().getAttributeName()
                                                        .lastIndexOf("."));
                    } else {
                        // A simple root supplies its own table, fields and key, and entityName
                        // stays equal to the alias.
                        fromModelDefinition = (JadeSqlModelDefinition) rootDefinition;
                    }

                    // The alias is taken from the shared container so it stays distinct from the
                    // aliases of the linked and nested tables added later in the same model.
                    String tableAlias = JadeAbstractModelMappingProvider.getTableAlias(tablesContainer,
                            fromModelDefinition.getTableDefinition());
                    // The returned table definition is the owner passed to every root field
                    // registered below; the table name comes from the from model while the
                    // description comes from rootDefinition itself.
                    JadeSqlTableDefinition tableDefinition = sqlModelDefinition.registerTableDefinition(
                            fromModelDefinition.getTableDefinition().getTableName(), rootDefinition
                                    .getTableDefinition().getDescription(), tableAlias, fromModelDefinition
                                    .getSqlFromDefinition().getFromRefClassName());

                    // Register primary key on root model
                    JadeSqlFieldDefinition primaryKey = fromModelDefinition.getPrimaryKey();
                    // The key is stored as the definition's primary key under the prefixed name,
                    // e.g. "Membre" plus "id" gives "Membre.id", and selected according to
                    // select-fields.
                    sqlModelDefinition.registerPrimaryKey(entityName + "." + primaryKey.getAttributeName(),
                            primaryKey.getSqlColumnName(), tableDefinition, primaryKey.getComment(),
                            Boolean.valueOf(selectFields));

                    // <?Membre.?><fieldAttributeName>
                    JadeComplexModelMappingProvider.registerFields(sqlModelDefinition, entityName, tableDefinition,
                            fromModelDefinition.getFieldsDefinition(), Boolean.valueOf(selectFields), false);

                    // Manage here select-fields defined in 'root-model'
                    if (fields != null) {
                        // Only pairs grouped under this root's alias are applied here; their
                        // references resolve because registerFields has just registered the root
                        // columns under the same prefix.
                        if (fields.containsKey(name)) {
                            Map fieldsForModel = (HashMap) fields.get(name);
                            Iterator it = fieldsForModel.entrySet().iterator();
                            while (it.hasNext()) {
                                Map.Entry entry = (Map.Entry) it.next();
                                String fieldName = (String) entry.getKey();
                                String nameInModel = (String) entry.getValue();
                                JadeSqlFieldDefinition refFieldDef = sqlModelDefinition
                                        .getFieldDefinition(nameInModel);

                                // An unknown reference is only logged as a warning and skipped,
                                // while the rest of the model is still built.
                                if (refFieldDef == null) {
                                    JadeLogger.warn(
                                            JadeComplexModelMappingProvider.class.getName(),
                                            "  --> The select-field (" + nameInModel + ") on the ref-model("
                                                    + fieldName + ") of the model (" + className
                                                    + ") doesn't exist in the model!");
                                } else {
                                    // Identity comparison with the registered key: a pair such as
                                    // name "id" with field-ref "Membre.id" makes the alias the new
                                    // selected key, and the old key name is kept as an unselected
                                    // plain field so it still resolves without the column being
                                    // selected twice.
                                    if (refFieldDef == sqlModelDefinition.getFieldsDefinition().getPrimaryKey()) {
                                        // register primary key
                                        sqlModelDefinition.registerPrimaryKey(fieldName,
                                                refFieldDef.getSqlColumnName(), refFieldDef.getTableDefinition(),
                                                refFieldDef.getComment(), Boolean.TRUE);

                                        sqlModelDefinition
                                                .registerFieldDefinition(refFieldDef.getAttributeName(),
                                                        refFieldDef.getSqlColumnName(), refFieldDef.getFieldType()
                                                                .getType(), refFieldDef.getTableDefinition(),
                                                        refFieldDef.getComment(), refFieldDef.getDataType(),
                                                        Boolean.FALSE, refFieldDef.getMandatory());
                                    } else {
                                        // Any other reference gains an extra, selected field under
                                        // the alias, bound to the same column and table; the entry
                                        // under the full reference stays as registered by
                                        // registerFields.
                                        sqlModelDefinition
                                                .registerFieldDefinition(fieldName, refFieldDef.getSqlColumnName(),
                                                        refFieldDef.getFieldType().getType(),
                                                        refFieldDef.getTableDefinition(), refFieldDef.getComment(),
                                                        refFieldDef.getDataType(), Boolean.TRUE,
                                                        refFieldDef.getMandatory());
                                    }
                                }
                            }
                        }
                    }

                    // A complex root brings joins of its own; each one is copied into this model
                    // with a new alias, its columns are registered under "alias.entityVarName",
                    // and its condition tree is copied with field names re-resolved against this
                    // model.
                    if (rootDefinition instanceof JadeSqlComplexModelDefinition) {
                        // TODO user context access, JadeSqlComplexFromDefinition for the moment
                        Iterator joinDefsIt = ((JadeSqlComplexFromDefinition) ((JadeSqlComplexModelDefinition) rootDefinition)
                                .getSqlFromDefinition()).getJoinDefinitions().iterator();
                        // register all joins defined on the from (outer join / user context as ex)

                        JadeSqlJoinDefinition current = null;
                        while (joinDefsIt.hasNext()) {
                            current = (JadeSqlJoinDefinition) joinDefsIt.next();

                            // The joined model is fetched as a simple model definition from the
                            // singleton provider by the class name kept on the existing join.
                            JadeSqlModelDefinition linkedDefinition = (JadeSqlModelDefinition) JadeModelMappingProvider
                                    .getInstance().getSqlModelDefinition(current.getRefClassName());

                            String sqlAlias = JadeAbstractModelMappingProvider.getTableAlias(tablesContainer,
                                    linkedDefinition.getTableDefinition());
                            // The copied join keeps the existing join's type unchanged and is
                            // registered under the path root alias plus the existing entity name,
                            // e.g. "Membre.adresse".
                            JadeSqlJoinDefinition joinDef = sqlModelDefinition.registerJoinDefinition(linkedDefinition
                                    .getTableDefinition().getTableName(), linkedDefinition.getTableDefinition()
                                    .getDescription(), sqlAlias, current.getJoinType().getType(),
                                    current.getRefClassName(), name + "." + current.getEntityVarName());

                            // The primary key flag is true here so the joined model's key, like
                            // its other columns, can be referred to by conditions and
                            // select-fields under the joined prefix.
                            JadeComplexModelMappingProvider.registerFields(sqlModelDefinition, name + "."
                                    + current.getEntityVarName(), joinDef.getTableDefinition(),
                                    linkedDefinition.getFieldsDefinition(), Boolean.valueOf(selectFields), true);

                            // The top-level group keeps the existing operator; its entries are
                            // copied one by one below.
                            JadeSqlJoinGroupDefinition joinGroup = joinDef.registerJoinGroupDefinition(current
                                    .getJoinGroup().getOperator().getType());

                            Iterator entitiesIt = current.getJoinGroup().getJoinEntities().iterator();
                            JadeSqlJoinEntityDefinition joinEntityDef = null;
                            while (entitiesIt.hasNext()) {
                                joinEntityDef = (JadeSqlJoinEntityDefinition) entitiesIt.next();
                                if (joinEntityDef instanceof JadeSqlJoinAttributeDefinition) {
                                    JadeSqlFieldDefinition leftField = null;
                                    JadeSqlFieldDefinition rightField = null;

                                    // The attribute name from the nested model is prefixed with
                                    // this root's alias, so a field named "X.y" there is looked up
                                    // here as "Membre.X.y"; if no such field is registered, null
                                    // is passed as that side of the condition.
                                    if (((JadeSqlJoinAttributeDefinition) joinEntityDef).getLeftField() != null) {
                                        leftField = sqlModelDefinition
                                                .getFieldDefinition(name
                                                        + "."
                                                        + ((JadeSqlJoinAttributeDefinition) joinEntityDef)
                                                                .getLeftField().getAttributeName());
                                    }
                                    if (((JadeSqlJoinAttributeDefinition) joinEntityDef).getRightField() != null) {
                                        rightField = sqlModelDefinition
                                                .getFieldDefinition(name
                                                        + "."
                                                        + ((JadeSqlJoinAttributeDefinition) joinEntityDef)
                                                                .getRightField().getAttributeName());
                                    }

                                    joinGroup.registerJoinAttribute(leftField, rightField,
                                            ((JadeSqlJoinAttributeDefinition) joinEntityDef).getOperation().getType(),
                                            ((JadeSqlJoinAttributeDefinition) joinEntityDef).getValue(),
                                            ((JadeSqlJoinAttributeDefinition) joinEntityDef).getVariable());
                                } else if (joinEntityDef instanceof JadeSqlJoinGroupDefinition) {
                                    // A nested group is registered under the current group with
                                    // the same operator and filled by the recursive helper, which
                                    // handles deeper nesting the same way.
                                    JadeComplexModelMappingProvider.handleInnerJoinGroupEntries(sqlModelDefinition, name,
                                            joinGroup.registerJoinGroupDefinition(((JadeSqlJoinGroupDefinition) joinEntityDef)
                                                    .getOperator().getType()), ((JadeSqlJoinGroupDefinition) joinEntityDef)
                                                    .getJoinEntities().iterator());
                                }
                            }
                        }
                    }
                } else if ("linked-model".equals(childElement.getNodeName())) {
                    // A linked model is joined to the model built so far; name becomes the prefix
                    // of its fields and model-ref names the model to join.
                    String name = childElement.getAttribute("name");
                    String refClassName = childElement.getAttribute("model-ref");

                    if (JadeStringUtil.isEmpty(name)) {
                        throw new JadeInitializationException(
                                "Unable to initialize complex model ("
                                        + className
                                        + "), the name of the linked model is mandatory and is not defined!");
                    } else if (JadeStringUtil.isEmpty(refClassName)) {
                        throw new JadeInitializationException(
                                "Unable to initialize complex model ("
                                        + className
                                        + "), the model reference (className) of the linked model is mandatory and is not defined!");
                    }

                    // Simple models are looked up first; a complex reference is then built through
                    // handleComplexModel of the singleton provider with the same node map, and a
                    // still-missing definition is an initialization error.
                    JadeAbstractSqlModelDefinition linkedDefinition = JadeModelMappingProvider
                            .getInstance().getSqlModelDefinition(refClassName);
                    if (linkedDefinition == null) {

                        // call here JadeModelMappingProvider.getInstance().handleComplexModel()
                        // and throw an exception if still null !
                        linkedDefinition = JadeModelMappingProvider.getInstance().handleComplexModel(refClassName,
                                complexModelsNodes);
                        if (linkedDefinition == null) {
                            throw new JadeInitializationException(
                                    "Unable to initialize complex model ("
                                            + className
                                            + "), the model definition of the model reference ("
                                            + refClassName
                                            + ") is not defined, unable to refer to it !");
                        }
                    }

                    // join-type is mandatory and is passed on as written; select-fields defaults
                    // to true as for the root model.
                    String joinType = childElement.getAttribute("join-type");
                    String selectFields = childElement.getAttribute("select-fields");
                    if (JadeStringUtil.isEmpty(selectFields)) {
                        selectFields = Boolean.TRUE.toString();
                    }

                    if (JadeStringUtil.isEmpty(joinType)) {
                        throw new JadeInitializationException(
                                "Unable to initialize complex model ("
                                        + className
                                        + "), the join's type of the linked model is mandatory and is not defined!");
                    }

                    String entityName = name;
                    JadeSqlModelDefinition fromModelDefinition = null;

                    // Same prefix rule as for a complex root: the first part of the complex
                    // model's key attribute is appended to the alias, and the table comes from the
                    // model named by its from clause.
                    if (linkedDefinition instanceof JadeSqlComplexModelDefinition) {
                        fromModelDefinition = (JadeSqlModelDefinition) JadeModelMappingProvider.getInstance()
                                .getSqlModelDefinition(
                                        ((JadeSqlComplexModelDefinition) linkedDefinition).getSqlFromDefinition()
                                                .getFromRefClassName());
                        entityName = name + "."
                                + linkedDefinition.getPrimaryKey().getAttributeName()
                                        .substring(0, linkedDefinition.getPrimaryKey().getAttributeName()
                                                .lastIndexOf("."));
                    } else {
                        fromModelDefinition = (JadeSqlModelDefinition) linkedDefinition;
                    }

                    String tableAlias = JadeAbstractModelMappingProvider.getTableAlias(tablesContainer,
                            fromModelDefinition.getTableDefinition());
                    // The join is registered with the raw join-type text and the entity path, and
                    // its own table definition is what the fields registered next are bound to.
                    JadeSqlJoinDefinition joinDef = sqlModelDefinition.registerJoinDefinition(fromModelDefinition
                            .getTableDefinition().getTableName(), fromModelDefinition.getTableDefinition()
                            .getDescription(), tableAlias, joinType, fromModelDefinition.getSqlFromDefinition()
                            .getFromRefClassName(), entityName);

                    // Fields must be registered before the join-group children are read, because
                    // handleJoinGroup resolves "name.attribute" references against this model and
                    // throws when one is missing.
                    JadeComplexModelMappingProvider.registerFields(sqlModelDefinition, entityName,
                            joinDef.getTableDefinition(), fromModelDefinition.getFieldsDefinition(),
                            Boolean.valueOf(selectFields), true);

                    NodeList linkedChilds = childElement.getChildNodes();
                    Element subChild = null;
                    for (int j = 0; j < linkedChilds.getLength(); j++) {
                        if (linkedChilds.item(j) instanceof Element) {
                            subChild = (Element) linkedChilds.item(j);
                            if ("join-group".equals(subChild.getNodeName())) {
                                // The join definition itself acts as the register group, so
                                // top-level join-group elements become the join's condition
                                // groups.
                                JadeComplexModelMappingProvider.handleJoinGroup(className, sqlModelDefinition, name,
                                        joinDef, subChild);
                            }
                        }
                    }
                    // Joins carried by a complex linked model are copied under this linked alias,
                    // in the same way as for a complex root.
                    if (linkedDefinition instanceof JadeSqlComplexModelDefinition) {
                        Iterator joinDefsIt = ((JadeSqlComplexFromDefinition) ((JadeSqlComplexModelDefinition) linkedDefinition)
                                .getSqlFromDefinition()).getJoinDefinitions().iterator();
                        // register all joins defined on the from (outer join / user context as ex)

                        JadeSqlJoinDefinition current = null;
                        while (joinDefsIt.hasNext()) {
                            current = (JadeSqlJoinDefinition) joinDefsIt.next();

                            JadeSqlModelDefinition inlinkedDefinition = (JadeSqlModelDefinition) JadeModelMappingProvider
                                    .getInstance().getSqlModelDefinition(current.getRefClassName());

                            String sqlAlias = JadeAbstractModelMappingProvider.getTableAlias(tablesContainer,
                                    inlinkedDefinition.getTableDefinition());
                            // When the linked join is INNER the nested join keeps its own type;
                            // any other linked join type forces LEFT OUTER, so rows the outer join
                            // keeps are not removed by an inner join nested below it. Example:
                            // linked "LEFT OUTER" with a nested "INNER" registers the nested join
                            // as LEFT OUTER.
                            String currentType = current.getJoinType().getType();
                            // Exception si jointure sous du LEFT OUTER JOIN alors modification du type
                            if (JadeSqlJoinTypes.INNER_TYPE.getType().equals(joinType)) {
                                currentType = current.getJoinType().getType();
                            } else {
                                currentType = JadeSqlJoinTypes.LEFT_OUTER_TYPE.getType();
                            }

                            // The nested table gets its own alias from the shared container and is
                            // registered under "name.entityVarName", e.g. "Client.adresse".
                            JadeSqlJoinDefinition inJoinDef = sqlModelDefinition.registerJoinDefinition(
                                    inlinkedDefinition.getTableDefinition().getTableName(), inlinkedDefinition
                                            .getTableDefinition().getDescription(), sqlAlias, currentType,
                                    inlinkedDefinition.getSqlFromDefinition().getFromRefClassName(), name + "."
                                            + current.getEntityVarName());

                            JadeComplexModelMappingProvider.registerFields(sqlModelDefinition, name + "."
                                    + current.getEntityVarName(), inJoinDef.getTableDefinition(),
                                    inlinkedDefinition.getFieldsDefinition(), Boolean.valueOf(selectFields), true);

                            // The nested join's condition tree is copied starting with a group
                            // using the existing top-level operator.
                            JadeSqlJoinGroupDefinition joinGroup = inJoinDef.registerJoinGroupDefinition(current
                                    .getJoinGroup().getOperator().getType());

                            Iterator entitiesIt = current.getJoinGroup().getJoinEntities().iterator();
                            JadeComplexModelMappingProvider.handleInnerJoinGroupEntries(sqlModelDefinition, name,
                                    joinGroup, entitiesIt);
                        }
                    }

                    // Pairs for this linked alias are applied after its fields exist; unlike the
                    // root-model branch, unresolved references are skipped without a warning and
                    // the primary key gets no special handling.
                    if (fields != null) {
                        if (fields.containsKey(name)) {
                            Map fieldsForModel = (HashMap) fields.get(name);
                            Iterator it = fieldsForModel.entrySet().iterator();
                            while (it.hasNext()) {
                                Map.Entry entry = (Map.Entry) it.next();
                                String fieldName = (String) entry.getKey();
                                String nameInModel = (String) entry.getValue();
                                JadeSqlFieldDefinition refFieldDef = sqlModelDefinition
                                        .getFieldDefinition(nameInModel);

                                if (refFieldDef != null) {
                                    sqlModelDefinition.registerFieldDefinition(fieldName,
                                            refFieldDef.getSqlColumnName(), refFieldDef.getFieldType().getType(),
                                            refFieldDef.getTableDefinition(), refFieldDef.getComment(),
                                            refFieldDef.getDataType(), Boolean.TRUE, refFieldDef.getMandatory());
                                }
                            }
                        }
                    }
                } else if ("based-on".equals(childElement.getNodeName())) {
                    // based-on builds the named complex model and continues from that definition,
                    // adding the collected select-field pairs on top.
                    String basedOnClassName = childElement.getAttribute("className");
                    if (JadeStringUtil.isEmpty(basedOnClassName)) {
                        throw new JadeInitializationException(
                                "Unable to initialize complex model ("
                                        + className
                                        + "), the class name is not defined in the based-on node!");
                    }

                    // The distinct flag set by an earlier select-fields lives on the definition
                    // that is about to be replaced. It is captured here and put back below.
                    // select-fields must come before based-on for the flag to survive.
                    boolean isDistinct = sqlModelDefinition.getFieldsDefinition().isDistinct();

                    // based-on is refused once a table is set, so it must appear before any
                    // root-model and cannot be used when an extended parent already has a root.
                    if (sqlModelDefinition.getTableDefinition() != null) {
                        throw new JadeInitializationException(
                                "Unable to initialize complex model ("
                                        + className
                                        + "), the root model is already defined for a based-on model!");
                    }
                    // Override the 'sqlModelDefinition' with the based-on model
                    sqlModelDefinition = JadeComplexModelMappingProvider.getModelDefinition(basedOnClassName,
                            complexModelsNodes, tablesContainer);

                    // setBasedOn marks the replacement definition as derived; distinct is restored
                    // from the value captured above.
                    sqlModelDefinition.getFieldsDefinition().setDistinct(isDistinct);
                    sqlModelDefinition.getFieldsDefinition().setBasedOn();

                    // A based-on model must have its select-fields pairs already collected,
                    // otherwise building fails.
                    if ((fields == null) || (fields.size() <= 0)) {
                        throw new JadeInitializationException("Unable to initialize complex model ("
                                + className + "), no fields defined for a based-on model!");
                    }

                    // Every pair of every model alias is applied, not just one alias, with the
                    // same key handling as the root-model branch; references that do not resolve
                    // are skipped.
                    Iterator mapIt = fields.values().iterator();
                    while (mapIt.hasNext()) {
                        Map tempMap = (Map) mapIt.next();
                        Iterator it = tempMap.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry entry = (Map.Entry) it.next();
                            String fieldName = (String) entry.getKey();
                            String nameInModel = (String) entry.getValue();
                            JadeSqlFieldDefinition refFieldDef = sqlModelDefinition
                                    .getFieldDefinition(nameInModel);
                            if (refFieldDef != null) {
                                if (refFieldDef == sqlModelDefinition.getFieldsDefinition().getPrimaryKey()) {
                                    // register primary key
                                    sqlModelDefinition.registerPrimaryKey(fieldName,
                                            refFieldDef.getSqlColumnName(), refFieldDef.getTableDefinition(),
                                            refFieldDef.getComment(), Boolean.TRUE);
                                    sqlModelDefinition
                                            .registerFieldDefinition(refFieldDef.getAttributeName(),
                                                    refFieldDef.getSqlColumnName(), refFieldDef.getFieldType()
                                                            .getType(), refFieldDef.getTableDefinition(),
                                                    refFieldDef.getComment(), refFieldDef.getDataType(),
                                                    Boolean.FALSE, refFieldDef.getMandatory());
                                } else {
                                    sqlModelDefinition
                                            .registerFieldDefinition(fieldName, refFieldDef.getSqlColumnName(),
                                                    refFieldDef.getFieldType().getType(),
                                                    refFieldDef.getTableDefinition(), refFieldDef.getComment(),
                                                    refFieldDef.getDataType(), Boolean.TRUE,
                                                    refFieldDef.getMandatory());
                                }
                            }
                        }
                    }
                    System.out.println("Test");
                } else if ("search-definition".equals(childElement.getNodeName())) {
                    // handle search definition
                    JadeAbstractModelMappingProvider.handleSearchDefinition(className, sqlModelDefinition, childElement,
                            tablesContainer);
                } else if ("order-by".equals(childElement.getNodeName())) {
                    // handle order by
                    JadeAbstractModelMappingProvider.handleOrderBy(className, sqlModelDefinition, childElement);
                }
            }
        }

        // Closing pass over all collected pairs: any alias still unregistered is added if its
        // reference resolves. This catches aliases whose model name matched no root-model or
        // linked-model and select-fields elements that came after those elements.
        if (fields != null) {
            Iterator it = fields.entrySet().iterator();
            Map.Entry entry;
            Map fieldsForModel;
            while (it.hasNext()) {
                entry = (Map.Entry) it.next();
                fieldsForModel = (Map) entry.getValue();
                Iterator fIt = fieldsForModel.entrySet().iterator();
                while (fIt.hasNext()) {
                    Map.Entry entryForModel = (Map.Entry) fIt.next();
                    String fieldName = (String) entryForModel.getKey();
                    // Aliases already registered are left alone, so the key re-registration and
                    // selected entries made earlier are not overwritten.
                    if (sqlModelDefinition.getFieldDefinition(fieldName) == null) {
                        String nameInModel = (String) entryForModel.getValue();
                        JadeSqlFieldDefinition refFieldDef = sqlModelDefinition.getFieldDefinition(nameInModel);

                        if (refFieldDef != null) {
                            sqlModelDefinition.registerFieldDefinition(fieldName, refFieldDef.getSqlColumnName(),
                                    refFieldDef.getFieldType().getType(), refFieldDef.getTableDefinition(),
                                    refFieldDef.getComment(), refFieldDef.getDataType(), Boolean.TRUE,
                                    refFieldDef.getMandatory());
                        }
                    }
                }
            }
        }

        // After a based-on child this is the replacement definition, not the one created or
        // inherited at the start.
        return sqlModelDefinition;
    }

    /**
     * Copies an existing join entity tree into joinGroup: attribute entries are re-resolved
     * against sqlModelDefinition by prefixing name, and group entries register a child group with
     * the same operator and recurse. Unresolved fields become null sides without any error, unlike
     * handleJoinGroup.
     */
    private static void handleInnerJoinGroupEntries(JadeSqlComplexModelDefinition sqlModelDefinition, String name,
            JadeSqlJoinGroupDefinition joinGroup, Iterator entitiesIt) {
        JadeSqlJoinEntityDefinition joinEntityDef = null;
        while (entitiesIt.hasNext()) {
            joinEntityDef = (JadeSqlJoinEntityDefinition) entitiesIt.next();
            if (joinEntityDef instanceof JadeSqlJoinAttributeDefinition) {
                JadeSqlFieldDefinition leftField = null;
                JadeSqlFieldDefinition rightField = null;

                if (((JadeSqlJoinAttributeDefinition) joinEntityDef).getLeftField() != null) {
                    leftField = sqlModelDefinition.getFieldDefinition(name
                            + "."
                            + ((JadeSqlJoinAttributeDefinition) joinEntityDef).getLeftField().getAttributeName());
                }
                if (((JadeSqlJoinAttributeDefinition) joinEntityDef).getRightField() != null) {
                    rightField = sqlModelDefinition.getFieldDefinition(name
                            + "."
                            + ((JadeSqlJoinAttributeDefinition) joinEntityDef).getRightField().getAttributeName());
                }

                joinGroup.registerJoinAttribute(leftField, rightField,
                        ((JadeSqlJoinAttributeDefinition) joinEntityDef).getOperation().getType(),
                        ((JadeSqlJoinAttributeDefinition) joinEntityDef).getValue(),
                        ((JadeSqlJoinAttributeDefinition) joinEntityDef).getVariable());
            } else if (joinEntityDef instanceof JadeSqlJoinGroupDefinition) {
                JadeSqlJoinGroupDefinition current = (JadeSqlJoinGroupDefinition) joinEntityDef;

                // The child group is created before its entries are copied so the recursion has a
                // target to register them into.
                JadeComplexModelMappingProvider.handleInnerJoinGroupEntries(sqlModelDefinition, name, joinGroup
                        .registerJoinGroupDefinition(current.getOperator().getType()), current.getJoinEntities()
                        .iterator());
            }
        }
    }

    /**
     * Parses one join-group element into a group registered on joinRegisterGroup, which is either
     * the join itself or a parent group; nested join-group elements recurse with the new group as
     * their register group, and join-field elements become conditions.
     */
    private static void handleJoinGroup(String className, JadeSqlComplexModelDefinition sqlModelDefinition,
            String modelName, JadeSqlJoinGroupDefinitionRegisterGroup joinRegisterGroup, Element element)
            throws JadeInitializationException {
        if (element == null) {
            return;
        }

        String operator = element.getAttribute("operator");
        // Every group, at any depth, must name its operator; the operator text is passed through
        // unchanged.
        if (JadeStringUtil.isEmpty(operator)) {
            throw new JadeInitializationException(
                    "Unable to initialize complex model ("
                            + className
                            + "), a join's operator of the linked model is not defined!");
        }

        JadeSqlJoinGroupDefinition groupDef = joinRegisterGroup.registerJoinGroupDefinition(operator);

        Element childElement = null;
        NodeList childs = element.getChildNodes();
        for (int i = 0; i < childs.getLength(); i++) {
            if (childs.item(i) instanceof Element) {
                childElement = (Element) childs.item(i);
                if ("join-group".equals(childElement.getNodeName())) {
                    JadeComplexModelMappingProvider.handleJoinGroup(className, sqlModelDefinition, modelName, groupDef,
                            childElement);
                } else if ("join-field".equals(childElement.getNodeName())) {
                    // Three join-field forms are accepted: name only gives a left field
                    // "modelName.name" compared to a value, a variable or a null test; field-ref
                    // only gives a left field by full reference; both give a left field by name
                    // and a right field by reference, a column-to-column condition.
                    String attName = childElement.getAttribute("name");
                    String attributeRef = childElement.getAttribute("field-ref");

                    if (JadeStringUtil.isEmpty(attName) && JadeStringUtil.isEmpty(attributeRef)) {
                        throw new JadeInitializationException(
                                "Unable to initialize complex model ("
                                        + className
                                        + "), either name and attribute reference is mandatory and the both are not defined!");
                    }

                    String operation = childElement.getAttribute("operation");
                    if (JadeStringUtil.isEmpty(operation)) {
                        // A missing operation defaults to the text of EQUALS.
                        operation = JadeSqlOperationType.EQUALS.toString();
                    }

                    String value = childElement.getAttribute("value");
                    String variable = childElement.getAttribute("variable");

                    // A condition needs something on the right: a field reference, a value or a
                    // variable, except for the NULL and NOT_NULL operations, which compare with
                    // nothing.
                    if (JadeStringUtil.isEmpty(attributeRef)
                            && JadeStringUtil.isEmpty(value)
                            && JadeStringUtil.isEmpty(variable)
                            && (!JadeSqlOperationType.NULL.toString().equals(operation) && (!JadeSqlOperationType.NOT_NULL
                                    .toString().equals(operation)))) {
                        throw new JadeInitializationException(
                                "Unable to initialize complex model ("
                                        + className
                                        + "), the operation for a join attribute is mandatory unless the operation is NULL or NOT_NULL!");
                    }

                    JadeSqlFieldDefinition leftField = null;
                    if (!JadeStringUtil.isEmpty(attName)) {
                        // The name is resolved inside the linked model's prefix, e.g. modelName
                        // "Client" and name "id" look up "Client.id".
                        leftField = sqlModelDefinition.getFieldDefinition(modelName + "." + attName);
                    } else if (!JadeStringUtil.isEmpty(attributeRef)) {
                        leftField = sqlModelDefinition.getFieldDefinition(attributeRef);
                    }
                    // The message shows the name attribute, which is empty when only field-ref was
                    // given.
                    if (leftField == null) {
                        throw new JadeInitializationException("Unable to initialize complex model (" + className
                                + "), the left field for a join attribute defined as (" + attName
                                + ") does not exists in fields references of the complex model !");
                    }

                    JadeSqlFieldDefinition rightField = null;
                    // A right field exists only when both attributes are set; otherwise rightField
                    // stays null and the value or variable forms the other side.
                    if (!JadeStringUtil.isEmpty(attName) && !JadeStringUtil.isEmpty(attributeRef)) {
                        rightField = sqlModelDefinition.getFieldDefinition(attributeRef);
                        if (rightField == null) {
                            throw new JadeInitializationException("Unable to initialize complex model (" + className
                                    + "), the right field for a join attribute defined as (" + attributeRef
                                    + ") does not exists in fields references of the complex model !");
                        }
                    }

                    // value and variable are passed as read, possibly empty, alongside the
                    // resolved fields and operation.
                    groupDef.registerJoinAttribute(leftField, rightField, operation, value, variable);
                }
            }
        }
    }

    /**
     * Copies the plain and blob fields of fieldsDefinition into sqlModelDefinition under the
     * prefix name plus a dot, e.g. "Membre" and "nom" give "Membre.nom". Plain fields are bound to
     * tableDefinition and carry the selectFields flag; blob fields keep only their comment and
     * blob name.
     */
    private static void registerFields(JadeSqlComplexModelDefinition sqlModelDefinition, String name,
            JadeSqlTableDefinition tableDefinition, JadeSqlFieldsDefinition fieldsDefinition, Boolean selectFields,
            boolean registerPrimaryKey) {
        // The root-model branch passes false because it registers the key itself as the
        // definition's primary key; joined models pass true so their key is a plain addressable
        // field.
        if (registerPrimaryKey) {
            // register primary key as a field definition
            sqlModelDefinition.registerFieldDefinition(name + "." + fieldsDefinition.getPrimaryKey().getAttributeName(),
                    fieldsDefinition.getPrimaryKey().getSqlColumnName(), fieldsDefinition.getPrimaryKey()
                            .getFieldType().getType(), tableDefinition, fieldsDefinition.getPrimaryKey().getComment(),
                    fieldsDefinition.getPrimaryKey().getDataType(), selectFields, fieldsDefinition.getPrimaryKey()
                            .getMandatory());
        }

        Iterator it = fieldsDefinition.getFieldDefinitions();
        JadeSqlFieldDefinition current = null;
        while (it.hasNext()) {
            current = (JadeSqlFieldDefinition) it.next();
            sqlModelDefinition.registerFieldDefinition(name + "." + current.getAttributeName(),
                    current.getSqlColumnName(), current.getFieldType().getType(), tableDefinition, current
                            .getComment(), current.getDataType(), selectFields, current.getMandatory());
        }

        // The same iterator variable is reused for blob fields, which are registered without a
        // table or select flag.
        it = fieldsDefinition.getBlobFieldDefinitions();
        JadeSqlBlobFieldDefinition currentBlob = null;
        while (it.hasNext()) {
            currentBlob = (JadeSqlBlobFieldDefinition) it.next();
            sqlModelDefinition.registerBlobFieldDefinition(name + "." + currentBlob.getAttributeName(), currentBlob
                    .getComment(), currentBlob.getBlobNameDefinition());
        }
    }

    /**
     * Only the static builders are used, so instances are prevented.
     */
    private JadeComplexModelMappingProvider() {
        // utility class, not instantiable
    }

}
