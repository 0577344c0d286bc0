/*
 * Finds the classes of each requested package by asking the thread's context class loader for the
 * package's resource directories, walking them recursively and loading every .class file, then
 * hands each class to each monitor in turn. getClasses turns a package name into directories,
 * findClasses recurses while extending the dotted package name, and ignorePackage filters by
 * prefix. A class that fails to load is only logged and skipped, while a monitor failure stops the
 * whole scan.
 */
package brisaren.jade.common;

import brisaren.jade.log.JadeLogger;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Util Class qui permet d'executer un <code>JadeClassLoaderMonitor</code> pour
 * chaque classe d'un package.
 * <p>
 * JadeClassLoader.invokeMonitors(packages, ignorePkgs, monitors);
 */
public class JadeClassLoader {
    /**
     * Recherche recursivement les classes d'un repertoire.
     */
    private static List<Class> findClasses(File directory, String packageName, Set packagesToIgnoreSet) {
        List<Class> classes = new ArrayList<Class>();
        if (!directory.exists()) {
            return classes;
        }

        File[] files = directory.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                // The subdirectory name is appended to the package, so directory c under package
                // a.b gives a.b.c; recursion still enters ignored packages, because the check is
                // made per file.
                classes.addAll(findClasses(file, packageName + "." + file.getName(), packagesToIgnoreSet));
            } else if (file.getName().endsWith(".class") && !ignorePackage(packageName, packagesToIgnoreSet)) {
                try {
                    // Drops the six characters of ".class": Foo.class gives Foo, and Foo$Bar.class
                    // gives the binary name Foo$Bar that Class.forName accepts.
                    String classname = file.getName().substring(0, file.getName().length() - 6);
                    String pkgAndClass = packageName + '.' + classname;
                    System.out.println(classname);
                    if (Jade.getInstance().isDebug()) {
                        JadeLogger.debug(JadeClassLoader.class.getName(), "Class : " + pkgAndClass);
                    }
                    // The one-argument Class.forName also initializes the class, so static
                    // initializers of every scanned class run here.
                    classes.add(Class.forName(pkgAndClass));
                } catch (Throwable t) {
                    // Any Throwable, including linkage and initializer errors, only skips this
                    // class, and it is logged only when debug logging is on.
                    JadeCodingUtil.catchException(JadeClassLoader.class.getName(), "findClasses", t);
                }
            }
        }
        return classes;
    }

    private static Class[] getClasses(String packageName, Set packagesToIgnoreSet) throws ClassNotFoundException,
            IOException {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        assert classLoader != null;
        String path = packageName.replace('.', '/');
        // A package split over several classpath entries gives one URL per entry, and all of them
        // are scanned.
        Enumeration<URL> resources = classLoader.getResources(path);
        List<File> dirs = new ArrayList<File>();
        while (resources.hasMoreElements()) {
            URL resource = resources.nextElement();
            // URLDecoder turns '+' into a space, so a literal plus is first encoded as %2B to
            // survive decoding, while sequences such as %20 become real characters.
            dirs.add(new File(URLDecoder.decode(resource.getFile().replace("+", "%2B"), "UTF-8")));
        }

        ArrayList<Class> classes = new ArrayList<Class>();
        for (File directory : dirs) {
            classes.addAll(findClasses(directory, packageName, packagesToIgnoreSet));
        }
        return classes.toArray(new Class[classes.size()]);
    }

    /**
     * Return true si le package (pkg) doit etre ignore.
     */
    private static boolean ignorePackage(String pkg, Set<String> packageToIgnoreSet) {
        // uniformise le package
        pkg = pkg.replace('\\', '.').replace('/', '.');
        for (String ignore : packageToIgnoreSet) {
            // Plain string prefix: ignoring a.b also ignores a.b.c and a.bc.
            if (pkg.startsWith(ignore)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Execute les monitors pour chaque classe qui ne font pas partis d'un des
     * packages listes !
     * 
     * @param packageToMonitor
     *            Packages a analyser.
     * @param packagesToIgnore
     *            Packages a ne pas analyser (implique les sous packages).
     * @param monitors
     *            Les Monitors a executer.
     */
    public static void invokeMonitors(String packageToMonitor[], String packagesToIgnore[],
            JadeClassLoaderMonitor monitors[]) throws ClassNotFoundException, IOException, JadeSystemError {

        // A null package list or monitor list returns without scanning; an empty monitor array
        // still loads every class.
        if (packageToMonitor == null) {
            return;
        }
        if (monitors == null) {
            return;
        }

        // list des packages a ignorer
        Set<String> packagesToIgnoreSet = new HashSet<String>();

        if (packagesToIgnore != null) {
            for (String p : packagesToIgnore) {
                packagesToIgnoreSet.add(p);
            }
        }

        // Order is package, then class, then monitor; a package listed twice, or a package
        // together with its subpackage, hands the same class to the monitors more than once.
        for (String pkg : packageToMonitor) {
            for (Class c : getClasses(pkg, packagesToIgnoreSet)) {
                for (JadeClassLoaderMonitor monitor : monitors) {
                    try {
                        // execute le monitor
                        monitor.handleClass(c);
                    } catch (Exception e) {
                        // The first failing monitor aborts the scan; classes already handled are
                        // not undone, and the message names both the monitor class and the class.
                        throw new JadeSystemError(new JadeException("JadeClassLoaderMonitor " + monitor.getClass()
                                + " failed to handle class " + c.getName(), e));
                    }
                }
            }
        }
    }
}
