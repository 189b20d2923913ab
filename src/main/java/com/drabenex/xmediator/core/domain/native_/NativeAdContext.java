/*
 * Bundles the ad-type logger, the adapter registry and the ad-type settings into one immutable
 * holder, so native ad code can pass all three together. Each field is final and is set once by
 * the constructor, which does no null checks.
 */
package com.drabenex.xmediator.core.domain.native_;

import com.drabenex.xmediator.core.utils.logging.AdTypeLogger;
import com.weldedor.android.xmediator.core.internal.AdTypeSettings;
import com.weldedor.android.xmediator.core.internal.AdapterRegistry;

public final class NativeAdContext {

    public final AdTypeLogger logger;

    public final AdapterRegistry adapterRegistry;

    public final AdTypeSettings adTypeSettings;

    public NativeAdContext(AdTypeLogger logger, AdapterRegistry adapterRegistry, AdTypeSettings adTypeSettings) {
        this.logger = logger;
        this.adapterRegistry = adapterRegistry;
        this.adTypeSettings = adTypeSettings;
    }
}
