/*
 * Holds the column definitions of one persisted model: the primary key, the ordinary fields and
 * the BLOB fields, each keyed by attribute name. writeSqlSelect lists the selected key and fields
 * with their aliases, and read copies the same selected columns from a ResultSet into the model by
 * those aliases, so both must see the same selectField flags. registerPrimaryKey has to be called
 * before writeSqlSelect, read or writePrimaryKey, because they use the key without a null check.
 * setBasedOn narrows the SELECT to the key alone, and setDistinct adds DISTINCT.
 */
package brisaren.jade.persistence.sql;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.persistence.model.JadeAbstractModel;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Définition du SELECT d'une requête SQL dans un modèle persisté.
 * 
 * Gère la définition de l'ensemble des champs persistés.
 */
public final class JadeSqlFieldsDefinition extends JadeAbstractSqlDefinition {
    /**
     * Map contenant les définitions des champs de type BLOB.
     */
    private Map blobFieldDefinitions = null;

    /**
     * Map contenant les définitions des champs.
     */
    private Map fieldDefinitions = null;

    /**
     * Si <code>true</code> dans ce cas la clause select est SELECT DISTINCT.
     */
    private boolean isDistinct = false;

    /**
     * Champ correspondant à la clé primaire. NULL si pas de clé primaire.
     */
    private JadeSqlFieldDefinition primaryKey = null;

    /**
     * Création de la définition du SELECT de la requête SQL.
     */
    protected JadeSqlFieldsDefinition() {
        // The keys are attribute names, so registering the same name twice replaces the earlier
        // definition. HashMap iteration order, and hence SELECT column order, does not follow
        // registration order.
        fieldDefinitions = new HashMap();
        blobFieldDefinitions = new HashMap();
    }

    /**
     * Retourne un itérateur de la définition des champs BLOB.
     * 
     * @return Iterator une liste d'objet JadeSqlBlobFieldDefinition
     */
    public Iterator getBlobFieldDefinitions() {
        return blobFieldDefinitions.values().iterator();
    }

    /**
     * Retourne le definition d'un champ sql en fonction de son nom d'attribut
     * associé.NUll si n'existe pas.
     * 
     * @return brisaren.jade.persistence.sql.JadeSqlFieldDefinition
     * @param attributeReference
     *            java.lang.String
     */
    protected JadeSqlFieldDefinition getFieldDefinition(String attributeReference) {
        // Searches the ordinary fields first, then the BLOB fields, then the primary key, and
        // returns null when nothing matches.
        if (fieldDefinitions.containsKey(attributeReference)) {
            return (JadeSqlFieldDefinition) fieldDefinitions.get(attributeReference);
        } else if (blobFieldDefinitions.containsKey(attributeReference)) {
            return (JadeSqlFieldDefinition) blobFieldDefinitions.get(attributeReference);
        } else if (primaryKey.getAttributeName().equals(attributeReference)) {
            return primaryKey;
        }

        return null;
    }

    /**
     * Retourne un itérateur de la définition des champs.
     * 
     * @return Iterator une liste d'objet JadeSqlFieldDefinition
     */
    public Iterator getFieldDefinitions() {
        return fieldDefinitions.values().iterator();
    }

    /**
     * Retourne le nombre de colonnes, clef primaire comprise.
     * 
     * @return
     */
    public int getNbOfColumn() {
        // Counts the ordinary fields plus one for the key; BLOB fields are not counted.
        return fieldDefinitions.size() + 1;
    }

    /**
     * Retourne la définition du champ contenant la clé primaire.
     * 
     * @return brisaren.jade.persistence.sql.JadeSqlFieldDefinition null si auncue
     *         clé primaire
     */
    public JadeSqlFieldDefinition getPrimaryKey() {
        return primaryKey;
    }

    /**
     * Contient 1 ou plusieurs blob?
     */
    public boolean isContainsBlob() {
        return blobFieldDefinitions.size() > 0;
    }

    /**
     * Retourne la flag "DISTINCT" ou non.
     * 
     * @return
     */
    public boolean isDistinct() {
        return isDistinct;
    }

    /**
     * Lecture des données SQL dans une instance de JadeAbstractModel.
     * 
     * @param rs
     *            java.sql.ResultSet
     * @param model
     *            brisaren.jade.persistence.model.JadeAbstractModel
     * 
     * @exception JadePersistenceException
     *                une exception ( type de champ non supporté )
     */
    protected void read(ResultSet rs, JadeAbstractModel model) throws JadePersistenceException {

        // Lecture de la clef primaire
        if (getPrimaryKey().getSelectField()) {
            // Columns are read by alias rather than by position, so the unordered map iteration
            // does not matter as long as the same fields were selected.
            getPrimaryKey().read(rs, model);
        }

        // Récupération des données en BD.
        Iterator it = getFieldDefinitions();
        while (it.hasNext()) {
            JadeSqlFieldDefinition current = (JadeSqlFieldDefinition) it.next();
            if (current.getSelectField()) {
                current.read(rs, model);
            }
        }
    }

