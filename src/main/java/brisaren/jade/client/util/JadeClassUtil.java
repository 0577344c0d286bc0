package brisaren.jade.client.util;

import java.util.StringTokenizer;

/**
 * Cette class est utilisée comme aide/support pour la manipulation des class-names (package extentions). Toutes les
 * méthodes ici sont static.
 */
public final class JadeClassUtil {
    public static String addPackageExtension(Class cls, String extension) {
        if (cls == null) {
            return "";
        }
        return addPackageExtension(cls.getName(), extension);
    }

    /**
     * méthode qui ajoute une extension de package a une classe Java exemple: addPackageExtension
     * (brisaren.message.api.IMEditionMessages,
     * "services") va renvoyer brisaren.message.api.services.IMEditionMessages
     */
    public static String addPackageExtension(String className, String extension) {
        // Example: ("a.b.C", "x") gives "a.b.x.C". A class without a package gives ".x.C", because
        // its package name is "".
        return getPackageName(className) + '.' + extension + '.' + getBaseClassName(className);
    }

    public static String extractPackageNameComponent(Class cls, int componentIndex) {
        if (cls == null) {
            return "";
        }
        return extractPackageNameComponent(cls.getName(), componentIndex);
    }

    /**
     * Extrait de la classe passé en argument la composant numéro "componentIndex" de son nom de package. Par exemple
     * pour "brisaren.test.util.Operation": extractPackageNameComponent("brisaren.test.util.Operation", 1) renvoi "brisaren",
     * extractPackageNameComponent("brisaren.test.util.Operation", 2) renvoi "test", etc.
     */
    public static String extractPackageNameComponent(String className, int componentIndex) {

        // The index is 1-based, so 0 or a negative value gives "".
        if (componentIndex < 1) {
            return "";
        }

        if (JadeStringUtil.isBlank(className)) {
            return className;
        }

        StringTokenizer tokenizer = new StringTokenizer(className, ".");
        String token = "";
        int i = 0; // nombre de token au final. s'il n'est pas égal à componentIndex, problème
        // The simple class name counts as a component too. For "brisaren.test.util.Operation", index
        // 4 gives "Operation" and index 5 gives "", because the loop ends with fewer tokens than
        // asked for.
        for (; (tokenizer.hasMoreTokens()) && (i < componentIndex); i++) {
            token = tokenizer.nextToken();
        }

        if (i == componentIndex) {
            return token;
        } else {
            // ce n'était pas le bon nombre de paquage. Nothing to return
            return "";
        }
    }

    /**
     * Renvoie le nom de la classe en enlevant le package extension
     */
    public static String getBaseClassName(Class cls) {
        if (cls == null) {
            return "";
        }
        return getBaseClassName(cls.getName());
    }

    /**
     * Renvoie le nom de la classe en enlevant le package extension
     */
    public static String getBaseClassName(String className) {
        if (JadeStringUtil.isBlank(className)) {
            return className;
        }
        // Only '.' separates names, so a nested class name "a.B$C" gives "B$C".
        int lastPoint = className.lastIndexOf('.');
        if (lastPoint < 0) {
            return className;
        }
        return className.substring(lastPoint + 1);
    }

    /**
     * @param propertyName
     *            - nom de la propriété
     * @return le nom de la methode getter
     */
    public static String getGetterMethodName(String propertyName) {
        if (propertyName == null) {
            return null; // ne devrait pas arriver
        }

        if (propertyName.length() == 0) {
            return "get"; // ne devrait pas arriver
        } else if (propertyName.length() == 1) {
            return "get" + propertyName.toUpperCase();
        }

        // Only the first character is upper-cased and the rest is kept: "name" gives "getName",
        // and "URL" gives "getURL".
        return "get" + Character.toUpperCase(propertyName.charAt(0)) + propertyName.substring(1);
    }

    /**
     * Renvoie le package extension
     */
    public static String getPackageName(Class cls) {
        if (cls == null) {
            return "";
        }
        return getPackageName(cls.getName());
    }

    /**
     * Renvoie le package extension
     */
    public static String getPackageName(String className) {
        if (JadeStringUtil.isBlank(className)) {
            return className;
        }
        int lastPoint = className.lastIndexOf('.');
        // A name with no dot has no package, so "" is returned, unlike a blank name, which is
        // returned as is.
        if (lastPoint < 0) {
            return "";
        }
        return className.substring(0, lastPoint);
    }

    /**
     * @param propertyName
     *            - nom de la propriété
     * @return le nom de la methode setter
     */
    public static String getSetterMethodName(String propertyName) {
        if (propertyName == null) {
            return null; // ne devrait pas arriver
        }

        if (propertyName.length() == 0) {
            return "set"; // ne devrait pas arriver
        } else if (propertyName.length() == 1) {
            return "set" + propertyName.toUpperCase();
        }

        return "set" + Character.toUpperCase(propertyName.charAt(0)) + propertyName.substring(1);
    }

    public static String removePackageAndImplExtension(Class cls) {
        if (cls == null) {
            return "";
        }
        return removePackageAndImplExtension(cls.getName());
    }

    /**
     * méthode qui enlève le dernier composant du package (package extension) et l'extension "Impl" a une classe Java
     * exemple: removePackageAndImplExtension ("brisaren.framework.servlet.actions.FWDoublonActionImpl") va renvoyer
     * brisaren.framework.servlet.FWDoublonAction
     */
    public static String removePackageAndImplExtension(String className) {

        className = removePackageExtension(className);
        // The suffix check is case-sensitive and removes "Impl" only once.
        if (className.endsWith("Impl")) {
            return JadeStringUtil.substring(className, 0, className.length() - "Impl".length());
        } else {
            return className;
        }
    }

    public static String removePackageExtension(Class cls) {
        if (cls == null) {
            return "";
        }
        return removePackageExtension(cls.getName());
    }

    /**
     * méthode qui enlève le dernier composant du package (package extension) a une classe Java exemple:
     * removePackageExtension ("brisaren.framework.servlet.actions.FWDoublonAction") va renvoyer
     * brisaren.framework.servlet.FWDoublonAction.
     */
    public static String removePackageExtension(String className) {
        // Drops the last package component. "a.b.C" gives "a.C", while "a.C" keeps its only
        // component, since there is no dot left in "a". A name without a package gives ".C". For a
        // package ending in a dot, as in "a.b..C", only that trailing dot is removed, which gives
        // "a.b.C".
        String packageName = getPackageName(className);
        int idx = JadeStringUtil.lastIndexOf(packageName, '.');
        if (idx == 0) {
            packageName = "";
        } else if (idx > 0) {
            int len;
            if (idx == (len = packageName.length() - 1)) {
                packageName = JadeStringUtil.substring(packageName, 0, len);
            } else {
                packageName = JadeStringUtil.substring(packageName, 0, idx);
            }
        }
        return packageName + '.' + getBaseClassName(className);
    }

    /**
     * constructeur privé: classe tout en static
     */
    private JadeClassUtil() {
    }
}
