/*
 * Lowercase hex of a byte array, two digits per byte; an empty array gives an empty string.
 */
package com.callalin.core.util;

public class NXByteUtil {

    public static String bytesToHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff turns -1 into "ff".
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
