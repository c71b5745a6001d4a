// Stand-in for Facebook Conceal (com.facebook.conceal:conceal 2.0.2). The served library encrypts in
// native code (libconcealjni.so, libfb.so) built for Android: it cannot load on the desktop JVM under
// Robolectric (UnsatisfiedLinkError: no fb; the .so need liblog.so/libandroid.so). This does the same
// work with the JDK: AES-256-GCM with a random key kept in SharedPreferences.
package com.facebook.crypto;

import java.nio.charset.StandardCharsets;

/** Names what is encrypted; the name is authenticated with the data, so it must match on decrypt. */
public final class Entity {
    private final byte[] bytes;

    private Entity(String name) {
        bytes = name.getBytes(StandardCharsets.UTF_8);
    }

    public static Entity create(String name) {
        return new Entity(name);
    }

    byte[] getBytes() {
        return bytes;
    }
}
