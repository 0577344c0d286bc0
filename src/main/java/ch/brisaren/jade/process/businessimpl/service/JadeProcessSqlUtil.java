package ch.brisaren.jade.process.businessimpl.service;

import brisaren.jade.context.JadeThread;
import brisaren.jade.exception.JadeApplicationException;
import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.persistence.model.JadeAbstractModel;
import brisaren.jade.persistence.model.JadeAbstractSearchModel;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Exécute du SQL brut sur la connexion JDBC du thread courant et découpe les recherches par lots d'ids.
 */
public final class JadeProcessSqlUtil {

    /**
     * Recherche exécutée pour un lot d'ids.
     */
    public static interface SearchLotExecutor<T> {
        JadeAbstractSearchModel execute(List<String> ids) throws JadeApplicationException, JadePersistenceException;
    }

    /**
     * @return les lignes, chacune en map dont les clés sont les libellés de colonnes en majuscules
     */
    public static ArrayList<HashMap<String, Object>> executeQuery(String sql, Class<?> caller)
            throws JadePersistenceException {
        ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
        try (Statement stmt = JadeThread.currentJdbcConnection().createStatement();
                ResultSet rs = stmt.executeQuery(sql)) {
            ResultSetMetaData meta = rs.getMetaData();
            while (rs.next()) {
                HashMap<String, Object> row = new HashMap<String, Object>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    row.put(meta.getColumnLabel(i).toUpperCase(), rs.getObject(i));
                }
                rows.add(row);
            }
        } catch (Exception e) {
            throw new JadePersistenceException(caller.getName() + " - Unable to execute the query: " + sql, e);
        }
        return rows;
    }

    /**
     * @return le nombre de lignes modifiées
     */
    public static int executeUpdate(String sql, Class<?> caller) throws JadePersistenceException {
        try (Statement stmt = JadeThread.currentJdbcConnection().createStatement()) {
            return stmt.executeUpdate(sql);
        } catch (Exception e) {
            throw new JadePersistenceException(caller.getName() + " - Unable to execute the update: " + sql, e);
        }
    }

    /**
     * Lance la recherche par lots de lotSize ids et concatène les résultats.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> searchByLot(List<String> ids, SearchLotExecutor<T> executor, int lotSize)
            throws JadeApplicationException, JadePersistenceException {
        List<T> list = new ArrayList<T>();
        for (int i = 0; i < ids.size(); i += lotSize) {
            JadeAbstractSearchModel search = executor.execute(ids.subList(i, Math.min(i + lotSize, ids.size())));
            for (JadeAbstractModel model : search.getSearchResults()) {
                list.add((T) model);
            }
        }
        return list;
    }

    private JadeProcessSqlUtil() {
    }
}
