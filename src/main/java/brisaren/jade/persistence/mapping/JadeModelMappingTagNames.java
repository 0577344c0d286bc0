package brisaren.jade.persistence.mapping;

/**
 * Interface contenant les valeurs d'attributs et de tag du schémas XML de définition.
 * 
 */
public interface JadeModelMappingTagNames {

    /** Attribut si la clé primaire est toujours incrémentée */
    public static final String ATT_ALWAYS_INCR_PK = "alwaysIncrementPrimaryKey";
    /** Attribut className */
    public static final String ATT_CLASS_NAME = "className";
    /** Att column name */
    public static final String ATT_COLUMN = "column";
    /** Attribut comment */
    public static final String ATT_COMMENT = "comment";
    /** Attribut de la valeur d'un élément <constante */
    public static final String ATT_CONSTANTE_VALUE = "value";
    /** Attribut dataType */
    public static final String ATT_DATA_TYPE = "dataType";
    /** Attribut distinct */
    public static final String ATT_DISTINCT = "distinct";
    /** Attribut ext */
    public static final String ATT_EXTEND = "extend";
    /** Attribut field-ref */
    public static final String ATT_FIELD_REFERENCE = "field-ref";
    /** Attribut de spi de la création d'un tuple ou d'un modèle */
    public static final String ATT_HAS_CREATION_SPY = "hasCreationSpy";
    /** Attribut de spi */
    public static final String ATT_HAS_SPY = "hasSpy";
    /** Att import */
    public static final String ATT_IMPORT = "import";
    /** Attribut join-type */
    public static final String ATT_JOIN_TYPE = "join-type";
    /** Attribut mandatory */
    public static final String ATT_MANDATORY = "mandatory";
    /** Attribut model-ref */
    public static final String ATT_MODEL_REFERENCE = "model-ref";
    /** Attribut name */
    public static final String ATT_NAME = "name";
    /** Att operation */
    public static final String ATT_OPERATION = "operation";
    /** Attribut operator */
    public static final String ATT_OPERATOR = "operator";
    /** Attribut order */
    public static final String ATT_ORDER = "order";
    /** Attribut select-fields */
    public static final String ATT_SELECT_FIELDS = "select-fields";
    /** Attribut type */
    public static final String ATT_TYPE = "type";
    /** Attribut de la valeur d'un élément <variable */
    public static final String ATT_VARIABLE_VALUE = "variable";

    /** based-on */
    public static final String TAG_BASED_ON = "based-on";
    /** model-definition/model-mapping/complexe-model */
    public static final String TAG_COMPLEX_MODEL = "complexe-model";
    /** model-definition/model-mapping/declare-model */
    public static final String TAG_DECLARE_MODEL = "declare-model";
    /** description */
    public static final String TAG_DESCRIPTION = "description";
    /** model-definition/model-mapping/simple-model/fields/field */
    public static final String TAG_FIELD = "field";
    /** fields */
    public static final String TAG_FIELDS = "fields";
    /** Tag join-field */
    public static final String TAG_JOIN_ATTRIBUTE = "join-field";
    /** Tag join-group */
    public static final String TAG_JOIN_GROUP = "join-group";
    /** model-definition/model-mapping/complexe-model/linked-model */
    public static final String TAG_LINKED_MODEL = "linked-model";
    /** model-definition/model-mapping */
    public static final String TAG_MODEL_MAPPING = "model-mapping";
    /** model-definition/model-mapping/simple-model/order-by */
    public static final String TAG_ORDER_BY = "order-by";
    /** searchDefinitions/search-definition/root-model/order-by/order-field */
    public static final String TAG_ORDER_FIELD = "order-field";
    /** model-definition/model-mapping/simple-model/fields/primary-key */
    public static final String TAG_PRIMARY_KEY = "primary-key";
    /** model-definition/model-mapping/complexe-model/root-model */
    public static final String TAG_ROOT_MODEL = "root-model";
    /** model-definition/model-mapping/simple-model/search-definition */
    public static final String TAG_SEARCH_DEFINITION = "search-definition";
    /** model-definition/model-mapping/complexe-model/search-definition/search-field ou /lit-value */
    public static final String TAG_SEARCH_FIELD = "search-field";
    /** model-definition/model-mapping/complexe-model/search-definition/search-group */
    public static final String TAG_SEARCH_GROUP = "search-group";
    /** model-definition/model-mapping/complexe-model/search-definition/search-literal */
    public static final String TAG_SEARCH_LITERAL = "search-literal";
    /** model-definition/model-mapping/complexe-model/select-fields/select-field */
    public static final String TAG_SELECT_FIELD = "select-field";
    /** model-definition/model-mapping/complexe-model/select-fields */
    public static final String TAG_SELECT_FIELDS = "select-fields";
    /** model-definition/model-mapping/simple-model */
    public static final String TAG_SIMPLE_MODEL = "simple-model";
    /** model-definition/model-mapping/simple-model/table */
    public static final String TAG_TABLE = "table";

}
