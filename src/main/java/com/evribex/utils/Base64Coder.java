package com.evribex.utils;

import android.util.Base64;

/**
 * Base64 in the standard alphabet, as characters for writing straight into an XML attribute.
 */
public class Base64Coder {

    /**
     * Encodes the bytes on one line, without line breaks.
     */
    public static char[] encode(byte[] in) {
        return Base64.encodeToString(in, Base64.NO_WRAP).toCharArray();
    }
}
