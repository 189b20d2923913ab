/*
 * Handles the ad lifecycle steps that the interstitial and rewarded controllers forward to. Each
 * callback updates adShowing, pauses or resumes native sound, and posts native notifications to
 * the GL thread with runOnGLThread. Before a show, GL resume is blocked, and onAdShowed blocks it
 * again; a failed show lifts the block. Static helpers also rewrite consent information and open
 * the debugging suite.
 */
package org.torbezo.taboo.xmediator;

import com.drabenex.xmediator.core.api.entities.ConsentInformation;
import com.drabenex.xmediator.core.api.entities.ImpressionData;
import com.drabenex.xmediator.core.api.entities.ShowError;
import com.weldedor.android.xmediator.core.api.XMediatorAds;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.torbezo.taboo.CrashReporter;
import org.torbezo.taboo.SingularController;
import org.torbezo.taboo.Taboo;

public abstract class BaseAdController {

	/**
	 * Set by onAdShowed and cleared on dismissal or a failed show; the rewarded subclass also
	 * clears it when a reward is earned.
	 */
	protected boolean adShowing = false;

	public static native void interstitialWatched();
	
	public static native void videoStarted();

	public static native void sendChangedAvailabilityNotification();

	public static native void resumeSound();
	public static native void pauseSound();

	public static void blockGLResumeBeforeShow() {
		final Taboo taboo = (Taboo) Cocos2dxActivity.getContext();
		if(taboo != null) {
			taboo.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					taboo.blockGLResume(true);	
				}
			});
		}
	}

	public static void sendChangedAvailabilityNotificationOnGLThread() {
		final Taboo taboo = (Taboo) Cocos2dxActivity.getContext();
		if(taboo != null) {
			taboo.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					sendChangedAvailabilityNotification();
				}
			});
		}
	}

	public void onAdDismissed() {
		adShowing = false;
		sendChangedAvailabilityNotificationOnGLThread();
	}

	/**
	 * Undoes a show attempt: clears adShowing, resumes sound, refreshes availability and lifts the
	 * GL-resume block on the GL thread.
	 */
	public void onAdFailedToShow(String placementId, ShowError showError) {
		adShowing = false;
		resumeSound();
		sendChangedAvailabilityNotificationOnGLThread();

		CrashReporter.log("Taboo.adLog.onFailedToShow." + showError);

		Taboo taboo = (Taboo) Cocos2dxActivity.getContext();
		if(taboo != null) {
			taboo.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					taboo.blockGLResume(false);
				}
			});
		}
	}

	/**
	 * A revenue of 0 or less sends nothing to SingularController, and the currency is always
	 * "USD".
	 */
	public void onAdImpression(ImpressionData impressionData) {
		String network = impressionData.getNetworkName();
		if (network != null) {
			CrashReporter.log("Taboo.adLog." + network);
		}


		if (impressionData.getRevenue() > 0) {
			SingularController.logAdRevenue(impressionData.getMediation(), "USD",impressionData.getRevenue());
		}
	}

	public void onAdLoaded() {
		sendChangedAvailabilityNotificationOnGLThread();
	}

	/**
	 * Sound pauses at once, while the GL-resume block and videoStarted run later on the GL thread,
	 * in that order.
	 */
	public void onAdShowed() {
		adShowing = true;
		pauseSound();
		Taboo taboo = (Taboo) Cocos2dxActivity.getContext();
		if(taboo != null) {
			taboo.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					taboo.blockGLResume(true);
					videoStarted();
				}
			});
		}

	}

	/**
	 * Only the first constructor argument changes, to Boolean.TRUE; the do-not-sell,
	 * child-directed, CMP automation and CMP debug values are copied over.
	 */
	public static void setGdprConsentGiven() {
		final ConsentInformation currentInfo = XMediatorAds.getConsentInformation();
		final ConsentInformation newInfo = new ConsentInformation(Boolean.TRUE,currentInfo.getDoNotSell(),currentInfo.isChildDirected(),currentInfo.isCMPAutomationEnabled(),currentInfo.getCmpDebugSettings());
		XMediatorAds.setConsentInformation(newInfo);
	}

	/**
	 * Runs only when the context exists and the SDK reports itself initialized, and posts the call
	 * to the UI thread.
	 */
	public static void openDebuggingSuite() {
		final Taboo taboo = (Taboo) Cocos2dxActivity.getContext();
		if (taboo != null && XMediatorAds.isInitialized()) {
			taboo.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					XMediatorAds.openDebuggingSuite(taboo);  
				}
			});
		}
	}
}
