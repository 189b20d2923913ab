// Stand-in for UMP consent information: the status read from the IAB TCF keys in the default SharedPreferences.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class ConsentInformation {
    private static final String TAG = "ConsentInformation";
    private final Context context;
    boolean updated;

    ConsentInformation(Context context) {
        this.context = context;
    }

    public static class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getConsentStatus() {
        int applies = prefs().getInt("IABTCF_gdprApplies", -1);
        // Derived from the IAB TCF keys; for example, gdprApplies 1 with no TC string gives
        // REQUIRED.
        return applies == 0 ? ConsentStatus.NOT_REQUIRED : applies != 1 ? ConsentStatus.UNKNOWN
                : prefs().contains("IABTCF_TCString") ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
    }

    public boolean canRequestAds() {
        int status = getConsentStatus();
        // Unlike UMP, OBTAINED also needs the first purpose-consent digit to be 1.
        return status == ConsentStatus.NOT_REQUIRED
                || status == ConsentStatus.OBTAINED && prefs().getString("IABTCF_PurposeConsents", "").startsWith("1");
    }

    public boolean isConsentFormAvailable() {
        return updated && prefs().getInt("IABTCF_gdprApplies", -1) == 1;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        Log.i(TAG, "requestConsentInfoUpdate underAge=" + params.underAge);
        // Succeeds at once with no network request, where the real update can fail.
        updated = true;
        onSuccess.onConsentInfoUpdateSuccess();
    }

    public void reset() {
        Log.i(TAG, "reset");
        updated = false;
        prefs().edit().remove("IABTCF_gdprApplies").remove("IABTCF_TCString").remove("IABTCF_PurposeConsents").apply();
    }
}
