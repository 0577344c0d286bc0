package brisaren.jade.persistence.sql;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.persistence.model.JadeAbstractModel;
import brisaren.jade.persistence.model.JadeAbstractSearchModel;
import brisaren.jade.persistence.model.JadeAccessModel;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Describes how one model maps to SQL: its fields, its FROM part, and named ORDER BY and WHERE
 * definitions chosen through a search model's keys.
 */
public abstract class JadeAbstractSqlModelDefinition extends JadeAbstractSqlDefinition {
    // Constante définissant le nom de l'élément par défaut.
    public static final String DEFAULT_NAME = "default";

    // Container des champs.
    private JadeSqlFieldsDefinition fieldsDefinition = null;

    // Container des ordres.
    private Map orderDefinitions = null;

    // Container des filtres (where).
    private Map whereDefinitions = null;

    public JadeAbstractSqlModelDefinition() {
        super();
        fieldsDefinition = new JadeSqlFieldsDefinition();
        // HashMap keys have no defined order, so getOrderDefinitionKeys and getWhereDefinitionKeys
        // may return them in any order.
        orderDefinitions = new HashMap();
        whereDefinitions = new HashMap();
    }

    /**
     * Récupère la définition d'un champ.
     * 
     * @param attributeReference
     *            L'identifiant de la définition du champ.
     * @return La définition du champ identifié par <i>attributeReference</i>,
     *         null si le champ n'es pas référencé.
     */
    public final JadeSqlFieldDefinition getFieldDefinition(String attributeReference) {
        return fieldsDefinition.getFieldDefinition(attributeReference);
    }

    public final JadeSqlFieldsDefinition getFieldsDefinition() {
        return fieldsDefinition;
    }

    /**
     * Récupère la définition de l'ordre spécifié en paramètre.
     * 
     * @param key
     *            La clé identifiant la définition de l'ordre.
     * @return La définition de l'ordre.
     */
    public final JadeSqlOrderDefinition getOrderDefinition(String key) {
        // Returns null for a key that was never registered.
        return (JadeSqlOrderDefinition) orderDefinitions.get(key);
    }

    /**
     * Récupère le conteneur de clef externe représentant les définitions des
     * ordres du modèle.
     * 
     * @return le conteneur de clef externe.
     */
    public final Iterator getOrderDefinitionKeys() {
        return orderDefinitions.keySet().iterator();
    }

    /**
     * Retourne la définition de la clé primaire du modèle.
     * 
     * @return Un JadeSqlFieldDefinition contenant les méta données associées à
     *         la clé primaire
     */
    public final JadeSqlFieldDefinition getPrimaryKey() {
        return fieldsDefinition.getPrimaryKey();
    }

    /**
     * Récupère la chaîne de caractère représentant le requête SQL permettant de
     * compter le nombre d'enregistrements renvoyés par la requête définie à
     * partir du modèle de recherche.
     * 
     * @param SearchModel
     *            Le modèle de recherche a partie duquel il faut construire la
     *            requête SQL.
     * @return la chaîne de caractère représentant le requête SQL.
     * @throws JadePersistenceException
     *             Si le modèle passée en paramètre est nul.
     */
    public final String getSqlCount(JadeAbstractSearchModel SearchModel) throws JadePersistenceException {
        // Vérification que le modèle spécifié ne soit pas nul.
        if (SearchModel == null) {
            throw new JadePersistenceException(
                    "Unable to construct sql select count request, the model passed in parameter is null!");
        }

        // *****************************************************
        // Le "SELECT".
        // *****************************************************

        StringBuffer sql = new StringBuffer("SELECT COUNT(*) AS NB");

        // *****************************************************
        // Le "FROM".
        // *****************************************************

        sql.append(" FROM ");

        // Ajout de la définition du "FROM".
        sql.append(getSqlFromDefinition().writeSqlSelect());

        // *****************************************************
        // Le "WHERE".
        // *****************************************************

        String where = writeSqlWhere(SearchModel);
        // An empty filter leaves out the WHERE keyword entirely rather than writing an empty
        // clause.
        if (!JadeStringUtil.isEmpty(where)) {
            sql.append(" WHERE ").append(where);
        }

        return sql.toString();
    }

    public abstract JadeSqlFromDefinition getSqlFromDefinition();

