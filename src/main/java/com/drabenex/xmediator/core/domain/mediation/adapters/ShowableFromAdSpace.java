package com.drabenex.xmediator.core.domain.mediation.adapters;

import android.app.Activity;

/**
 * This interface is implemented by services that need to receive the AdSpace on Show.
 */
public interface ShowableFromAdSpace {

    /**
     * Receives the Activity along with the ad space name for the show.
     */
    void onShowed(Activity activity, String adSpace);
}
