// Stand-in for the Singular SDK's string helper.
package com.singular.sdk.internal;

public final class Utils {
    public static boolean isEmptyOrNull(String value) {
        return value == null || value.isEmpty();
    }
}
