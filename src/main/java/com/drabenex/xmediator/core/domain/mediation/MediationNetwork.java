/*
 * Ad network contract with creators for banner, interstitial, rewarded, native and app open
 * adapters. By default each creator fails with AdapterLoadError.UnsupportedType, so an
 * implementation overrides only the formats it supports. Each default method follows Kotlin's
 * suspend calling form: it forwards its arguments and $completion to a static $suspendImpl
 * counterpart, which returns the Either at once without suspending. The activity arrives as a
 * WeakReference, and per-request values arrive in a string-keyed map.
 */
package com.drabenex.xmediator.core.domain.mediation;

import android.app.Activity;
import android.app.Application;

import com.drabenex.xmediator.core.domain.appopen.AppOpenAdapter;
import com.drabenex.xmediator.core.domain.banner.BannerAdapter;
import com.drabenex.xmediator.core.domain.banner.BannerSize;
import com.drabenex.xmediator.core.domain.core.Either;
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork;
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.xmediator.core.domain.native_.NativeAdapter;
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter;

import java.lang.ref.WeakReference;
import java.util.Map;

import kotlin.coroutines.Continuation;

public interface MediationNetwork extends InitializableNetwork {
    /**
     * Unlike the other creators, this one also takes the requested BannerSize. Without an
     * override, the result is the UnsupportedType error from the static body below.
     */
    default Object createBannerAdapter(
            BannerSize size,
            Map<String, ?> input,
            Application application,
            WeakReference<Activity> activity,
            Continuation<
                    ? super Either<
                                    ? extends AdapterLoadError,
                                    ? extends BannerAdapter>>
                            $completion
    ) {
        // Passes this as an explicit $this so the static body, which cannot be overridden, still
        // receives the network instance.
        return createBannerAdapter$suspendImpl(this, size, input, application, activity, $completion);
    }

    /**
     * $completion is not used because the Error is returned directly rather than through the
     * continuation, so the caller gets the value without any suspension.
     */
    static Object createBannerAdapter$suspendImpl(
            MediationNetwork $this,
            BannerSize size,
            Map<String, ?> input,
            Application application,
            WeakReference<Activity> activity,
            Continuation<
                    ? super Either<
                                    ? extends AdapterLoadError,
                                    ? extends BannerAdapter>>
                            $completion) {

        // UnsupportedType.INSTANCE is a single shared error object, so every unsupported banner
        // request wraps that same object in a new Either.Error.
        return new Either.Error<>(AdapterLoadError.UnsupportedType.INSTANCE);
    }

    /**
     * Override to support interstitials; by default this delegates to the static body below and
     * yields UnsupportedType.
     */
    default Object createInterstitialAdapter(
            Map<String, ?> values,
            Application application,
            WeakReference<Activity> activity,
            Continuation<
                    ? super Either<
                                    ? extends AdapterLoadError,
                                    ? extends InterstitialAdapter>>
                            $completion
    ) {
        return createInterstitialAdapter$suspendImpl(this, values, application, activity, $completion);
    }

    /**
     * Like the banner body, this ignores $this and $completion and returns its Error directly.
     */
    static Object createInterstitialAdapter$suspendImpl(
            MediationNetwork $this,
            Map<String, ?> values,
            Application application,
            WeakReference<Activity> activity,
            Continuation<
                    ? super Either<
                                    ? extends AdapterLoadError,
                                    ? extends InterstitialAdapter>>
                            $completion) {

        return new Either.Error<>(AdapterLoadError.UnsupportedType.INSTANCE);
    }

    /**
     * Override to support rewarded ads; the default path yields UnsupportedType without
     * suspending.
     */
    default Object createRewardedAdapter(
            Map<String, ?> values,
            Application application,
            WeakReference<Activity> activity,
            Continuation<
                    ? super Either<
                                    ? extends AdapterLoadError,
                                    ? extends RewardedAdapter>>
                            $completion
    ) {
        return createRewardedAdapter$suspendImpl(this, values, application, activity, $completion);
    }

    static Object createRewardedAdapter$suspendImpl(
            MediationNetwork $this,
            Map<String, ?> values,
            Application application,
            WeakReference<Activity> activity,
            Continuation<
                    ? super Either<
                                    ? extends AdapterLoadError,
                                    ? extends RewardedAdapter>>
                            $completion) {

        return new Either.Error<>(AdapterLoadError.UnsupportedType.INSTANCE);
    }

    /**
     * Override to support native ads; the default path yields UnsupportedType without suspending.
     */
    default Object createNativeAdapter(
            Map<String, ?> values,
            Application application,
            WeakReference<Activity> activity,
            Continuation<
                    ? super Either<
                                    ? extends AdapterLoadError,
                                    ? extends NativeAdapter>>
                            $completion
    ) {
        return createNativeAdapter$suspendImpl(this, values, application, activity, $completion);
    }

    static Object createNativeAdapter$suspendImpl(
            MediationNetwork $this,
            Map<String, ?> values,
            Application application,
            WeakReference<Activity> activity,
            Continuation<
                    ? super Either<
                                    ? extends AdapterLoadError,
                                    ? extends NativeAdapter>>
                            $completion) {

        return new Either.Error<>(AdapterLoadError.UnsupportedType.INSTANCE);
    }

    /**
     * Override to support app open ads; the default path yields UnsupportedType without
     * suspending.
     */
    default Object createAppOpenAdapter(
            Map<String, ?> values,
            Application application,
            WeakReference<Activity> activity,
            Continuation<
                    ? super Either<
                                    ? extends AdapterLoadError,
                                    ? extends AppOpenAdapter>>
                            $completion
    ) {
        return createAppOpenAdapter$suspendImpl(this, values, application, activity, $completion);
    }

    static Object createAppOpenAdapter$suspendImpl(
            MediationNetwork $this,
            Map<String, ?> values,
            Application application,
            WeakReference<Activity> activity,
            Continuation<
                    ? super Either<
                                    ? extends AdapterLoadError,
                                    ? extends AppOpenAdapter>>
                            $completion) {

        // Same shared UnsupportedType error as the other formats, so callers can treat every
        // unsupported format the same way.
        return new Either.Error<>(AdapterLoadError.UnsupportedType.INSTANCE);
    }

    final class DefaultImpls {

    }
}
