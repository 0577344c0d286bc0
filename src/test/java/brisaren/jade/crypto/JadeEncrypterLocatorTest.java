package brisaren.jade.crypto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeInitializationException;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * The encrypters declared in brisaren.xml: DES_Encrypter reads the configured passwords, BRISAREN_Encrypter the login
 * passwords.
 */
class JadeEncrypterLocatorTest {

    @BeforeAll
    static void startRuntime() {
        Jade.getInstance();
    }

    @Test
    void configuredPasswordAndLoginPassword() throws Exception {
        // the datasource password of brisaren.xml
        assertEquals("brisaren", JadeDefaultEncrypters.getJadeDefaultEncrypter().decrypt("Edi3RVRM/PYfhqJRv+7Q1w=="));

        JadeEncrypter login = JadeDefaultEncrypters.getBrisarenEncrypter();
        String crypted = login.encrypt("s3cret");
        assertNotEquals("s3cret", crypted);
        assertNotEquals(crypted, JadeDefaultEncrypters.getJadeDefaultEncrypter().encrypt("s3cret"));
        assertEquals("s3cret", login.decrypt(crypted));
    }

    @Test
    void unknownAdapterAndWrongCipherText() {
        assertNull(JadeEncrypterLocator.getInstance().getAdapter("ROT13_Encrypter"));
        assertThrows(Exception.class, () -> JadeDefaultEncrypters.getJadeDefaultEncrypter().decrypt("brisaren"));
    }

    private static Node adapter(String params) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader("<adapter name=\"test\">" + params + "</adapter>")))
                .getDocumentElement();
    }

    /** Without key or keyFile there is no secret to encrypt with. */
    @Test
    void desWithoutKeyIsRefused() throws Exception {
        Node node = adapter("<param name=\"algorithm\">DES</param>");
        assertThrows(JadeInitializationException.class, () -> new JadeJCEEncrypter().initialize(node));
    }

    /** Without passphrase there is no secret to encrypt with. */
    @Test
    void pgpWithoutPassphraseIsRefused() throws Exception {
        Node node = adapter("");
        assertThrows(JadeInitializationException.class, () -> new JadePGPEncrypter().initialize(node));
    }
}
