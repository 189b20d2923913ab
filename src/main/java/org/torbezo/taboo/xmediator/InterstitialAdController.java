/*
 * Keeps one lazily created listener for a single interstitial placement. getInstance builds it,
 * which registers it with the interstitial API and starts the first load; the static methods read
 * availability and showing state through that instance. isAdAvailable returns false until
 * getInstance has run and the SDK is initialized, so showAd does nothing before then. Callbacks
 * forward to BaseAdController, and a dismissal also queues interstitialWatched on the GL thread.
 */
package org.torbezo.taboo.xmediator;

import android.app.Activity;

import com.drabenex.xmediator.core.api.entities.ImpressionData;
import com.drabenex.xmediator.core.api.entities.LoadResult;
import com.drabenex.xmediator.core.api.entities.ShowError;
import com.weldedor.android.xmediator.core.api.InterstitialAds;
import com.weldedor.android.xmediator.core.api.XMediatorAds;

import org.cocos2dx.lib.Cocos2dxActivity;

public class InterstitialAdController extends BaseAdController implements InterstitialAds.Listener {
	private static final String PLACEMENT_ID		= "V14JHR3ZM7L4EFBYB";
	private static final String AD_SPACE			= "interstitial";
	private static	InterstitialAdController controller;

	/**
	 * Errors from registration or loading are printed and swallowed, so getInstance still stores
	 * the instance.
	 */
	private InterstitialAdController() {
		try {
			XMediatorAds.getInterstitial().addListener(this);
			XMediatorAds.getInterstitial().load(PLACEMENT_ID);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Later calls return the same instance, so the listener is added and the first load issued
	 * only once.
	 */
	public static InterstitialAdController getInstance() {
		if(controller == null) {
			controller = new InterstitialAdController();
		}
		return controller;
	}

	public static void loadAd() {  }

	public static boolean isAdAvailable() {
		if(controller != null && XMediatorAds.isInitialized()) {
			return XMediatorAds.getInterstitial().isReady(PLACEMENT_ID);
		}

		return false;
	}

	public static boolean isAdShowing() {
		if(controller == null) {
			return false;
		}
		return controller.adShowing;
	}

	/**
	 * If no ad is ready, the method returns before blocking GL resume; otherwise the current
	 * activity and AD_SPACE go to show.
	 */
	public static void showAd() {
		if (!isAdAvailable())
			return;
		blockGLResumeBeforeShow();
		XMediatorAds.getInterstitial().show(PLACEMENT_ID, (Activity) Cocos2dxActivity.getContext(),
				AD_SPACE);
	}

	/**
	 * onAdDismissed clears adShowing and refreshes availability before interstitialWatched is
	 * queued.
	 */
	@Override
	public void onDismissed(String adUnit) {
		onAdDismissed();

		Cocos2dxActivity activity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
		activity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				interstitialWatched();
			}
		});
	}

	@Override
	public void onFailedToShow(String adUnit, ShowError showError) {
		onAdFailedToShow(adUnit,showError);
	}

	@Override
	public void onImpression(String adUnit, ImpressionData impressionData) {
		onAdImpression(impressionData);
	}

	@Override
	public void onLoaded(String adUnit, LoadResult loadResult) {
		onAdLoaded();
	}

	@Override
	public void onShowed(String adUnit) {
		onAdShowed();
	}
}
