/*
 * Builds AES ciphers whose key comes from a password: getRawKey seeds a SHA1PRNG SecureRandom from
 * the nested CryptoProvider with the password bytes and lets a 128-bit AES KeyGenerator draw the
 * key from it. Both cipher factories use CanvasConstants.ENCRYPTION_PASSWORD, while the string
 * decrypt takes any password. Data therefore round-trips only when the same password bytes yield
 * the same key.
 */
package com.evribex.encryption;

import com.evribex.CanvasConstants;

import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class CanvasCrypto {

	public static Cipher getEncryptionCipher() throws GeneralSecurityException{
        // getBytes() uses the platform default charset, so the derived key depends on that charset
        // as well as on the password.
        byte[] keyData = getRawKey(CanvasConstants.ENCRYPTION_PASSWORD.getBytes());
        SecretKeySpec key = new SecretKeySpec(keyData, "AES");
        Cipher bCipher = Cipher.getInstance("AES");
        bCipher.init(Cipher.ENCRYPT_MODE, key);    	
    	return bCipher;
    }

	
	public static Cipher getDecryptionCipher() throws GeneralSecurityException{
    	byte[] keyData = getRawKey(CanvasConstants.ENCRYPTION_PASSWORD.getBytes());
    	SecretKeySpec key = new SecretKeySpec(keyData, "AES");
    	Cipher bCipher = Cipher.getInstance("AES");
    	bCipher.init(Cipher.DECRYPT_MODE, key);
    	return bCipher;
	}
    
    public static String decrypt(String pass,  byte[] encrypted) throws GeneralSecurityException{
    	byte[] result = decrypt(getRawKey(pass.getBytes()), encrypted);
    	String str = new String (result);
		return str;
    }
    
    private static byte[] getRawKey(byte[] key) throws GeneralSecurityException {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
    	// The provider is passed explicitly, so SHA1PRNG resolves to the class name registered in
    	// CryptoProvider. If that class cannot be loaded, getInstance throws a
    	// GeneralSecurityException.
    	SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", new CryptoProvider());
    	sr.setSeed(key);
    	kgen.init(128, sr);
        SecretKey skey = kgen.generateKey();        
    	return skey.getEncoded();
    } 
    private static byte[] decrypt(byte[] raw, byte[] encrypted) throws GeneralSecurityException {
    	SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
    	Cipher cipher = Cipher.getInstance("AES");
    	
	        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
	        byte[] original = cipher.doFinal(encrypted);
	        return original;    	
    }
    
    

    public final static class CryptoProvider extends Provider {
    	public CryptoProvider() {
        super("Crypto", 1.0, "HARMONY (SHA1 digest; SecureRandom; SHA1withDSA signature)");
        put("SecureRandom.SHA1PRNG","org.apache.harmony.security.provider.crypto.SHA1PRNG_SecureRandomImpl");
        put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
    	}

    }
    
}
