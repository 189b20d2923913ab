package com.drabenex.xmediator.core.domain.mediation;

/**
 * Provides behaviour to configure the mediation adapter.
 */
public interface ConfigurableMediationNetwork {

    /**
     * Updates the configuration.
     * @param configuration The new configuration.
     */
    void update(final MediationAdapterConfiguration configuration);
}