    /**
     * Récupère la chaîne de caractère représentant le requête SQL.
     * 
     * @param model
     *            Le modèle à partir duquel il faut construire la requête SQL.
     * @return la chaîne de caractère représentant le requête SQL.
     * @throws JadePersistenceException
     *             Si le modèle passée en paramètre est nul.
     */
    public final String getSqlSelect(JadeAccessModel model) throws JadePersistenceException {
        // Vérification que le modèle spécifié ne soit pas nul.
        if (model == null) {
            throw new JadePersistenceException(
                    "Unable to construct sql select request, the model passed in parameter is null!");
        }

        // *****************************************************
        // Le "SELECT".
        // *****************************************************

        StringBuffer sql = new StringBuffer("SELECT ");
        sql.append(fieldsDefinition.writeSqlSelect());

        // *****************************************************
        // Le "FROM".
        // *****************************************************

        sql.append(" FROM ");

        // getSqlFromDefinition must already be set; a null FROM definition throws
        // NullPointerException here.
        sql.append(getSqlFromDefinition().writeSqlSelect());

        // S'il s'agit d'un modèle simple, ajout de la clé primaire dans le
        // "WHERE".
        if (model instanceof JadeAbstractModel) {
            // For a single model, the primary-key condition is appended unconditionally, and no
            // ORDER BY is added.
            sql.append(" WHERE ").append(this.writeSqlWhere((JadeAbstractModel) model));
        }
        // Si c'est un modèle de recherche.
        else if (model instanceof JadeAbstractSearchModel) {
            // ****************************************************
            // Le "WHERE".
            // ****************************************************

            String where = writeSqlWhere((JadeAbstractSearchModel) model);
            if (!JadeStringUtil.isEmpty(where)) {
                sql.append(" WHERE ").append(where);
            }

            // ****************************************************
            // Le "ORDER BY".
            // ****************************************************

            String order = writeSqlOrder((JadeAbstractSearchModel) model);
            // ORDER BY is appended after WHERE, as SQL requires.
            if (!JadeStringUtil.isEmpty(order)) {
                sql.append(" ORDER BY ").append(order);
            }
        }
        // Si le JadeAccessModel n'est ni un JadeAbstractModel ni un
        // JadeAbstractSearchModel, une exception est levée.
        else {
            // Only reached by a JadeAccessModel that is neither a single model nor a search model.
            throw new JadePersistenceException("Unable to construct sql select request, the model passed in parameter"
                    + " is not an instanceof JadeAbstractModel ou JadeAbstractSearchModel !" + " Model's class ("
                    + model.getClass().getName() + ")");
        }

        return sql.toString();
    }

    /**
     * Permet de retrouver la définition de la table dans laquelle cette entité
     * est persistée.
     * 
     * @return Un objet de type JadeSqlTableDefinition.
     */
    public final JadeSqlTableDefinition getTableDefinition() {
        // A missing FROM definition gives a null table here rather than an exception.
        return getSqlFromDefinition() != null ? getSqlFromDefinition().getTableDefinition() : null;
    }

    /**
     * Récupère la définition du where spécifié en paramètre.
     * 
     * @param key
     *            La clé identifiant le where.
     * @return La définition du where identifié par la clé <i>key</i>.
     */
    public final JadeSqlWhereDefinition getWhereDefinition(String key) {
        // Returns null for a key that was never registered.
        return (JadeSqlWhereDefinition) whereDefinitions.get(key);
    }

    /**
     * Récupère le conteneur de clef externe représentant les définitions des
     * wheres du modèle.
     * 
     * @return le conteneur de clef externe.
     */
    public final Iterator getWhereDefinitionKeys() {
        return whereDefinitions.keySet().iterator();
    }

    /**
     * Récupère les valeurs des champs spécifiés à partir d'un
     * ResultSet.
     * 
     * @param rs
     *            Le résultat de la requête sur la base de donnée.
     * @param model
     *            Le modèle qui doit être chargé.
     * @throws JadePersistenceException
     *             En cas d'erreur lors de la récupération des différents
     *             champs.
     */
    public final void read(ResultSet rs, JadeAbstractModel model) throws JadePersistenceException {
        getFieldsDefinition().read(rs, model);
    }

    public final void registerBlobFieldDefinition(String attributeName, String comment, String blobNameDefinition) {
        this.fieldsDefinition.registerBlobFieldDefinition(attributeName, comment, blobNameDefinition);
    }

    /**
     * Enregistre la définition d'un champ de la table <i>tableDefinition</i>.
     * 
     * @param attributeName
     *            Le nom de l'attribuit contenant la valeur du champ.
     * @param sqlColumnName
     *            Le nom du champ dans la base de donnée.
     * @param columnType
     *            Le type du champ dans la base de donnée.
     * @param tableDefinition 
     *            La table dans laquelle se trouve ce champ
     * @param comment
     *            Un commentaire représentant la destination fonctionnelle du
     *            champ.
     * @param dataType
     *            Le type de donnée du champ.
     * @param selectField
     *            Indique si le champ fait partie du SELECT.
     * @param mandatory
     *            Indique si le champ est obligatoire.
     */
    public final void registerFieldDefinition(String attributeName, String sqlColumnName, String columnType, JadeSqlTableDefinition tableDefinition,
            String comment, String dataType, Boolean selectField, Boolean mandatory) {

        this.fieldsDefinition.registerFieldDefinition(attributeName, sqlColumnName, columnType, tableDefinition, comment, dataType,
                selectField, mandatory);
    }

    /**
     * Enregistre la définition d'un ordre.
     * 
     * @param key
     *            La clé identifiant l'ordre.
     * @return La définition de l'ordre.
     */
    public final JadeSqlOrderDefinition registerOrderDefinition(String key) {

        JadeSqlOrderDefinition sqlOrderDefinition = new JadeSqlOrderDefinition();
        // Registering an existing key replaces the earlier order definition. This differs from
        // registerWhereDefinition, which returns the existing one.
        this.orderDefinitions.put(key, sqlOrderDefinition);
        return sqlOrderDefinition;
    }

