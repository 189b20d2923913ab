/*
 * AdQualityService used when no ad quality support is present. Initialization succeeds at once and
 * ignores its arguments. Each monitor request gets a new EmptyAdQualityAdMonitor, and both version
 * strings are empty, so callers can use it wherever a real service is expected.
 */
package com.drabenex.xmediator.core.domain.adquality.infrastructure.service;

import android.content.Context;

import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo;
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitor;
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityServiceConfiguration;
import com.drabenex.xmediator.core.domain.adquality.domain.service.AdQualityService;
import com.drabenex.xmediator.core.domain.core.Either;
import com.drabenex.xmediator.core.domain.core.EitherKt;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.weldedor.android.xmediator.core.internal.EmptyAdQualityAdMonitor;

import java.util.Objects;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * {@link AdQualityService} without ad quality support.
 */
public final class EmptyAdQualityService implements AdQualityService {

    @Override
    public Object initialize(final Context context,
                             final AdQualityServiceConfiguration configuration,
                             final Continuation<? super Either<? extends AdapterLoadError, Unit>> $completion) {
        // The Success is returned directly instead of suspending, so $completion is never resumed
        // and the caller gets Success(Unit) immediately.
        return EitherKt.success(Unit.INSTANCE);
    }

    @Override
    public AdQualityAdMonitor monitor(final AdQualityAdInfo adInfo) {
        // A null adInfo still fails here, even though nothing else in this method reads it.
        Objects.requireNonNull(adInfo);
        // Builds a new instance on every call rather than handing out a shared one.
        return new EmptyAdQualityAdMonitor();
    }

    @Override
    public String getSdkVersion() {
        // Empty because no ad quality SDK backs this service, and the same holds for the adapter
        // version below.
        return "";
    }

    @Override
    public String getAdapterVersion() {
        return "";
    }
}
