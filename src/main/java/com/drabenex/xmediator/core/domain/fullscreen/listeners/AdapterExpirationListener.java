package com.drabenex.xmediator.core.domain.fullscreen.listeners;

/**
 * Interface to listen for expiration events from network adapters.
 */
public interface AdapterExpirationListener {
    
    /**
     * Called when the ad has expired.
     */
    void onExpired(AdapterExpirationInfo expirationInfo);
}
