/*
 * Chains up to six reversible char transforms, chosen by bits in one cipher value, that share a
 * single key. encrypt runs the chosen layers from the alphabetic Caesar step out to XOR. decrypt
 * runs the inverse of each layer in mirrored order, so every layer is undone on exactly the text
 * it produced. The String overloads only copy the characters into a new array first. The cipher
 * bits and the key are instance state set through setCipher and setKey, so both ends must
 * configure the same values before a round trip.
 */
package brisaren.framework.cryptography;

import java.io.Serializable;

/**
 * <p>
 * Cette classe sert à encrypter / decrypter un texte ou un tableau de charactères au moyen d'une clé. <br/>
 * <b>PAS</b> à l'aide d'algorithmes de cryptographie réels (type DES / 3DES / AES / RSA / MD5 / SHA1), mais au moyen
 * d'algorithmes simples <i>(voir les classes concernées pour leur fonctionnement)</i>.
 * </p>
 * <p>
 * Cette classe permet de créer une instance sans argument, puis d'utiliser les méthodes setCipher et setKey pour
 * définir comment doit s'opérer le cryptage.
 * </p>
 * <p>
 * Les algorithmes se combinent au moyen des constantes, p.ex. :
 * <ul>
 * <li> setCipher( FWCryptography.ACESAR | FWCryptography.CESAR | FWCryptography.TRANSPOSITION ) </li>
 * </ul>
 * Il y a plusieurs algorithmes prévus, tous clairement identifiés par des constantes :
 * <ul>
 * <li> <b>ACESAR</b> Cryptage de style CESAR sur a-z A-Z 0-9 </li>
 * <li> <b>AVIGENERE</b> Cryptage de style VIGENERE sur a-z A-Z 0-9 </li>
 * <li> <b>CESAR</b> Cryptage de style CESAR sur 256 caractères </li>
 * <li> <b>VIGENERE</b> Cryptage de style VIGENERE binaire </li>
 * <li> <b>XOR</b> Encodage XOR </li>  
 * <li> <b>TRANSPOSITION</b> Encodage transposition </li>
 * </ul>
 * </p>
 * <p>
 * Les cryptages s'opèrent dans l'ordre ACESAR, AVIGENERE, CESAR, VIGENERE, TRANSPOSITION, XOR et en sens inverse pour
 * le décryptage.
 * </p>
 * <p>
 * A noter que si la méthode setCipher() n'est pas appelée, alors : cipher = VIGENERE. setCipher( 0 ) donne CESAR.
 * </p>
 */
public final class FWCryptography implements Serializable {    

  private static final long serialVersionUID = 1L;

	/**
     * <p>
     * Données (opérateurs de base).
     * </p>
     */
    private final static char NONE = 0;
    /**
     * Each algorithm is one bit (1, 2, 4, 8, 16, 32), so a combination is built with | and each
     * layer is tested with & in setCipher, encrypt and decrypt.
     */
    public final static char ACESAR = 0x1;
    public final static char AVIGENERE = 0x2;
    public final static char CESAR = 0x4;
    public final static char VIGENERE = 0x8;
    public final static char TRANSPOSITION = 0x10;
    public final static char XOR = 0x20;
    private final static String DEFAULT_KEY = "CHANGE_ME_DEFAULT_KEY";

    /**
     * <p>
     * Données (membre).
     * </p>
     */
    private char cipher = VIGENERE;
    /**
     * The key is never null or empty, because setKey replaces both with DEFAULT_KEY. This matters
     * because the Vigenere and XOR layers pick key chars by index % key.length().
     */
    private String key = DEFAULT_KEY;

    /**
     * Constructeur de la class.
     */
    public FWCryptography( ) {

    }

    /**
     * Constructeur de la class.
     */
    public FWCryptography( final int theCipher, final String theKey ) {

      // Going through the setters keeps only the six known bits of theCipher and applies the key
      // fallback, exactly as separate setCipher and setKey calls would.
      final FWCryptography me = this;
      
      me.setCipher( theCipher );
      me.setKey( theKey );
        
    }


    /**
     * <p>
     * Fonction qui décrypte un tableau de charactères en texte brut.
     * </p>
     */
    public char[] decrypt( final char[] theCypher ) {
    	
    	final FWCryptography me = this;
      // Each active layer returns a new array, so theCypher is not modified; when no bit is set,
      // the very same array is returned.
      char[] result = theCypher;

      // Level 1.
      if( ( me.cipher & XOR ) == XOR ) {
      	final FWCryptographyXor myXor = new FWCryptographyXor();
          result = myXor.decryptXor( result, me.key );
      }
      
      
      // Level 2.
      if( ( me.cipher & TRANSPOSITION ) == TRANSPOSITION ) {
          final FWCryptographyTransposition myTransposition = new FWCryptographyTransposition();
          result = myTransposition.decryptTransposition( result, me.key );
      }
      
      
      // Level 3.
      if( ( me.cipher & VIGENERE ) == VIGENERE ) {
      	final FWCryptographyVigenere myVigenere = new FWCryptographyVigenere();
          result = myVigenere.decryptVigenereBinary( result, me.key );
      }

      // Level 4.
      if( ( me.cipher & CESAR ) == CESAR ) {
      	final FWCryptographyCesar myCesar = new FWCryptographyCesar();
          // CESAR and ACESAR use the Cesar class's default shift of 3; the key plays no part in
          // them.
          result = myCesar.decryptCesarBinary( result );
      }

        // Level 5.
        if ((me.cipher & AVIGENERE) == AVIGENERE) {
        	final FWCryptographyVigenere myVigenere = new FWCryptographyVigenere();
            result = myVigenere.decryptVigenereAlpha(result, me.key);
        }
        
        
        // Level 6.
        if ((me.cipher & ACESAR) == ACESAR) {
        	final FWCryptographyCesar myCesar = new FWCryptographyCesar();
            result = myCesar.decryptCesarAlpha(result);
        }

        // Goal.
        return result;

    }

