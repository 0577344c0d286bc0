/*
 * XORs each char with the key char at the same position, cycling through a non-empty key, and
 * keeps only the low 8 bits. XOR with the same value cancels itself, so encryptXor and decryptXor
 * both delegate to _cryptXorBinary with the same arguments.
 */
package brisaren.framework.cryptography;

/**
 * <p>
 * Classe qui implémente la cryptographie type XOR.
 * </p>
 * <p>
 * Exemple d'algorithme cryptographique, au niveau de chaque bit encodé au moyen d'un "ou exclusif" avec la clé.
 * </p>
 */
public final class FWCryptographyXor {

    /**
     * Constructeur de la classe.
     */
    public FWCryptographyXor( ) {

    }

    /**
     * <p>
     * Crypte / Décrypte ASCII.
     * </p>
     */
    public char[] _cryptXorBinary( final char[] theInput, final String theKey ) {

      // Table
      final char[] result = new char[ theInput.length ];

        // Work around ...
        for (int index = 0; index < theInput.length; index++) {

            // Récupération du charactère pour le codage..
            final char inputChar = theInput[ index ];

            // Gestion de ma clé circulaire ...
            final char keyChar = theKey.charAt((index % theKey.length()));

            // Actual regisering ...
            char valueChar = ( char ) ( ( inputChar ^ keyChar ) & ( 255 ) );

            // Store ...
            result[ index ] = valueChar;

        }

      // Result.
      return result;

    }

    /**
     * <p>
     * Décrypte en style XOR sur le charset ASCII.
     * </p>
     */
    public char[] decryptXor(char[] cipher, final String key ) {

    	// This is the same call as encryptXor. For chars 0 to 255, 'A' (65) ^ 'C' (67) = 2 and 2 ^
    	// 67 = 65 again, so one routine serves both directions with the same key.
    	final FWCryptographyXor me = this;

    	// Goal.
       return me._cryptXorBinary( cipher, key );

    }
   
    /**
     * <p>
     * Chiffre en style XOR sur un charset ASCII.
     * </p>
     */
    public char[] encryptXor( final char[] thePlaintext, final String theKey ) {

			final FWCryptographyXor me = this;

      // Goal.
      return me._cryptXorBinary( thePlaintext, theKey );

    }

}
