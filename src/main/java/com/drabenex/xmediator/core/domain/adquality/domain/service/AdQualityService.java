/*
 * Contract for an ad quality provider. It is initialized with a context and configuration, hands
 * out an AdQualityAdMonitor for each AdQualityAdInfo, and reports its SDK and adapter version
 * strings.
 */
package com.drabenex.xmediator.core.domain.adquality.domain.service;

import android.content.Context;

import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo;
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitor;
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityServiceConfiguration;
import com.drabenex.xmediator.core.domain.core.Either;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface AdQualityService {

    /**
     * Follows Kotlin's suspend calling convention: the returned Object is either the Either result
     * itself or a suspension marker, and in the second case the result is delivered to
     * $completion.
     */
    Object initialize(Context context,
                      AdQualityServiceConfiguration configuration,
                      Continuation<? super Either<? extends AdapterLoadError, Unit>> $completion);

    AdQualityAdMonitor monitor(AdQualityAdInfo adInfo);

    String getSdkVersion();

    String getAdapterVersion();
}
