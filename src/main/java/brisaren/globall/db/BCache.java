package brisaren.globall.db;

import ch.brisaren.jade.JadeBusinessServiceLocator;

import brisaren.globall.parameters.FWParametersLanguageManager;
import brisaren.globall.parameters.FWParametersSystemCode;
import brisaren.globall.parameters.FWParametersSystemCodeManager;
import brisaren.globall.parameters.FWParametersUserCode;
import brisaren.globall.util.JAHashtable;
import brisaren.globall.util.JAVector;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.service.provider.application.util.JadeApplicationServiceNotAvailableException;

/**
 * Cache d'entites, de managers, de langues et de codes systeme.
 */
public final class BCache {

    private static FWParametersLanguageManager languageManager = null;
    static int statNbEntities = 0;
    static int statNbEntitiesRead = 0;
    static int statNbManagers = 0;
    static int statNbManagersRead = 0;
    private static FWParametersSystemCodeManager systemCodeManager = null;
    private static JAHashtable tableManagerCodeSysteme = new JAHashtable();

    private BContainerEntity containerEntity = null;

    private BContainerManager containerManager = null;

    /**
     * Both containers are loaded from the property files named by the getters below, which a
     * subclass may override to use other resources.
     */
    public BCache() {
        super();

        containerEntity = new BContainerEntity();
        getContainerEntity().loadClasses(getContainerEntityFilename());

        containerManager = new BContainerManager();
        getContainerManager()._loadClasses(getContainerManagerFilename());
    }

    /**
     * Fills entity from the entity cache. On a hit the entity gets the caller's session and the
     * hit is logged; the method returns false for null or a miss.
     */
    public boolean copyEntity(BSession s, BEntity entity) {

        if (entity == null) {
            return false;
        }

        boolean result = getContainerEntity().copy(entity);

        if (result) {
            entity.setSession(s);
            // stats...
            BrisarenServer.getCurrentSystem().getSystemStatistics().logCache(BSystemStatistics.ACTION_CACHE_COPY, entity);
        }

        return result;
    }

    /**
     * The lookup uses sqlWhere and addIsActif as well as the manager, so the same values must be
     * passed here as to storeManager.
     */
    public boolean copyManager(BSession s, BManager manager, String sqlWhere, boolean addIsActif) {

        if (manager == null) {
            return false;
        }

        boolean result = getContainerManager().copy(manager, sqlWhere, addIsActif);

        if (result) {
            manager.setSession(s);
            // stats...
            BrisarenServer.getCurrentSystem().getSystemStatistics().logCache(BSystemStatistics.ACTION_CACHE_COPY, manager,
                    sqlWhere, addIsActif);
        }

        return result;
    }

    protected BContainerEntity getContainerEntity() {
        return containerEntity;
    }

    /**
     * defini en ressources...
     * 
     * @return
     */
    protected String getContainerEntityFilename() {
        return "CacheEntity.properties";
    }

    protected BContainerManager getContainerManager() {
        return containerManager;
    }

    /**
     * defini en ressources...
     * 
     * @return
     */
    protected String getContainerManagerFilename() {
        return "CacheManager.properties";
    }

    public FWParametersLanguageManager getLanguageManager() {
        // The manager is created once and shared through a static field. If find fails, it stays
        // cached as it is and is not retried until resetLanguage.
        if (BCache.languageManager == null) {
            BCache.languageManager = new FWParametersLanguageManager();

            try {
                BCache.languageManager.setSession(((BApplication) BrisarenServer.getCurrentSystem().getApplication(
                        "FRAMEWORK"))._getAnonymousSession());

                BCache.languageManager.find(0);
            } catch (Exception e) {
                JadeLogger.warn(this, e);
            }
        }

        return BCache.languageManager;
    }

