// Stand-in for Facebook Conceal (com.facebook.conceal:conceal 2.0.2). The served library encrypts in
// native code (libconcealjni.so, libfb.so) built for Android: it cannot load on the desktop JVM under
// Robolectric (UnsatisfiedLinkError: no fb; the .so need liblog.so/libandroid.so). This does the same
// work with the JDK: AES-256-GCM with a random key kept in SharedPreferences.
package com.facebook.android.crypto.keychain;

import com.facebook.crypto.Crypto;
import com.facebook.crypto.CryptoConfig;
import com.facebook.crypto.keychain.KeyChain;

/** Entry point: makes Crypto objects. */
public final class AndroidConceal {
    private static final AndroidConceal INSTANCE = new AndroidConceal();

    private AndroidConceal() {
    }

    public static AndroidConceal get() {
        return INSTANCE;
    }

    public Crypto createCrypto256Bits(KeyChain keyChain) {
        return new Crypto(keyChain, CryptoConfig.KEY_256);
    }
}
