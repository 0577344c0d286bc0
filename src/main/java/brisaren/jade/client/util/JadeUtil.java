/*
 * Static helpers for four jobs: copying and locating files, reflective access to bean-style
 * getters and setters, Java serialization round trips, and merging or URL-encoding Properties.
 * dumpFields and setFields are meant as a pair. The first reads every readable and writable
 * property into a map of JadeFieldDefinition keyed by property name, and the second writes such a
 * map back through the matching setters. getStackTrace relies on the private getNestedException to
 * walk a chain of wrapped exceptions. No mutable state is kept, so the calls do not depend on each
 * other's order, and swallowed failures are handed to JadeCodingUtil.catchException.
 */
package brisaren.jade.client.util;

import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.log.JadeLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * This class provides Jade development opportunities (reflexion, testing, serialization, ...). <br>
 * 
 */
public final class JadeUtil {

    /**
     * Upper bound on the bytes moved per read/write pass in copyLocalFile, so a 40000-byte file
     * needs at least three passes (16384, 16384, 7232).
     */
    private static final int COPY_BUFFER_SIZE = 16384;

    /**
     * Prefix removed by getBrisarenEnvironmentProperties; it includes the dot, so its length is 9.
     */
    private static final String BRISAREN_PREFIX = "brisaren.";

