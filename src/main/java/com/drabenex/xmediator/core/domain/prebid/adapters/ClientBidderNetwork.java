/*
 * Lets an initializable network build client-side bidder adapters for banner, interstitial and
 * video, using suspend-style methods that take a Continuation and return an Object. Each default
 * method forwards to a static $suspendImpl helper. That helper ignores the network and
 * configuration and returns an Either.Error holding AdapterLoadError.UnsupportedType straight
 * away, without suspending. A network supports a format only by overriding the matching default.
 */
package com.drabenex.xmediator.core.domain.prebid.adapters;

import com.drabenex.xmediator.core.domain.core.Either;
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration;
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration;

import kotlin.coroutines.Continuation;

/**
 * Network that can create client-side bidder adapters. Each factory defaults to an
 * unsupported-type error unless the implementation overrides it.
 */
public interface ClientBidderNetwork extends InitializableNetwork {

    /**
     * Returns the Either as an immediate value instead of the suspension marker. The continuation
     * is therefore never resumed, and the caller gets the result synchronously.
     */
    static Object createBannerBidderAdapter$suspendImpl(ClientBidderNetwork network,
            BannerBidderConfiguration config,
            Continuation<? super Either<? extends AdapterLoadError, ? extends BidderAdapter>> continuation) {
        return new Either.Error<>(AdapterLoadError.UnsupportedType.INSTANCE);
    }

    static Object createInterstitialBidderAdapter$suspendImpl(ClientBidderNetwork network,
            BidderConfiguration config,
            Continuation<? super Either<? extends AdapterLoadError, ? extends BidderAdapter>> continuation) {
        return new Either.Error<>(AdapterLoadError.UnsupportedType.INSTANCE);
    }

    static Object createVideoBidderAdapter$suspendImpl(ClientBidderNetwork network,
            BidderConfiguration config,
            Continuation<? super Either<? extends AdapterLoadError, ? extends BidderAdapter>> continuation) {
        return new Either.Error<>(AdapterLoadError.UnsupportedType.INSTANCE);
    }

    /**
     * Banner takes BannerBidderConfiguration instead of the base configuration, so an override can
     * read the requested banner size.
     */
    default Object createBannerBidderAdapter(BannerBidderConfiguration config,
            Continuation<? super Either<? extends AdapterLoadError, ? extends BidderAdapter>> continuation) {
        return createBannerBidderAdapter$suspendImpl(this, config, continuation);
    }

    /**
     * Interstitial and video share the base BidderConfiguration, because neither needs extra
     * fields here.
     */
    default Object createInterstitialBidderAdapter(BidderConfiguration config,
            Continuation<? super Either<? extends AdapterLoadError, ? extends BidderAdapter>> continuation) {
        return createInterstitialBidderAdapter$suspendImpl(this, config, continuation);
    }

    default Object createVideoBidderAdapter(BidderConfiguration config,
            Continuation<? super Either<? extends AdapterLoadError, ? extends BidderAdapter>> continuation) {
        return createVideoBidderAdapter$suspendImpl(this, config, continuation);
    }

    final class DefaultImpls {
    }
}
