package brisaren.jade.crypto;

import brisaren.jade.client.util.JadeConversionUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Node;

/**
 * Java Cryptography Extension Encrypter.
 * <p>
 * The encrypter supports the following algorithms :
 * 		HMAC-SHA-1
 * 		DES 
 * <p>
 * HMAC-SHA1: This algorithm implements the keyed-hash
 * message authentication code (HMAC) algorithm using
 * Secure Hash Algorithm (SHA-1) as the hash function.
 * Decryption is not supported.
 * <p>
 * Supported initialization parameters
 *		key
 *		keyFile		
 * <p>
 * key: The key to be used for initializing the cipher
 * 	or MAC object. <p>
 * keyFile: If this parameter is set and the file can be
 * 	loaded then its first line is used as the key.
 */
public final class JadeJCEEncrypter extends JadeEncrypterSupport {
	public static final String ALGORITHM_DES = "DES";
	public static final String ALGORITHM_HMACSHA1 = "HmacSHA1";
	private String algorithm = ALGORITHM_HMACSHA1;
	private Cipher decryptionCipher = null;
	private Cipher encryptionCipher = null;
	private SecretKeySpec hkey = null;
	private String key = "";
	private String keyFile = "";
	private Mac mac = null;
	private String providerClassName = "com.sun.crypto.provider.SunJCE";