    /**
     * <p>
     * Fonction qui décrypte une chaine ASCII.
     * </p>
     */
    public char[] decrypt( final String theCypher ) {

			final FWCryptography me = this;

			// There the message.
      final char[] result = new char[ theCypher.length() ];
      // A null string throws NullPointerException at length(). An empty string gives an empty
      // array, which every layer returns empty.
      theCypher.getChars( 0, theCypher.length(), result, 0 );

      // Now go.
      return me.decrypt( result );

    }

    /**
     * <p>
     * Fonction qui chiffre un tableau de charactères.
     * </p>
     */
    public char[] encrypt( final char[] thePlaintext ) {

      final FWCryptography me = this;
      // Example with ACESAR|XOR: "a1" first becomes "d4" through the shift of 3, then each char is
      // XORed with the key char at its index. decrypt removes the XOR first, then shifts back by
      // 3.
      char[] result = thePlaintext;

       // Level 6.
       if( ( me.cipher & ACESAR ) == ACESAR ) {
       	final FWCryptographyCesar myCesar = new FWCryptographyCesar();
           result = myCesar.encryptCesarAlpha( result );
       }

       // Level 5.
       if( ( me.cipher & AVIGENERE ) == AVIGENERE ) {
       	final FWCryptographyVigenere myVigenere = new FWCryptographyVigenere();
           result = myVigenere.encryptVigenereAlpha( result, me.key );
       }

       // Level 4.
       if( ( me.cipher & CESAR ) == CESAR ) {
       	final FWCryptographyCesar myCesar = new FWCryptographyCesar();
           result = myCesar.encryptCesarBinary( result );
       }


       // Level 3.
       if( ( me.cipher & VIGENERE ) == VIGENERE ) {
           final FWCryptographyVigenere myVigenere = new FWCryptographyVigenere();
           result = myVigenere.encryptVigenereBinary( result, me.key );
       }


       // Level 2.
       if( ( me.cipher & TRANSPOSITION ) == TRANSPOSITION ) {
       	final FWCryptographyTransposition myTransposition = new FWCryptographyTransposition();
           result = myTransposition.encryptTransposition( result, me.key );
       }


       // Level 1.
       if( ( me.cipher & XOR ) == XOR ) {
           final FWCryptographyXor myXor = new FWCryptographyXor();
           result = myXor.encryptXor( result, me.key );
       }


       // Result.
       return result;

    }

    /**
     * <p>
     * Fonction qui chiffre une chaine de charactères.
     * </p>
     */
    public char[] encrypt( final String theText ) {

			final FWCryptography me = this;

			// Génère directement un tableau de charactères.
      final char[] myCharArray = new char[ theText.length() ];
      theText.getChars( 0, theText.length(), myCharArray, 0 );
      
      return me.encrypt( myCharArray );

    }

    /**
     * <p>
     * Définit le type de chiffrement sur base d'une combinaison d'algorithmes existants.
     * </p>
     */
    public void setCipher( final int theCipher ) {

			// cipher is reset before the bits are added, so each call replaces the previous choice
			// instead of adding to it.
			final FWCryptography me = this;

      // Par défaut
      me.cipher = NONE;

      // Si rien n'a été demandé, CESAR.
      if( theCipher == 0 ){
      		// Zero maps to CESAR (4), not to no layers. A non-zero value with none of the six
      		// bits, such as 0x40, leaves NONE, and encrypt and decrypt then return their input
      		// unchanged.
      		me.cipher += 4;
        }

        // Level 6.
        if ((theCipher & ACESAR) == ACESAR) {
            // Each matched bit adds its own value, so the sum equals theCipher masked to the six
            // bits: ACESAR|XOR (0x21) gives 1 + 32 = 33.
            me.cipher += 1;
        }

        // Level 5.
        if ((theCipher & AVIGENERE) == AVIGENERE) {
            me.cipher += 2;
        }
        
        // Level 4.
        if ((theCipher & CESAR) == CESAR) {
            me.cipher += 4;
        }

        // Level 3.
        if ((theCipher & VIGENERE) == VIGENERE) {
            me.cipher += 8;
        }

        // Level 2.
        if ((theCipher & TRANSPOSITION) == TRANSPOSITION) {
            me.cipher += 16;
        }

        // Level 1.
        if ((theCipher & XOR) == XOR) {
            me.cipher += 32;
        }
        
    }

    /**
     * <p>
     * Définit la clé de chiffrement.
     * </p>
     */
    public void setKey( final String theKey ) {

			final FWCryptography me = this;

			// An empty key is treated the same as a missing one.
			if (theKey != null && !theKey.equals("")) {
            me.key = theKey;
        } else {
            me.key = DEFAULT_KEY;
        }

    }

}
