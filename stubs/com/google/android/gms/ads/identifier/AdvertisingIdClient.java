// Stand-in for the advertising-id service: the device's id and limit flag from its secure settings.
package com.google.android.gms.ads.identifier;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

public class AdvertisingIdClient {
    public static Info getAdvertisingIdInfo(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // Reads secure settings, not Play services, and unlike the real call it doesn't throw on
        // the main thread.
        Info info = new Info(Settings.Secure.getString(resolver, "advertising_id"),
                Settings.Secure.getInt(resolver, "limit_ad_tracking", 0) != 0);
        Log.i("AdvertisingIdClient", "getAdvertisingIdInfo " + info.id + " limited=" + info.limited);
        return info;
    }

    public static class Info {
        private final String id;
        private final boolean limited;

        Info(String id, boolean limited) {
            this.id = id;
            this.limited = limited;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limited;
        }
    }
}
