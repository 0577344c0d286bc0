/*
 * Shifts each char by the key char at the same position, starting the key over when the text is
 * longer. The alpha variant rotates digits and letters inside their own 10- or 26-char range and
 * copies other chars, but the key position still advances past those chars. The binary variant
 * adds key chars modulo 255 over the whole value. The public methods only choose the mode
 * constant, and each call returns a new array. The key must be non-empty, since positions are
 * taken as index % key.length().
 */
package brisaren.framework.cryptography;

/**
 * <p>
 * Classe qui implémente la cryptographie type VIGENERE.
 * </p>
 * <p>
 * Plus tordu que César, les variations possibles de Vigenère sont :
 * <ul>
 * <li> On draine ma variation sur 0-9a-zA-Z </li>
 * <li> On draine ma variation sur le charset binaire, plus large </li>
 * <li> Le déplacement se fait caractère par caractère selon la clé, il est donc variable.</li>
 * </ul>
 * </p>
 * <p>
 * Exemple d'algorithme cryptographique, au niveau d'un texte brut, basé sur un décalage de chaque caractère par le
 * caractère correspondant de la clé (la clé étant répétée circulairement).
 * </p>
 */
public final class FWCryptographyVigenere {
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
     * Constructeur de la classe.
     */
    public FWCryptographyVigenere( ) {

    }

    /**
     * <p>
     * Crypte en style VIGENERE sur le charset a-z A-Z 0-9.
     * </p>
     */
    private char[] cryptVigenereAlpha( final char[] theInput, final String theKey, final byte theMode ) {

			final FWCryptographyVigenere me = this;

			// Stockage temporaire.
			final char[] result = new char[ theInput.length ];

        // Do all Input.
        for (int index = 0; index < theInput.length; index++) {

					// la lettre de la clé est prise selon le modulo du compteur / taille clé
					// en gros, je décale de la valeur de la clé
					
	        // 0-9
	      	if ( theInput[index] >= '0' && theInput[index] <= '9') {
	      		// The key char is chosen by the char's index in the whole input, not among
	      		// alphanumerics. With key "XY", in "a-b" both 'a' (index 0) and 'b' (index 2) use
	      		// 'X', because '-' used up 'Y'.
	      		result[index] = me.cryptVigenereAlphaProcess( theInput[index], theKey.charAt(index % theKey.length()), '0', '9', theMode );
	      	}
	      	// a-z 
          else if ( theInput[index] >= 'a' && theInput[index] <= 'z') {
          	result[index] = me.cryptVigenereAlphaProcess( theInput[index], theKey.charAt(index % theKey.length()), 'a', 'z', theMode );
          }
          // A-Z
          else if ( theInput[index] >= 'A' && theInput[index] <= 'Z') {
          	result[index] = me.cryptVigenereAlphaProcess( theInput[index], theKey.charAt(index % theKey.length()), 'A', 'Z', theMode );
          }
          // Autres
          else{
          	result[index] = theInput[index];
          }

        }

      // Result.
      return result;

    }

    /**
     * <p>
     * Crypte 1 instruction de chiffrement ASCII, depuis une base, sur une base donnée (0-9, a-z, A-Z) en VIGENERE.
     * </p>
     */
    private char cryptVigenereAlphaProcess(final int theInputCharacter, final int theKeyCharacter, final int theFrom, final int theTo, final byte theMode ) {

      // Result.
      int result = 0;

      // Je n'encode que si c'est dans la base.
      if( theInputCharacter >= theFrom && theInputCharacter <= theTo ){

        // Encrypt ...
        if (theMode == ENCRYPT) {

            // The full key char code is added, not its offset in the alphabet, and the result
            // wraps modulo the range size. 'a' with key 'C' (67) gives (97+67-97) % 26 = 15, which
            // is 'p'.
            result = (theInputCharacter + theKeyCharacter - theFrom)
                    % ((theTo - theFrom) + 1) + theFrom;

        }

        // Decrypt ...
        else
        {

            // 100 times the range size is added because Java's % keeps the sign of a negative
            // dividend; this keeps the dividend positive for key chars below that bound. 'p' with
            // 'C' gives (2600+112-67-97) % 26 = 0, which is 'a' again.
            result = (100 * ((theTo - theFrom) + 1) + theInputCharacter - theKeyCharacter - theFrom)
                    % ((theTo - theFrom) + 1) + theFrom;

        }

      }

      // Sinon on garde le caractère tel quel.
      else{
        // cryptVigenereAlpha never reaches this branch, because it only passes chars inside the
        // chosen range.
        result = theInputCharacter;
      }

			// Done.
      return ( char ) result;

    }

    /**
     * <p>
     * Crypte en style VIGENERE sur le charset binaire.
     * </p>
     */
    private char[] cryptVigenereBinary( final char[] theInput, final String theKey, final byte theMode ) {

    	// Table
			final char []result = new char[ theInput.length ];

			// Vanilla Loop ...
      for( int index = 0; index < theInput.length; index++ ){

      	// Récupération du charactère pour le codage..
      	final char inputChar = theInput[index];

      	// Gestion de ma clé circulaire ...
      	final char keyChar = theKey.charAt(index % theKey.length());

        // Actual regisering ...
        char valueChar = 0;

        // Encrypt ...
        if( theMode == ENCRYPT ){
        	// Char codes are summed and reduced modulo 255: 200 with key char 100 gives 300 % 255
        	// = 45.
        	valueChar = (char) ((inputChar + keyChar) % 255);
         }

        // Decrypt ...
        else{

        	// Adding 255 before the second % turns a negative remainder into its positive
        	// equivalent: 45 with key char 100 gives (-55 + 255) % 255 = 200.
        	valueChar = (char) ((((inputChar - keyChar) % 255) + 255) % 255);

        }

        // Store ...
        result[index] = valueChar;

      }

      // Result.
      return result;

    }

    /**
     * <p>
     * Décrypte en style VIGENERE sur le charset a-z A-Z 0-9.
     * </p>
     */
    public char[] decryptVigenereAlpha(char[] theCipher, final String theKey ) {
    	
    	final FWCryptographyVigenere me = this;

    	// Goal.
       return me.cryptVigenereAlpha( theCipher, theKey, DECRYPT );

    }

    /**
     * <p>
     * Décrypte en style VIGENERE sur le charset binaire.
     * </p>
     */
    public char[] decryptVigenereBinary(char[] theCipher, final String theKey ){

    	final FWCryptographyVigenere me = this;

    	// Goal.
    	return me.cryptVigenereBinary( theCipher, theKey, DECRYPT );

    }

    /**
     * <p>
     * Chiffre en style VIGENERE sur le charset a-z A-Z 0-9.
     * </p>
     */
    public char[] encryptVigenereAlpha(final char[] thePlaintext, final String theKey ) {

    	final FWCryptographyVigenere me = this;

      // Goal.
    	return me.cryptVigenereAlpha( thePlaintext, theKey, ENCRYPT );

    }

    /**
     * <p>
     * Chiffre en style VIGENERE sur le charset binaire.
     * </p>
     */
    public char[] encryptVigenereBinary( final char[] thePlaintext, final String theKey ) {

			final FWCryptographyVigenere me = this;

      // Result.
      return me.cryptVigenereBinary( thePlaintext, theKey, ENCRYPT );

    }

}
