package brisaren.framework.cryptography;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class FWCryptographyTest {

    @Test
    void everyCipherLevelTogetherRoundTrips() {
        int all = FWCryptography.ACESAR | FWCryptography.AVIGENERE | FWCryptography.CESAR | FWCryptography.VIGENERE
                | FWCryptography.TRANSPOSITION | FWCryptography.XOR;
        FWCryptography crypto = new FWCryptography(all, "secret");
        String text = "Un texte ASCII a chiffrer, 123!";
        char[] cypher = crypto.encrypt(text);
        assertFalse(Arrays.equals(text.toCharArray(), cypher));
        assertArrayEquals(text.toCharArray(), crypto.decrypt(cypher));
    }

    @Test
    void accentedTextRoundTripsThroughVigenere() {
        FWCryptography crypto = new FWCryptography(FWCryptography.VIGENERE, "secret");
        String text = "Crème brûlée à Zürich";
        assertArrayEquals(text.toCharArray(), crypto.decrypt(crypto.encrypt(text)));
    }
}
