package brisaren.framework.controller;

/**
 * Classe de base (abstraite) pour les usines d'objets.
 */
public abstract class FWActionFactory {
    public static final String BASE = "brisaren";

    protected static String getClassName(FWAction action, String prefix, String suffix, String path) {
        String className = null;

        // A well formed action has a non-blank class part, so substring(0, 1) cannot fail. For
        // example "musca.siecr.avec.rechercher" with prefix "X", path "vb" and suffix "ViewBean"
        // gives "brisaren.musca.vb.siecr.XAvecViewBean"; the action part is not used.
        if (action != null && action.isWellFormed()) {
            // prefix + action + suffix
            className = "brisaren." + action.getApplicationPart() + "." + path + "." + action.getPackagePart() + "."
                    + prefix + action.getClassPart().substring(0, 1).toUpperCase()
                    + action.getClassPart().substring(1) + suffix;
        }
        return className;
    }

    /**
     * Méthode statique pour instancier un nouvel objet
     *
     * @param action
     *            description de la classe à instancier
     * @param prefix
     *            préfixe de la classe à instancier
     * @param suffix
     *            suffixe de la classe à instancier
     * @param path
     *            chemin (directoire) de la classe
     *
     * @return l'objet voulu
     *
     * @exception Exception
     *                si une erreur survient
     */
    public static Object newInstance(FWAction action, String prefix, String suffix, String path) throws Exception {
        Object instance = null;
        String className = FWActionFactory.getClassName(action, prefix, suffix, path);
        // Returns null for a null or not well formed action. The named class needs a public
        // no-argument constructor.
        if (className != null) {
            Class c = Class.forName(className);
            instance = c.newInstance();
        }
        return instance;
    }

    protected FWActionFactory() {
        super();
    }
}
