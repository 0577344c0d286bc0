/*
 * Adapts an arbitrary class, loaded by name, to the encrypter contract by finding its setters and
 * its encrypt and decrypt methods through reflection. initialize must run first: the parent
 * applies the configured parameters through this class's String setters, and then the adaptee is
 * created, given its algorithm and secret key, and its String-taking encrypt and optional decrypt
 * methods are resolved. encrypt and decrypt only invoke those resolved methods and turn the result
 * into a String. shutdown drops the instance and method handles, so decryption stops being
 * reported as supported until the next initialize.
 */
package brisaren.jade.crypto;

import brisaren.jade.client.util.JadeClassUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

import org.w3c.dom.Node;

/**
 * Encrypter adapter.
 * <p>That adapter implements {@link JadeEncrypter} and adapts an existing encrypter class through reflection.
 * </p>
 * <p>
 * This encrypter requires:
 * <ul>
 * <li>Adaptee class name</li>
 * <li>Encryption algorithm = method on adaptee class</li>
 * <li>Secret key = method on adaptee class</li>
 * <li>Encryption method name (must take String as parameter)</li>
 * </ul>
 * </p>
 * 
 */
public final class JadeAdapterEncrypter extends JadeEncrypterSupport {
    /**
     * Fully qualified name handed to Class.forName, so the adaptee needs a public no-argument
     * constructor.
     */
    private String adapteeClassName = ""; // Adaptee class name
    private String algorithm = ""; // Encryption algorithm
    /**
     * Property name that JadeClassUtil turns into the setter name called on the adaptee with the
     * algorithm value.
     */
    private String algorithmField = ""; // Field / Method that sets the algorithm
    /**
     * Stays null when no decrypt method name is configured, which is exactly what
     * supportsDecryption tests.
     */
    private Method decrypt = null; // Decrypt method
    private String decryptMethod = ""; // Adaptee decrypt method name
    private Method encrypt = null; // Encrypt method
    private Object encrypter = null; // Actual encrypter instance
    private String encryptMethod = ""; // Adaptee encrypt method name
    /**
     * Key used when keyFile is blank or cannot be read.
     */
    private String key = ""; // Secret key for encryption
    private String keyField = ""; // Field / Method that sets the secret key
    /**
     * Only the first line of this file is read as the key.
     */
    private String keyFile = ""; // File containing the secret key on the first line

    /*
     * (non-Javadoc)
     * @see brisaren.jade.crypto.JadeEncrypter#decrypt(java.io.InputStream, java.io.OutputStream)
     */
    @Override
    public void decrypt(InputStream in, OutputStream out) throws Exception, JadeDecryptionNotSupportedException {

    }

    /*
     * (non-Javadoc)
     * @see brisaren.jade.crypto.JadeEncrypter#decrypt(String)
     */
    @Override
    public String decrypt(String in) throws Exception, JadeDecryptionNotSupportedException {

        // Without a resolved decrypt method this falls through to
        // JadeDecryptionNotSupportedException, not a NullPointerException.
        if (supportsDecryption()) {
            Object o = decrypt.invoke(encrypter, new Object[] { in });
            // An adaptee may return char[]; new String(char[]) keeps the characters, whereas
            // toString on an array gives only its type and identity.
            if (o instanceof char[]) {
                char[] tab = (char[]) o;
                return new String(tab);
            } else {
                return o.toString();
            }
        }
        throw new JadeDecryptionNotSupportedException(getName(), getClass());

    }

    /*
     * (non-Javadoc)
     * @see brisaren.jade.crypto.JadeEncrypter#encrypt(java.io.InputStream, java.io.OutputStream)
     */
    @Override
    public void encrypt(InputStream in, OutputStream out) throws Exception {

    }

    /*
     * (non-Javadoc)
     * @see brisaren.jade.crypto.JadeEncrypter#encrypt(String)
     */
    @Override
    public String encrypt(String in) throws Exception {

        // Relies on initialize having resolved encrypt and created the adaptee.
        Object o = encrypt.invoke(encrypter, new Object[] { in });
        if (o instanceof char[]) {
            char[] tab = (char[]) o;
            return new String(tab);
        } else {
            return o.toString();
        }
    }

