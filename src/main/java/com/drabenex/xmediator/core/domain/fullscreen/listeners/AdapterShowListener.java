package com.drabenex.xmediator.core.domain.fullscreen.listeners;

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError;

/**
 * Public interface to listen for adapter show events.
 */
public interface AdapterShowListener {

    /**
     * Called when the ad was successfully showed.
     */
    void onShowed();

    /**
     * Called when the ad failed to show.
     */
    void onFailedToShow(AdapterShowError error);

    /**
     * Called when the user clicked on the ad.
     */
    void onClicked();

    /**
     * Called when the ad was dismissed.
     */
    void onDismissed();

    /**
     * Called when the network reports an impression.
     */
    void onNetworkImpression();
    
    /**
     * Overload carrying impression details. Neither form has a default, so every implementation
     * must provide both onNetworkImpression methods.
     */
    void onNetworkImpression(AdapterImpressionInfo impressionInfo);
}
