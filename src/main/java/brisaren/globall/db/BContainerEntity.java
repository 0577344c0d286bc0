/*
 * Caches copies of BEntity objects in memory, keyed by entity type and contextual id. store
 * accepts an entity only if its type name is in classes, which loadClasses fills from a file. It
 * then keeps a fresh copy built through the no-argument constructor and copyDataFromEntity, and
 * copy later writes that stored data back into a caller's entity through copyDataToEntity.
 * contains, copy and remove all find entries through getKey, so an entity whose contextual id is
 * blank is never cached. store and remove also keep a per-class count in classStatistics, which is
 * logged when the cache size reaches a multiple of 10000.
 */
package brisaren.globall.db;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.util.JadeUtil;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.log.JadeLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * 
 * <H1>Description</H1>
 * 
 *         Ce conteneur permet de conserver des objets BEntity en mémoire. Ceux-ci peuvent être conservés pour réutilisation personnalisée.
 * 
 */

public final class BContainerEntity {

    /**
     * Allowed type names, each stored as both key and value; inClasses checks them with
     * Hashtable.contains, which searches the values.
     */
    public Hashtable classes = new Hashtable();
    /**
     * Count of stored entities per full class name, without the ViewBean trimming, held as Long
     * values.
     */
    private Map classStatistics = new HashMap();
    /**
     * Maps getKey strings to stored copies; store only puts newly built instances here, never the
     * caller's object.
     */
    private Hashtable container = new Hashtable();

    /**
     * Construteur
     */
    public BContainerEntity() {
    }

    /**
     * Drops the cached entities only; classes and the counts in classStatistics keep their values.
     */
    public void clear() {
        container.clear();
    }

    /**
     * Vrai si entity est présent dans le conteneur
     * 
     * @param entity
     * @return boolean
     */
    public boolean contains(BEntity entity) {
        // Des verifications
        if (entity == null) {
            return false;
        }
        String key = getKey(entity);
        if (key == null) {
            return false;
        }
        // Rechercher
        return container.containsKey(key);
    }