    public String getAdapteeClassName() {
        return adapteeClassName;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public String getAlgorithmField() {
        return algorithmField;
    }

    public String getDecryptMethod() {
        return decryptMethod;
    }

    public String getEncryptMethod() {
        return encryptMethod;
    }

    public String getKey() {
        return key;
    }

    public String getKeyField() {
        return keyField;
    }

    public String getKeyFile() {
        return keyFile;
    }

    /**
     * Reads the key file when one is set; any read failure is logged as a warning and falls back
     * to the inline key, and the reader is closed in finally with close errors only logged.
     */
    private String getSecretKey() {
        if (!JadeStringUtil.isBlank(getKeyFile())) {
            BufferedReader reader = null;
            try {
                File inputFile = new File(getKeyFile());
                reader = new BufferedReader(new FileReader(inputFile));
                return reader.readLine();

            }

            catch (Exception e) {
                JadeLogger.warn(this, "Could not load secret key (" + e.toString() + ")");
                return getKey();
            }

            finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        JadeLogger.warn(this, e);
                    }
                }
            }

        } else {
            return getKey();
        }
    }

    @Override
    public void initialize(Node node) throws JadeInitializationException {

        // Check
        if (node == null) {
            return;
        }

        // Applies the configured parameters to this object's fields first, since everything below
        // reads them.
        super.initialize(node);

        // Initialization
        try {

            // Instanciate the actual encrypter
            encrypter = Class.forName(getAdapteeClassName()).newInstance();
            if (!Jade.isSilent()) {
                JadeLogger.info(this, "      -> Class " + getAdapteeClassName() + " initialized");
            }

            // Algorithm
            Method algorithmMethod = null;
            // A String setter is tried first; on NoSuchMethodException an int setter is used with
            // Integer.valueOf, so "3" becomes 3, and a non-numeric value fails and is wrapped
            // below.
            try {
                // String value
                algorithmMethod = encrypter.getClass().getMethod(JadeClassUtil.getSetterMethodName(getAlgorithmField()),
                        new Class[] { String.class });
                algorithmMethod.invoke(encrypter, new Object[] { getAlgorithm() });
            } catch (NoSuchMethodException e) {
                // Integer value
                algorithmMethod = encrypter.getClass().getMethod(JadeClassUtil.getSetterMethodName(getAlgorithmField()),
                        new Class[] { int.class });
                algorithmMethod.invoke(encrypter, new Object[] { Integer.valueOf(getAlgorithm()) });
            }

            // Secret Key
            Method keyMethod = null;
            // Same String-then-int fallback for the key; the key is read again for the int
            // attempt.
            try {
                keyMethod = encrypter.getClass().getMethod(JadeClassUtil.getSetterMethodName(getKeyField()),
                        new Class[] { String.class });
                keyMethod.invoke(encrypter, new Object[] { getSecretKey() });
            } catch (NoSuchMethodException e) {
                keyMethod = encrypter.getClass().getMethod(JadeClassUtil.getSetterMethodName(getKeyField()),
                        new Class[] { int.class });
                keyMethod.invoke(encrypter, new Object[] { Integer.valueOf(getSecretKey()) });
            }

            // Encrypt method
            encrypt = encrypter.getClass().getMethod(getEncryptMethod(), new Class[] { String.class });
            if (!Jade.isSilent()) {
                JadeLogger.info(this, "      -> Encryption method found: " + getEncryptMethod());
            }

            // Decrypt method
            if (!JadeStringUtil.isBlank(getDecryptMethod())) {
                // Only looked up when a decrypt method name is configured; a missing method fails
                // initialization.
                decrypt = encrypter.getClass().getMethod(getDecryptMethod(), new Class[] { String.class });
                if (!Jade.isSilent()) {
                    JadeLogger.info(this, "      -> Decryption method found: " + getDecryptMethod());
                }
            }

        } catch (Exception e) {
            // Keeps a JadeInitializationException as it is and wraps every other failure, such as
            // class loading, reflection or number parsing errors.
            if (JadeInitializationException.class.isAssignableFrom(e.getClass())) {
                throw (JadeInitializationException) e;
            }
            throw new JadeInitializationException(e);
        }
    }

    /**
     * These String setters are what the parent's initialize finds by reflection for each
     * configured parameter, so their names fix which parameters are accepted.
     */
    public void setAdapteeClassName(String className) {
        this.adapteeClassName = className;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public void setAlgorithmField(String fieldName) {
        algorithmField = fieldName;
    }

    public void setDecryptMethod(String method) {
        this.decryptMethod = method;
    }

    public void setEncryptMethod(String method) {
        this.encryptMethod = method;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setKeyField(String fieldName) {
        this.keyField = fieldName;
    }

    public void setKeyFile(String filename) {
        keyFile = filename;
    }

    /**
     * After this supportsDecryption returns false; a new initialize is needed before encrypting
     * again.
     */
    @Override
    public void shutdown() {
        this.decrypt = null;
        this.encrypt = null;
        this.encrypter = null;
        super.shutdown();
    }

    /*
     * (non-Javadoc)
     * @see brisaren.jade.crypto.JadeEncrypter#supportsDecryption()
     */
    @Override
    public boolean supportsDecryption() {
        return (this.decrypt != null);
    }

}
