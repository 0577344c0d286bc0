package brisaren.jade.crypto;

import brisaren.jade.patterns.JadeService;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>
 * Chiffrage d'informations.
 * <p>
 * L'information à chiffrer peut être simple, ou arrivée sous forme de flux: un {@link InputStream} et un
 * {@link OutputStream}.
 * </p>
 * 
 */
public interface JadeEncrypter extends JadeService {

    /**
     * Décryptage via un flux d'entrée et un flux de sortie.
     * 
     * <p>
     * Les éventuelles méthodes setFoo(String s) doivent avoir été appelées pour intialiser l'algorithme, avant appel à
     * cette méthode.
     * </p>
     * 
     * @param in Flux d'entrée, dont le contenu sera décrypté
     * @param out Flux de sortie
     * @throws Exception sur erreur
     * @throws JadeDecryptionNotSupportedException si le décryptage n'est pas supporté
     */
    public void decrypt(InputStream in, OutputStream out) throws Exception, JadeDecryptionNotSupportedException;

    /**
     * Décryptage d'une chaîne.
     * 
     * <p>
     * Les éventuelles méthodes setFoo(String s) doivent avoir été appelées pour intialiser l'algorithme, avant appel à
     * cette méthode.
     * </p>
     * <p>
     * This code shall be written as follow: <code>
     * if (encrypter.supportsDecryption()) {
     * // Decode
     * try {
     * 	clear = cryptoEngine.decrypt(sensitive);
     * } catch (Exception e) {
     * 	...
     * }
     * 
     * } else {
     * // Does not support decodign
     * ...
     * }
     * 
     * </code>
     * </p>
     * 
     * @param in Une chaine à déchiffrer
     * @return la chaine déchiffrée
     * @throws Exception sur erreur
     * @throws JadeDecryptionNotSupportedException si encrypter.supportsDecryption() renvoie 'false'
     */
    public String decrypt(String in) throws Exception, JadeDecryptionNotSupportedException;

    /**
     * Encryptage via un flux d'entrée et un flux de sortie.
     * 
     * <p>
     * Les éventuelles méthodes setFoo(String s) doivent avoir été appelées pour intialiser l'algorithme, avant appel à
     * cette méthode.
     * </p>
     * 
     * @param in Flux d'entrée, dont le contenu sera cryptée
     * @param out Flux de sortie
     * @throws Exception Exception sur erreur
     */
    public void encrypt(InputStream in, OutputStream out) throws Exception;

    /**
     * Encrypte une chaîne.
     * 
     * <p>
     * Les éventuelles méthodes setFoo(String s) doivent avoir été appelées pour intialiser l'algorithme, avant appel à
     * cette méthode.
     * </p>
     * 
     * @param in Une chaine à crypter
     * @return La chaine cryptée
     * @throws Exception Exception sur erreur
     */
    public String encrypt(String in) throws Exception;

    /**
     * Returns the name of this encrypter.
     * 
     * @return the name of this encrypter
     */
    public String getName();

    /**
     * Returns 'true' if this encrypter supports decrypting.
     * 
     * @return 'true' if this encrypter supports decrypting and 'false' if not
     */
    public boolean supportsDecryption();
}
