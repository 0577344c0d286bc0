/*
 * Shifts chars by a fixed amount, 3 unless the byte constructor is used. The alpha variant rotates
 * digits, lowercase letters and uppercase letters, each inside its own range, and leaves every
 * other char alone. The binary variant rotates chars 0 to 255 around 256 and leaves higher chars
 * alone. The public methods only pick a mode constant. Each private loop builds a new array, so
 * input arrays are not changed, and decrypting with the same shift restores what encrypting
 * produced.
 */
package brisaren.framework.cryptography;

/**
 * <p>
 * Classe qui implémente la cryptographie type CESAR.
 * </p>
 * <p>
 * Exemple d'algorithme cryptographique, au niveau d'un texte brut, basé sur le passage d'une règle de substitution
 * caractère après caractère : B devient E, etc.
 * </p>
 */
public final class FWCryptographyCesar {
    /**
     * <p>
     * Données (opérateurs de base).
     * </p>
     */
    private static final byte DECRYPT = -1; // Décryptage de texte chiffré.
    /**
     * Any mode other than ENCRYPT is handled as decryption by both private workers.
     */
    private static final byte ENCRYPT = 1; // Encryptage de texte pur.

    /**
     * <p>
     * Données (membres).
     * </p>
     */
    private char shift = 3; // Mettre un décalage de 3 en défaut pour commencer à chiffrer.

    /**
     * Constructeur de la classe.
     */
    public FWCryptographyCesar( ) {
    }

    /**
     * Constructeur de la classe.
     */
    public FWCryptographyCesar(byte shift) {
        
        this.shift = (char) (shift % 256);
        
    }

    /**
     * <p>
     * Crypte en style CESAR sur le charset a-z A-Z 0-9.
     * </p>
     */
    private char[] cryptCesarAlpha( final char[] theInput, final byte theMode ) {

			final FWCryptographyCesar me = this;

			// Table
      final char[] result = new char[ theInput.length ];

      // Do All.
      for( int index = 0; index < theInput.length; index++ ) {

        // 0-9
      	if ( theInput[index] >= '0' && theInput[index] <= '9') {
      		// The ranges are tested in the order 0-9, a-z, A-Z, and each char rotates only inside
      		// its own range, so a digit stays a digit and a letter keeps its case.
      		result[index] = me.cryptCesarAlphaProcess( theInput[index], '0', '9', theMode );
      	}
      	// a-z
          else if ( theInput[index] >= 'a' && theInput[index] <= 'z') {
          	result[index] = me.cryptCesarAlphaProcess( theInput[index], 'a', 'z', theMode );
          }
          // A-Z
          else if ( theInput[index] >= 'A' && theInput[index] <= 'Z') {
          	result[index] = me.cryptCesarAlphaProcess( theInput[index], 'A', 'Z', theMode );
          }
          // Autres
          else{
          	// Spaces, punctuation and accented chars pass through unchanged.
          	result[index] = theInput[index];
          }
      }

      // Result.
      return result;

    }