    /**
     * Copy a local file to a new location (local).
     * 
     * @param sourceFilename
     * @param destFilename
     * @throws IOException
     * @throws FileNotFoundException
     */
    public static void copyLocalFile(String sourceFilename, String destFilename) throws FileNotFoundException,
            IOException {
        // Blank names are rejected with FileNotFoundException before any stream is opened, so no
        // file is created for a blank destination.
        if (JadeStringUtil.isBlank(sourceFilename)) {
            throw new FileNotFoundException("Source file not found: " + sourceFilename);
        }
        if (JadeStringUtil.isBlank(destFilename)) {
            throw new FileNotFoundException("Destination file not found: " + destFilename);
        }

        // Declared outside the try so the finally block can close whichever streams were opened;
        // if opening the destination fails, the source stream is still closed.
        FileInputStream in = null;
        FileOutputStream out = null;

        try {
            in = new FileInputStream(sourceFilename);
            // FileOutputStream truncates an existing destination, so the copy replaces its content
            // instead of appending to it.
            out = new FileOutputStream(destFilename);
            byte[] buffer = new byte[JadeUtil.COPY_BUFFER_SIZE];
            int read;
            // read returns -1 at end of file, which ends the loop; each chunk is written with its
            // actual length, so a short last read copies no leftover buffer bytes.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
                out.flush();
            }
        } finally {
            // Each close has its own try, so a failure closing the source still lets the
            // destination close; close errors go only to catchException and never reach the
            // caller.
            if (null != in) {
                try {
                    in.close();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(JadeUtil.class, "appendFile", e);
                }
            }
            if (null != out) {
                try {
                    out.close();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(JadeUtil.class, "appendFile", e);
                }
            }
        }
    }

    /**
     * Deserialize an object.
     */
    public static Object deserialize(InputStream in) throws IOException, ClassNotFoundException {
        // A null stream gives null instead of an exception, which a caller cannot tell apart from
        // a stored null object.
        if (in == null) {
            return null;
        }

        ObjectInputStream objIn = null;

        try {
            objIn = new ObjectInputStream(in);

            // readObject rebuilds the whole object graph; the class of the stored object must be
            // loadable here or ClassNotFoundException is thrown.
            return objIn.readObject();
        } finally {
            // Closing the ObjectInputStream also closes the caller's stream; if the header read in
            // the constructor fails, objIn stays null and the caller's stream is left open.
            if (null != objIn) {
                objIn.close();
            }
        }
    }

    /**
     * Dump the fields of an object into a hash map.
     * 
     * @param obj
     *            an object with declared get/set fields
     */
    public static Map dumpFields(Object obj) {
        // Form with no omissions: every public no-argument getter whose return type passes the
        // type filter and that has a matching setter ends up in the returned map.
        Map fields = new HashMap();

        dumpFields(obj, fields, null, null, null);

        return fields;
    }

    /**
     * Dump the fields of an object into a hash map.
     * 
     * @param obj
     *            an object with declared get/set fields
     */
    public static void dumpFields(Object obj, Map fields, String[] omitFields, Class[] omitTypes, Class[] warnTypes) {
        // A null object or target map makes the call a no-op; entries already in fields are kept
        // unless a dumped property has the same name.
        if (obj != null && fields != null) {
            // getMethods returns only public methods, inherited ones included, in no fixed order;
            // when two getters derive the same name, e.g. getFoo and getfoo both giving foo, which
            // one survives in the map is not defined.
            Method[] methods = obj.getClass().getMethods();

            String fieldName = null;
            String setMethodName = null;

            for (int i = 0; i < methods.length; i++) {
                Method method = methods[i];

                // Names of three characters or fewer cannot hold both the get prefix and a
                // property name, so a plain get() is skipped here.
                if (method.getName().length() > 3) {
                    String methodBaseName = method.getName().substring(0, 3);

                    // Is there a getXXX() method ?
                    // Except "getClass()"
                    // Except "getErrors()" specific to JadeDTO
                    if (methodBaseName.equals("get") && !method.getName().equals("getClass")
                            && !method.getName().equals("getErrors")) {
                        // Compute field name, set it to lower case
                        StringBuffer fieldNameBuffer = new StringBuffer();

                        // Derives the property name by dropping get and lowering the next letter:
                        // getFirstName becomes firstName, and getURL becomes uRL.
                        fieldNameBuffer.append(method.getName().substring(3, 4).toLowerCase());

                        if (method.getName().length() > 4) {
                            fieldNameBuffer.append(method.getName().substring(4));
                        }

                        fieldName = fieldNameBuffer.toString();

                        // Does the field appear in the omitFields array ?
                        boolean omitField = false;

                        // omitFields is compared with the derived name, case-sensitively, so
                        // callers must pass firstName, not getFirstName or FirstName.
                        if (omitFields != null) {
                            for (int j = 0; j < omitFields.length; j++) {
                                if (fieldName.equals(omitFields[j])) {
                                    omitField = true;

                                    break;
                                }
                            }
                        }

                        if (!omitField) {

                            // Check if the method's return type is correct
                            // (primitives, serializable objects and some standard classes)
                            // (also check if the couple getXXX()/setXXX() exists)
                            if (method.getReturnType().isPrimitive()
                                    || Serializable.class.isAssignableFrom(method.getReturnType())
                                    || Map.class.isAssignableFrom(method.getReturnType())
                                    || Collection.class.isAssignableFrom(method.getReturnType())) {

                                // Is the return type to be omitted ?
                                boolean omitType = false;

                                // Return types are tested with isAssignableFrom, so omitting a
                                // supertype such as Collection also omits getters returning List
                                // or Set; each omission is logged as a warning.
                                if (omitTypes != null) {
                                    for (int j = 0; j < omitTypes.length; j++) {
                                        if (omitTypes[j].isAssignableFrom(method.getReturnType())) {
                                            omitType = true;

                                            JadeLogger.warn(obj, "PROGRAMMING ERROR: Method "
                                                    + obj.getClass().getName() + "." + method.getName()
                                                    + " does not follow the best practices and has been omitted from the object dump");

                                            break;
                                        }
                                    }
                                }

                                if (!omitType) {
                                    // Getters that take parameters are not treated as properties
                                    // and are skipped without any log entry.
                                    Class[] parameters = method.getParameterTypes();

                                    // Only getters without parameters are dumped
                                    if (parameters.length == 0) {
                                        try {
                                            // For a warnTypes match, the getter is invoked once
                                            // extra only to put its value in the warning, so it
                                            // runs twice; the property is still dumped afterwards.
                                            if (warnTypes != null) {
                                                for (int j = 0; j < warnTypes.length; j++) {
                                                    if (warnTypes[j].isAssignableFrom(method.getReturnType())) {
                                                        JadeLogger.warn(obj, "PROGRAMMING ERROR: Method "
                                                                + obj.getClass().getName() + "." + method.getName()
                                                                + " does not follow the best practices, return value is: "
                                                                + method.invoke(obj));

                                                        break;
                                                    }
                                                }
                                            }

                                            // Invoke the getXXX method
                                            Object result = method.invoke(obj);

                                            // Try to get the setXXX method
                                            setMethodName = "s" + method.getName().substring(1);
                                            // The setter name comes from replacing the leading g
                                            // with s, and its parameter must be exactly the
                                            // getter's return type, e.g. getAge returning int
                                            // needs setAge(int), and setAge(Integer) does not
                                            // count. If it is missing, NoSuchMethodException is
                                            // caught below and the property is left out, so
                                            // read-only properties are never dumped even though
                                            // their getter has already run.
                                            obj.getClass().getMethod(setMethodName, new Class[] { method
                                                    .getReturnType() });

                                            // Setter exists, store the field (store its name in lower case)
                                            JadeFieldDefinition field = new JadeFieldDefinition(fieldName, method
                                                    .getReturnType(), result);

                                            // Keyed by the definition's own name, which is the
                                            // derived property name, so setFields can rebuild the
                                            // setter name from it.
                                            fields.put(field.getName(), field);
                                        } catch (InvocationTargetException e) {
                                            // Reflection failures affect only this property: they
                                            // go to catchException and the loop continues, so the
                                            // map may be partial without any exception reaching
                                            // the caller.
                                            JadeCodingUtil.catchException(JadeUtil.class, "dumpFields(Object, Map)", e);
                                        } catch (IllegalAccessException e) {
                                            JadeCodingUtil.catchException(JadeUtil.class, "dumpFields(Object, Map)", e);
                                        } catch (NoSuchMethodException e) {
                                            JadeCodingUtil.catchException(JadeUtil.class, "dumpFields(Object, Map)", e);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Dump the fields of an object into a hash map, omit the specified fields.
     * 
     * @param obj
     *            an object with declared get/set fields
     * @param omitFields
     *            some fields to omit from the dump
     */
    public static Map dumpFields(Object obj, String[] omitFields) {
        // Same as the single-argument form, but skips the listed property names.
        Map fields = new HashMap();

        dumpFields(obj, fields, omitFields, null, null);

        return fields;
    }

    /**
     * Dump the fields of an object into a hash map, omit the specified fields and specified classes.
     * 
     * @param obj
     *            an object with declared get/set fields
     * @param omitFields
     *            some fields to omit from the dump
     * @param omitTypes
     *            return types to omit from the dump
     */
    public static Map dumpFields(Object obj, String[] omitFields, Class[] omitTypes) {
        // Adds omission by return type on top of omission by name; warnTypes stays null, so no
        // getter is invoked an extra time.
        Map fields = new HashMap();

        dumpFields(obj, fields, omitFields, omitTypes, null);

        return fields;
    }

    /**
     * Dump the fields of an object into a hash map, omit the specified fields and specified classes.
     * 
     * @param obj
     *            an object with declared get/set fields
     * @param omitFields
     *            some fields or methods to omit from the dump
     * @param omitTypes
     *            return types to omit from the dump
     * @param warnTypes
     *            return types to log as programming error, the return value of the method will be logged
     */
    public static Map dumpFields(Object obj, String[] omitFields, Class[] omitTypes, Class[] warnTypes) {
        // Full form that returns a fresh map; the five-argument overload is the one that adds into
        // an existing map.
        Map fields = new HashMap();

        dumpFields(obj, fields, omitFields, omitTypes, warnTypes);

        return fields;
    }

    /**
     * Return the current host name.
     */
    public static String getCurrentHostName() {
        // Any failure to resolve the local host, including UnknownHostException, gives the text
        // (unknown) instead of an exception.
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            return "(unknown)";
        }
    }

    /**
     * Return the current host address (IP).
     */
    public static String getCurrentIP() {
        try {
            // Same fallback as getCurrentHostName; the address is the textual form of what
            // InetAddress.getLocalHost resolves to.
            return InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e) {
            return "(unknown)";
        }
    }

    /**
     * Return the current thread.
     */
    public static Thread getCurrentThread() {
        return Thread.currentThread();
    }

    /**
     * Return all the brisaren environment properties in a Properties object. Lookup the JVM variables that have brisaren as
     * prefix.
     * <p>
     * Example: "brisaren.toto=titi" becomes "toto=titi" after this method.
     */
    public static Properties getBrisarenEnvironmentProperties() {
        // A fresh Properties is built on each call, so later changes to system properties do not
        // show up in an earlier result.
        Properties properties = new Properties();

        Iterator iter = System.getProperties().entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();

            String key = (String) entry.getKey();

            // The length test drops a key equal to the bare prefix, which would otherwise map to
            // an empty key. For example, brisaren.toto (13 chars) passes and is stored as toto,
            // while brisaren. (9 chars) does not.
            if (key != null && key.length() > JadeUtil.BRISAREN_PREFIX.length()) {
                if (key.startsWith(JadeUtil.BRISAREN_PREFIX)) {
                    // Only the prefix is removed and later dots stay, so brisaren.log.level
                    // becomes log.level.
                    properties.setProperty(key.substring(JadeUtil.BRISAREN_PREFIX.length()), (String) entry.getValue());
                }
            }
        }

        return properties;
    }

    /**
     * Try to retrieve an input stream on the specified file in the Brisaren application tree. The best practice is to give
     * as filename parameter a string like /properties/jade/jade.properties so the class can find the file already in
     * the loaded JAR/WAR. In the other case, a valid path is tried where it tries to attach: /properties/jade.
     * 
     * @param filename
     * @return
     */
    public static InputStream getBrisarenInputStream(String filename) throws IOException {
        // A blank name is rejected with IOException before any lookup is tried.
        if (JadeStringUtil.isBlank(filename)) {
            throw new IOException("No file to search for (" + filename + ")");
        }

        InputStream inputStream = null;

        // Without a ':' in the filename, try relative to the Brisaren path first
        if (filename.indexOf(':') == -1) {
            // The ':' test keeps names such as C:/x out of this root-relative step; they go
            // straight to the class-path and plain File attempts.
            String path = null;
            InputStream in = null;

            try {
                in = Jade.class.getResourceAsStream("/brisaren-environment.properties");

                // The environment file only names which system property holds the root: its
                // brisaren.path entry is a property key, and that key's value is then read with
                // System.getProperty.
                Properties props = new Properties();
                // If the resource is absent, in is null and load fails; that exception is caught
                // and logged below, leaving path null so the JVM-variable fallback applies.
                props.load(in);

                String pathProperty = props.getProperty("brisaren.path");

                if (!JadeStringUtil.isBlank(pathProperty)) {
                    path = System.getProperty(pathProperty);
                }
            } catch (Exception e) {
                JadeCodingUtil.catchException(JadeUtil.class, "readBrisarenEnvironmentProperties", e);
            } finally {
                if (null != in) {
                    // A failure while closing the environment file is not caught here and
                    // propagates to the caller as IOException.
                    in.close();
                }
            }

            // If no brisaren.path specified in properties file, try to directly read JVM variables
            if (JadeStringUtil.isBlank(path)) {
                // Fallback order is the system property brisaren.path, then BRISAREN_PATH; both
                // are read as JVM system properties, not OS environment variables.
                path = System.getProperty("brisaren.path");

                if (JadeStringUtil.isBlank(path)) {
                    path = System.getProperty("BRISAREN_PATH");
                }
            }

            if (!JadeStringUtil.isBlank(path)) {
                // The candidate path is the normalized root followed by filename exactly as given;
                // no separator is inserted at this step.
                path = JadeFilenameUtil.normalizePathRoot(path) + filename;

                File file = new File(path);
                // Only an existing file is opened; an open failure is not reported and falls
                // through to the class-path lookup.
                if (file.exists()) {
                    try {
                        inputStream = new FileInputStream(file);
                        // The opened location is logged unless Jade.isFullSilent() is true; the
                        // two later branches follow the same rule.
                        if (!Jade.isFullSilent()) {
                            JadeLogger.info(JadeUtil.class, "[-> Brisaren input stream opened: "
                                    + file.getAbsolutePath() + "]");
                        }

                        // The caller owns the returned open stream and must close it; the same
                        // holds for the two later returns.
                        return inputStream;
                    } catch (IOException e) {
                        inputStream = null;
                    }
                }
            }
        }

        // Try to find the corresponding file in the loaded class path, (it's a JAR).
        String resourcePath = null;

        // Class.getResource treats a name without a leading slash as relative to this class's
        // package, so a slash is added to force a lookup from the class-path root.
        if (filename.charAt(0) == '/') {
            resourcePath = filename;
        } else {
            resourcePath = "/" + filename;
        }

        // A null URL means no such resource on the class path, and the plain File attempt follows.
        URL url = JadeUtil.class.getResource(resourcePath);

        if (url != null) {
            try {
                inputStream = url.openStream();
                if (!Jade.isFullSilent()) {
                    JadeLogger.info(JadeUtil.class, "[-> Brisaren input stream opened: " + url.toString() + "]");
                }

                return inputStream;
            } catch (Exception e) {
                inputStream = null;
            }
        }

        // Try with a simply new File(...) statement
        File file = new File(filename);
        // Last attempt: filename as an absolute path or one relative to the working directory.
        // Only if this also fails is the not-found IOException thrown.
        if (file.exists()) {
            try {
                inputStream = new FileInputStream(file);
                if (!Jade.isFullSilent()) {
                    JadeLogger.info(JadeUtil.class, "[-> Brisaren input stream opened: " + file.getAbsolutePath() + "]");
                }

                return inputStream;
            } catch (Exception e) {
                inputStream = null;
            }
        }

        // Compute the throwing message
        throw new IOException("Unable to find file '" + filename + "'");
    }

    /*
     * Helper method for getStackTrace(Throwable) that returns the nested exception. Try a few common accessor methods,
     * return null when no nested exception is found
     */
    private static Throwable getNestedException(Throwable t) {
        // Returns the exception wrapped by t by trying accessors in a fixed order: getException,
        // getThrowable, getTargetException, getNestedException, then getCause. The first public
        // no-argument one found is used, even if it returns null while a later one would not.
        if (t != null) {
            try {
                Method getNestedException = null;

                // Take first available method to access nested exception
                try {
                    // A missing accessor raises NoSuchMethodException, which is handed to
                    // catchException before the next name is tried.
                    getNestedException = t.getClass().getMethod("getException", new Class[] {});
                } catch (Exception e) {
                    JadeCodingUtil.catchException(JadeUtil.class, "error", e);
                }

                if (getNestedException == null) {
                    try {
                        getNestedException = t.getClass().getMethod("getThrowable", new Class[] {});
                    } catch (Exception e) {
                        JadeCodingUtil.catchException(JadeUtil.class, "error", e);
                    }
                }

                if (getNestedException == null) {
                    try {
                        getNestedException = t.getClass().getMethod("getTargetException", new Class[] {});
                    } catch (Exception e) {
                        JadeCodingUtil.catchException(JadeUtil.class, "error", e);
                    }
                }

                if (getNestedException == null) {
                    try {
                        getNestedException = t.getClass().getMethod("getNestedException", new Class[] {});
                    } catch (Exception e) {
                        JadeCodingUtil.catchException(JadeUtil.class, "error", e);
                    }
                }

                if (getNestedException == null) {
                    try {
                        // Every Throwable has a public getCause, so this lookup succeeds whenever
                        // none of the earlier names exist.
                        getNestedException = t.getClass().getMethod("getCause", new Class[] {});
                    } catch (Exception e) {
                        JadeCodingUtil.catchException(JadeUtil.class, "error", e);
                    }
                }

                if (getNestedException == null) {
                    return null;
                }

                // If the chosen accessor returns something that is not a Throwable, the cast fails
                // and the outer catch turns it into a null result.
                return (Throwable) getNestedException.invoke(t, new Object[] {});
            } catch (Exception e) {
                JadeCodingUtil.catchException(JadeUtil.class, "error", e);
            }
        }

        return null;
    }

    /**
     * Return the stack trace of the specified exception.
     * 
     * @param t
     * @return
     */
    public static String getStackTrace(Throwable t) {
        // t must not be null; the PrintWriter writes into the StringWriter, whose text becomes the
        // result.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);

        // printStackTrace already appends Caused by sections, so causes reached through getCause
        // are printed a second time under the NESTED EXCEPTION headings below.
        t.printStackTrace(pw);

        Throwable nested = t;
        // Walks the chain one link at a time until the accessor yields null. For example, a
        // RuntimeException wrapping an IOException prints the outer trace, then one NESTED
        // EXCEPTION heading with the IOException trace, and stops because the IOException's
        // getCause is null.
        while ((nested = getNestedException(nested)) != null) {
            pw.println("NESTED EXCEPTION: ");
            nested.printStackTrace(pw);
        }

        return sw.toString();
    }

    /**
     * Invoke a simple method (no parameters).
     * 
     * @param obj
     * @param methodName
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     * @throws NoSuchMethodException
     */
    public static void invokeMethod(Object obj, String methodName) throws NoSuchMethodException, IllegalAccessException,
            InvocationTargetException {
        // A null object or method name is ignored without error. Otherwise only public no-argument
        // methods, inherited ones included, can be found, and anything the method throws arrives
        // wrapped in InvocationTargetException.
        if (obj == null || methodName == null) {
            return;
        }

        Method method = obj.getClass().getMethod(methodName, new Class[] {});

        method.invoke(obj, new Object[] {});
    }

    /**
     * Merge 2 properties into a single one, returns a new instance. Entries with a null key or value are skipped.
     * 
     * @param weakProperties
     *            some properties that will be used when corresponding properties are not found in
     *            <code>strongProperties</code>.
     * @param strongProperties
     *            some properties that supersede the <code>weakProperties</code> (overloading).
     */
    public static Properties mergeProperties(Map weakProperties, Properties strongProperties) {
        // Properties is a Hashtable, which rejects null keys and values, hence the null filters
        // below. Values are stored with put, so non-String values are kept, but getProperty
        // returns null for them.
        Properties properties = new Properties();

        // First, store the weak properties in the map
        if (weakProperties != null) {

            Iterator iter = weakProperties.entrySet().iterator();

            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                if (entry.getKey() != null && entry.getValue() != null) {
                    properties.put(entry.getKey(), entry.getValue());
                }
            }
        }

        // Then, store the strong properties in the map
        if (strongProperties != null) {

            // Strong entries are written second so they overwrite weak ones with the same key:
            // weak {a=1, b=2} and strong {b=3} give {a=1, b=3}. Defaults chained inside
            // strongProperties are not copied, because entrySet lists only its own entries.
            Iterator iter = strongProperties.entrySet().iterator();

            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                if (entry.getKey() != null && entry.getValue() != null) {
                    properties.put(entry.getKey(), entry.getValue());
                }
            }
        }

        return properties;
    }

    /**
     * Same weak-then-strong merge as mergeProperties, but the strong side may be any Map; the
     * result is always a new Properties, which is empty when both inputs are null.
     */
    public static Properties mergePropertiesMap(Map weakProperties, Map strongProperties) {
        Properties properties = new Properties();

        // First, store the weak properties in the map
        if (weakProperties != null) {

            Iterator iter = weakProperties.entrySet().iterator();

            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                if (entry.getKey() != null && entry.getValue() != null) {
                    properties.put(entry.getKey(), entry.getValue());
                }
            }
        }

        // Then, store the strong properties in the map
        if (strongProperties != null) {

            Iterator iter = strongProperties.entrySet().iterator();

            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                if (entry.getKey() != null && entry.getValue() != null) {
                    properties.put(entry.getKey(), entry.getValue());
                }
            }
        }

        return properties;
    }

    /**
     * Serialize an object.
     */
    public static byte[] serialize(Object obj) throws IOException {
        // A null object gives a null array, not the serialized bytes of null.
        if (obj == null) {
            return null;
        }

        ByteArrayOutputStream byteOutput = null;
        ObjectOutputStream objectOutput = null;

        try {
            byteOutput = new ByteArrayOutputStream();
            // The ObjectOutputStream constructor already writes the stream header into byteOutput.
            objectOutput = new ObjectOutputStream(byteOutput);

            objectOutput.writeObject(obj);

            // flush pushes the object stream's buffered block data into byteOutput; without it,
            // toByteArray could miss the tail of the data.
            objectOutput.flush();

            // The array is taken before the finally block runs, so the cleanup below cannot change
            // the result; cleanup errors are only logged.
            return byteOutput.toByteArray();
        } finally {
            if (null != objectOutput) {
                try {
                    objectOutput.reset();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(JadeUtil.class, "serialize()", e);
                }
                try {
                    objectOutput.close();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(JadeUtil.class, "serialize()", e);
                }
            }

            if (null != byteOutput) {
                try {
                    byteOutput.close();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(JadeUtil.class, "serialize()", e);
                }
            }
        }
    }

    /**
     * Set the fields of an object.
     * 
     * @param obj
     *            an object with declared get/set fields
     */
    public static void setFields(Object obj, Map fields) throws NoSuchMethodException, IllegalAccessException,
            InvocationTargetException {
        // A null object or map makes this a no-op. Every value in fields must be a
        // JadeFieldDefinition, as produced by dumpFields, or the cast throws ClassCastException.
        if (obj != null && fields != null) {
            // Browse fields to set them
            Iterator fieldsIterator = fields.values().iterator();

            while (fieldsIterator.hasNext()) {
                JadeFieldDefinition field = (JadeFieldDefinition) fieldsIterator.next();

                // Is the field correct ?
                if (field.getName() != null && field.getType() != null && field.getValue() != null) {
                    // Entries with a null name, type or value are skipped, so a property cannot be
                    // reset to null this way.
                    String fieldName = field.getName();

                    // Compute the set method name
                    String methodName = "set";

                    if (fieldName.length() > 0) {
                        // Rebuilds the setter name from the property name: firstName gives
                        // setFirstName, and an empty name gives just set.
                        methodName = methodName + Character.toUpperCase(fieldName.charAt(0));
                    }

                    if (fieldName.length() > 1) {
                        methodName = methodName + fieldName.substring(1);
                    }

                    try {
                        // The setter must take exactly the recorded type. A missing setter is
                        // logged and skipped, while IllegalAccessException and
                        // InvocationTargetException propagate and stop the loop, leaving the
                        // fields set so far in place.
                        Method method = obj.getClass().getMethod(methodName, new Class[] { field.getType() });

                        method.invoke(obj, new Object[] { field.getValue() });
                    } catch (NoSuchMethodException e) {
                        // Ignore, field is not setable, set only RW fields
                        JadeCodingUtil.catchException(JadeUtil.class, "setFields", e);
                    }
                }
            }
        }
    }

    /**
     * React like jsp:setProperty
     */
    public static void setObjectProperties(Object object, Properties properties) {
        // A null object or null properties makes the call a no-op.
        if (object == null) {
            return;
        }

        if (properties == null) {
            return;
        }

        // Only the Properties' own entries are iterated; chained defaults are not applied.
        Iterator iter = properties.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();

            // Each key becomes a setter name by raising its first letter, e.g. timeout gives
            // setTimeout.
            String methodName = "set" + JadeStringUtil.firstLetterToUpperCase((String) entry.getKey());

            try {
                Method method = null;

                // Try with a String

                try {
                    // Parameter types are tried in a fixed order: String, boolean, Boolean, int,
                    // Integer, long, Long, short, Short. method stays non-null after the first
                    // match, so at most one setter per key is called.
                    method = object.getClass().getMethod(methodName, new Class[] { String.class });
                } catch (NoSuchMethodException e) {
                    method = null;
                }

                if (method != null) {
                    // A String setter receives the raw value and wins over any typed overload with
                    // the same name.
                    method.invoke(object, new Object[] { (String) entry.getValue() });
                }

                // Try with a boolean

                if (method == null) {
                    try {
                        method = object.getClass().getMethod(methodName, new Class[] { Boolean.TYPE });
                    } catch (NoSuchMethodException e) {
                        method = null;
                    }

                    if (method != null) {
                        // Typed setters get the value converted by JadeStringUtil. For example,
                        // timeout=30 with only setTimeout(int) fails the String, boolean and
                        // Boolean lookups and is then called with JadeStringUtil.toInt("30").
                        method.invoke(object,
                                new Object[] { new Boolean(JadeStringUtil.toBoolean((String) entry.getValue())) });
                    }
                }

                // Try with a Boolean

                if (method == null) {
                    try {
                        method = object.getClass().getMethod(methodName, new Class[] { Boolean.class });
                    } catch (NoSuchMethodException e) {
                        method = null;
                    }

                    if (method != null) {
                        method.invoke(object,
                                new Object[] { new Boolean(JadeStringUtil.toBoolean((String) entry.getValue())) });
                    }
                }

                // Try with an int

                if (method == null) {
                    try {
                        method = object.getClass().getMethod(methodName, new Class[] { Integer.TYPE });
                    } catch (NoSuchMethodException e) {
                        method = null;
                    }

                    if (method != null) {
                        method.invoke(object, new Object[] { new Integer(JadeStringUtil.toInt((String) entry
                                .getValue())) });
                    }
                }

                // Try with an Integer

                if (method == null) {
                    try {
                        method = object.getClass().getMethod(methodName, new Class[] { Integer.class });
                    } catch (NoSuchMethodException e) {
                        method = null;
                    }

                    if (method != null) {
                        method.invoke(object, new Object[] { new Integer(JadeStringUtil.toInt((String) entry
                                .getValue())) });
                    }
                }

                // Try with a long

                if (method == null) {
                    try {
                        method = object.getClass().getMethod(methodName, new Class[] { Long.TYPE });
                    } catch (NoSuchMethodException e) {
                        method = null;
                    }

                    if (method != null) {
                        method.invoke(object, new Object[] { new Long(JadeStringUtil.toLong((String) entry.getValue())) });
                    }
                }

                // Try with a Long

                if (method == null) {
                    try {
                        method = object.getClass().getMethod(methodName, new Class[] { Long.class });
                    } catch (NoSuchMethodException e) {
                        method = null;
                    }

                    if (method != null) {
                        method.invoke(object,
                                new Object[] { new Long(JadeStringUtil.toLong((String) entry.getValue())) });
                    }
                }

                // Try with a short

                if (method == null) {
                    try {
                        method = object.getClass().getMethod(methodName, new Class[] { Short.TYPE });
                    } catch (NoSuchMethodException e) {
                        method = null;
                    }

                    if (method != null) {
                        method.invoke(object, new Object[] { new Short(JadeStringUtil.toShort((String) entry
                                .getValue())) });
                    }
                }

                // Try with a Short

                if (method == null) {
                    try {
                        method = object.getClass().getMethod(methodName, new Class[] { Short.class });
                    } catch (NoSuchMethodException e) {
                        method = null;
                    }

                    if (method != null) {
                        method.invoke(object, new Object[] { new Short(JadeStringUtil.toShort((String) entry
                                .getValue())) });
                    }
                }
            } catch (Exception e) {
                // Any failure in this entry, including an exception thrown by the setter, is
                // logged and the loop moves on to the next key.
                JadeCodingUtil.catchException(JadeUtil.class, "setObjectProperties", e);
            }
        }
    }

    /**
     * Test if an object is serializable. If it is possible to serialize and deserialize the object without an
     * exception, it should be ok. The returned value is the serialized object length, if everything went ok. Otherwise
     * an exception is thrown.
     * 
     * @param obj
     * @return
     * @throws Exception
     */
    public static long testSerializable(Object obj) throws Exception {
        // A null object reports a length of 0 instead of failing.
        if (obj == null) {
            return 0;
        }

        ByteArrayOutputStream byteOutput = null;
        ObjectOutputStream objectOutput = null;
        ByteArrayInputStream byteInput = null;
        ObjectInputStream objectInput = null;

        try {
            byteOutput = new ByteArrayOutputStream();
            objectOutput = new ObjectOutputStream(byteOutput);

            objectOutput.writeObject(obj);

            objectOutput.flush();

            // First pass: the bytes of the original object.
            byte[] serialized1 = byteOutput.toByteArray();

            byteInput = new ByteArrayInputStream(serialized1);
            objectInput = new ObjectInputStream(byteInput);

            // Second pass: a copy rebuilt from those bytes; a null copy is reported as a failure.
            Object deserialized = objectInput.readObject();

            if (deserialized == null) {
                throw new Exception("Object could not be deserialized: " + obj + " [" + obj.getClass().getName() + "]");
            }

            // Third pass serializes the copy so its size can be compared with the first pass.
            byteOutput = new ByteArrayOutputStream();
            objectOutput = new ObjectOutputStream(byteOutput);

            objectOutput.writeObject(deserialized);

            objectOutput.flush();

            byte[] serialized2 = byteOutput.toByteArray();

            // Only the lengths are compared, not the bytes: 212 and 212 pass, while 212 and 180
            // throw.
            if (serialized1.length != serialized2.length) {
                throw new Exception("Object was not deserialized properly (length1=" + serialized1.length
                        + ",length2=" + serialized2.length + "): " + obj + " [" + obj.getClass().getName() + "]");
            }

            // The result is the size in bytes of the re-serialized copy, stream header included.
            return serialized2.length;
        } finally {
            // Cleanup errors are logged and never replace the method's result or its exception.
            if (null != objectOutput) {
                try {
                    objectOutput.reset();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(JadeUtil.class, "testSerializable(Object)", e);
                }
                try {
                    objectOutput.close();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(JadeUtil.class, "testSerializable(Object)", e);
                }
            }

            if (null != byteOutput) {
                try {
                    byteOutput.close();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(JadeUtil.class, "testSerializable(Object)", e);
                }
            }

            if (null != objectInput) {
                try {
                    objectInput.close();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(JadeUtil.class, "testSerializable(Object)", e);
                }
            }

            if (null != byteInput) {
                try {
                    byteInput.close();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(JadeUtil.class, "testSerializable(Object)", e);
                }
            }
        }
    }

    /**
     * Serialize and deserialize an object. The returned value is the deserialized copy of the object, if everything
     * went ok. Otherwise an exception is thrown.
     * 
     * @param obj
     * @return
     * @throws Exception
     */
    public static Object testSerialize(Object obj) throws Exception {
        // Returns a copy made by a serialization round trip; a null object gives null.
        if (obj == null) {
            return null;
        }

        ByteArrayOutputStream byteOutput = null;
        ObjectOutputStream objectOutput = null;
        ByteArrayInputStream byteInput = null;
        ObjectInputStream objectInput = null;

        try {
            byteOutput = new ByteArrayOutputStream();
            objectOutput = new ObjectOutputStream(byteOutput);

            // Every object reachable from obj must be Serializable, or writeObject fails with
            // NotSerializableException.
            objectOutput.writeObject(obj);

            objectOutput.flush();

            byte[] serialized1 = byteOutput.toByteArray();

            byteInput = new ByteArrayInputStream(serialized1);
            objectInput = new ObjectInputStream(byteInput);

            Object deserialized = objectInput.readObject();

            if (deserialized == null) {
                throw new Exception("Object could not be deserialized: " + obj + " [" + obj.getClass().getName() + "]");
            }

            // The copy is fixed as the result before the finally block closes the streams; close
            // failures are only logged.
            return deserialized;
        } finally {
            if (null != objectOutput) {
                try {
                    objectOutput.reset();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(JadeUtil.class, "testSerializable(Object)", e);
                }
                try {
                    objectOutput.close();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(JadeUtil.class, "testSerializable(Object)", e);
                }
            }

            if (null != byteOutput) {
                try {
                    byteOutput.close();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(JadeUtil.class, "testSerializable(Object)", e);
                }
            }

            if (null != objectInput) {
                try {
                    objectInput.close();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(JadeUtil.class, "testSerializable(Object)", e);
                }
            }

            if (null != byteInput) {
                try {
                    byteInput.close();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(JadeUtil.class, "testSerializable(Object)", e);
                }
            }
        }
    }

    /**
     * Convert a properties instance into a string, useful for opening an URL based on a GET with properties.
     * 
     * @param properties
     * @return string formatted for an open URL statement
     */
    public static String toUrlString(Properties properties) {
        // Null or empty properties give an empty string, not null.
        if (properties == null || properties.size() == 0) {
            return "";
        }

        StringBuffer buffer = new StringBuffer();
        boolean first = true;

        Iterator iter = properties.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();

            String name = (String) entry.getKey();
            String value = (String) entry.getValue();

            // Entries with a blank name are dropped, and a null value is sent as an empty value,
            // e.g. name=.
            if (JadeStringUtil.isBlank(name)) {
                continue;
            }

            if (value == null) {
                value = "";
            }

            // The first flag puts & only between pairs, never at either end, and skipped blank
            // names leave no extra &.
            if (!first) {
                buffer.append('&');
            } else {
                first = false;
            }

            // Names and values are form-encoded as UTF-8, so {q=a b, n=1} yields q=a+b&n=1 or
            // n=1&q=a+b, because Hashtable iteration order is not defined.
            buffer.append(JadeUtil.encodeUrlPart(name));
            buffer.append('=');
            buffer.append(JadeUtil.encodeUrlPart(value));
        }

        return buffer.toString();
    }

    /**
     * Wraps URLEncoder so that callers need not handle its checked exception.
     */
    private static String encodeUrlPart(String part) {
        try {
            return URLEncoder.encode(part, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so returning the unencoded part is not
            // expected to happen.
            return part;
        }
    }

    /**
     * JadeUtil constructor.
     * 
     */
    private JadeUtil() {
        // Private constructor
    }
}
