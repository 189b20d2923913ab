/*
 * Immutable record of one loaded ad: the adapter's ad object together with its ad unit id, ad type
 * and mediation. It is the input to AdQualityService.monitor and is passed back to an
 * AdQualityAdMonitorListener when that ad is blocked.
 */
package com.drabenex.xmediator.core.domain.adquality.domain.entities;

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;

import java.util.Objects;

/**
 * Value object containing the information required to identify what was loaded during an ad
 * unit execution.
 */
public final class AdQualityAdInfo {

    /**
     * May be null, since the constructor checks the other three fields but not this one.
     */
    public final Object ad;
    public final String adUnitId;
    public final AdType adType;
    public final AdQualityMediation mediation;

    public AdQualityAdInfo(final Object ad,
                           final String adUnitId,
                           final AdType adType,
                           final AdQualityMediation mediation) {
        Objects.requireNonNull(adUnitId);
        Objects.requireNonNull(adType);
        Objects.requireNonNull(mediation);
        this.ad = ad;
        this.adUnitId = adUnitId;
        this.adType = adType;
        this.mediation = mediation;
    }

    /**
     * Mediation adapter loaded ad object.
     */
    public Object getAd() {
        return ad;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public AdType getAdType() {
        return adType;
    }

    public AdQualityMediation getMediation() {
        return mediation;
    }

    @Override
    public String toString() {
        // Leaves out ad, so the text shows only the identifying metadata and never the adapter
        // object.
        return "AdQualityAdInfo(" +
                "adUnitId=" + adUnitId +
                ", adType=" + adType +
                ", mediation=" + mediation +
                ")";
    }
}
