package com.drabenex.xmediator.core.domain.adquality.domain.entities;

/**
 * Monitor for one ad, obtained from AdQualityService.monitor and reporting blocks through the
 * listener given to start.
 */
public interface AdQualityAdMonitor {

    /**
     * Starts the ad evaluation, reporting to the given listener.
     */
    Object start(AdQualityAdMonitorListener listener, Object ad);

    /**
     * Returns the object that should be shown.
     */
    <T> T getAdToShow();

    /**
     * Check if the ad can be shown.
     */
    boolean canShow();
}
