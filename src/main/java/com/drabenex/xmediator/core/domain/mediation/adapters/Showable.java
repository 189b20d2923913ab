/*
 * Contract for an adapter that can display a loaded ad on an Activity, report readiness first, and
 * send show events to a replaceable listener.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters;

import android.app.Activity;

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;

public interface Showable {

    AdapterShowListener getShowListener();
    boolean isReady();
    void setShowListener(AdapterShowListener listener);
    void show(Activity activity);
}
