package brisaren.jade.persistence.util;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.persistence.model.JadeAbstractModel;
import brisaren.jade.persistence.model.JadeSimpleModel;
import brisaren.jade.persistence.sql.JadeSqlBlobFieldDefinition;

/**
 * <H1>Description :</H1>
 * <p>
 * Fournit des templates de requIte sql pour la gestion des "blob" d'un model de la persistance.<br>
 * Ces requIte sont du type :
 * </p>
 * <ul>
 * <li>AJOUT : <br>
 * <p>
 * <code>
 * INSERT INTO <schema>.FWBLOB ( IDBLOB, SEQUENCE, CONTENT, PSPY ) VALUES ( ?, ?, ?, ?)
 * </code>
 * </p>
 * </li>
 * <li>LECTURE : <br>
 * <p>
 * <code>
 * SELECT CONTENT FROM <schema>.FWBLOB WHERE IDBLOB='<definition du blob>_<id de l'objet>' ORDER BY SEQUENCE
 * </code>
 * </p>
 * </li>
 * <li>SUPPRESSION : <br>
 * <p>
 * <code>
 * DELETE FROM <schema>.FWBLOB WHERE IDBLOB='<definition du blob>_<id de l'objet>'
 * </code>
 * </p>
 * </li>
 * </ul>
 * 
 * <H1>Informations complémentaires :</H1>
 * <p>
 * Vous pouvez obtenir la valeur la la clef (identifiant) unique de la table IDBLOB via
 * {@link #getBlobId(JadeAbstractModel, JadeSqlBlobFieldDefinition)}.
 * </p>
 */
public final class JadeSqlBlobProvider {
    /**
     * nom de la table de stockage des blobs
     */
    private static final String BLOB_TABLE_NAME = "FWBLOB";

    /**
     * nom de la colone definissant le contenu du blob.
     */
    public static final String CONTENT_FIELD = "CONTENT";
    /**
     * nom du champ ID (primary key) de la table.
     */
    private static final String ID_BLOB_FIELD = "IDBLOB";
    /**
     * nom du champ défini pour stocker l'ordre des données du blob.
     */
    private static final String SEQUENCE_FIELD = "SEQUENCE";

    /**
     * Retourne le ID unique du blob.<br>
     * Si le ID d'un blob reste null alors nous considérons qu'il n'y a pas de données du blob en base de données.
     * 
     * <p>
     * Le ID du blob est composé de la façon suivante : "<code><i>f1</i>_<i>id</i></code>"<br>
     * f1 : la definition de l'objet blob (voir
     * {@link brisaren.jade.persistence.sql.JadeSqlBlobFieldDefinition#getBlobNameDefinition()}).<br>
     * id : le ID (primary key) de l'objet renseigné par {@link JadeAbstractModel#getId()}.
     * </p>
     * <p>
     * 
     * @param model
     *            le model.
     * @param blobFieldDefinition
     *            la définition d'un blob.
     * @return le ID du blob (Primary key de la table FWBLOB).
     * @throws JadePersistenceException
     *             si erreur.
     */
    public static String getBlobId(JadeAbstractModel model, JadeSqlBlobFieldDefinition blobFieldDefinition)
            throws JadePersistenceException {
        // Stays null unless one of the branches below finds an id, and a null or empty id makes
        // the method return null, meaning no blob data is stored.
        String id = null;
        /*
         * Si le model est un JadeSimpleModel, nous pouvons utilise le getter getId() proprement et sans passer par
         * reflection, sinon nous allons tenter reflection
         */
        if (model instanceof JadeSimpleModel) {

            // A JadeSimpleModel supplies its own key, so the attribute name of the blob definition
            // is not used here.
            id = ((JadeSimpleModel) model).getId();
        } else {

            try {
                // Calls the getter "get" plus the attribute name on the model. Only a
                // JadeSimpleModel result gives an id; any other result, null included, leaves id
                // null and the method returns null.
                Object obj = JadePersistenceUtil.getInvokedObject("get", blobFieldDefinition.getAttributeName(), model);
                if (obj instanceof JadeSimpleModel) {
                    id = ((JadeSimpleModel) obj).getId();
                }
            } catch (Exception e) {
                // Any failure of the reflective call, whatever its type, is wrapped with the
                // attribute name in the message, and the cause is kept.
                throw new JadePersistenceException(
                        "Unable to generate blob query, the object defined for blob's attribute ("
                                + blobFieldDefinition.getAttributeName() + ") is not accessible! Reason : "
                                + e.toString(), e);
            }
        }
        // Key format is definition name, underscore, model id. For example, definition "DOC" and
        // id "42" give "DOC_42". An id that JadeStringUtil.isEmpty judges empty gives null
        // instead.
        return JadeStringUtil.isEmpty(id) ? null : blobFieldDefinition.getBlobNameDefinition() + '_' + id;
    }

