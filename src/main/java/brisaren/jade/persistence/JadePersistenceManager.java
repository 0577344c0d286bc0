/*
 * Stores, reads and searches models through JDBC on the connection held by the current thread
 * context, using SQL produced by the model definition that JadeModelMappingProvider returns for
 * each model class. Each public operation first checks that a thread context with an open JDBC
 * connection exists, and the writing ones stop early when the thread log already holds ERROR-level
 * messages; then the generated statement runs and its resources are closed in finally blocks that
 * also log timings in verbose mode. Blob fields are serialized, zipped and written in chunks sized
 * to the database's blob column through JadeSqlBlobProvider, and are reassembled and deserialized
 * when read. Models whose definition has a spy column get a fresh spy on every write, and the
 * stored spy is compared before update and delete. Primary keys and business identifiers come from
 * a counter row per table or identifier name, incremented either on the thread's connection or on
 * a separate, separately committed connection.
 */
package brisaren.jade.persistence;

import brisaren.globall.db.BBlobMetadataProvider;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.zip.JadeZipUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.context.JadeThread;
import brisaren.jade.exception.JadeConcurrentAccessException;
import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.jdbc.JadeJdbcDriverManager;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.log.business.JadeBusinessMessageLevels;
import brisaren.jade.persistence.mapping.JadeModelMappingProvider;
import brisaren.jade.persistence.model.JadeAbstractModel;
import brisaren.jade.persistence.model.JadeAbstractSearchModel;
import brisaren.jade.persistence.model.JadeSearchSimpleModel;
import brisaren.jade.persistence.model.JadeSimpleModel;
import brisaren.jade.persistence.sql.JadeAbstractSqlModelDefinition;
import brisaren.jade.persistence.sql.JadeSqlBlobFieldDefinition;
import brisaren.jade.persistence.sql.JadeSqlFieldType;
import brisaren.jade.persistence.sql.JadeSqlModelDefinition;
import brisaren.jade.persistence.util.JadePersistenceUtil;
import brisaren.jade.persistence.util.JadeSqlBlobProvider;
import brisaren.jade.persistence.util.JadeSqlIncrementProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Map;

/**
 * Only static methods and no instance state: every operation takes its connection, temporary
 * objects and log from JadeThread at call time, so callers must open a JDBC thread context before
 * calling any public method here.
 */
public final class JadePersistenceManager {

    /**
     * Key of a thread temporary object; when it holds Boolean.TRUE, checkSpy returns without
     * querying, so update and delete go ahead without comparing spies. A missing value, a
     * non-Boolean value or Boolean.FALSE keeps the check active.
     */
    public static final String DONT_CHECK_SPY_MODE = "JADE_PERSISTENCE_DONT_CHECK_SPY";

    /**
     * Add a model in the database.
     *
     * @param model
     * @throws JadePersistenceException
     */
    public static JadeSimpleModel add(JadeSimpleModel model) throws JadePersistenceException {
        // The trace runs before the null check, so a null model is still logged as "add(null)"
        // before the exception is thrown.
        JadeLogger.trace(JadePersistenceManager.class, "add(" + model + ")");
        if (model == null) {
            throw new JadePersistenceException("Unable to add the model, the model passed is null!");
        }

        // The context is tested for null first because the next condition calls isJdbc() on it.
        if (JadeThread.currentContext() == null) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to add the model(" + model + ") without a thread context!");
        }

