// Stand-in for Facebook Conceal (com.facebook.conceal:conceal 2.0.2). The served library encrypts in
// native code (libconcealjni.so, libfb.so) built for Android: it cannot load on the desktop JVM under
// Robolectric (UnsatisfiedLinkError: no fb; the .so need liblog.so/libandroid.so). This does the same
// work with the JDK: AES-256-GCM with a random key kept in SharedPreferences.
package com.facebook.android.crypto.keychain;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.facebook.crypto.CryptoConfig;
import com.facebook.crypto.exception.KeyChainException;
import com.facebook.crypto.keychain.KeyChain;

import java.security.SecureRandom;

/** A key chain whose cipher key is made at random once and then kept in the app's SharedPreferences. */
public class SharedPrefsBackedKeyChain implements KeyChain {
    private static final String PREFS = "crypto";
    private static final String CIPHER_KEY = "cipher_key";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final SharedPreferences prefs;
    private final CryptoConfig config;

    public SharedPrefsBackedKeyChain(Context context, CryptoConfig config) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.config = config;
    }

    @Override
    public byte[] getCipherKey() throws KeyChainException {
        synchronized (SharedPrefsBackedKeyChain.class) {
            String stored = prefs.getString(CIPHER_KEY, null);
            if (stored != null) {
                try {
                    byte[] key = Base64.decode(stored, Base64.DEFAULT);
                    if (key.length == config.keyLength) {
                        return key;
                    }
                } catch (IllegalArgumentException e) {
                    throw new KeyChainException("stored cipher key is unreadable", e);
                }
                throw new KeyChainException("stored cipher key has the wrong length", null);
            }
            byte[] key = new byte[config.keyLength];
            RANDOM.nextBytes(key);
            if (!prefs.edit().putString(CIPHER_KEY, Base64.encodeToString(key, Base64.DEFAULT)).commit()) {
                throw new KeyChainException("could not store the cipher key", null);
            }
            return key;
        }
    }
}
