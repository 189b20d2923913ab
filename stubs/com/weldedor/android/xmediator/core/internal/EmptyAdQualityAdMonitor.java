// Stand-in for the ad SDK's no-op ad quality monitor (not served here): the started ad is shown as is.
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitor;
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitorListener;

import kotlin.Unit;

public final class EmptyAdQualityAdMonitor implements AdQualityAdMonitor {
    private Object ad;

    @Override
    public Object start(AdQualityAdMonitorListener listener, Object ad) {
        this.ad = ad;
        return Unit.INSTANCE;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getAdToShow() {
        return (T) ad;
    }

    @Override
    public boolean canShow() {
        return true;
    }
}