    /**
     * <p>
     * Crypte 1 instruction de chiffrement ASCII, depuis une base, sur une base donnée (0-9, a-z, A-Z) en CESAR.
     * </p>
     */
    private char cryptCesarAlphaProcess(final int theInputCharacter, final char theFrom, final char theTo, final byte theMode ) {

      // base is 10 for digits and 26 for letters. The shift is reduced modulo base so that one
      // wrap is always enough: with shift 3 in 0-9, '9' becomes '9'+3-10 = '2'.
      final FWCryptographyCesar me = this;

        // Base de travail. (10 ou 26)
				final int base = theTo - theFrom + 1;

        // Valeur & deplacement normalisé au modulo(base).
        final int shifter = me.shift % base;

        // Result.
        int result = 0;
        
        // Je n'encode que si c'est de l'ASCII [0-9a-zA-Z]
        if( theInputCharacter >= theFrom && theInputCharacter <= theTo ){

            // Encrypt ...
            if( theMode == ENCRYPT ){

            	// Dépasse.
            	if( theInputCharacter + shifter > theTo ){
            		// Wrap past the top of the range: 'z' with shift 3 becomes 'z'+3-26 = 'c'.
            		result = theInputCharacter + shifter - base;
            	}

            	// Result intermédiaire
            	else{
            		result = theInputCharacter + shifter;
            	}

            }

            // Decrypt ...
            else{

            	// Normaliser.
              if( theInputCharacter - shifter < theFrom ){
              	// Wrap below the bottom on decrypt: 'a' with shift 3 becomes 'a'-3+26 = 'x', which
              	// undoes the encryption of 'x'.
              	result = theInputCharacter - shifter + base;
              }

              // Result final.
              else {
                  result = theInputCharacter - shifter;
              }

            }
        }

        // Rien à faire, on garde le caractère tel quel.
        else{
        	// This is reached only when a caller passes a char outside [theFrom, theTo].
        	// cryptCesarAlpha never does, because it picks the range from the char itself.
        	result = theInputCharacter;
        }

        // Done.
        return ( char ) result;

    }

    /**
     * <p>
     * Crypte en style CESAR sur le charset ASCII.
     * </p>
     */
    private char[] cryptCesarBinary( final char[] theInput, final byte theMode ) {

			final FWCryptographyCesar me = this;

			// Je travaille avec tous le charset disponible (0...255)
      final char[] result = new char[ theInput.length ];

      // Do All.
      for( int index = 0; index < theInput.length; index++ ) {

        int shifted = 0;

        // Hors charset (0...255), on garde le caractère tel quel.
        if( theInput[index] > 255 ) {
        	// Chars above 255 are copied as they are, and the shift is skipped for them, so they
        	// come through a round trip unchanged.
        	result[index] = theInput[index];
        	continue;
        }

        // Encrypt ...
        if( theMode == ENCRYPT ){

        	// Jumpin a 255
        	if( theInput[index] + me.shift > 255 ) {
        		// Wrap around 256: 254 with shift 3 becomes 254+3-256 = 1.
        		shifted = theInput[index] + me.shift - 256;
        	}

        	// Result intermédiaire
        	else{
        		shifted = theInput[index] + me.shift;
        	}

        }

        // Decrypt ...
        else{

        	// PsycoJump a 0
          if( theInput[index] - me.shift < 0 ){
          	// Decrypt wrap: 1 with shift 3 becomes 1-3+256 = 254, the inverse of the case above.
          	shifted = theInput[index] - me.shift + 256;
          }

          // Result valable.
          else {
          	shifted = theInput[index] - me.shift;
          }

        }

        // Mise à jour.
        result[index] = ( char ) shifted;
        
      }

      // Result.
      return result;

    }

    /**
     * <p>
     * Décrypte en style CESAR sur le charset a-z A-Z 0-9.
     * </p>
     */
    public char[] decryptCesarAlpha(char[] theCipher ) {

    	FWCryptographyCesar me = this;
    	
       return me.cryptCesarAlpha( theCipher, DECRYPT );
       
    }

    /**
     * <p>
     * Décrypte en style CESAR sur le charset ASCII.
     * </p>
     */
    public char[] decryptCesarBinary(char[] theCipher ){

    	FWCryptographyCesar me = this;
    
      return me.cryptCesarBinary( theCipher, DECRYPT );
      
    }

    /**
     * <p>
     * Chiffre en style CESAR sur le charset a-z A-Z 0-9.
     * </p>
     */
    public char[] encryptCesarAlpha( final char[] thePlaintext ) {

			final FWCryptographyCesar me = this;

    	// Goal.
      return me.cryptCesarAlpha( thePlaintext, ENCRYPT );

    }

    /**
     * <p>
     * Chiffre en style CESAR sur le charset ASCII.
     * </p>
     */
    public char[] encryptCesarBinary( final char[] thePlaintext ){

			final FWCryptographyCesar me = this;

      return me.cryptCesarBinary( thePlaintext, ENCRYPT );

    }

}