    /**
     * Retrouve une entité
     * 
     * @param entity
     * @return si la copie a été effectuée
     */
    public boolean copy(BEntity entity) {
        // Des verifications
        if (entity == null) {
            return false;
        }
        if (!contains(entity)) {
            return false;
        }
        String key = getKey(entity);
        if (key == null) {
            return false;
        }
        BEntity storedEntity = (BEntity) container.get(key);
        if (storedEntity == null) {
            return false;
        }
        try {
            // retour des informations
            storedEntity.copyDataToEntity(entity);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Renvoie le nombre d'entités dans l'objet
     * 
     * @return int
     */
    public int getCount() {
        return container.size();
    }

    protected String getEntityType(BEntity entity) {
        // Des verifications
        if (entity == null) {
            return null;
        }
        // getty type
        String type = entity.getClass().getName();
        // A view bean and its entity get one type, so both share cache entries; for example
        // a.b.FooViewBean becomes a.b.Foo, 8 being the length of ViewBean.
        if (type.endsWith("ViewBean")) {
            type = type.substring(0, type.length() - 8);
        }
        return type;
    }

    protected String getKey(BEntity entity) {
        // Des verifications
        if (entity == null) {
            return null;
        }
        // The contextual id is read with the action forced to ACTION_RETRIEVE. The previous action
        // is restored afterwards even if the read throws, because the exception is caught here.
        int oldAction = entity._getAction();
        entity.setAction(BEntity.ACTION_RETRIEVE);
        String id = "";
        try {
            id = entity._getContextualId();
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "_getKey", e);
        }
        entity.setAction(oldAction);
        // A failed read leaves id empty, so it ends here as null, which every caller treats as not
        // cacheable.
        if (JadeStringUtil.isBlank(id)) {
            return null;
        }
        // The key is type, dash, id: a.b.FooViewBean with id 42 gives a.b.Foo-42.
        StringBuffer buffer = new StringBuffer(getEntityType(entity));
        buffer.append("-");
        buffer.append(id);
        return buffer.toString();
    }

    protected boolean inClasses(BEntity entity) {
        // Des verifications
        if (entity == null) {
            return false;
        }
        // Compares the trimmed type, so a list entry written with or without ViewBean admits both
        // classes.
        return classes.contains(getEntityType(entity));
    }

    /**
     * Charge la liste des classes pouvant être stockées dans ce conteneur
     * 
     * @param fileName
     */
    protected void loadClasses(String fileName) {
        // The list is emptied first, so each load replaces the allowed types rather than adding to
        // them.
        classes.clear();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(JadeUtil.getBrisarenInputStream(fileName)));
            String className = null;
            while ((className = bufferedReader.readLine()) != null) {
                className = className.trim();
                if (!JadeStringUtil.isBlank(className)) {

                    // Entries are trimmed the same way as in getEntityType, so they match the
                    // values inClasses looks for.
                    if (className.endsWith("ViewBean")) {
                        className = className.substring(0, className.length() - 8);
                    }
                    classes.put(className, className);
                }
            }
        } catch (IOException e) {
            // Only I/O errors are caught and logged; entries read before the error stay in
            // classes.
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

    /**
     * Print the statistics related to the Map but on class basis
     */
    private void printClassStatistics() {
        try {
            JadeLogger.info(this, "--------------------------------------------");
            JadeLogger.info(this, "BRISAREN CACHE CLASS STATISTICS (:" + container.size() + " objects)");
            JadeLogger.info(this, "--------------------------------------------");

            // Lists every class seen so far with its count; a class whose entries were all removed
            // still appears, with 0.
            Iterator iter = classStatistics.keySet().iterator();
            while (iter.hasNext()) {
                String className = (String) iter.next();
                Long value = (Long) classStatistics.get(className);
                JadeLogger.info(this, className + " : " + value.toString());
            }

            JadeLogger.info(this, "--------------------------------------------");
            JadeLogger.info(this, "BRISAREN CACHE CLASS STATISTICS DUMP COMPLETED");
            JadeLogger.info(this, "--------------------------------------------");
        } catch (Exception e) {
            JadeLogger.warn(this, "Error while printing Brisaren Cache class statistics");
            JadeLogger.warn(this, e);
        }
    }

    /**
     * Remove l'objet entity. Renvoie vrai si l'opération s'est bien déroulée
     * 
     * @param entity
     * @return boolean
     */
    public boolean remove(BEntity entity) {
        // Des verifications
        if (entity == null) {
            return false;
        }
        if (!contains(entity)) {
            return false;
        }
        String key = getKey(entity);
        if (key == null) {
            return false;
        }
        // Retirer
        try {
            container.remove(key);

            long numberOfObjects = 0;
            // Counts are keyed by the untrimmed class name, matching the name store used when it
            // incremented them.
            if (classStatistics.containsKey(entity.getClass().getName())) {
                // Decrement the number of objects in this class
                numberOfObjects = ((Long) classStatistics.remove(entity.getClass().getName())).longValue();
                classStatistics.put(entity.getClass().getName(), numberOfObjects - 1);
            }

            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Ajout de l'objet entity, -1 erreur dans l'ajout - 0 dejà préexistant - 1 ajout ok
     * 
     * @param entity
     * @return int
     */
    public int store(BEntity entity) {
        // Des verifications
        if (entity == null) {
            return -1;
        }
        // An entity already cached returns 0 before the class check, so store never replaces an
        // existing copy.
        if (contains(entity)) {
            return 0;
        }
        if (!inClasses(entity)) {
            return -1;
        }
        String key = getKey(entity);
        if (key == null) {
            return -1;
        }
        // Ajouter
        try {
            // The class needs an accessible no-argument constructor; otherwise newInstance throws
            // and store logs the key and returns -1.
            BEntity storedEntity = (BEntity) Class.forName(entity.getClass().getName()).newInstance();
            storedEntity.copyDataFromEntity(entity);
            container.put(key, storedEntity);
            // Counting classes objects

            long numberOfObjects = 0;
            // Increments the class count, starting at 1 for a class not yet seen; for example,
            // storing two a.b.Foo entities leaves a.b.Foo at 2.
            if (classStatistics.containsKey(entity.getClass().getName())) {
                numberOfObjects = ((Long) classStatistics.remove(entity.getClass().getName())).longValue();
            }
            classStatistics.put(entity.getClass().getName(), numberOfObjects + 1);

            // Every 10000 objects print statistics
            if ((container.size() >= 10000) && (container.size() % 10000 == 0)) {
                // Runs when the size is an exact multiple of 10000, for example at 10000 and 20000
                // but not at 15000.
                printClassStatistics();
            }

            return 1;
        } catch (Exception e) {
            JadeLogger.warn(this, "Could not store entity (key=" + key + "): " + e.toString());
            return -1;
        }
    }
}
