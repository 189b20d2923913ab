// Stand-in for Facebook's deferred app links: the link named by system property taboo.deferred.link, none when unset.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLinkData {
    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
        // Reads the link from a JVM system property instead of asking Facebook's servers.
        String link = System.getProperty("taboo.deferred.link");
        Log.i("AppLinkData", "fetchDeferredAppLinkData " + link);
        AppLinkData data = link != null ? new AppLinkData(Uri.parse(link)) : null;
        new Handler(Looper.getMainLooper()).post(() -> handler.onDeferredAppLinkDataFetched(data));
    }

    public Uri getTargetUri() {
        return targetUri;
    }
}
