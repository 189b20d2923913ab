/*
 * Contract for computing an adaptive banner height from a width and an optional maximum width.
 */
package com.drabenex.xmediator.core.domain.mediation;

import android.content.Context;

public interface MediationAdapterBannerSizeResolver {
    Integer calculateAdaptiveHeight(Context context, int width, Integer maxWidth);
}
