// Stand-in for Facebook Conceal (com.facebook.conceal:conceal 2.0.2). The served library encrypts in
// native code (libconcealjni.so, libfb.so) built for Android: it cannot load on the desktop JVM under
// Robolectric (UnsatisfiedLinkError: no fb; the .so need liblog.so/libandroid.so). This does the same
// work with the JDK: AES-256-GCM with a random key kept in SharedPreferences.
package com.facebook.crypto.exception;

/** The key chain could not give a key. */
public class KeyChainException extends Exception {
    public KeyChainException(String message, Throwable cause) {
        super(message, cause);
    }
}