    public void getListSystemCode(FWParametersSystemCodeManager sm, String foridgroupe, String foridlangue) {

        // je cherche ma liste en cache...
        StringBuffer key = new StringBuffer(foridgroupe.trim().toLowerCase());
        // The key holds the group, the language, the blank-entity flag and the activity filter:
        // " 10 ", "FR" and true give "10¬fr¬true¬" followed by the filter. foridgroupe and
        // foridlangue must not be null.
        key.append("¬");
        key.append(foridlangue.trim().toLowerCase());
        // la cle distingue les deux cas de wantBlankEntity
        key.append("¬");
        key.append(sm.hasBlankEntity());
        key.append("¬");
        key.append(sm.getForActif());

        // la manager est-il deja en cache...
        FWParametersSystemCodeManager manager = (FWParametersSystemCodeManager) BCache.tableManagerCodeSysteme.get(key
                .toString());

        // evite la requete si deja en cache
        if (manager == null) {

            // Only a manager whose find succeeded is stored. On failure nothing is cached, and the
            // next call queries again.
            try {
                // je charge une fois pour toute...
                manager = new FWParametersSystemCodeManager();

                // je reprend ma session anonymous
                manager.setSession(((BApplication) BrisarenServer.getCurrentSystem().getApplication(
                        "FRAMEWORK"))._getAnonymousSession());

                manager.setForIdGroupe(foridgroupe);

                manager.setForIdLangue(foridlangue);

                manager.setForActif(sm.getForActif());

                manager.wantBlankEntity(sm.hasBlankEntity());

                manager.find(0);

                // et je stock dans mon cache (systemCode) pour les fois suivantes
                BCache.tableManagerCodeSysteme.put(key.toString(), manager);

            } catch (Exception e) {
                JadeLogger.warn(this, e);
            }
        }

        // copie des entites du manager en cache dans un nouveau container
        JAVector container = new JAVector();
        // sm receives a new container filled from the cached manager, so the cached manager's own
        // container is never handed out.
        int e = manager.size();
        for (int i = 0; i < e; i++) {
            container.add(manager.getEntity(i));
        }

        // et je donne le container a la manager
        sm.setContainer(container);
    }

    public void getListSystemCode(FWParametersSystemCodeManager sm, String foridgroupe, String foridlangue,
            String foridselection) {

        // je cherche ma liste en cache...
        StringBuffer key = new StringBuffer(foridgroupe.trim().toLowerCase());
        key.append("¬");
        key.append(foridlangue.trim().toLowerCase());
        key.append("¬");
        // The selection is part of the key here, so these entries never collide with the
        // shorter keys of the other overload.
        key.append(foridselection.trim().toLowerCase());
        // la cle distingue les deux cas de wantBlankEntity
        key.append("¬");
        key.append(sm.hasBlankEntity());
        key.append("¬");
        key.append(sm.getForActif());

        // la manager est-il deja en cache...
        FWParametersSystemCodeManager manager = (FWParametersSystemCodeManager) BCache.tableManagerCodeSysteme.get(key
                .toString());

        // evite la requete si deja en cache
        if (manager == null) {

            try {
                // je charge une fois pour toute...
                manager = new FWParametersSystemCodeManager();

                // je reprend ma session anonymous
                manager.setSession(((BApplication) BrisarenServer.getCurrentSystem().getApplication(
                        "FRAMEWORK"))._getAnonymousSession());

                manager.setForIdGroupe(foridgroupe);

                manager.setForIdLangue(foridlangue);

                manager.setForIdSelection(foridselection);

                manager.setForActif(sm.getForActif());

                manager.wantBlankEntity(sm.hasBlankEntity());

                manager.find(0);

                // et je stock dans mon cache (systemCode) pour les fois suivantes
                BCache.tableManagerCodeSysteme.put(key.toString(), manager);

            } catch (Exception e) {
                JadeLogger.warn(this, e);
            }
        }

        // copie des entites du manager en cache dans un nouveau container
        JAVector container = new JAVector();
        int e = manager.size();
        for (int i = 0; i < e; i++) {
            container.add(manager.getEntity(i));
        }

        // et je donne le container a la manager
        sm.setContainer(container);
    }