    /**
     * 
     * 
     * <p>
     * Contenu type : <code>
     * INSERT INTO <schema>.FWBLOB ( IDBLOB, SEQUENCE, CONTENT, PSPY ) VALUES ( ?, ?, ?, ? ).
     * </code>
     * </p>
     * <p>
     * La table possède donc 4 champs qui sont définis de la manière suivante :
     * <ul>
     * <li>le schema défini par {@link JadePersistenceUtil#getDbSchema()}.</li>
     * <li>IDBLOB : définit le ID du blob (voir {@link #getBlobId(JadeAbstractModel, JadeSqlBlobFieldDefinition)}).</li>
     * <li>SEQUENCE : définit un ordre pour les données de ce blob.</li>
     * <li>PSPY : permet de controler la modification concommitante de la table.</li>
     * </ul>
     * </p>
     * 
     * @return le template SQL.
     */
    public static String getSqlAdd() {
        // The caller must bind the four placeholders in this order: IDBLOB, SEQUENCE, CONTENT,
        // PSPY. Unlike the increment provider, the schema and the dot are always written, even
        // when the schema is empty.
        StringBuffer sql = new StringBuffer("INSERT INTO ");
        sql.append(JadePersistenceUtil.getDbSchema());
        sql.append('.');
        sql.append(BLOB_TABLE_NAME);
        sql.append(" ( ");
        sql.append(ID_BLOB_FIELD).append(", ");
        sql.append(SEQUENCE_FIELD).append(", ");
        sql.append(CONTENT_FIELD).append(", ");
        sql.append("PSPY");
        sql.append(" ) ");
        sql.append(" VALUES ( ?, ?, ?, ?)");
        return sql.toString();
    }

    /**
     * 
     * 
     * <p>
     * Contenu type : <code>
     * DELETE FROM <schema>.FWBLOB WHERE IDBLOB='<definition du blob>_<id de l'objet>'
     * </code>
     * </p>
     * <p>
     * 
     * @param model
     *            le model.
     * @param blobFieldDefinition
     *            la définition d'un blob.
     * @return le template SQL.
     * 
     * @throws JadePersistenceException
     *             si le ID est null.
     */
    public static String getSqlDelete(JadeSimpleModel model, JadeSqlBlobFieldDefinition blobFieldDefinition)
            throws JadePersistenceException {
        // The model is a JadeSimpleModel, so getBlobId always takes the direct getId branch here.
        StringBuffer sql = new StringBuffer("DELETE FROM ");
        sql.append(JadePersistenceUtil.getDbSchema());
        sql.append('.');
        sql.append(BLOB_TABLE_NAME);
        sql.append(" WHERE ");
        sql.append(ID_BLOB_FIELD);
        sql.append("=");
        sql.append('\'');
        // A missing id throws rather than returning null, so no DELETE text is ever produced
        // without a key value.
        String idBlob = getBlobId(model, blobFieldDefinition);
        if (idBlob == null) {
            throw new JadePersistenceException("Unable to delete blob for model (" + model
                    + "), the id of the model is not defined!");
        }
        sql.append(idBlob);
        sql.append('\'');
        return sql.toString();
    }

    /**
     * 
     * 
     * <p>
     * Contenu type : <code>
     * SELECT CONTENT FROM <schema>.FWBLOB WHERE IDBLOB='<definition du blob>_<id de l'objet>' ORDER BY SEQUENCE
     * </code>
     * </p>
     * <p>
     * 
     * @param model
     *            le model.
     * @param blobFieldDefinition
     *            la définition d'un blob.
     * @return le template SQL ou null si l'ID du blob n'est pas défini.
     * @throws JadePersistenceException
     *             si le <code>model</code> n'est pas accessible sis erreur.
     */
    public static String getSqlRead(JadeAbstractModel model, JadeSqlBlobFieldDefinition blobFieldDefinition)
            throws JadePersistenceException {
        // Unlike delete, a missing id is not an error here. The caller must treat null as "no blob
        // stored" and run no query.
        String idBlob = getBlobId(model, blobFieldDefinition);
        if (idBlob == null) {
            return null;
        }
        StringBuffer sql = new StringBuffer("SELECT ");
        sql.append(CONTENT_FIELD);
        sql.append(" FROM ");
        sql.append(JadePersistenceUtil.getDbSchema());
        sql.append('.');
        sql.append(BLOB_TABLE_NAME);
        sql.append(" WHERE ");
        sql.append(ID_BLOB_FIELD);
        sql.append("=");
        sql.append('\'');

        sql.append(idBlob);
        sql.append('\'');
        // The content rows of one IDBLOB come back in SEQUENCE order. Without ORDER BY, SQL gives
        // no row order.
        sql.append(" ORDER BY ");
        sql.append(SEQUENCE_FIELD);
        return sql.toString();
    }

    /**
     * Interdiction d'instanciation.
     */
    private JadeSqlBlobProvider() {
    }
}
