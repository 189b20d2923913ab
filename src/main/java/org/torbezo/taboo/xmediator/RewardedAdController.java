/*
 * Mirrors the interstitial controller for one rewarded placement, with a caller-supplied ad space
 * on show and a reward step. onEarnedReward clears adShowing. It then rewards at once if
 * Taboo.isInFocus is true, or otherwise sets shouldRewardUser so that a later rewardUser call can
 * grant the reward. rewardUser queues the native rewardedVideoWatched call on the GL thread and
 * clears the flag.
 */
package org.torbezo.taboo.xmediator;

import android.app.Activity;

import com.drabenex.xmediator.core.api.entities.ImpressionData;
import com.drabenex.xmediator.core.api.entities.LoadResult;
import com.drabenex.xmediator.core.api.entities.ShowError;
import com.weldedor.android.xmediator.core.api.RewardedAds;
import com.weldedor.android.xmediator.core.api.XMediatorAds;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.torbezo.taboo.Taboo;

public class RewardedAdController extends BaseAdController implements RewardedAds.Listener {
	private static final String PLACEMENT_ID = "V14JHR3ZMALAF42P7";
	private static RewardedAdController controller;

	/**
	 * True from a reward earned while out of focus until the next rewardUser call; public, so it
	 * can be read or set from outside.
	 */
	public boolean shouldRewardUser = false;

	/**
	 * Listener or load errors are printed and swallowed, so the instance is still returned by
	 * getInstance.
	 */
	private RewardedAdController() {
		try {
			XMediatorAds.getRewarded().addListener(this);
			XMediatorAds.getRewarded().load(PLACEMENT_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static RewardedAdController getInstance() {
		if (controller == null) {
			controller = new RewardedAdController();
		}
		return controller;
	}

	public static void loadAd() {  }

	public static boolean isAdAvailable() {
		if (controller != null && XMediatorAds.isInitialized()) {
			return XMediatorAds.getRewarded().isReady(PLACEMENT_ID);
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
	 * adSpace is passed straight to show. When nothing is ready, GL resume is not blocked.
	 */
	public static void showAd(String adSpace) {
		if (!isAdAvailable())
			return;
		blockGLResumeBeforeShow();
		XMediatorAds.getRewarded().show(PLACEMENT_ID, (Activity) Cocos2dxActivity.getContext(),
				adSpace);
	}

	@Override
	public void onDismissed(String adUnit) {
		onAdDismissed();
	}

	@Override
	public void onEarnedReward(String adUnit) {
		// Cleared here as well as on dismissal, so the ad stops counting as showing once the
		// reward arrives.
		adShowing = false;

		//if application is in foreground, reward immediately
		if (Taboo.isInFocus) {
			rewardUser();
		} else { // otherwise set the flag so the user is rewarded later
			shouldRewardUser = true;
		}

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

	/**
	 * The flag is cleared right after queuing, not when the GL thread later runs the native call.
	 */
	public void rewardUser() {
		Cocos2dxActivity activity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
		activity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				rewardedVideoWatched();
			}
		});

		shouldRewardUser = false;
	}

	public native static void rewardedVideoWatched();
}
