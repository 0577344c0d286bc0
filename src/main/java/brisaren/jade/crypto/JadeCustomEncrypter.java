/*
 * Wraps another encrypter, looked up by name in JadeEncrypterLocator, and adds optional output
 * formatting. Encryption runs the delegate, optionally turns its hex text into raw bytes,
 * optionally Base64-encodes, and finally adds prefix and suffix; decryption undoes these steps in
 * reverse order before calling the delegate. The stream methods always throw, and shutting this
 * encrypter down also shuts down its delegate.
 */
package brisaren.jade.crypto;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeException;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;

import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Node;

/**
 * Encrypteur standard pour le Framework Brisaren.
 * 
 * <p>
 * Les propriées suivantes sont utilisables:
 * <ul>
 * <li>EncrypterAdapterName (nom de l'encrypteur de base à utiliser)</li>
 * <li>Mode (format de retour, voir mode)</li>
 * <li>Prefix (préfixe ajouté au résultat)</li>
 * <li>Suffix (suffixe ajouté au résultat)</li>
 * <li>Base64 (applique les transformations base64)</li>
 * </ul>
 * </p>
 * 
 */
public final class JadeCustomEncrypter extends JadeEncrypterSupport {

    /** Encoding de retour au format byte */
    public static final String MODE_BYTE = "BYTE";

    /** Encoding de retour au format string */
    public static final String MODE_STRING = "STRING";

    private boolean base64 = false; // Transformation base64
    /**
     * Resolved in initialize; while null, encrypt and decrypt throw and supportsDecryption is
     * false.
     */
    private JadeEncrypter encrypter = null; // Actual encrypter
    private String encrypterAdapterName = null; // Nom de l'encrypter à utiliser
    /**
     * Compared with MODE_BYTE ignoring case; any other value behaves like STRING.
     */
    private String mode = MODE_STRING; // Mode de l'encrypter
    /**
     * Prefix and suffix are never null because their setters replace null with "".
     */
    private String prefix = ""; // Préfixe
    private String suffix = ""; // Suffixe

    /*
     * (non-Javadoc)
     * @see brisaren.jade.crypto.JadeEncrypter#decrypt(java.io.InputStream, java.io.OutputStream)
     */
    @Override
    public void decrypt(InputStream in, OutputStream out) throws Exception, JadeDecryptionNotSupportedException {
        throw new JadeException("decrypt(InputStream, OutputStream) not supported by JadeCustomEncrypter");
    }

    /*
     * (non-Javadoc)
     * @see brisaren.jade.crypto.JadeEncrypter#decrypt(String)
     */
    @Override
    public String decrypt(String in) throws Exception, JadeDecryptionNotSupportedException {
        if (encrypter == null) {
            throw new Exception("Encrypter not found: " + getEncrypterAdapterName());
        }

        if (supportsDecryption()) {

            // An empty input skips all unwrapping and goes straight to the delegate.
            if (!JadeStringUtil.isEmpty(in)) {
                // The prefix is removed only if present; for prefix "{X}", "{X}abc" becomes "abc"
                // while "abc" is left alone.
                if (getPrefix().length() > 0) {
                    if (in.startsWith(getPrefix())) {
                        in = in.substring(getPrefix().length());
                    }
                }

                if (getSuffix().length() > 0) {
                    if (in.endsWith(getSuffix())) {
                        in = in.substring(0, in.length() - getSuffix().length());
                    }
                }

                // In BYTE mode the decoded bytes are read as ISO-8859-1 so each byte stays one
                // character for the hex step below.
                if (isBase64()) {
                    byte[] decoded = Base64.decodeBase64(in.getBytes());
                    in = MODE_BYTE.equalsIgnoreCase(getMode()) ? new String(decoded, "ISO-8859-1") : new String(decoded);
                }

                // Reverses encrypt's hex-to-bytes step, so two bytes become four hex characters
                // and the delegate gets back the hex text it produced.
                if (MODE_BYTE.equalsIgnoreCase(getMode())) {
                    in = JadeStringUtil.byte2hex(in.getBytes("ISO-8859-1"));
                }
            }

            return encrypter.decrypt(in);
        }

        // The exception names the delegate, not this wrapper.
        throw new JadeDecryptionNotSupportedException(encrypter.getName(), encrypter.getClass());
    }

