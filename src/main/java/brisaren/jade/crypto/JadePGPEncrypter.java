/*
 * Encrypts and decrypts with a shared passphrase in the OpenPGP format, through Bouncy Castle.
 * Encryption reads the whole input, wraps it in a literal-data packet, ZIP-compresses it, then
 * encrypts it with AES-192 keyed from the passphrase. Decryption undoes this, checks integrity at
 * the end, and accepts armored or binary input. The String variants turn the binary result into
 * hex text and back. initialize must run first: it rejects a blank passphrase and registers the
 * "BC" provider that both stream methods look up by name.
 */
package brisaren.jade.crypto;

import brisaren.jade.client.util.JadeConversionUtil;
import brisaren.jade.client.util.JadeReaderInputStream;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeException;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Date;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPPBEEncryptedData;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.util.encoders.Hex;
import org.w3c.dom.Node;

/**
 * PGP encrypter. This encrypter supports the following initialization parameters :
 * <p>
 * passphrase: This parameter must the key used to encrypt data
 * 
 * 
 */
public final class JadePGPEncrypter extends JadeEncrypterSupport {
    private String passphrase = null;

    /**
     * @see JadeEncrypter#decrypt(InputStream, OutputStream)
     */
    @Override
    public void decrypt(InputStream in, OutputStream out) throws Exception, JadeDecryptionNotSupportedException {
        if (in == null) {
            return;
        }
        // Armored (text) input is unwrapped here, and binary input passes through as it is.
        InputStream input = PGPUtil.getDecoderStream(in);

        PGPObjectFactory pgpF = new PGPObjectFactory(input);
        Object o = pgpF.nextObject();
        PGPEncryptedDataList enc;
        // If the first object is not the encrypted-data list (for example a marker packet), one
        // object is skipped. A second object of another kind makes the cast fail.
        if (o instanceof PGPEncryptedDataList) {
            enc = (PGPEncryptedDataList) o;
        } else {
            enc = (PGPEncryptedDataList) pgpF.nextObject();
        }

        // Only the first encrypted packet is tried. It must be passphrase-based, so the cast fails
        // on public-key packets.
        PGPPBEEncryptedData pbe = (PGPPBEEncryptedData) enc.get(0);
        char[] pass = getPassphrase().toCharArray();
        // "BC" is the provider that initialize registers. Before initialize runs, this lookup
        // fails.
        InputStream clear = pbe.getDataStream(pass, "BC");

        PGPObjectFactory pgpFact = new PGPObjectFactory(clear);

        o = pgpFact.nextObject();
        // Compression is optional here, even though encrypt always adds it, so data from other PGP
        // tools is also read.
        if (o instanceof PGPCompressedData) {
            PGPCompressedData cData = (PGPCompressedData) o;
            pgpFact = new PGPObjectFactory(cData.getDataStream());
            o = pgpFact.nextObject();
        }
        PGPLiteralData ld = (PGPLiteralData) o;

        InputStream unc = ld.getInputStream();

        byte[] buffer = new byte[65536];
        int len = 0;
        while ((len = unc.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }

        // The integrity check can only run once the whole stream has been read. So the plaintext
        // is already written to out when this exception is thrown, and callers should discard it
        // on failure.
        if (pbe.isIntegrityProtected()) {
            if (!pbe.verify()) {
                throw new JadeException("message failed integrity check");
            }
        }
    }

    /**
     * @see JadeEncrypter#decrypt(java.lang.String)
     */
    @Override
    public String decrypt(String in) throws Exception, JadeDecryptionNotSupportedException {
        // Null or blank input is returned unchanged, not encrypted.
        if (JadeStringUtil.isBlank(in)) {
            return in;
        } else {
            byte[] inp = Hex.decode(in);
            InputStream inputStream = new ByteArrayInputStream(inp);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            decrypt(inputStream, out);
            // The bytes are turned back into text with the platform default charset.
            return out.toString();
        }
    }

    /**
     * @see JadeEncrypter#encrypt(java.io.InputStream, java.io.OutputStream)
     */
    @Override
    public void encrypt(InputStream in, OutputStream out) throws Exception {
        if (in == null) {
            return;
        }
        // This name is stored in the literal packet, and decrypt ignores it.
        String fileName = "_CONSOLE";
        PGPCompressedDataGenerator comData = new PGPCompressedDataGenerator(PGPCompressedData.ZIP);
        PGPLiteralDataGenerator lData = new PGPLiteralDataGenerator();

        // A fresh SecureRandom supplies the random values for each message, so the same text
        // encrypts differently on each call.
        PGPEncryptedDataGenerator cPk = new PGPEncryptedDataGenerator(PGPEncryptedData.AES_192, new SecureRandom(), "BC");
        cPk.addMethod(getPassphrase().toCharArray());
        byte[] buffer = new byte[32768];
        int len = 0;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // The whole input is held in memory because the literal packet header needs the length up
        // front (plain.length below).
        while ((len = in.read(buffer)) > 0) {
            data.write(buffer, 0, len);
        }
        byte[] plain = data.toByteArray();

        ByteArrayOutputStream bOut = new ByteArrayOutputStream();

        OutputStream cos = comData.open(bOut);
        OutputStream pOut = lData.open(cos, PGPLiteralData.BINARY, fileName, plain.length, new Date());

        pOut.write(plain);

        // Closing in this order ends the literal packet and then the compressed packet. After
        // that, bOut holds the complete compressed bytes whose length cPk.open needs.
        lData.close();
        comData.close();

        byte[] bytes = bOut.toByteArray();

        OutputStream cOut = cPk.open(out, bytes.length);

        cOut.write(bytes);
        // Closing cOut ends the encrypted packet but leaves the caller's out stream open.
        cOut.close();
    }

    /**
     * @see JadeEncrypter#encrypt(java.lang.String)
     */
    @Override
    public String encrypt(String in) throws Exception {
        if (JadeStringUtil.isBlank(in)) {
            return in;
        } else {
            InputStream input = new JadeReaderInputStream(new StringReader(in));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            encrypt(input, out);
            // Each byte becomes two lowercase hex digits, for example 0x1f and 0xa0 become "1fa0".
            // This is the format that decrypt(String) reads.
            return new String(Hex.encode(out.toByteArray()));
        }
    }

    /**
     * Returns the passphrase used when encrypting or decrypting messages. The passphrase equals to the key.
     * 
     * @return java.lang.String
     */
    private String getPassphrase() {
        return passphrase;
    }

    /**
     * <b><u>Initializes this encrypter.</u></b>
     * 
     * @param node
     *            Node configuration parameters
     */
    @Override
    public void initialize(Node node) throws JadeInitializationException {
        if (node == null) {
            return;
        }
        super.initialize(node);
        // The check runs after super.initialize, so a passphrase set by that step also counts.
        if (JadeStringUtil.isBlank(getPassphrase())) {
            throw new JadeInitializationException("No passphrase given");
        }
        try {
            // Security.addProvider does nothing if the provider is already installed, so calling
            // initialize again is harmless.
            Security.addProvider(new BouncyCastleProvider());
            if (!Jade.isSilent()) {
                JadeLogger.info(this, "      -> Security Provider added");
            }
        } catch (Exception e) {
            throw new JadeInitializationException(e);
        }
    }

    /**
     * Sets the passphrase (A.K.A. the private secret key)
     * 
     * @param passphrase
     */
    public void setPassphrase(String passphrase) {
        this.passphrase = passphrase;
    }

    /**
     * @see JadeEncrypter#supportsDecryption()
     */
    @Override
    public boolean supportsDecryption() {
        // Decryption is always offered, because the same passphrase both encrypts and decrypts.
        return true;
    }
}
