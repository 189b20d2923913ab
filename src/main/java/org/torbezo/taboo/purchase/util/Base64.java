package org.torbezo.taboo.purchase.util;

/**
 * Encodes bytes as Base64 text without line breaks.
 */
public class Base64
{
    public static String encode(byte[] source)
    {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
