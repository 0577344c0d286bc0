/*
 * Reorders a char array without changing any char. The text is laid out row by row in an n×n grid
 * and read column by column, and cells past the end are skipped. Both methods compute the same n
 * and walk the cells in the same order; one copies grid to output and the other copies output to
 * grid. So decrypt exactly inverts encrypt for any length. theKey is never read, and empty input
 * gives n = 0 and an empty result.
 */
package brisaren.framework.cryptography;

/**
 * <p>
 * Classe qui implémente la cryptographie type TRANSPOSITION.
 * </p>
 * <p>
 * Le texte est placé dans un carré (le plus petit carré qui le contient) et relu colonne par colonne. Le texte chiffré
 * a la même longueur que le texte en clair. La clé n'est pas utilisée.
 * </p>
 */
public final class FWCryptographyTransposition {
    
	/**
     * <p>
     * Construction de la classe.
     * </p>
     */
    public FWCryptographyTransposition( ) {
    }

    /**
     * <p>
     * Décrypte en méthode normale.
     * </p>
     */
    public char[] decryptTransposition( final char[] theCipher, final String theKey ) {

		// Array...
      final char[] result = new char[ theCipher.length ];

      // n is the ceiling of the square root of the length. For 5 chars, sqrt gives 2.23, truncated
      // to 2, and 2*2 < 5 bumps it to 3. The loops then visit xy = j + i*n column by column, skip
      // positions at or past the end, and put each cipher char back where encrypt read it.
      int cursor = 0;
      
      // Je considère que j'écris dans mon array horizontalement 
      // et ce formalisme est appliqué en sortant dans le cipher également !
      // J'essaie d'égaliser les spatials en carré.
      
      // Ca, ça donne la valeur 'mini'
      int minisquare = ( int ) Math.sqrt( theCipher.length );

      // Puis il me faut comprendre ici si je ne suis pas sur un carré ...
      if( minisquare * minisquare < theCipher.length ){
      
      	// Donc si je ne le suis pas je l'augmente d'un cran.
      	minisquare++;
      
      }

      // Decryptage.
      for( int j = 0; j < minisquare; j++){
      
      	// Bouger en X ...
      	for( int i = 0; i < minisquare; i++){
      
      		// Se placer correctement en Y
      		final int xy = j + i * minisquare;

          // Encore dans l'array.
      		if( xy < result.length ){
          
      			// Récupérer le source.
      			result[ xy ] = theCipher[ cursor++ ];

      		}

      	}

      }

      // Result.
      return result;

    }

    /**
     * <p>
     * Crypte en méthode normale.
     * </p>
     */
    public char[] encryptTransposition( final char[] thePlaintext, final String theKey ){

			// Cipher a retourner...
      final char[] result = new char[ thePlaintext.length ];

      // Example: "ABCDE" with n = 3 reads xy 0 and 3, then 1 and 4, then 2, skipping 5 to 8, which
      // gives "ADBEC". cursor ends at 5, so every output slot is filled exactly once.
      int cursor = 0;

      // Je considère que j'écris dans mon array horizontalement 
      // et ce formalisme est appliqué en sortant dans le cipher également !
      // J'essaie d'égaliser les spatials en carré.
      
      // Ca, ça donne la valeur 'mini'
      int minisquare = ( int ) Math.sqrt( thePlaintext.length );

      // Puis il me faut comprendre ici si je ne suis pas sur un carré ...
      if( minisquare * minisquare < thePlaintext.length ){
      
      	// Donc si je ne le suis pas je l'augmente d'un cran.
      	minisquare++;
      
      }

      // Encryptage.
      for( int j = 0; j < minisquare; j++){

      	// Bouger en X ...
      	for( int i = 0; i < minisquare; i++){

      		// Se place correctement en Y
      		final int xy = j + i * minisquare;

        	// Encore dans l'array.
      		if( xy < thePlaintext.length){

      			// Récupérer le source.
      			result[ cursor ] = thePlaintext[ xy ];

      			// Avancer le curseur.
      			cursor++;

      		}

      	}

      }

      // Return.
      return result;

    }

}
