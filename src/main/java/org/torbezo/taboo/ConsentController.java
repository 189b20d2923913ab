/*
 * Tracks Google User Messaging Platform consent and reports it to native game code. initialize
 * must run first, at app start, to store the ConsentInformation that the other methods read.
 * waitForConsentToBeReady refreshes that state, and the two show methods post form work to the
 * activity handler. Each outcome goes back to the native callbacks on the GL thread.
 */
package org.torbezo.taboo;

import android.app.Application;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ConsentController {

    private static final String TAG = "ConsentController";

    private static ConsentInformation consentInformation;

    /**
     * Reduces consent to 0, 1 or 2. The result is 1 when consent is not required or ads may be
     * requested, 2 when consent is obtained but ads still cannot be requested, and 0 otherwise or
     * before initialize. For example, OBTAINED with canRequestAds false gives 2, because both
     * parts of the first test fail.
     */
    private static int determineConsentStatus() {
        if (consentInformation == null)
            return 0;
        int consentStatus = consentInformation.getConsentStatus();
        boolean canRequestAds = consentInformation.canRequestAds();
        return consentStatus == ConsentInformation.ConsentStatus.NOT_REQUIRED || canRequestAds ? 1 : consentStatus == ConsentInformation.ConsentStatus.OBTAINED && !canRequestAds ? 2 : 0;
    }

    public static void initialize(Application application) {
        consentInformation = UserMessagingPlatform.getConsentInformation(application);
    }

    /**
     * Implemented in native code; the Java side calls each of these only through runOnGLThread.
     */
    public static native void onConsentAccepted(int status);

    public static native void onConsentPopupClosed();

    public static native void onConsentReady();

    public static native void onConsentShown(String mode);

    public static void resetConsentStatus() {
        if (consentInformation != null)
            consentInformation.reset();
    }

    public static boolean shouldShowConsentForm() {
        return consentInformation != null ? consentInformation.isConsentFormAvailable() : false;
    }

    public static void showConsentForm() {
        Taboo.getHandler().post(() -> {
            final Taboo context = (Taboo) Cocos2dxActivity.getContext();
            try {
                // UMP shows the form only if it decides one is required. A form error reports the
                // popup as closed; otherwise the computed status is sent as accepted.
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(context, formError -> {
                    if (formError != null) {
                        formError.getMessage();
                        context.runOnGLThread(ConsentController::onConsentPopupClosed);
                    } else {
                        final int consentStatus = determineConsentStatus();
                        context.runOnGLThread(() -> ConsentController.onConsentAccepted(consentStatus));
                    }
                });
                // Posted right after the load request, so onConsentShown("Auto") reaches native
                // code whether or not a form actually appears.
                context.runOnGLThread(() -> onConsentShown("Auto"));
            }
            catch (Exception ex) {
                ex.getMessage();
                context.runOnGLThread(ConsentController::onConsentPopupClosed);
            }
        });
    }

    public static void showPrivacyOptions() {
        Taboo.getHandler().post(() -> {
            final Taboo context = (Taboo) Cocos2dxActivity.getContext();
            try {
                UserMessagingPlatform.showPrivacyOptionsForm(context, formError -> {
                    if (formError != null) {
                        formError.getMessage();
                    } else {
                        final int consentStatus = determineConsentStatus();
                        context.runOnGLThread(() -> ConsentController.onConsentAccepted(consentStatus));
                    }
                });
                context.runOnGLThread(() -> onConsentShown("Settings"));
            }
            catch (Exception ex) {
                ex.getMessage();
            }
        });
    }

    /**
     * Needs initialize to have run, because consentInformation is used here without a null check.
     * Success and failure both end in onConsentReady, so native code goes on either way.
     */
    public static void waitForConsentToBeReady() {
        Taboo context = (Taboo) Cocos2dxActivity.getContext();
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        consentInformation.requestConsentInfoUpdate(
                context,
                params,
                () -> context.runOnGLThread(ConsentController::onConsentReady),
                (FormError requestInfoError) -> {
                        requestInfoError.getMessage();
                        context.runOnGLThread(ConsentController::onConsentReady);
                });

    }
}
