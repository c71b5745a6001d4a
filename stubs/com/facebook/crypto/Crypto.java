// Stand-in for Facebook Conceal (com.facebook.conceal:conceal 2.0.2). The served library encrypts in
// native code (libconcealjni.so, libfb.so) built for Android: it cannot load on the desktop JVM under
// Robolectric (UnsatisfiedLinkError: no fb; the .so need liblog.so/libandroid.so). This does the same
// work with the JDK: AES-256-GCM with a random key kept in SharedPreferences.
package com.facebook.crypto;

import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.exception.KeyChainException;
import com.facebook.crypto.keychain.KeyChain;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts with AES-GCM under the key chain's key. Output: a fresh random IV, then the ciphertext
 * with its tag. The entity's name is authenticated as associated data.
 */
public class Crypto {
    private static final SecureRandom RANDOM = new SecureRandom();
    private final KeyChain keyChain;
    private final CryptoConfig config;

    public Crypto(KeyChain keyChain, CryptoConfig config) {
        this.keyChain = keyChain;
        this.config = config;
    }

    public byte[] encrypt(byte[] plainText, Entity entity)
            throws KeyChainException, CryptoInitializationException, IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(plainText.length + config.ivLength + config.tagLength);
        OutputStream cipherOut = getCipherOutputStream(out, entity);
        cipherOut.write(plainText);
        cipherOut.close();
        return out.toByteArray();
    }

    public byte[] decrypt(byte[] cipherText, Entity entity)
            throws KeyChainException, CryptoInitializationException, IOException {
        InputStream in = getCipherInputStream(new ByteArrayInputStream(cipherText), entity);
        ByteArrayOutputStream out = new ByteArrayOutputStream(cipherText.length);
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** Writes the IV to the stream and returns a stream that encrypts into it; close it to write the tag. */
    public OutputStream getCipherOutputStream(OutputStream out, Entity entity)
            throws IOException, CryptoInitializationException, KeyChainException {
        byte[] iv = new byte[config.ivLength];
        RANDOM.nextBytes(iv);
        // Conceal writes a version byte and a cipher-ID byte before the IV; this stub writes only
        // the IV, so its output is two bytes shorter and cannot be read by the library.
        out.write(iv);
        return new CipherOutputStream(out, cipher(Cipher.ENCRYPT_MODE, iv, entity));
    }

    /** Reads the IV from the stream and returns a stream of the decrypted data; a wrong tag fails with an IOException. */
    public InputStream getCipherInputStream(InputStream in, Entity entity)
            throws IOException, CryptoInitializationException, KeyChainException {
        byte[] iv = new byte[config.ivLength];
        for (int off = 0, n; off < iv.length; off += n) {
            n = in.read(iv, off, iv.length - off);
            if (n == -1) {
                throw new EOFException("no IV: the data is too short");
            }
        }
        return new CipherInputStream(in, cipher(Cipher.DECRYPT_MODE, iv, entity));
    }

    private Cipher cipher(int mode, byte[] iv, Entity entity) throws KeyChainException, CryptoInitializationException {
        byte[] key = keyChain.getCipherKey();
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(config.tagLength * 8, iv));
            cipher.updateAAD(entity.getBytes());
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new CryptoInitializationException(e);
        }
    }
}
