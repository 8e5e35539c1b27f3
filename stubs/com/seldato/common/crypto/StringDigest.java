/* Stand-in for the maker's crypto library (outside code): the MD5 hex digest of a text, null on failure. */
package com.seldato.common.crypto;

import java.security.MessageDigest;

public class StringDigest {

    public static String digest(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