    /**
     * Enregistre la définition d'un champ en tant que clé primaire dans la
     * table <i>tableDefinition</i>.
     * 
     * @param attributeName
     *            Le nom de l'attribuit contenant la valeur du champ.
     * @param sqlColumnName
     *            Le nom du champ dans la base de donnée.
     * @param tableDefinition La table dans laquelle est définie cette colone
     * @param comment
     *            Un commentaire représentant la destination fonctionnelle du
     *            champ.
     * @param selectField
     *            Indique si le champ fait partie du SELECT.
     */
    public final void registerPrimaryKey(String attributeName, String sqlColumnName, JadeSqlTableDefinition tableDefinition,
            String comment, Boolean selectField) {

        this.fieldsDefinition.registerPrimaryKey(attributeName, sqlColumnName, tableDefinition, comment, selectField);
    }

    /**
     * Enregistre la définition d'un where.
     * 
     * @param key
     *            La clé représentant le where.
     * @return La définition du where.
     */
    public final JadeSqlWhereDefinition registerWhereDefinition(String key) {

        // If the key is already present, the existing definition is returned so that callers add
        // to it; the object created here is then discarded.
        JadeSqlWhereDefinition sqlWhereDefinition = new JadeSqlWhereDefinition();
        if (whereDefinitions.containsKey(key)) {
            sqlWhereDefinition = (JadeSqlWhereDefinition) whereDefinitions.get(key);
        } else {
            whereDefinitions.put(key, sqlWhereDefinition);
        }
        return sqlWhereDefinition;
    }

    /**
     * Génère le "ORDER BY" permettant d'ordonner les données de la table.
     * 
     * @param searchModel
     *            Le modèle de recherche dans lequel est spécifié la façon dont
     *            les données sont ordonnées.
     * @return Le "ORDER BY".
     */
    private String writeSqlOrder(final JadeAbstractSearchModel searchModel) {
        // La clef représentant l'ordre spécifié dans le modèle de recherche.
        String key = searchModel.getOrderKey();
        // La clause "ORDER BY".
        String sqlOrder = "";

        // Si aucune clé n'est spécifiée, utilisation de la clé par défaut..
        if (JadeStringUtil.isEmpty(key)) {
            // A null or empty order key falls back to "default".
            key = DEFAULT_NAME;
        }

        // Si la clé spécifiée figure dans le container des clause "ORDER BY",
        // alors il peur être appliquée sur la requête, sinon la requête
        // s'exécutera sans critères de tris.
        if (this.orderDefinitions.containsKey(key)) {
            // An unknown key, including "default" when none was registered, gives no ORDER BY
            // rather than an error.
            sqlOrder = ((JadeSqlOrderDefinition) orderDefinitions.get(key)).writeSqlOrder();
        }

        return sqlOrder;
    }

    /**
     * Retourne la clause WHERE contenant la clé primaire correspondant au model
     * passé en paramètre.
     * 
     * @param model
     *            Contient la valeur de la clé primaire du champ.
     * @return Une chaîne de caractères représentant la clause WHERE pour récuérer le modèle (sans le mot clé WHERE).
     * @throws JadePersistenceException
     *             En cas d'erreur lors de la génération de la clause.
     */
    public final String writeSqlWhere(JadeAbstractModel model) throws JadePersistenceException {
        // Returns only the primary-key condition, without the WHERE keyword; getSqlSelect adds the
        // keyword.
        return  this.fieldsDefinition.writePrimaryKey(model);
    }

    /**
     * Génère le "WHERE" permettant d'appliquer des filtres sur les données du
     * résultat.
     * 
     * @param searchModel
     *            Le modèle de recherche el liste les différent filtre qui
     *            seront appliqués sur le résultat d'une requête SQL.
     * @return Le "WHERE".
     * @throws JadePersistenceException
     *             En cas d'erreur lors de la génération de la clause.
     */
    public final String writeSqlWhere(JadeAbstractSearchModel searchModel) throws JadePersistenceException {
        // La clef représentant le filtre spécifié dans le modèle de
        // recherche.
        String key = searchModel.getWhereKey();
        // La clause "WHERE".
        String where = "";

        // Si aucune clé n'est spécifiée, utilisation de la clé par défaut.
        if (JadeStringUtil.isEmpty(key)) {
            // A null or empty where key falls back to "default".
            key = DEFAULT_NAME;
        }

        // Si la clé spécifiée représente un filtre spécifié dans le container
        // des clause "WHERE", alors il est appliqué sur la requête SQL, sinon
        // la requête s'exécute sans filtre.
        if (this.whereDefinitions.containsKey(key)) {
            where = ((JadeSqlWhereDefinition) whereDefinitions.get(key)).writeSqlWhere(searchModel);
        }

        // Empty when the key has no registered filter; callers then omit the WHERE keyword.
        return where;
    }

}
