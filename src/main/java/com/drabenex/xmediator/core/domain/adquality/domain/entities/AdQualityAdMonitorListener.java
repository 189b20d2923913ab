package com.drabenex.xmediator.core.domain.adquality.domain.entities;

import java.util.Objects;

/**
 * Callback for clients who want to know when an associated ad is blocked.
 */
public interface AdQualityAdMonitorListener {

    /**
     * The default does nothing beyond rejecting null, so listeners override only the callbacks
     * they need.
     */
    default void onAdBlocked(AdQualityAdInfo adMetadataInfo) {
        Objects.requireNonNull(adMetadataInfo);
    }

    /**
     * After both null checks this delegates to the one-argument form, so a listener that overrides
     * only that form still hears about blocks.
     */
    default void onAdBlocked(AdQualityAdInfo adMetadataInfo, AdQualityAdBlockedInfo adQualityAdBlockedInfo) {
        Objects.requireNonNull(adMetadataInfo);
        Objects.requireNonNull(adQualityAdBlockedInfo);
        onAdBlocked(adMetadataInfo);
    }

}