    /*
     * (non-Javadoc)
     * @see brisaren.jade.crypto.JadeEncrypter#encrypt(java.io.InputStream, java.io.OutputStream)
     */
    @Override
    public void encrypt(InputStream in, OutputStream out) throws Exception {
        throw new JadeException("encrypt(InputStream, OutputStream) not supported by JadeCustomEncrypter");
    }

    /*
     * (non-Javadoc)
     * @see brisaren.jade.crypto.JadeEncrypter#encrypt(String)
     */
    @Override
    public String encrypt(String in) throws Exception {
        if (encrypter == null) {
            throw new Exception("Encrypter not found: " + getEncrypterAdapterName());
        }

        String res = "";

        // In BYTE mode the delegate's output must be hex text for the conversion below.
        String tmp = encrypter.encrypt(in);

        // BYTE mode reads the wrapped result as hex text and turns it into raw bytes held in a
        // String, decoded as ISO-8859-1 so that every byte maps to exactly one character.
        if (MODE_BYTE.equalsIgnoreCase(mode)) {
            res = new String(JadeStringUtil.hexStringToByteArray(tmp), "ISO-8859-1");
        } else {
            res = tmp;
        }

        if (isBase64()) {
            // BYTE mode encodes the ISO-8859-1 bytes so each character maps back to its original
            // byte; STRING mode uses the platform default charset.
            byte[] o = Base64.encodeBase64(MODE_BYTE.equalsIgnoreCase(mode) ? res.getBytes("ISO-8859-1") : res.getBytes());
            res = new String(o);
        }

        // With prefix "{E}" and an empty suffix, a result "abc" is returned as "{E}abc".
        return getPrefix() + res + getSuffix();
    }

    public String getEncrypterAdapterName() {
        return encrypterAdapterName;
    }

    public String getMode() {
        return mode;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    @Override
    public void initialize(Node node) throws JadeInitializationException {

        // Check
        if (node == null) {
            return;
        }

        super.initialize(node);

        // Initialization
        try {
            // The delegate must already be registered in the locator; a null or unknown name gives
            // null and fails initialization.
            encrypter = JadeEncrypterLocator.getInstance().getAdapter(getEncrypterAdapterName());
            if (encrypter == null) {
                throw new JadeInitializationException("Encrypter not found: " + getEncrypterAdapterName());
            }
            if (!Jade.isSilent()) {
                JadeLogger.info(this, "      -> Encrypter Found: " + encrypter.toString());
            }
        } catch (Exception e) {
            // A JadeInitializationException passes through unwrapped; any other failure is
            // wrapped.
            if (JadeInitializationException.class.isAssignableFrom(e.getClass())) {
                throw (JadeInitializationException) e;
            }
            throw new JadeInitializationException(e);
        }
    }

    public boolean isBase64() {
        return base64;
    }

    public void setBase64(boolean base64) {
        this.base64 = base64;
    }

    /**
     * This String overload is the one reached from configuration; a value that cannot be parsed as
     * a boolean gives false.
     */
    public void setBase64(String base64) {
        this.base64 = JadeStringUtil.parseBoolean(base64, false);
    }

    public void setEncrypterAdapterName(String adapterName) {
        this.encrypterAdapterName = adapterName;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * Replacing null with "" keeps the length checks in decrypt working and keeps "null" out of
     * encrypt's output.
     */
    public void setPrefix(String prefix) {
        if (prefix == null) {
            prefix = "";
        }
        this.prefix = prefix;
    }

    public void setSuffix(String suffix) {
        if (suffix == null) {
            suffix = "";
        }
        this.suffix = suffix;
    }

    @Override
    public void shutdown() {
        // The delegate is shut down together with this wrapper.
        if (encrypter != null) {
            encrypter.shutdown();
        }
        encrypter = null;

        // Super
        super.shutdown();
    }

    /*
     * (non-Javadoc)
     * @see brisaren.jade.crypto.JadeEncrypter#supportsDecryption()
     */
    @Override
    public boolean supportsDecryption() {
        // Without a delegate decryption is reported as unsupported.
        if (encrypter == null) {
            return false;
        }
        return encrypter.supportsDecryption();
    }

}