        if ((!JadeThread.currentContext().isJdbc()) || (JadeThread.currentJdbcConnection() == null)) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to add the model(" + model
                    + ") without an opened connection in the current thread context!");
        }

        // When ERROR-level messages are already logged on the thread, the model comes back
        // unchanged: no id is drawn, no spy is set and no row or blob is written. No exception
        // signals this, so callers have to consult the thread log to know the insert was skipped.
        if (JadeThread.logHasMessagesFromLevel(JadeBusinessMessageLevels.ERROR)) {
            return model;
        }

        // ///////////////////////////////
        // Avant d'exécuter l'action de la persistence, il faut vérifier qu'une définiton est disponible pour
        // ce modèle et bien sûr contrôler les données.
        JadeSqlModelDefinition modelDefinition = (JadeSqlModelDefinition) JadeModelMappingProvider.getInstance()
                .getSqlModelDefinition(model);
        // The cast to JadeSqlModelDefinition above runs before this test, so a model mapped to
        // another kind of definition fails with a ClassCastException rather than this message.
        if (modelDefinition == null) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to add the model(" + model + "), the model mapping is not defined!");
        }

        // An id is drawn from the table's counter when the model has none, or always when the
        // definition forces it, which overwrites a caller-set id. Example: a stored counter of 41
        // with reservedRange 0 makes incCounter store 42 and the model receives "42".
        if (JadeStringUtil.isEmpty(model.getId()) || modelDefinition.isAlwaysIncrementPrimaryKey()) {
            model.setId(incCounter(modelDefinition));
        }

        // One fresh spy value is written to both the spy and, when the definition has one, the
        // creation spy, so both columns match right after the insert.
        // JadePersistenceListener.reference is called with null as the previous spy, before the
        // new spy is set on the model.
        if (modelDefinition.isHasSpy()) {
            String spy = JadePersistenceUtil.newSpy();
            JadePersistenceListener.reference(model, null);
            model.setSpy(spy);
            if (modelDefinition.isHasCreationSpy()) {
                model.setCreationSpy(spy);
            }
        }
        // The insert SQL is generated only after the id and spy have been set, so the statement
        // carries both values.
        String sql = modelDefinition.getSqlInsert(model);
        if (JadeStringUtil.isEmpty(sql)) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to add the model(" + model + ")! The generated request is empty !");
        }

        Statement stmt = null;
        // The start time is taken before execution and read in the finally block, so the verbose
        // log reports the elapsed time even when the insert fails.
        long currentTime = System.currentTimeMillis();
        try {
            stmt = JadeThread.currentJdbcConnection().createStatement();
            stmt.execute(sql);
        } catch (SQLException e) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to add the model(" + model + ")!", e);
        } finally {
            // Logging sits in finally, so a failing statement is still logged with its SQL before
            // the wrapped exception leaves the method.
            if (JadeModelMappingProvider.getInstance().isVerbose()) {
                JadeLogger.info(JadePersistenceManager.class, "Exec. time (" + (System.currentTimeMillis() - currentTime)
                        + "ms) - Perform add (" + model.getClass() + ") - Query : " + sql);
            }
            closeStatement(stmt);
        }

        // Blob rows are written only after the main insert succeeded, one addBlob call per blob
        // field; if a blob fails, the main insert has already run on the thread connection and
        // undoing it depends on that connection's transaction.
        if (modelDefinition.getFieldsDefinition().isContainsBlob()) {
            // Il faut ajouter les éventuels blobs.
            for (Iterator it = modelDefinition.getFieldsDefinition().getBlobFieldDefinitions(); it.hasNext();) {
                addBlob(model, (JadeSqlBlobFieldDefinition) it.next());
            }
        }

        return model;
    }

    /**
     * Add a model blob field in the database. If the content of the blob has been previously deleted, it adds the new
     * content's blob
     *
     * @param blobFieldDefinition
     * @param model
     * @throws JadePersistenceException
     */
    private static void addBlob(JadeSimpleModel model, JadeSqlBlobFieldDefinition blobFieldDefinition)
            throws JadePersistenceException {

        if (model == null) {
            throw new JadePersistenceException("Unable to add blob for the model, the model passed is null!");
        }

        if (blobFieldDefinition == null) {
            throw new JadePersistenceException("Unable to add blob for the model (" + model
                    + "), the blob definition passed is null!");
        }

        if (JadeThread.currentContext() == null) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to add blob for the model(" + model + ") without a thread context!");
        }

        if ((!JadeThread.currentContext().isJdbc()) || (JadeThread.currentJdbcConnection() == null)) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to add blob for  the model(" + model
                    + ") without an opened connection in the current thread context!");
        }

        // Like add, this returns silently under logged ERROR messages, so a blob field can end up
        // with no chunk rows while the caller sees no exception.
        if (JadeThread.logHasMessagesFromLevel(JadeBusinessMessageLevels.ERROR)) {
            return;
        }

        // The blob value is read from the model by attribute name; a null value fails the
        // instanceof test, so a null blob property raises this exception instead of storing an
        // empty blob.
        Object objectToSerialize = JadePersistenceUtil.getProperty(blobFieldDefinition.getAttributeName(), model);
        if (!(objectToSerialize instanceof Serializable)) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to add blob for the model(" + model + "), the model mapped by the attribute ("
                    + blobFieldDefinition.getAttributeName()
                    + ") is not serializable, an object stored in blob MUST be serializabe!");
        }
        // This id ties every chunk row to the model and field, and it is also used as the name of
        // the single zip entry written below.
        String idBlob = JadeSqlBlobProvider.getBlobId(model, blobFieldDefinition);

        if (idBlob == null) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to add blob for the model(" + model + "), the model passed has no id to identify the blob value!");
        }
        ByteArrayOutputStream baos = null;
        ByteArrayInputStream bais = null;
        try {
            try {
                try {
                    baos = new ByteArrayOutputStream();
                    ObjectOutputStream oos = null;
                    try {
                        // The blob value is serialized with standard Java serialization into an
                        // in-memory buffer.
                        oos = new ObjectOutputStream(baos);
                        oos.writeObject(objectToSerialize);
                    } finally {
                        // Closing the ObjectOutputStream flushes its buffered data into baos
                        // before baos.toByteArray() is taken below; reading the bytes before this
                        // close could yield a truncated serialization.
                        oos.close();
                    }
                    ByteArrayOutputStream zipBaos = null;
                    try {
                        try {
                            bais = new ByteArrayInputStream(baos.toByteArray());
                            zipBaos = new ByteArrayOutputStream();
                            // The serialized bytes are zipped as one entry named idBlob into
                            // zipBaos; readBlob later unzips the joined chunks and deserializes
                            // the first entry it finds.
                            JadeZipUtil.zip(zipBaos, idBlob, bais);
                        } finally {
                            bais.close();
                        }
                        // bais is reassigned to the zipped bytes; this stream feeds the chunk loop
                        // and is closed by the outer finally block.
                        bais = new ByteArrayInputStream(zipBaos.toByteArray());
                    } finally {
                        zipBaos.close();
                    }
                } finally {
                    baos.close();
                }

                int length = 0;
                // The chunk buffer has the blob column size that BBlobMetadataProvider reports for
                // the current connection, so each chunk fits into one row. Example: with a defined
                // size of 4000 and 9000 zipped bytes, three rows are written with indexes 0, 1 and
                // 2 and lengths 4000, 4000 and 1000.
                byte[] content = new byte[(int) BBlobMetadataProvider
                        .getInstance()
                        .getDefinedBlobSize(JadeThread.currentJdbcConnection())];

                // One prepared statement from JadeSqlBlobProvider is reused for every chunk; all
                // four parameters are bound again on each pass.
                String sql = JadeSqlBlobProvider.getSqlAdd();
                PreparedStatement pstmt = null;
                long currentTime = System.currentTimeMillis();
                try {
                    pstmt = JadeThread.currentJdbcConnection().prepareStatement(sql);
                    // Chunk index, starting at 0 and increased after each written row, which lets
                    // the chunks be put back in sequence.
                    long iterator = 0L;

                    // The zipped content is stored in chunks of the defined blob size
                    while ((length = bais.read(content)) > 0) {
                        ByteArrayInputStream tempBais = null;
                        try {
                            // Only the first length bytes are wrapped, because the last read
                            // usually fills the buffer only partly; sending the whole buffer would
                            // append bytes left over from the previous chunk.
                            tempBais = new ByteArrayInputStream(content, 0, length);
                            pstmt.setString(1, idBlob);
                            pstmt.setLong(2, iterator);
                            pstmt.setBinaryStream(3, tempBais, length);
                            // Every chunk row gets its own newly generated spy value.
                            pstmt.setString(4, JadePersistenceUtil.newSpy());
                            pstmt.executeUpdate();
                        } finally {
                            tempBais.close();
                        }
                        iterator++;
                    }
                } catch (SQLException e) {
                    throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                            + "Unable to add blob (" + blobFieldDefinition.getAttributeName() + ") for the model("
                            + model + ")!", e);
                } finally {
                    // Timing is logged in finally, so a failed chunk insert is still reported in
                    // verbose mode.
                    if (JadeModelMappingProvider.getInstance().isVerbose()) {
                        JadeLogger.info(JadePersistenceManager.class, "Exec. time ("
                                + (System.currentTimeMillis() - currentTime) + " ) - Perform add blob (" + model.getClass()
                                + ")");
                    }
                    try {
                        // Close failures are only logged as a warning, so they do not replace an
                        // exception already leaving the try block.
                        pstmt.close();
                    } catch (SQLException e) {
                        JadeLogger.warn(JadePersistenceManager.class,
                                "Problem to close PreparedStatement in persistence manager, reason : " + e.toString());
                    }
                }
            } finally {
                bais.close();
            }
        } catch (IOException e) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to add blob (" + blobFieldDefinition.getAttributeName() + ") for the model(" + model
                    + ")!", e);
        } catch (SQLException e) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to add blob (" + blobFieldDefinition.getAttributeName() + ") for the model(" + model
                    + ")!", e);
        } catch (Exception e) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to add blob (" + blobFieldDefinition.getAttributeName() + ") for the model(" + model
                    + ")!", e);
        }

    }

    /**
     * Optimistic concurrency check used by update and delete: the spy stored in the database must
     * equal the spy the model carries, otherwise the write is refused.
     */
    private static void checkSpy(JadeSimpleModel model, JadeSqlModelDefinition modelDefinition)
            throws JadePersistenceException {
        // The flag is read from the thread's temporary objects on each call, so it affects only
        // operations run while it is set on this thread.
        if (JadeThread.getTemporaryObject(DONT_CHECK_SPY_MODE) != null
                && JadeThread.getTemporaryObject(DONT_CHECK_SPY_MODE) instanceof Boolean
                && (Boolean) JadeThread.getTemporaryObject(DONT_CHECK_SPY_MODE)) {
            return;
        }
        Statement stmt = null;
        ResultSet rs = null;
        String oldSpy = null;
        // The select is generated by the model definition from the model, and only its PSPY column
        // is used.
        String sqlSelect = modelDefinition.getSqlSelectSpy(model);
        try {
            stmt = JadeThread.currentJdbcConnection().createStatement();
            rs = stmt.executeQuery(sqlSelect);
            // Only the first row is examined; oldSpy stays null when the query returns nothing.
            if (rs.next()) {
                oldSpy = JadePersistenceUtil.dbReadString(rs, "PSPY");
            }

            // No row, or a null PSPY value, is treated as the model no longer being in the
            // database.
            if (oldSpy == null) {
                throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                        + "Unable to delete or update model (" + model + "), it is not in database");
            }

            // A differing spy means the row was written since this model got its spy. Example: the
            // model was read with spy "A", another update stored "B"; this check reads "B", finds
            // it unequal to "A" and throws JadeConcurrentAccessException.
            if (!model.getSpy().equals(oldSpy)) {
                throw new JadeConcurrentAccessException("Unable to delete or update the model(" + model
                        + "), concurrent access on the model");
            }
        } catch (SQLException e) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to check model's spy, model(" + model + ")!", e);
        } finally {
            // The result set is closed before its statement, and both closes swallow and log their
            // own errors.
            closeResultSet(rs);
            closeStatement(stmt);
        }

    }

    /**
     * Tolerates null so finally blocks can call it whether or not the query ever ran; close
     * failures are logged as warnings, never thrown.
     */
    private static void closeResultSet(ResultSet rs) {
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (SQLException e) {
            JadeLogger.warn(JadePersistenceManager.class,
                    "Problem to close results set in persistence manager, reason : " + e.toString());
        }
    }

    /**
     * Same null tolerance and warning-only handling as closeResultSet, which keeps close errors
     * from masking the exception raised in the try block.
     */
    private static void closeStatement(Statement stmt) {
        try {
            if (stmt != null) {
                stmt.close();
            }
        } catch (SQLException e) {
            JadeLogger.warn(JadePersistenceManager.class,
                    "Problem to close statement in persistence manager, reason : " + e.toString());
        }
    }

    /**
     * Count the number of model definable from the search model passed. Only the criterias of the search model are
     * usefull to count the number of result.
     *
     * @param searchModel
     */
    public static int count(JadeAbstractSearchModel searchModel) throws JadePersistenceException {
        // Unlike add and delete, count does not look at the thread log's ERROR messages and always
        // queries.
        JadeLogger.trace(JadePersistenceManager.class, "count(" + searchModel + ")");

        if (searchModel == null) {
            throw new JadePersistenceException("Unable to count the model, the model passed is null!");
        }

        if (JadeThread.currentContext() == null) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to count the model(" + searchModel + ") without a thread context!");
        }

        if ((!JadeThread.currentContext().isJdbc()) || (JadeThread.currentJdbcConnection() == null)) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to count the model(" + searchModel
                    + ") without an opened connection in the current thread context!");
        }

        // ///////////////////////////////
        // Avant d'exécuter l'action de la persistence, il faut vérifier qu'une définiton est disponible pour
        // ce modèle et bien sûr contrôler les données.
        JadeAbstractSqlModelDefinition modelDefinition = JadeModelMappingProvider.getInstance().getSqlModelDefinition(
                searchModel.whichModelClass().getName());
        if (modelDefinition == null) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to count the model(" + searchModel + "), the model mapping is not defined!");
        }

        Statement stmt = null;
        ResultSet rs = null;
        long currentTime = System.currentTimeMillis();

		/* Exécution de la requête de comptage */
        String sql = modelDefinition.getSqlCount(searchModel);
        int nbOfResult = 0;
        try {
            stmt = JadeThread.currentJdbcConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY);
            rs = stmt.executeQuery(sql);
            // When the query returns no row the count stays 0.
            if (rs.next()) {
                nbOfResult = rs.getInt("NB");
            }
        } catch (Exception e) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to count for model(" + searchModel + ")!", e);
        } finally {
            if (JadeModelMappingProvider.getInstance().isVerbose()) {
                JadeLogger.info(JadePersistenceManager.class, "Exec. time ("
                        + (System.currentTimeMillis() - currentTime) + "ms) - Perform count (" + searchModel.whichModelClass()
                        + ") - Query : " + sql);
            }
            closeResultSet(rs);
            closeStatement(stmt);
        }

        return nbOfResult;
    }

    /**
     * Delete all the model matching the criteria of the searchModel. Only the criterias of the search model are usefull
     * to delete the model.
     *
     * @param model
     * @throws JadePersistenceException
     */
    public static int delete(JadeSearchSimpleModel model) throws JadePersistenceException {
        // Bulk delete by search criteria; the returned number is the update count reported by the
        // driver.
        JadeLogger.trace(JadePersistenceManager.class, "delete(" + model + ")");

        if (model == null) {
            throw new JadePersistenceException(
                    "Unable to delete models based on criteria from search model, the model passed is null!");
        }

        if (JadeThread.currentContext() == null) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to delete models based on criteria from search model(" + model
                    + ") without a thread context!");
        }

        if ((!JadeThread.currentContext().isJdbc()) || (JadeThread.currentJdbcConnection() == null)) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to delete models based on criteria from search model(" + model
                    + ") without an opened connection in the current thread context!");
        }

        // Under logged ERROR messages this returns 0 without deleting, which looks the same to the
        // caller as a criteria matching no row.
        if (JadeThread.logHasMessagesFromLevel(JadeBusinessMessageLevels.ERROR)) {
            return 0;
        }

        // ///////////////////////////////
        // Avant d'exécuter l'action de la persistence, il faut vérifier qu'une définiton est disponible pour
        // ce modèle et bien sûr contrôler les données.
        JadeSqlModelDefinition modelDefinition = (JadeSqlModelDefinition) JadeModelMappingProvider.getInstance()
                .getSqlModelDefinition(model.whichModelClass().getName());
        if (modelDefinition == null) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to delete models based on criteria from search model(" + model
                    + "), the entity mapping is not defined!");
        }

        // Entities with blob fields are refused here, because the per-model blob deletion that
        // delete(JadeSimpleModel) performs has no counterpart in this bulk path.
        if (modelDefinition.getFieldsDefinition().isContainsBlob()) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to delete models based on criteria from search model(" + model
                    + "), the entity contains blob's field and this way to delete"
                    + " entities is only allowed for entities that doesn't contains blob's fields!");
        }

        Statement stmt = null;
        String sql = modelDefinition.getSqlDelete(model);
        long currentTime = System.currentTimeMillis();
        int nbOfResult = 0;
        try {
            stmt = JadeThread.currentJdbcConnection().createStatement();
            // executeUpdate returns the number of rows the DELETE affected, which becomes the
            // method's result.
            nbOfResult = stmt.executeUpdate(sql);
        } catch (SQLException e) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to delete models based on criteria from search model(" + model + ")!", e);
        } finally {
            if (JadeModelMappingProvider.getInstance().isVerbose()) {
                JadeLogger.info(JadePersistenceManager.class, "Exec. time ("
                        + (System.currentTimeMillis() - currentTime) + "ms) - Perform delete (" + model.getClass()
                        + ") - Query : " + sql);
            }
            closeStatement(stmt);
        }
        return nbOfResult;
    }

    /**
     * Delete a model from the database.
     *
     * @param model
     * @throws JadePersistenceException
     */
    public static JadeSimpleModel delete(JadeSimpleModel model) throws JadePersistenceException {
        JadeLogger.trace(JadePersistenceManager.class, "delete(" + model + ")");

        if (model == null) {
            throw new JadePersistenceException("Unable to delete the model, the model passed is null!");
        }

        // A new model is refused before any context check, since it has no stored row to remove.
        if (model.isNew()) {
            throw new JadePersistenceException("Unable to delete the model (" + model + "), the model passed is new!");
        }

        if (JadeThread.currentContext() == null) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to delete the model(" + model + ") without a thread context!");
        }

        if ((!JadeThread.currentContext().isJdbc()) || (JadeThread.currentJdbcConnection() == null)) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to delete the model(" + model
                    + ") without an opened connection in the current thread context!");
        }

        // Under logged ERROR messages the model is returned unchanged and nothing is deleted,
        // without any exception.
        if (JadeThread.logHasMessagesFromLevel(JadeBusinessMessageLevels.ERROR)) {
            return model;
        }

        // ///////////////////////////////
        // Avant d'exécuter l'action de la persistence, il faut vérifier qu'une définiton est disponible pour
        // ce modèle et bien sûr contrôler les données.
        JadeSqlModelDefinition modelDefinition = (JadeSqlModelDefinition) JadeModelMappingProvider.getInstance()
                .getSqlModelDefinition(model);
        if (modelDefinition == null) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to delete the model(" + model + "), the entity mapping is not defined!");
        }

        // The spy is checked before anything is removed, so a concurrent change aborts the delete
        // before any blob row is touched.
        if (modelDefinition.isHasSpy()) {
            JadePersistenceListener.reference(model, model.getSpy());
            checkSpy(model, modelDefinition);
        }

        // La suppression des models implique que l'on supprime aussi les éventuels blobs.
        if (modelDefinition.getFieldsDefinition().isContainsBlob()) {
            for (Iterator it = modelDefinition.getFieldsDefinition().getBlobFieldDefinitions(); it.hasNext();) {
                deleteBlob(model, (JadeSqlBlobFieldDefinition) it.next());
            }
        }

        Statement stmt = null;
        String sql = modelDefinition.getSqlDelete(model);
        long currentTime = System.currentTimeMillis();
        try {
            stmt = JadeThread.currentJdbcConnection().createStatement();
            stmt.execute(sql);
        } catch (SQLException e) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to delete the model(" + model + ")!", e);
        } finally {
            if (JadeModelMappingProvider.getInstance().isVerbose()) {
                JadeLogger.info(JadePersistenceManager.class, "Exec. time ("
                        + (System.currentTimeMillis() - currentTime) + "ms) - Perform delete (" + model.getClass()
                        + ") - Query : " + sql);
            }
            closeStatement(stmt);
        }

        // After a successful delete the model's spy is set to an empty string; this line is not
        // reached when the statement failed.
        model.setSpy("");

        return model;
    }

    /**
     * Delete a model blob field from the database.
     *
     * @param blobFieldDefinition
     * @param model
     * @throws JadePersistenceException
     */
    private static void deleteBlob(JadeSimpleModel model, JadeSqlBlobFieldDefinition blobFieldDefinition)
            throws JadePersistenceException {

        if (model == null) {
            throw new JadePersistenceException("Unable to delete blob for the model, the model passed is null!");
        }

        // New models are refused because they have no stored blob to remove.
        if (model.isNew()) {
            throw new JadePersistenceException("Unable to delete blob for the model  (" + model
                    + "), the model passed is new!");
        }

        if (blobFieldDefinition == null) {
            throw new JadePersistenceException("Unable to delete blob for the model  (" + model
                    + "), the blob definition passed is null!");
        }

        if (JadeThread.currentContext() == null) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to delete blob for the model(" + model + ") without a thread context!");
        }

        if ((!JadeThread.currentContext().isJdbc()) || (JadeThread.currentJdbcConnection() == null)) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to delete blob for the model(" + model
                    + ") without an opened connection in the current thread context!");
        }

        if (JadeThread.logHasMessagesFromLevel(JadeBusinessMessageLevels.ERROR)) {
            return;
        }

        Statement stmt = null;
        // The delete SQL comes from JadeSqlBlobProvider for this model and field; updateBlob calls
        // this method before addBlob writes the new chunks.
        String sql = JadeSqlBlobProvider.getSqlDelete(model, blobFieldDefinition);
        long currentTime = System.currentTimeMillis();
        try {
            stmt = JadeThread.currentJdbcConnection().createStatement();
            stmt.execute(sql);
        } catch (SQLException e) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to delete blob for the model(" + model + ")!", e);
        } finally {
            if (JadeModelMappingProvider.getInstance().isVerbose()) {
                JadeLogger.info(JadePersistenceManager.class, "Exec. time ("
                        + (System.currentTimeMillis() - currentTime) + "ms) - Perform delete (" + model.getClass()
                        + ") - Query : " + sql);
            }
            closeStatement(stmt);
        }
    }

    /**
     * Provide a primary key provider for the specified model class. The reserved range correspond to a number of
     * primary key allocated to the provider to set PK in a model to save.
     *
     * @param forModelClass
     * @param reservedRange
     */
    public static JadePersistencePKProvider getPrimaryKeyProvider(Class forModelClass, long reservedRange)
            throws JadePersistenceException {
        if (forModelClass == null) {
            throw new JadePersistenceException(
                    "Unable to provide the primary key provider, the defined model class passed is null!");
        }

        // Only subclasses of JadeSimpleModel (or that class itself) are accepted, checked with
        // isAssignableFrom on the class object.
        if (!JadeSimpleModel.class.isAssignableFrom(forModelClass)) {
            throw new JadePersistenceException("Unable to provide the primary key provider, the defined model class ("
                    + forModelClass + ") doesn't heritate from JadeSimpleModel!");
        }

        JadeAbstractSqlModelDefinition modelDefinition = JadeModelMappingProvider.getInstance().getSqlModelDefinition(
                forModelClass.getName());
        if (modelDefinition == null) {
            throw new JadePersistenceException("Unable to provide the primary key provider, the defined model class ("
                    + forModelClass + ") doesn't have defined model definition in Jade Persistence!");
        }

        // The provider's constructor takes a JadeSqlModelDefinition, so other definition kinds are
        // rejected before the cast below.
        if (!(modelDefinition instanceof JadeSqlModelDefinition)) {
            throw new JadePersistenceException("Unable to provide the primary key provider, the defined model class ("
                    + forModelClass + ") doesn't have a Sql Model Definition but a Complex Model Definition!");
        }

        // A range below 1 is refused; for example 0 fails here, while 1 or more is handed to the
        // provider.
        if (reservedRange < 1) {
            throw new JadePersistenceException(
                    "Unable to provide the primary key provider for defined model class (" + forModelClass
                            + "), the reserved range is under 1, so you don't need a persistence primary key provider!");
        }

        return new JadePersistencePKProvider((JadeSqlModelDefinition) modelDefinition, reservedRange);
    }

    /**
     * Method responsible to increment a counter for a specific table or identifiant.
     *
     * @param tableOrIdentifiantName
     * @param reservedRange
     * @throws JadePersistenceException
     */
    private static String incCounter(Connection connection, String tableOrIdentifiantName, long reservedRange)
            throws JadePersistenceException {
        Statement stmt = null;

        // /////////////////////////////////////////////
        // Update spy according to pessimistic concept
        try {
            stmt = connection.createStatement();
            // The counter row's spy is updated first, before it is read; an SQL error here is
            // passed to JadeCodingUtil.catchException rather than thrown, so the select and save
            // below still run.
            stmt.execute(JadeSqlIncrementProvider.getSqlUpdateSpy(tableOrIdentifiantName));
        } catch (SQLException e) {
            JadeCodingUtil.catchException(JadePersistenceManager.class, "incCounter()", e);
        } finally {
            closeStatement(stmt);
        }

        ResultSet rs = null;
        // Defaults for a name with no counter row yet: exists stays false and the counter starts
        // from "0", so the first value returned is "1".
        boolean exists = false;
        String incrementValue = "0";
        String currentIncrement = "0";
        try {
            stmt = connection.createStatement();
            rs = stmt.executeQuery(JadeSqlIncrementProvider.getSqlSelect(tableOrIdentifiantName));
            if (rs.next()) {
                exists = true;
                // INCVAL is read as a string and parsed below, which is where a non-numeric stored
                // value is detected.
                currentIncrement = JadePersistenceUtil.dbReadString(rs, "INCVAL");
            }
        } catch (SQLException e) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to increment counter for model (" + tableOrIdentifiantName
                    + ") - Unable to execute select query !", e);
        } finally {
            closeResultSet(rs);
            closeStatement(stmt);
        }

        try {
            // The stored value moves past the whole reserved range while the returned value is
            // just the next id. Example: INCVAL 41 with reservedRange 10 stores 52 and returns
            // "42", leaving 43 to 52 for the caller; the next call then returns "53".
            incrementValue = Long.toString((Long.parseLong(currentIncrement) + reservedRange + 1));
            currentIncrement = Long.toString((Long.parseLong(currentIncrement) + 1));
        } catch (NumberFormatException nfe) {
            // A non-numeric INCVAL, or a sum beyond the long range that Long.parseLong rejects,
            // ends here.
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to increment counter for model (" + tableOrIdentifiantName
                    + ") - The increment value in table JADEINCR is not a number !", nfe);
        }

        try {
            stmt = connection.createStatement();
            // exists tells getSqlSave whether a counter row was found, so it can produce the
            // matching statement for a new or an existing row.
            stmt.execute(JadeSqlIncrementProvider.getSqlSave(tableOrIdentifiantName, incrementValue, exists));
        } catch (SQLException e) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to increment counter for model (" + tableOrIdentifiantName
                    + ") - Unable to create/update the increment value !", e);
        } finally {
            closeStatement(stmt);
        }

        // The returned string is the first id of the reserved block, one above the previously
        // stored value.
        return currentIncrement;
    }

    /**
     * Single-id form used by add: reservedRange 0 moves the stored counter by exactly one.
     */
    private static String incCounter(JadeSqlModelDefinition modelDefinition) throws JadePersistenceException {
        return incCounter(modelDefinition, 0);
    }

    /**
     * Method responsible to increment a counter for a specific model definition.
     *
     * @param modelDefinition
     * @param reservedRange
     * @throws JadePersistenceException
     */
    protected static String incCounter(JadeSqlModelDefinition modelDefinition, long reservedRange)
            throws JadePersistenceException {
        // Counters are keyed by the table name of the model definition, so all models mapped to
        // one table share a counter.
        return incCounter(modelDefinition.getTableDefinition().getTableName(), reservedRange);
    }

    /**
     * Method responsible to increment a counter for a specific table or identifiant.
     *
     * @param tableOrIdentifiantName
     * @param reservedRange
     * @throws JadePersistenceException
     */
    private static String incCounter(String tableOrIdentifiantName, long reservedRange) throws JadePersistenceException {

        // With "SHARED" (any letter case) the counter is updated on the thread's own connection,
        // so it commits or rolls back with the caller's work; any other setting uses a separate
        // connection to the default JDBC URL.
        if ("SHARED".equalsIgnoreCase(Jade.getInstance().getJdbcIncrementationTransaction())) {
            return incCounter(JadeThread.currentJdbcConnection(), tableOrIdentifiantName, reservedRange);
        } else {

            Connection connection = null;
            try {
                connection = JadeJdbcDriverManager.getInstance().getConnection(
                        Jade.getInstance().getDefaultJdbcUrl());
                String value = incCounter(connection, tableOrIdentifiantName, reservedRange);
                // The separate connection is committed only when auto-commit is off, so the
                // counter change is kept whatever happens to the caller's transaction.
                if (!connection.getAutoCommit()) {
                    connection.commit();
                }
                return value;
            } catch (SQLException e) {
                throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                        + "Unable to increment counter for model (" + tableOrIdentifiantName + ")!", e);
            } finally {
                try {
                    if (connection != null) {
                        // The separate connection is closed in finally whether the increment
                        // succeeded or not; a close failure is only logged.
                        connection.close();
                    }
                } catch (SQLException e) {
                    JadeLogger.warn(JadePersistenceManager.class,
                            "Problem to close connection in counter's incrementation, reason : " + e.toString());
                }
            }
        }

    }

    /**
     * This method increments an identifiant of any kind.
     * This identifier is used for specific business needs.
     * This identifier is valid only within a table name PID{identifiantName}
     * @param identifiantName
     * @return
     * @throws JadePersistenceException
     */

    public static String incIndentifiant(String identifiantName) throws JadePersistenceException {

        // Empty names are refused before any database access.
        if (JadeStringUtil.isEmpty(identifiantName)) {
            throw new JadePersistenceException("Unable to increment counter for specific business needs, the specified key is not defined!");
        }
        // Names longer than 7 characters are refused; with the "PID" prefix the counter name is at
        // most 10 characters.
        if (identifiantName.length()>7) {
            throw new JadePersistenceException("Unable to increment counter for specific business needs, the specified key is not defined!");
        }
        // The counter is keyed by the prefixed name, for example "ORDER" becomes "PIDORDER", and
        // advances by one per call.
        return incCounter("PID" + identifiantName, 0);
    }

    /**
     * Get the model information from this one database based on the id passed into the model. All the model attributes
     * are retrieved.
     *
     * @param model
     * @throws JadePersistenceException
     */
    public static JadeAbstractModel read(JadeAbstractModel model) throws JadePersistenceException {

        // Read does not consult the thread log's ERROR messages; it runs whenever the context and
        // connection are present.
        if (model == null) {
            throw new JadePersistenceException("Unable to read the model, the model passed is null!");
        }

        if (JadeThread.currentContext() == null) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to read the model(" + model + ") without a thread context!");
        }

        if ((!JadeThread.currentContext().isJdbc()) || (JadeThread.currentJdbcConnection() == null)) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to read the model(" + model
                    + ") without an opened connection in the current thread context!");
        }

        // The select is driven by the model's id, so an empty id is refused before any SQL is
        // generated.
        if (JadeStringUtil.isEmpty(model.getId())) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to read the model(" + model + "), the id is not defined !");
        }

        JadeAbstractSqlModelDefinition modelDefinition = JadeModelMappingProvider.getInstance()
                .getSqlModelDefinition(model);

        Statement stmt = null;
        ResultSet rs = null;
        long currentTime = System.currentTimeMillis();
        String sql = modelDefinition.getSqlSelect(model);
        // SQL generation time is measured separately so the verbose log can split the total into
        // generation and database time.
        long sqlGenerationTime = System.currentTimeMillis() - currentTime;
        long dbExecTime = 0;
        try {
            stmt = JadeThread.currentJdbcConnection().createStatement();
            rs = stmt.executeQuery(sql);
            dbExecTime = System.currentTimeMillis() - currentTime - sqlGenerationTime;
            // Only the first row is mapped onto the model; when no row matches, the model keeps
            // its current values and no exception is thrown.
            if (rs.next()) {
                modelDefinition.read(rs, model);
            }
        } catch (SQLException e) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to read the model(" + model + ")!", e);
        } finally {
            if (JadeModelMappingProvider.getInstance().isVerbose()) {
                JadeLogger.info(JadePersistenceManager.class, "Exec. time (Total :"
                        + (System.currentTimeMillis() - currentTime) + "ms - DB :" + dbExecTime
                        + "ms - SQL instanciation :" + sqlGenerationTime + "ms) - Perform read (" + model.getClass()
                        + ") - Query : " + sql);
            }
            closeResultSet(rs);
            closeStatement(stmt);
        }

        // Blobs are read after the main row, one readBlob call per blob field, including when no
        // row matched.
        if (modelDefinition.getFieldsDefinition().isContainsBlob()) {
            // Il faut lire les éventuels blobs.
            for (Iterator it = modelDefinition.getFieldsDefinition().getBlobFieldDefinitions(); it.hasNext();) {
                readBlob(model, (JadeSqlBlobFieldDefinition) it.next());
            }
        }
        return model;
    }

    /**
     * Read a model blob field from the database.
     *
     * @param blobFieldDefinition
     * @param model
     * @throws JadePersistenceException
     */
    private static void readBlob(JadeAbstractModel model, JadeSqlBlobFieldDefinition blobFieldDefinition)
            throws JadePersistenceException {
        if (model == null) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to read blob for model, the model is not defined!");
        }

        if (blobFieldDefinition == null) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to read blob for model (" + model
                    + "), the blob field's definition is not defined!");
        }

        // The field type must be BLOB; other field types are refused before any query.
        if (!JadeSqlFieldType.BLOB.equals(blobFieldDefinition.getFieldType())) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to read blob for model (" + model
                    + "), the blob field's definition is not defined as blob!");
        }

        if (JadeThread.currentContext() == null) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to update the model(" + model + ") without a thread context!");
        }

        if ((!JadeThread.currentContext().isJdbc()) || (JadeThread.currentJdbcConnection() == null)) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to update the model(" + model
                    + ") without an opened connection in the current thread context!");
        }

        Statement stmt = null;
        String sql = JadeSqlBlobProvider.getSqlRead(model, blobFieldDefinition);
        // When JadeSqlBlobProvider returns no SQL, nothing is read and the model's blob property
        // keeps its current value.
        if (sql != null) {
            long currentTime = System.currentTimeMillis();

            ResultSet rs = null;
            try {
                stmt = JadeThread.currentJdbcConnection().createStatement();
                rs = stmt.executeQuery(sql);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                Map zipFiles = null;
                try {
                    // All chunk rows are appended into one buffer in the order the query returns
                    // them; for the zip to reassemble, that order has to follow the chunk index
                    // addBlob wrote.
                    while (rs.next()) {
                        InputStream is = null;
                        try {
                            is = rs.getBinaryStream("CONTENT");
                            // The 4096-byte copy buffer is independent of the chunk size; each
                            // chunk stream is drained until read returns -1.
                            byte[] buffer = new byte[4096];
                            int read;
                            while ((read = is.read(buffer)) != -1) {
                                baos.write(buffer, 0, read);
                            }
                        } finally {
                            if (is != null) {
                                is.close();
                            }
                        }
                    }
                    ByteArrayInputStream bais = null;
                    try {
                        bais = new ByteArrayInputStream(baos.toByteArray());
                        // The joined bytes are unzipped into a map of entries; addBlob writes
                        // exactly one entry named after the blob id.
                        zipFiles = JadeZipUtil.unzip(bais);
                    } finally {
                        bais.close();
                    }
                } finally {
                    baos.close();
                }
                byte[] content = null;
                // Only the first entry of the map is used, and when the map is empty content stays
                // null.
                Iterator it = zipFiles.keySet().iterator();
                if (it.hasNext()) {
                    content = (byte[]) zipFiles.get(it.next());
                }
                // With no zip entry, the blob property is left unchanged.
                if (content != null) {
                    ByteArrayInputStream unzipBais = null;
                    try {
                        unzipBais = new ByteArrayInputStream(content);
                        ObjectInputStream ois = null;
                        try {
                            ois = new ObjectInputStream(unzipBais);
                            // The entry bytes are deserialized with standard Java serialization
                            // and written back to the model under the field's attribute name.
                            JadePersistenceUtil.setProperty(blobFieldDefinition.getAttributeName(), ois.readObject(),
                                    model);
                        } finally {
                            ois.close();
                        }
                    } finally {
                        unzipBais.close();
                    }
                }
            } catch (SQLException e) {
                throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                        + "Unable to read the model(" + model + ")!", e);
            } catch (Exception e) {
                throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                        + "Unable to read the model(" + model + ") - problem to read blob!", e);
            } finally {
                if (JadeModelMappingProvider.getInstance().isVerbose()) {
                    JadeLogger.info(JadePersistenceManager.class, "Exec. time ("
                            + (System.currentTimeMillis() - currentTime) + "ms) - Perform read blob ("
                            + model.getClass() + ") - Query : " + sql);
                }
                closeResultSet(rs);
                closeStatement(stmt);
            }
        }
    }

    /**
     * Search models in the database based on the search criterias. Models instanciated are stored in the search model
     * definition of the search passed. Search model definition can count and retrieve models. It will put the number of
     * results matching search's models.
     *
     * @param searchModel
     * @throws JadePersistenceException
     */
    public static JadeAbstractSearchModel search(JadeAbstractSearchModel searchModel) throws JadePersistenceException {
        // Blobs are left out by default; the results carry only the columns mapped by the
        // definition.
        return search(searchModel, false);
    }

    /**
     * The same method as defined with a simple parameter includeBlob, which allow to answer about including blob or not
     * in the search result.
     * Including blob should be usefull only in a little case, so you should prefer using reading blob when needed.
     * 
     * @param searchModel
     * @return JadeAbstractSearchModel
     * @throws JadePersistenceException
     */
    public static JadeAbstractSearchModel search(JadeAbstractSearchModel searchModel, boolean includeBlob)
            throws JadePersistenceException {

        JadeLogger.trace(JadePersistenceManager.class, "search(" + searchModel + ")");

        if (searchModel == null) {
            throw new JadePersistenceException("Unable to search the model, the model passed is null!");
        }

        if (JadeThread.currentContext() == null) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to search the model(" + searchModel + ") without a thread context!");
        }

        if ((!JadeThread.currentContext().isJdbc()) || (JadeThread.currentJdbcConnection() == null)) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to search the model(" + searchModel
                    + ") without an opened connection in the current thread context!");
        }

        // ///////////////////////////////
        // Avant d'exécuter l'action de la persistence, il faut vérifier qu'une définiton est disponible pour
        // ce modèle et bien sûr contrôler les données.
        JadeAbstractSqlModelDefinition modelDefinition = JadeModelMappingProvider.getInstance()
                .getSqlModelDefinition(searchModel.whichModelClass().getName());
        if (modelDefinition == null) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to search the model(" + searchModel + "), the model mapping is not defined!");
        }

        Statement stmt = null;
        ResultSet rs = null;
        long currentTime = System.currentTimeMillis();
        String sql = modelDefinition.getSqlSelect(searchModel);
        long sqlGenerationTime = System.currentTimeMillis() - currentTime;
        long dbExecTime = 0;
        try {
            // A scroll-insensitive cursor is needed because the code jumps to the last row for the
            // total and then back to the offset.
            stmt = JadeThread.currentJdbcConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY);
            rs = stmt.executeQuery(sql);

            // Go to the last row of the result set in order to get the total
            // size of the result set.
            rs.last();

            // After last(), getRow() is the total number of matching rows; on an empty result
            // last() finds no row and getRow() returns 0.
            int nbOfResult = rs.getRow();

            // The result array is sized to the rows left after the offset, capped by the page
            // size. Example: 25 rows, offset 20, size 10 gives 5 slots; offset 0 with size 10
            // gives 10 slots; SIZE_NOLIMIT with offset 0 gives 25.
            if ((searchModel.getDefinedSearchSize() == JadeAbstractSearchModel.SIZE_NOLIMIT)
                    || ((searchModel.getDefinedSearchSize()) > (nbOfResult - searchModel.getOffset()))) {
                searchModel.initSearchResult(nbOfResult - searchModel.getOffset());
            } else {
                searchModel.initSearchResult(searchModel.getDefinedSearchSize());
            }

            // absolute(offset) puts the cursor on row number offset, so the first next() reads row
            // offset+1; with offset 0 the cursor goes back before the first row.
            if (searchModel.getOffset() != 0) {
                rs.absolute(searchModel.getOffset());
            } else {
                rs.beforeFirst();
            }

            // More elements exist only with a page size and when offset plus size is below the
            // total. Example: size 10, offset 0, 25 rows gives 10 < 25, true; offset 20 gives 30 <
            // 25, false.
            searchModel
                    .setHasMoreElements((searchModel.getDefinedSearchSize() != JadeAbstractSearchModel.SIZE_NOLIMIT)
                            && ((searchModel.getDefinedSearchSize() + searchModel.getOffset()) < nbOfResult));

            dbExecTime = System.currentTimeMillis() - currentTime - sqlGenerationTime;
            int idx = 0;
            // The loop ends at the last row or once the page is full, so the index never passes
            // the size given to initSearchResult in the limited case.
            while (rs.next()
                    && ((searchModel.getDefinedSearchSize() == JadeAbstractSearchModel.SIZE_NOLIMIT) || (idx < searchModel.getDefinedSearchSize()))) {
                // Each result is created by reflection from the model class, which therefore needs
                // an accessible no-argument constructor.
                searchModel.getSearchResults()[idx] = (JadeAbstractModel) searchModel.whichModelClass().newInstance();
                modelDefinition.read(rs, searchModel.getSearchResults()[idx]);
                // Blobs are loaded per result only when requested and the definition has blob
                // fields; each blob adds a query per result row.
                if (includeBlob && modelDefinition.getFieldsDefinition().isContainsBlob()) {
                    // Il faut lire les éventuels blobs si demandé / nécessaire.
                    for (Iterator it = modelDefinition.getFieldsDefinition().getBlobFieldDefinitions(); it.hasNext();) {
                        readBlob(searchModel.getSearchResults()[idx], (JadeSqlBlobFieldDefinition) it.next());
                    }
                }
                idx++;
            }

            // The full match count is stored after the page is filled, independently of offset and
            // page size.
            searchModel.setNbOfResultMatchingQuery(nbOfResult);

        } catch (Exception e) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to search for model(" + searchModel + ")!", e);
        } finally {
            if (JadeModelMappingProvider.getInstance().isVerbose()) {
                JadeLogger.info(JadePersistenceManager.class, "Exec. time (Total :"
                        + (System.currentTimeMillis() - currentTime) + "ms - DB :" + dbExecTime
                        + "ms - SQL instanciation :" + sqlGenerationTime + "ms) - Perform search ("
                        + searchModel.whichModelClass() + ") - Query : " + sql);
            }
            closeResultSet(rs);
            closeStatement(stmt);
        }

        return searchModel;
    }

    /**
     * Update a model from the database.
     *
     * @param model
     * @throws JadePersistenceException
     */
    public static JadeSimpleModel update(JadeSimpleModel model) throws JadePersistenceException {
        JadeLogger.trace(JadePersistenceManager.class, "update(" + model + ")");

        if (model == null) {
            throw new JadePersistenceException("Unable to update the model, the model passed is null!");
        }

        // A new model is refused because there is no stored row to update.
        if (model.isNew()) {
            throw new JadePersistenceException("Unable to update the model (" + model + "), the model passed is new!");
        }

        if (JadeStringUtil.isEmpty(model.getId())) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to update the model(" + model + "), the id is not defined !");
        }

        if (JadeThread.currentContext() == null) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to update the model(" + model + ") without a thread context!");
        }

        if ((!JadeThread.currentContext().isJdbc()) || (JadeThread.currentJdbcConnection() == null)) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to update the model(" + model
                    + ") without an opened connection in the current thread context!");
        }

        // Under logged ERROR messages the model is returned unchanged, with neither spy nor rows
        // modified.
        if (JadeThread.logHasMessagesFromLevel(JadeBusinessMessageLevels.ERROR)) {
            return model;
        }

        // ///////////////////////////////
        // Avant d'exécuter l'action de la persistence, il faut vérifier qu'une définiton est disponible pour
        // ce modèle et bien sûr contrôler les données.
        JadeSqlModelDefinition modelDefinition = (JadeSqlModelDefinition) JadeModelMappingProvider.getInstance()
                .getSqlModelDefinition(model);
        if (modelDefinition == null) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to update the model(" + model + "), the model definition is not defined!");
        }

        Statement stmt = null;
        long currentTime = System.currentTimeMillis();
        String sql = null;
        try {
            // The statement is created before the spy check, so the finally block closes it even
            // when the check throws.
            stmt = JadeThread.currentJdbcConnection().createStatement();
            if (modelDefinition.isHasSpy()) {
                JadePersistenceListener.reference(model, model.getSpy());
                checkSpy(model, modelDefinition);
                // The new spy is assigned after the check and before the update SQL is built, so
                // the stored row receives it; a later write still holding the old spy then fails
                // in checkSpy.
                model.setSpy(JadePersistenceUtil.newSpy());
            }

            // sql is assigned inside the call so the verbose log can show it; it stays null when
            // the spy check fails first.
            stmt.execute(sql = modelDefinition.getSqlUpdate(model));
        } catch (SQLException e) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to update the model(" + model + ")!", e);
        } finally {
            if (JadeModelMappingProvider.getInstance().isVerbose()) {
                JadeLogger.info(JadePersistenceManager.class, "Exec. time ("
                        + (System.currentTimeMillis() - currentTime) + "ms) - Perform update (" + model.getClass()
                        + ") - Query : " + sql);
            }
            closeStatement(stmt);
        }

        // Blob fields are rewritten after the main update through updateBlob, one call per blob
        // field.
        if (modelDefinition.getFieldsDefinition().isContainsBlob()) {
            // Il faut mettre à jour les éventuels blobs.
            for (Iterator it = modelDefinition.getFieldsDefinition().getBlobFieldDefinitions(); it.hasNext();) {
                updateBlob(model, (JadeSqlBlobFieldDefinition) it.next());
            }
        }

        return model;
    }

    /**
     * Update a model blob field from the database. If the blob has not been previously deleted, the blob content will
     * be replaced by the new one.
     *
     * @param blobFieldDefinition
     * @param model
     * @throws JadePersistenceException
     */
    private static void updateBlob(JadeSimpleModel model, JadeSqlBlobFieldDefinition blobFieldDefinition)
            throws JadePersistenceException {
        // The existing blob rows are deleted before the new chunks are added, so only the new
        // content remains for this field; both calls do their own context and ERROR-log checks.
        deleteBlob(model, blobFieldDefinition);
        addBlob(model, blobFieldDefinition);
    }

    /**
     * Private constructor: the class is used only through its static methods and is never
     * instantiated.
     */
    private JadePersistenceManager() {
    }
}
