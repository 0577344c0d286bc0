/*
 * Starts the runtime once, so the encrypters declared in brisaren.xml are registered, then checks
 * them through JadeDefaultEncrypters and JadeEncrypterLocator. The default encrypter must decrypt
 * the datasource password of the configuration. The login encrypter must round-trip a value and
 * give a cipher text that differs from the default encrypter's.
 */
package brisaren.jade.crypto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import brisaren.jade.common.Jade;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The encrypters declared in brisaren.xml: DES_Encrypter reads the configured passwords, BRISAREN_Encrypter the login
 * passwords.
 */
class JadeEncrypterLocatorTest {

    /**
     * The lookups below depend on the configuration that Jade.getInstance loads, so it runs before
     * any test.
     */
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
        // For the same plain text the two encrypters give different cipher texts, so a login
        // password cannot be read with the default encrypter.
        assertNotEquals(crypted, JadeDefaultEncrypters.getJadeDefaultEncrypter().encrypt("s3cret"));
        assertEquals("s3cret", login.decrypt(crypted));
    }

    @Test
    void unknownAdapterAndWrongCipherText() {
        // An adapter name that is not declared gives null instead of an exception.
        assertNull(JadeEncrypterLocator.getInstance().getAdapter("ROT13_Encrypter"));
        // "brisaren" is not valid cipher text for the default encrypter, so decrypt fails; any
        // exception type is accepted.
        assertThrows(Exception.class, () -> JadeDefaultEncrypters.getJadeDefaultEncrypter().decrypt("brisaren"));
    }
}
