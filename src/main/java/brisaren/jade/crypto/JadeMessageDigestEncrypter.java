/*
 * Computes SHA1 or MD5 digests through one MessageDigest that initialize creates, and refuses
 * decryption outright. Each encrypt variant feeds its input into that shared digest and finishes
 * with digest(), which returns the hash and resets it, so each call starts fresh but calls on one
 * instance must not run at the same time. The byte and stream variants return raw digest bytes,
 * and the string variant returns them through JadeStringUtil.byte2hex.
 */
package brisaren.jade.crypto;

import brisaren.jade.client.util.JadeConversionUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

import org.w3c.dom.Node;

/**
 * MessageDigest encrypter.
 * 
 * <p>
 * The encrypter supports the following algorithms : SHA1 MD5
 * <p>
 * 
 */
public final class JadeMessageDigestEncrypter extends JadeEncrypterSupport {
    public static final String ALGORITHM_MD5 = "MD5";
    public static final String ALGORITHM_SHA1 = "SHA1";
    /**
     * Read only by initialize, so a later change has no effect on md until initialize runs again.
     */
    private String algorithm = ALGORITHM_SHA1;
    private MessageDigest md = null;

    /**
     * @see JadeEncrypter#decrypt(InputStream, OutputStream)
     */
    @Override
    public void decrypt(InputStream in, OutputStream out) throws Exception, JadeDecryptionNotSupportedException {
        throw new JadeDecryptionNotSupportedException(getName(), getClass());
    }

    /**
     * @see JadeEncrypter#decrypt(java.lang.String)
     */
    @Override
    public String decrypt(String in) throws Exception, JadeDecryptionNotSupportedException {
        throw new JadeDecryptionNotSupportedException(getName(), getClass());
    }

    /**
     * Updating one byte at a time gives the same digest as a single update of the whole array; an
     * empty array yields the digest of empty input.
     */
    public byte[] encrypt(byte[] in) throws Exception {
        if (in == null) {
            return null;
        }
        for (int i = 0; i < in.length; i++) {
            md.update(in[i]);
        }
        return md.digest();
    }

    /**
     * @see JadeEncrypter#encrypt(java.io.InputStream, java.io.OutputStream)
     */
    @Override
    public void encrypt(InputStream in, OutputStream out) throws Exception {
        if (in == null) {
            return;
        }
        byte[] buffer = new byte[1024];
        int len = 0;
        // Only the digest reaches out, for example 20 bytes for SHA1 or 16 for MD5, whatever the
        // input length.
        while ((len = in.read(buffer)) > 0) {
            md.update(buffer, 0, len);
        }
        out.write(md.digest());
    }

    /**
     * @see JadeEncrypter#encrypt(java.lang.String)
     */
    @Override
    public String encrypt(String in) throws Exception {
        if (in == null) {
            return null;
        }
        for (int i = 0; i < in.length(); i++) {
            // Each char is cast to byte and keeps only its low 8 bits, so the digest matches that
            // of the ISO-8859-1 bytes only for characters up to U+00FF.
            md.update((byte) in.charAt(i));
        }
        byte[] digest = md.digest();
        return JadeStringUtil.byte2hex(digest);
    }

    /**
     * @return java.lang.String
     */
    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * <b><u>Initializes this encrypter.</u></b>
     * 
     * @param node
     *            Node configuration parameters
     */
    @Override
    public void initialize(Node node) throws JadeInitializationException {
        // A null node leaves md null, so any later encrypt call fails.
        if (node == null) {
            return;
        }
        super.initialize(node);
        try {
            // The algorithm name is resolved by the installed providers; an unknown name throws
            // NoSuchAlgorithmException, which is wrapped below.
            md = MessageDigest.getInstance(getAlgorithm());
            if (!Jade.isSilent()) {
                JadeLogger.info(this, "      -> MessageDigest for " + getAlgorithm() + " initialized");
            }

        } catch (Exception e) {
            if (JadeInitializationException.class.isAssignableFrom(e.getClass())) {
                throw (JadeInitializationException) e;
            } else {
                throw new JadeInitializationException(e);
            }
        }
    }

    /**
     * Sets the algorithm
     * 
     * @param algorithm
     */
    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * <b><u>Shutdown this encrypter.</u></b>
     */
    @Override
    public void shutdown() {
        // After this, encrypt fails until initialize creates a new digest.
        md = null;
        super.shutdown();
    }

    /**
     * @see JadeEncrypter#supportsDecryption()
     */
    @Override
    public boolean supportsDecryption() {
        return false;
    }
}
