// Stand-in for UMP: no form UI here, a form that applies is dismissed at once; forms before a consent-info update fail.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class UserMessagingPlatform {
    private static final String TAG = "UserMessagingPlatform";
    private static ConsentInformation information;

    public static ConsentInformation getConsentInformation(Context context) {
        // Makes a fresh instance on each call, with updated false, where UMP returns one shared
        // object.
        information = new ConsentInformation(context.getApplicationContext());
        return information;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        Log.i(TAG, "loadAndShowConsentFormIfRequired");
        listener.onConsentFormDismissed(information == null || !information.updated
                ? new FormError(3, "consent information not updated") : null);
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        Log.i(TAG, "showPrivacyOptionsForm");
        listener.onConsentFormDismissed(information == null || !information.isConsentFormAvailable()
                ? new FormError(3, "privacy options form not required") : null);
    }
}