    public void getSizedListSystemCode(FWParametersSystemCodeManager sm, String foridgroupe, String foridlangue) {
        getSizedListSystemCode(sm, foridgroupe, foridlangue, 30);
    }

    public void getSizedListSystemCode(FWParametersSystemCodeManager sm, String foridgroupe, String foridlangue,
            int size) {
        getListSystemCode(sm, foridgroupe, foridlangue);
        // A size of zero or less leaves sm with the untruncated list.
        if (size <= 0) {
            return;
        }

        JAVector container = new JAVector();
        if (container != null) {
            int e = sm.size();
            for (int i = 0; i < e; i++) {
                FWParametersSystemCode sc = (FWParametersSystemCode) sm.getEntity(i);
                // tronque le libelle
                // je clone le systeme code
                FWParametersSystemCode scclone = new FWParametersSystemCode();
                // Each code and its current user code are cloned, so the truncation below does not
                // change the entries shared through the cache.
                try {
                    scclone.copyDataFromEntity(sc);
                } catch (Exception exc) {
                    // A failed copy is only logged, and the clone is still added with whatever it
                    // holds.
                    JadeLogger.warn(this, exc);
                }

                // je clone le codeutilisateur courant...
                FWParametersUserCode u = sc.getCurrentCodeUtilisateur();
                FWParametersUserCode ucclone = new FWParametersUserCode();
                try {
                    ucclone.copyDataFromEntity(u);
                } catch (Exception ex) {
                    JadeLogger.warn(this, ex);
                }

                String formatLibelle = ucclone.getLibelle();
                // The label is cut to exactly size characters, the last three being "...": with
                // size 30, a 40-character label keeps 27 characters plus "...". Labels of size
                // characters or fewer, and any size up to 3, stay as they are.
                if ((formatLibelle.length() > size) && (size > 3)) {
                    formatLibelle = formatLibelle.substring(0, size - 3) + "...";
                }
                ucclone.setLibelle(formatLibelle);
                // j'injecte le code utlisateur modifier dans le systeme code
                scclone.setCurrentCodeUtilisateur(ucclone);
                container.addElement(scclone);
            }
            sm.setContainer(container);
        }
    }

    public void getSizedListSystemCode(FWParametersSystemCodeManager sm, String foridgroupe, String foridlangue,
            String foridselection) {
        getSizedListSystemCode(sm, foridgroupe, foridlangue, foridselection, 30);
    }

    public void getSizedListSystemCode(FWParametersSystemCodeManager sm, String foridgroupe, String foridlangue,
            String foridselection, int size) {
        getListSystemCode(sm, foridgroupe, foridlangue, foridselection);
        if (size <= 0) {
            return;
        }

        JAVector container = new JAVector();
        if (container != null) {
            int e = sm.size();
            for (int i = 0; i < e; i++) {
                FWParametersSystemCode sc = (FWParametersSystemCode) sm.getEntity(i);
                // tronque le libelle
                // je clone le systeme code
                FWParametersSystemCode scclone = new FWParametersSystemCode();
                try {
                    scclone.copyDataFromEntity(sc);
                } catch (Exception exc) {
                    JadeLogger.warn(this, exc);
                }

                // je clone le codeutilisateur courant...
                FWParametersUserCode u = sc.getCurrentCodeUtilisateur();
                FWParametersUserCode ucclone = new FWParametersUserCode();
                try {
                    ucclone.copyDataFromEntity(u);
                } catch (Exception ex) {
                    JadeLogger.warn(this, ex);
                }

                String formatLibelle = ucclone.getLibelle();
                if ((formatLibelle.length() > size) && (size > 3)) {
                    formatLibelle = formatLibelle.substring(0, size - 3) + "...";
                }
                ucclone.setLibelle(formatLibelle);
                // j'injecte le code utlisateur modifier dans le systeme code
                scclone.setCurrentCodeUtilisateur(ucclone);
                container.addElement(scclone);
            }
            sm.setContainer(container);
        }
    }

