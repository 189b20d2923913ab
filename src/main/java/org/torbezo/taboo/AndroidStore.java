/*
 * Picks the Android store from the bundle version and maps it to a lowercase store name; a version
 * containing "c" means Catappult, anything else Google.
 */
package org.torbezo.taboo;

public enum AndroidStore {
    GOOGLE,

    CATAPPULT;

    public static AndroidStore getActiveStore() {
        String version = Taboo.getBundleVersion();
        // Any "c" anywhere in the version string counts, not only a suffix.
        if (version.contains("c")) {
            return AndroidStore.CATAPPULT;
        } else {
            return AndroidStore.GOOGLE;
        }
    }

    public static String getStoreName() {
        String ret = "google";
        switch (getActiveStore()) {
            case GOOGLE:
                ret = "google";
                break;
            case CATAPPULT:
                ret = "catappult";
                break;
        }
        return ret;
    }
}
