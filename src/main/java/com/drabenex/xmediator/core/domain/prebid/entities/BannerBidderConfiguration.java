/*
 * Extends the shared bid slot and consent configuration with a banner size, so a banner bidder
 * factory receives all three in one object. The size is fixed at construction and can be read
 * through the public final field or its getter, which return the same value.
 */
package com.drabenex.xmediator.core.domain.prebid.entities;

import com.drabenex.xmediator.core.domain.banner.BannerSize;
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration;
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot;

/**
 * Typed subclass of [BidderConfiguration] carrying the banner size for a bid request.
 */
public final class BannerBidderConfiguration extends BidderConfiguration {

    public final BannerSize bannerSize;

    public BannerBidderConfiguration(BidSlot bidSlotConfig, ConsentConfiguration consentConfiguration,
            BannerSize bannerSize) {
        super(bidSlotConfig, consentConfiguration);
        this.bannerSize = bannerSize;
    }

    public final BannerSize getBannerSize() {
        return bannerSize;
    }
}