    public FWParametersSystemCodeManager getSystemCodeManager() {
        // Like the language manager, this one is shared statically and kept even if find fails,
        // until resetSystemCode clears it.
        if (BCache.systemCodeManager == null) {
            BCache.systemCodeManager = new FWParametersSystemCodeManager();

            try {
                BCache.systemCodeManager.setSession(((BApplication) BrisarenServer.getCurrentSystem().getApplication(
                        "FRAMEWORK"))._getAnonymousSession());

                BCache.systemCodeManager.find(0);
            } catch (Exception e) {
                JadeLogger.warn(this, e);
            }
        }

        return BCache.systemCodeManager;
    }

    public boolean removeEntity(BEntity entity) {

        boolean result = getContainerEntity().remove(entity);

        // Code 3 is logged for a removal, 2 for a store and 1 for a cache hit.
        if (result) {
            // stats...
            BrisarenServer.getCurrentSystem().getSystemStatistics().logCache(BSystemStatistics.ACTION_CACHE_REMOVE, entity);
            // et on enleve le nombre d'element...
            BCache.statNbEntities--;
        }

        return result;
    }

    public boolean removeManager(BManager manager, String sqlWhere, boolean addIsActif) {

        boolean result = getContainerManager().remove(manager, sqlWhere, addIsActif);

        if (result) {
            // stats...
            BrisarenServer.getCurrentSystem().getSystemStatistics().logCache(BSystemStatistics.ACTION_CACHE_REMOVE, manager,
                    sqlWhere, addIsActif);
            // et on enleve le nombre d'element...
            BCache.statNbManagers--;
        }

        return result;
    }

    /**
     * Drops the system-code and language managers, empties both containers and resets the
     * counters.
     */
    public void reset() {
        resetSystemCode();
        resetLanguage();
        resetContainerEntity();
        resetContainerManager();
    }

    public void resetContainerEntity() {
        getContainerEntity().clear();
        BCache.statNbEntities = 0;
        BCache.statNbEntitiesRead = 0;
    }

    public void resetContainerManager() {
        getContainerManager().clear();
        BCache.statNbManagers = 0;
        BCache.statNbManagersRead = 0;
    }

    public void resetLanguage() {
        BCache.languageManager = null;
    }

    public void resetSystemCode() {
        BCache.systemCodeManager = null;

        BCache.tableManagerCodeSysteme.clear();

        // vide aussi le cache du service des codes systeme
        try {
            // The code-system service keeps its own cache. If the service is unavailable this is
            // only logged, and the local caches stay cleared.
            JadeBusinessServiceLocator.getCodeSystemeService().viderCache();
        } catch (JadeApplicationServiceNotAvailableException e) {
            JadeLogger.warn(this, e);
        }
    }

    public boolean storeEntity(BEntity entity) {

        if (entity == null) {
            return false;
        }

        int result = getContainerEntity().store(entity);

        // A negative result means nothing was stored. Otherwise the result is added to
        // statNbEntities, while statNbEntitiesRead counts one per successful store.
        if (result >= 0) {
            // stats...
            BrisarenServer.getCurrentSystem().getSystemStatistics().logCache(BSystemStatistics.ACTION_CACHE_STORE, entity);

            // je met à jour mes compteurs
            BCache.statNbEntities += result;
            BCache.statNbEntitiesRead++;
        }

        return result >= 0;
    }

    public boolean storeManager(BManager manager, String sqlWhere, boolean addIsActif) {

        if (manager == null) {
            return false;
        }

        int result = getContainerManager().store(manager, sqlWhere, addIsActif);

        // The same counting applies to managers: result is added to statNbManagers, and
        // statNbManagersRead grows by one per successful store.
        if (result >= 0) {
            // stats..
            BrisarenServer.getCurrentSystem().getSystemStatistics().logCache(BSystemStatistics.ACTION_CACHE_STORE, manager,
                    sqlWhere, addIsActif);

            // je met à jour mes compteurs
            BCache.statNbManagers += result;
            BCache.statNbManagersRead++;
        }

        return result >= 0;
    }
}
