/*
 * Encrypts and decrypts byte arrays and UTF-8 text with a 256-bit Conceal Crypto whose key is held
 * by a SharedPrefsBackedKeyChain. Every call builds a fresh key chain and Crypto from the
 * application context. Encryption and decryption agree only because both paths build them the same
 * way and use the same entity name.
 */
package com.evribex.encryption;

import android.content.Context;

import com.facebook.android.crypto.keychain.AndroidConceal;
import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain;
import com.facebook.crypto.Crypto;
import com.facebook.crypto.CryptoConfig;
import com.facebook.crypto.Entity;
import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.exception.KeyChainException;
import com.facebook.crypto.keychain.KeyChain;
import com.evribex.CanvasApplication;
import com.evribex.utils.Logger;

import java.io.IOException;
import java.util.Arrays;

public class CanvasCryptov3 {

    private CanvasCryptov3() {
    }

    public static byte[] encryptText(String text) throws IOException, KeyChainException, CryptoInitializationException {
        return encryptBytes(text.getBytes("UTF-8"));
    }

    public static byte[] encryptBytes(byte[] bytes) throws IOException, KeyChainException, CryptoInitializationException {
        // The entity name is bound to the ciphertext, so decryptData must pass the same string or
        // decryption fails.
        return getCrypto().encrypt(bytes, Entity.create("entity_id"));
    }
    public static Crypto getCrypto(Context context){

        // KEY_256 must match createCrypto256Bits below, because both select the 256-bit
        // configuration.
        KeyChain keyChain = new SharedPrefsBackedKeyChain(context, CryptoConfig.KEY_256);
        Crypto crypto = AndroidConceal.get().createCrypto256Bits(keyChain);
        return crypto;
    }
    public static Crypto getCrypto(){
        Context context = CanvasApplication.getContext();
        return getCrypto(context);
    }
    /**
     * Expects bytes produced by encryptBytes or encryptText and reads the plaintext back as UTF-8.
     */
    public static String decryptData(byte[] data) throws IOException, KeyChainException, CryptoInitializationException{
        Crypto crypto = getCrypto();
        byte[] decryptedData = crypto.decrypt(data, Entity.create("entity_id"));
        return new String(decryptedData, "UTF-8");
    }

    public static String logKeyForDebugging(Context context) {
        KeyChain keyChain = new SharedPrefsBackedKeyChain(context, CryptoConfig.KEY_256);
        byte[] key = new byte[0];
        try {
            key = keyChain.getCipherKey();
        } catch (KeyChainException e) {
            Logger.logException(e);
        }
        return Arrays.toString(key);
    }
}