	public byte[] decrypt(byte[] in) throws Exception,
		JadeDecryptionNotSupportedException {
		if (ALGORITHM_HMACSHA1.equals(getAlgorithm())) {
			throw new JadeDecryptionNotSupportedException(getName(),getClass());
		} else 
		if (ALGORITHM_DES.equals(getAlgorithm())) {
			if (in==null) {
				return null;
			}
			return decryptionCipher.doFinal(in);			
		}
		throw new Exception("Unsupported algorithm: " + getAlgorithm());
	}
	/**
	 * @see JadeEncrypter#decrypt(InputStream, OutputStream)
	 */
	public void decrypt(InputStream in, OutputStream out)
		throws Exception, JadeDecryptionNotSupportedException {
		if (in==null) {
			return;
		}
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = in.read(buffer))>0) {
			if (ALGORITHM_DES.equals(getAlgorithm())) {
				byte[] part = decryptionCipher.update(buffer, 0, len);
				if (part!=null) {
					out.write(part);
				}
			} else {
				out.write(JadeConversionUtil.truncateByteArray(decrypt(buffer),len));
			}
		}
		if (ALGORITHM_DES.equals(getAlgorithm())) {
			out.write(decryptionCipher.doFinal());
		}
	}
	/**
	 * @see JadeEncrypter#decrypt(java.lang.String)
	 */
	public String decrypt(String in) throws Exception, JadeDecryptionNotSupportedException {
		if (ALGORITHM_HMACSHA1.equals(getAlgorithm())){
			throw new JadeDecryptionNotSupportedException(getName(),getClass());
		}
		else if (ALGORITHM_DES.equals(getAlgorithm())){
			if (in==null) {
				return null;
			}
			byte[] msg = Base64.decodeBase64(in);			
			byte[] decrypted = decryptionCipher.doFinal(msg);
	
			return new String(decrypted, "UTF8");
		}
		throw new Exception("Unsupported algorithm: " + getAlgorithm());			
	}

	public byte[] encrypt(byte[] in) throws Exception {
		if (in==null) {
			return null;
		}		
		if (ALGORITHM_HMACSHA1.equals(getAlgorithm())){
			return mac.doFinal(in);
		}
		else if (ALGORITHM_DES.equals(getAlgorithm())){
			return encryptionCipher.doFinal(in);
		}
		throw new Exception("Unsupported algorithm: " + getAlgorithm());
	}
	/**
	 * @see JadeEncrypter#encrypt(java.io.InputStream, java.io.OutputStream)
	 */
	public void encrypt(InputStream in, OutputStream out) throws Exception {
		if (in==null) {
			return;
		}
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = in.read(buffer))>0) {
			if (ALGORITHM_DES.equals(getAlgorithm())) {
				byte[] part = encryptionCipher.update(buffer, 0, len);
				if (part!=null) {
					out.write(part);
				}
			} else if (ALGORITHM_HMACSHA1.equals(getAlgorithm())) {
				mac.update(buffer, 0, len);
			} else {
				out.write(JadeConversionUtil.truncateByteArray(encrypt(buffer),len));
			}
		}
		if (ALGORITHM_DES.equals(getAlgorithm())) {
			out.write(encryptionCipher.doFinal());
		} else if (ALGORITHM_HMACSHA1.equals(getAlgorithm())) {
			out.write(mac.doFinal());
		}
	}
	/**
	 * @see JadeEncrypter#encrypt(java.lang.String)
	 */
	public String encrypt(String in) throws Exception {
		if (in==null) {
			return null;
		}
		byte[] msg = in.getBytes("UTF8");		
		if (ALGORITHM_HMACSHA1.equals(getAlgorithm())) {
			byte[] digest = mac.doFinal(msg);
			return JadeStringUtil.byte2hex(digest);
		}
		else if (ALGORITHM_DES.equals(getAlgorithm())) {
			byte[] encrypted = encryptionCipher.doFinal(msg);
			String encoded = Base64.encodeBase64String(encrypted);
			return JadeStringUtil.removeChar(JadeStringUtil.removeChar(encoded,'\n'),'\r');
		}
		throw new Exception("Unsupported algorithm: " + getAlgorithm());
	}
	/**
	 * @return java.lang.String
	 */
	public String getAlgorithm() {
		return algorithm;
	}
	/**
	 * @return java.lang.String
	 */
	public String getKey() {
		return key;
	}
	/**
	 * @return java.lang.String
	 */
	public String getKeyFile() {
		return keyFile;
	}
	/**
	 * @return java.lang.String
	 */
	public String getProviderClassName() {
		return providerClassName;
	}
	/**
	 * Returns the secret key to use.
	 * @return byte[] the secret key
	 */
	private byte[] getSecretKey() {
		if (!JadeStringUtil.isBlank(getKeyFile())) {
			BufferedReader reader = null;
			try {
				File inputFile = new File(getKeyFile());				
				reader = new BufferedReader(new FileReader(inputFile));
				String line = reader.readLine();
				if (line==null){
					throw new Exception(getKeyFile() + " is empty");
				} else {
					return line.getBytes();
				}
			} catch (Exception e) {
				JadeLogger.warn(this, "Could not load secret key (" + e.toString() + ")");
				return getKey().getBytes();
			} finally {
				if (reader!=null) {
					try {
						reader.close();
					} catch (Exception e){
						JadeLogger.warn(this,e);
					}
				}
			}
		} else {
			return getKey().getBytes();
		}
	}
	/**
	 * <b><u>Initializes this encrypter.</u></b>
	 * @param node Node configuration parameters
	 */
	public void initialize(Node node) throws JadeInitializationException {
		if (node==null) {
			return;
		}
		super.initialize(node);
		try {
			hkey = new SecretKeySpec(getSecretKey(), getAlgorithm());
			if (ALGORITHM_HMACSHA1.equals(getAlgorithm())){
				mac = Mac.getInstance(hkey.getAlgorithm());
				mac.init(hkey);
				if (!Jade.isSilent()) {
					JadeLogger.info(this,"      -> MAC for " + getAlgorithm() + " initialized");
				}
				
			} 
			else if (ALGORITHM_DES.equals(getAlgorithm())){
				encryptionCipher = Cipher.getInstance(hkey.getAlgorithm());
				encryptionCipher.init(Cipher.ENCRYPT_MODE, hkey);
				if (!Jade.isSilent()) {
					JadeLogger.info(this,"      -> Encryption Cipher for " + getAlgorithm() + " initialized");
				}
				
				decryptionCipher = Cipher.getInstance(hkey.getAlgorithm());
				decryptionCipher.init(Cipher.DECRYPT_MODE, hkey);
				if (!Jade.isSilent()) {
					JadeLogger.info(this,"      -> Decryption Cipher for " + getAlgorithm() + " initialized");
				}				
			} else {
				throw new JadeInitializationException("Unsupported algorithm: " + getAlgorithm());
			}
		} 
		catch(Exception e) {
			if (JadeInitializationException.class.isAssignableFrom(e.getClass())) {
				throw (JadeInitializationException) e;
			} else {
				throw new JadeInitializationException(e);
			}
		}
	}
	/**
	 * Sets the algorithm
	 * @param algorithm
	 */
	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}
	/**
	 * Sets the secret key
	 * @param key the secret key
	 */
	public void setKey(String key) {
		this.key = key;
	}
	/**
	 * Sets the path to the file containing the secret key
	 * @param filename the file containing the secret key
	 */
	public void setKeyFile(String filename) {
		keyFile = filename;
	}
	/**
	 * Sets the Provider Class Name
	 * @param className full classname of the provider
	 */
	public void setProviderClassName(String className) {
		providerClassName = className;
	}
	/**
	 * <b><u>Shutdown this encrypter.</u></b>
	 */
	public void shutdown() {
		hkey = null;
		mac = null;
		encryptionCipher = null;
		decryptionCipher = null;
		super.shutdown();
	}
	/**
	 * @see JadeEncrypter#supportsDecryption()
	 */
	public boolean supportsDecryption() {
		if (ALGORITHM_HMACSHA1.equals(getAlgorithm())) {
			return false;
		}
		else if (ALGORITHM_DES.equals(getAlgorithm())) {
			return true;
		} else {
			return false;
		}		
	}
}
