/*
 * Provides string helpers: a hex SHA-256 digest, a delimiter join and a short SHA-1 fingerprint.
 */
package org.torbezo.taboo;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class StringUtils {

    public static String getSha256Hash(String original) {
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("SHA-256");
            // Signum 1 reads the 32 digest bytes as a non-negative number. toString(16) then drops
            // leading zeros, so a digest starting 0x0a gives 63 digits until the padding below
            // restores 64.
            final BigInteger mInt = new BigInteger(1, mDigest.digest(original.getBytes(StandardCharsets.UTF_8)));

            StringBuilder hashText = new StringBuilder(mInt.toString(16)); // convert message digest to hex
            while (hashText.length() < 64) hashText.insert(0, '0'); // pad with leading zeros

            return hashText.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null input also fails inside the try and returns null here.
        return null;
    }

    /**
     * An empty iterable gives an empty string, and a null element appears as the text null; a and
     * b joined with a comma give a,b.
     */
    public static String join(Iterable<String> listObjects, String delim) {
        String retval = "";
        boolean first = true;

        for(String obj : listObjects) {
            if (first) {
                first = false;
            } else {
                retval = retval + delim;
            }
            retval = retval + obj;
        }

        return retval;
    }

    public static String shortHash(byte[] objects) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-1");
        } catch (Exception e) {
            return "";
        }

        digest.update(objects);
        byte[] hashBytes = digest.digest();

        StringBuilder retval = new StringBuilder();

        // only the high nibble of each digest byte is kept
        for(int i = 0; i < hashBytes.length; i++) {
            // The shift sign-extends negative bytes, which is why the mask is needed: 0xA7 shifts
            // to 0xFFFFFFFA and masks to a. The 20 SHA-1 bytes give 20 hex characters.
            retval.append(Integer.toHexString((hashBytes[i] >> 4) & 0x0F));
        }

        return retval.toString();
    }

}
