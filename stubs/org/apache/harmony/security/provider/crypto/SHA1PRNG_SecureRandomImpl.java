// Stand-in for SHA1PRNG_SecureRandomImpl of the Apache Harmony security provider, which older Android
// platforms carried and the app's legacy CanvasCrypto names in its own "Crypto" provider to turn its fixed
// password into an AES key. The Android 15 runtime here no longer has the class. This does the same kind of
// work: a SHA-1 generator that, seeded before its first output, gives the same bytes for the same seed, so
// data the legacy code encrypts here reads back with it. Its bytes are not meant to match the old
// platform's, so files written by the app on an old device are not readable with it.
package org.apache.harmony.security.provider.crypto;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;

public class SHA1PRNG_SecureRandomImpl extends SecureRandomSpi {
    private byte[] state;
    private long counter;

    /** Seeds added before the first output make the output; later ones are mixed into the state. */
    @Override
    protected synchronized void engineSetSeed(byte[] seed) {
        state = sha1(state == null ? new byte[0] : state, seed);
    }

    @Override
    protected synchronized void engineNextBytes(byte[] bytes) {
        if (state == null) {
            engineSetSeed(new SecureRandom().generateSeed(20));
        }
        for (int i = 0; i < bytes.length; ) {
            byte[] block = sha1(state, ByteBuffer.allocate(8).putLong(counter++).array());
            for (int j = 0; j < block.length && i < bytes.length; j++) {
                bytes[i++] = block[j];
            }
        }
    }

    @Override
    protected byte[] engineGenerateSeed(int numBytes) {
        return new SecureRandom().generateSeed(numBytes);
    }

    private static byte[] sha1(byte[] a, byte[] b) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(a);
            return md.digest(b);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