    /**
     * Enregistrement d'un champ BLOB.
     * 
     * @param attributeName
     *            java.lang.String
     * @param blobNameDefinition
     *            java.lang.String définition du nom du blob
     */
    protected void registerBlobFieldDefinition(String attributeName, String comment, String blobNameDefinition) {
        // BLOB fields go into a separate map and never appear in writeSqlSelect or read.
        blobFieldDefinitions.put(attributeName, new JadeSqlBlobFieldDefinition(attributeName, comment,
                JadeSqlFieldType.BLOB, blobNameDefinition));
    }

    /**
     * Enregistrement d'un champ.
     * 
     * @param attributeName
     *            java.lang.String un nom d'attribut
     * @param sqlColumnName
     *            java.lang.String un nom de colonne SQL
     * @param columnType
     *            java.lang.String un type SQL
     * @param tableDefinition
     *            brisaren.jade.persistence.sql.JadeSqlTableDefinition une
     *            définition de table SQL
     * @param comment
     *            java.lang.String un commentaire
     * @param mandatory
     *            java.lang.Boolean true si le champ doit contenir une valeur
     *            (ne peut pas être à null ou empty)
     */
    protected void registerFieldDefinition(String attributeName, String sqlColumnName, String columnType,
            JadeSqlTableDefinition tableDefinition, String comment, String dataType, Boolean selectField,
            Boolean mandatory) {

        // The type name is resolved through getJadeColumnType, and an empty dataType takes the
        // type's default; for example, columnType NUMERIC gives NUMERIC(15,0). An unknown name
        // gives a null field type, and with an empty dataType it gives a NullPointerException.
        fieldDefinitions.put(
                attributeName,
                new JadeSqlFieldDefinition(attributeName, JadeSqlFieldType.getJadeColumnType(columnType),
                        sqlColumnName, tableDefinition, comment, JadeStringUtil.isEmpty(dataType) ? JadeSqlFieldType
                                .getJadeColumnType(columnType).getDefaultDataType() : dataType, selectField, mandatory));
    }

    /**
     * Enregistrement de la clef primaire.
     * 
     * @param attributeName
     *            java.lang.String un nom d'attribut
     * @param sqlColumnName
     *            java.lang.String un nom de colonne SQL
     * @param tableDefinition
     *            brisaren.jade.persistence.sql.JadeSqlTableDefinition une
     *            définition de table SQL
     * @param comment
     *            java.lang.String un commentaire
     */
    protected void registerPrimaryKey(String attributeName, String sqlColumnName,
            JadeSqlTableDefinition tableDefinition, String comment, Boolean selectField) {
        // The key is always NUMERIC with the default data type NUMERIC(15,0), and it is always
        // mandatory.
        primaryKey = new JadeSqlFieldDefinition(attributeName, JadeSqlFieldType.NUMERIC, sqlColumnName,
                tableDefinition, comment, JadeSqlFieldType.NUMERIC.getDefaultDataType(), selectField, Boolean.TRUE);
    }

    /**
     * Positionne tout les champs de la requête à false.
     * 
     */
    public void setBasedOn() {
        // Parcours des fielddefinition (la clé primaire n'est pas modifiée)
        Iterator it = getFieldDefinitions();
        while (it.hasNext()) {
            JadeSqlFieldDefinition fieldDef = (JadeSqlFieldDefinition) it.next();
            // The key is left as it was, so afterwards writeSqlSelect yields only the key column,
            // or nothing if the key's own selectField is false.
            fieldDef.setSelectField(false);
        }
    }

    /**
     * Définit le distinct.
     * 
     * @param b
     */
    public void setDistinct(boolean b) {
        isDistinct = b;
    }

    /**
     * Écriture du clause "where" de la clef primaire.
     * 
     * @param model
     *            brisaren.jade.persistence.model.JadeAbstractModel
     * 
     * @exception JadePersistenceException
     *                une exception
     * 
     * @return java.lang.String une requête SQL
     */
    protected String writePrimaryKey(JadeAbstractModel model) throws JadePersistenceException {
        // Builds the equality condition on the key from the model's key attribute, for example
        // T1.ID=42.
        return primaryKey.writeSqlFieldValue(model, JadeSqlOperationType.EQUALS);
    }

    /**
     * Écriture de la clause SELECT.
     * 
     * @return java.lang.String une commande SQL
     */
    public String writeSqlSelect() {
        StringBuffer sql = new StringBuffer();

        // Ecriture de la clef primaire.
        if (primaryKey.getSelectField()) {
            // The key comes first. The length test below adds a separator only once some column
            // has been written, so an unselected key leaves no leading comma.
            sql.append(primaryKey.writeSqlField());
        }

        // Ecriture des autres champs.
        Iterator it = getFieldDefinitions();
        while (it.hasNext()) {
            JadeSqlFieldDefinition fieldDefinition = (JadeSqlFieldDefinition) it.next();
            if (fieldDefinition.getSelectField()) {
                if (sql.length() > 0) {
                    sql.append(", ");
                }
                sql.append(fieldDefinition.writeSqlField());
            }
        }

        // DISTINCT is prefixed to the list, for example ' DISTINCT T1.ID AS T1_ID, T1.NOM AS
        // T1_NOM'. With nothing selected, the result is an empty string.
        return (isDistinct ? " DISTINCT " : "") + sql.toString();
    }
}
