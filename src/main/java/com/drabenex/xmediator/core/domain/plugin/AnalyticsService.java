/*
 * Receiver for analytics data. An implementation gets separate callbacks for generic events, ad
 * impressions and purchases, and the NotNull annotations declare each argument non-null.
 */
package com.drabenex.xmediator.core.domain.plugin;

import com.weldedor.android.xmediator.core.internal.AnalyticsEvent;
import com.weldedor.android.xmediator.core.internal.AnalyticsImpression;
import com.weldedor.android.xmediator.core.internal.AnalyticsPurchase;

import org.jetbrains.annotations.NotNull;

public interface AnalyticsService {

    void logEvent(@NotNull AnalyticsEvent event);

    void logImpression(@NotNull AnalyticsImpression impression);

    void logPurchase(@NotNull AnalyticsPurchase purchase);
}
