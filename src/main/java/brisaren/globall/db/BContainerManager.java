package brisaren.globall.db;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.util.JadeUtil;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.log.JadeLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * 
 * <H1>Description</H1>
 * 
 * 
 *         Ce conteneur permet de conserver des objets BManager en mémoire. Ceux-ci peuvent être conservés pour réutilisation personnalisée.
 * 
 */
public final class BContainerManager {

    /**
     * Allowed manager class names, kept exactly as written in the file. Unlike the entity
     * container, no ViewBean suffix is cut.
     */
    private Hashtable classes = new Hashtable();

    private Hashtable container = new Hashtable();

    /**
     * Construteur
     */
    public BContainerManager() {
    }

    /**
     * retourn la clé pour le stockage interne
     * 
     * @param manager
     * @return
     */
    protected String _getKey(BManager manager, String sql, boolean withBlankEntity) {

        if (manager == null) {
            return null;
        }

        // Example: pkg.FooManager$SELECT ...$true. The same SQL with and without a blank entity is
        // cached separately.
        return manager.getClass().getName() + "$" + sql + "$" + withBlankEntity;
    }

    /**
     * Vrai si la classes de manager est dans la liste des classes pouvant être stocker dans cet objet
     * 
     * @param manager
     * @return
     */
    protected boolean _inClasses(BManager manager) {

        if (manager == null) {
            return false;
        }

        return classes.contains(manager.getClass().getName());
    }

    /**
     * Charge la liste des classes pouvant être stockées dans ce conteneur
     * 
     * @param fileName
     */
    protected void _loadClasses(String fileName) {

        // Replaces the whole list. On a read error only the names read so far remain.
        classes.clear();

        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(JadeUtil.getBrisarenInputStream(fileName)));

            String className = null;
            while ((className = bufferedReader.readLine()) != null) {
                if (!JadeStringUtil.isBlank(className.trim())) {
                    classes.put(className.trim(), className.trim());
                }
            }

        } catch (IOException e) {
            JadeLogger.warn(this, "Unable to open " + fileName + " (" + e + ")");
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception ex) {
                    JadeCodingUtil.catchException(this, "loadClasses", ex);
                }
            }
        }

    }

    public void clear() {
        container.clear();
    }

    /**
     * Vrai si manager est présent dans le conteneur
     * 
     * @param manager
     * @return boolean
     */
    public boolean contains(BManager manager, String sql, boolean withBlankEntity) {

        // Des verifications
        if (manager == null) {
            return false;
        }
        // Null SQL is never reported as present.
        if (sql == null) {
            return false;
        }
        String key = _getKey(manager, sql, withBlankEntity);

        if (key == null) {
            return false;
        }

        // Rechercher
        return container.containsKey(key);
    }

    /**
     * Retrouve et recopie les informations du manager
     * 
     * @param manager
     * @return si la copie a été effectuée
     */
    public boolean copy(BManager manager, String sql, boolean withBlankEntity) {

        // Des verifications
        if (manager == null) {
            return false;
        }
        if (!contains(manager, sql, withBlankEntity)) {
            return false;
        }

        String key = _getKey(manager, sql, withBlankEntity);

        BManager storedManager = (BManager) container.get(key);
        if (storedManager == null) {
            return false;
        }

        try {
            // retour des informations
            for (int i = 0; i < storedManager.size(); i++) {
                BEntity storedEntity = (BEntity) storedManager.getEntity(i);
                BEntity entity = (BEntity) Class.forName(storedEntity.getClass().getName()).newInstance();
                entity.copyDataFromEntity(storedEntity);
                manager._getContainer().add(entity);
            }

            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * retourne le nombre d'item dans le conteneur
     * 
     * @return int
     */
    public int getCount() {
        return container.size();
    }

    /**
     * Remove le manager. Renvoie vrai si l'opération s'est bien déroulée
     * 
     * @param manager
     * @return boolean
     */
    public boolean remove(BManager manager, String sql, boolean withBlankEntity) {
        // Des verifications
        if (manager == null) {
            return false;
        }
        if (!contains(manager, sql, withBlankEntity)) {
            return false;
        }

        String key = _getKey(manager, sql, withBlankEntity);

        if (key == null) {
            return false;
        }
        // Retirer
        try {
            container.remove(key);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Ajout du manager, -1 erreur dans l'ajout - 0 dejà préexistant - 1 ajout ok
     * 
     * @param manager
     * @return int
     */
    public int store(BManager manager, String sql, boolean withBlankEntity) {

        // Des verifications
        if (manager == null) {
            return -1;
        }
        if (contains(manager, sql, withBlankEntity)) {
            return 0;
        }

        if (!_inClasses(manager)) {
            return -1;
        }
        String key = _getKey(manager, sql, withBlankEntity);
        if (key == null) {
            return -1;
        }

        // Ajouter
        try {
            // Entities are copied one by one, so the cached manager shares no entity objects with
            // the caller. The manager class and each entity class need a public no-argument
            // constructor.
            BManager storedManager = (BManager) Class.forName(manager.getClass().getName()).newInstance();

            for (int i = 0; i < manager.size(); i++) {
                BEntity entity = (BEntity) manager.getEntity(i);
                BEntity storedEntity = (BEntity) Class.forName(entity.getClass().getName()).newInstance();
                storedEntity.copyDataFromEntity(entity);
                storedManager._getContainer().add(storedEntity);
            }

            // The manager is stored only after every copy has succeeded, so a failure leaves the
            // cache unchanged.
            container.put(key, storedManager);
            return 1;
        } catch (Exception e) {
            JadeLogger.warn(this, "Could not store manager (key=" + key + "): " + e.toString());
            return -1;
        }
    }

}
