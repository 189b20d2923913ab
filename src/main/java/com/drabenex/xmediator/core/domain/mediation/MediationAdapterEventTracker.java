/*
 * Contract that receives AppEvent values to track, one call per event.
 */
package com.drabenex.xmediator.core.domain.mediation;

import com.drabenex.xmediator.core.api.entities.AppEvent;

public interface MediationAdapterEventTracker {
    void trackEvent(AppEvent event);
}
