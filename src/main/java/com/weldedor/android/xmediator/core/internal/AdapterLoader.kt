/*
 * Turns one mediation network into ad adapters and runs its one-time initialization. Each load
 * method copies the caller's parameters and adds the current consent snapshot on top. Most formats
 * also get common and user parameters. It then asks the network to create the adapter of that
 * format, and networks that are not a MediationNetwork get an UnsupportedType error instead.
 * initializeNetwork uses buildAdapterParameters for its checks, shares one launched job among
 * concurrent callers through a mutex, and caches the outcome in a volatile field, so a cached
 * failure is returned to later callers without a new attempt.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.EitherKt.error
import com.drabenex.xmediator.core.domain.core.EitherKt.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.XMediatorToggles
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Consent is snapshotted anew on every call, so each load or initialization sees the consent
 * current at that moment rather than a value captured at construction.
 */
internal class AdapterLoader(
    val network: InitializableNetwork,
    val coroutineProvider: CoroutineProvider,
    val settings: Settings,
    val consentSource: ConsentSource,
    val adapterRegistry: AdapterRegistry,
    val userPropertiesProvider: CoroutineContextProvider,
) {
    /**
     * Builds the map used for initialization by copying request.params, then writing consent keys,
     * common parameters, optional custom properties and the user id in that order, so each later
     * write replaces a caller key of the same name. A null consent value leaves its key out
     * instead of mapping it to null. Example: hasUserConsent=true, doNotSell=null and an economic
     * area set give has_user_consent=true and economic_area=<its value>, with no do_not_sell key.
     */
    suspend fun buildAdapterParameters(request: AdapterRequest): Map<String, Any?> {
        val consentData = consentSource.snapshot()
        // Copied so the request's own map is never written to.
        val requestParams = request.params.toMutableMap()
        val userProperties: UserProperties = userPropertiesProvider.userProperties.get()

        consentData.consent.hasUserConsent?.let {
            requestParams["com_drabenex_xmediator_has_user_consent"] = it
        }
        consentData.consent.doNotSell?.let {
            requestParams["com_drabenex_xmediator_do_not_sell"] = it
        }
        consentData.consent.isChildDirected?.let {
            requestParams["com_weldedor_xmediator_is_child_directed"] = it
        }
        consentData.economicArea?.let {
            // Only the area's value property is passed, not the area object itself.
            requestParams["com_drabenex_xmediator_economic_area"] = it.value
        }
        addCommonParams(requestParams)

        // Custom properties are sent only while this global toggle is on; otherwise the key is
        // absent, not empty.
        if (XMediatorToggles.sendUserCustomPropertiesToAdapters) {
            requestParams["adapter_user_custom_properties"] = userProperties.customProperties.all
        }
        // The user id key is written only when an id is set.
        userProperties.userId?.let {
            requestParams["adapter_user_id"] = it
        }

        return requestParams
    }

    /**
     * Banner version of the same parameter building, with the public Banner.Size converted to the
     * domain BannerSize first; it writes no user id key. The result is whatever
     * createBannerAdapter returns.
     */
    suspend fun loadBannerAdapter(
        size: Banner.Size,
        params: Map<String, Any?>,
        application: Application,
        activity: WeakReference<Activity>,
        ) = if (network is MediationNetwork) {
        val bannerSize = BannerSize.from(size)
        val consentData = consentSource.snapshot()
        val requestParams = params.toMutableMap()
        val userProperties: UserProperties = userPropertiesProvider.userProperties.get()

        consentData.consent.hasUserConsent?.let {
            requestParams["com_drabenex_xmediator_has_user_consent"] = it
        }
        consentData.consent.doNotSell?.let {
            requestParams["com_drabenex_xmediator_do_not_sell"] = it
        }
        consentData.consent.isChildDirected?.let {
            requestParams["com_weldedor_xmediator_is_child_directed"] = it
        }
        consentData.economicArea?.let {
            requestParams["com_drabenex_xmediator_economic_area"] = it.value
        }
        addCommonParams(requestParams)

        if (XMediatorToggles.sendUserCustomPropertiesToAdapters) {
            requestParams["adapter_user_custom_properties"] = userProperties.customProperties.all

        }

        network.createBannerAdapter(
            bannerSize,
            requestParams,
            application,
            activity
        )

    } else {
        // The network type is checked before any snapshot is taken, so unsupported networks cause
        // no consent or user property reads.
        error(AdapterLoadError.UnsupportedType)
    }

    /**
     * App-open adapters get the caller's parameters plus consent keys and adapter toggles only;
     * neither addCommonParams nor user properties are applied here.
     */
    suspend fun loadAppOpenAdapter(
        params: Map<String, Any?>,
        application: Application,
        activity: WeakReference<Activity>
    ) = if (network is MediationNetwork) {
        val consentData = consentSource.snapshot()
        val requestParams = params.toMutableMap()
        // The snapshot is first repacked into a ConsentConfiguration and the keys are read from
        // that, giving the same four consent keys the other loaders write.
        val consent = ConsentConfiguration(
            hasUserConsent = consentData.consent.hasUserConsent,
            doNotSell = consentData.consent.doNotSell,
            economicArea = consentData.economicArea,
            isChildDirected = consentData.consent.isChildDirected
        )
        val consentParams = LinkedHashMap<String, Any?>()
        consent.hasUserConsent?.let {
            consentParams["com_drabenex_xmediator_has_user_consent"] = it
        }
        consent.doNotSell?.let {
            consentParams["com_drabenex_xmediator_do_not_sell"] = it
        }
        consent.isChildDirected?.let {
            consentParams["com_weldedor_xmediator_is_child_directed"] = it
        }
        consent.economicArea?.let {
            consentParams["com_drabenex_xmediator_economic_area"] = it.value
        }
        // Merged after the copy, so consent keys replace any caller keys of the same name.
        requestParams.putAll(consentParams)
        // A second copy takes the toggle flags on top of the merged map; with toggles named
        // adapter_x and debug enabled, only adapter_x=true is added, overwriting any existing key
        // with that name.
        val adapterParams = requestParams.toMutableMap()
        // Adapter-scoped toggles are forwarded to the network as enabled flags
        XMediatorToggles.all
            .filter { toggle -> toggle.startsWith("adapter_") }
            .forEach { adapterParams[it] = true }
        network.createAppOpenAdapter(
            adapterParams,
            application,
            activity
        )
    } else {
        error(AdapterLoadError.UnsupportedType)
    }

    /**
     * Same building steps as the banner loader without a size conversion; only the create call
     * differs.
     */
    suspend fun loadInterstitialAdapter(
        params: Map<String, Any?>,
        application: Application,
        activity: WeakReference<Activity>
    ) = if (network is MediationNetwork) {
        val consentData = consentSource.snapshot()
        val requestParams = params.toMutableMap()
        val userProperties: UserProperties = userPropertiesProvider.userProperties.get()

        consentData.consent.hasUserConsent?.let {
            requestParams["com_drabenex_xmediator_has_user_consent"] = it
        }
        consentData.consent.doNotSell?.let {
            requestParams["com_drabenex_xmediator_do_not_sell"] = it
        }
        consentData.consent.isChildDirected?.let {
            requestParams["com_weldedor_xmediator_is_child_directed"] = it
        }
        consentData.economicArea?.let {
            requestParams["com_drabenex_xmediator_economic_area"] = it.value
        }
        addCommonParams(requestParams)

        if (XMediatorToggles.sendUserCustomPropertiesToAdapters) {
            requestParams["adapter_user_custom_properties"] = userProperties.customProperties.all
        }

        network.createInterstitialAdapter(
            requestParams,
            application,
            activity
        )
    } else {
        error(AdapterLoadError.UnsupportedType)
    }

    /**
     * Same building steps as the interstitial loader, ending in createNativeAdapter.
     */
    suspend fun loadNativeAdapter(
        params: Map<String, Any?>,
        application: Application,
        activity: WeakReference<Activity>
    ) = if (network is MediationNetwork) {
        val consentData = consentSource.snapshot()
        val requestParams = params.toMutableMap()
        val userProperties: UserProperties = userPropertiesProvider.userProperties.get()

        consentData.consent.hasUserConsent?.let {
            requestParams["com_drabenex_xmediator_has_user_consent"] = it
        }
        consentData.consent.doNotSell?.let {
            requestParams["com_drabenex_xmediator_do_not_sell"] = it
        }
        consentData.consent.isChildDirected?.let {
            requestParams["com_weldedor_xmediator_is_child_directed"] = it
        }
        consentData.economicArea?.let {
            requestParams["com_drabenex_xmediator_economic_area"] = it.value
        }
        addCommonParams(requestParams)

        if (XMediatorToggles.sendUserCustomPropertiesToAdapters) {
            requestParams["adapter_user_custom_properties"] = userProperties.customProperties.all
        }

        network.createNativeAdapter(
            requestParams,
            application,
            activity
        )
    } else {
        error(AdapterLoadError.UnsupportedType)
    }

    /**
     * Same building steps as the interstitial loader, ending in createRewardedAdapter.
     */
    suspend fun loadRewardedAdapter(
        params: Map<String, Any?>,
        application: Application,
        activity: WeakReference<Activity>
    ) = if (network is MediationNetwork) {
        val consentData = consentSource.snapshot()
        val requestParams = params.toMutableMap()
        val userProperties: UserProperties = userPropertiesProvider.userProperties.get()

        consentData.consent.hasUserConsent?.let {
            requestParams["com_drabenex_xmediator_has_user_consent"] = it
        }
        consentData.consent.doNotSell?.let {
            requestParams["com_drabenex_xmediator_do_not_sell"] = it
        }
        consentData.consent.isChildDirected?.let {
            requestParams["com_weldedor_xmediator_is_child_directed"] = it
        }
        consentData.economicArea?.let {
            requestParams["com_drabenex_xmediator_economic_area"] = it.value
        }
        addCommonParams(requestParams)

        if (XMediatorToggles.sendUserCustomPropertiesToAdapters) {
            requestParams["adapter_user_custom_properties"] = userProperties.customProperties.all
        }

        network.createRewardedAdapter(
            requestParams,
            application,
            activity
        )
    } else {
        error(AdapterLoadError.UnsupportedType)
    }

    /**
     * Outcome of the last finished initialization job; volatile so callers outside the mutex read
     * what the job's coroutine wrote. Only an Error is short-circuited on, so a Success does not
     * stop later calls from reaching the lock.
     */
    @Volatile
    private lateinit var initResult: Either<AdapterLoadError, Unit>
    /**
     * Most recently launched initialization; a new one starts only when none exists or the
     * previous one is no longer active.
     */
    private lateinit var initJob: Job
    /**
     * Guards the check-and-launch of initJob so two callers cannot both start an initialization.
     */
    private val initMutex = Mutex()

    /**
     * Returns Success at once when the network reports itself initialized, passes on an error from
     * that check, and otherwise waits on the shared job. A cached Error is returned both before
     * and after taking the lock, so after one failure this method does not retry.
     */
    suspend fun initializeNetwork(
        request: AdapterRequest,
        application: Application,
        activity: WeakReference<Activity>
        ): Either<AdapterLoadError, Unit> {
        val requestParams = buildAdapterParameters(request)

        // The network's own answer is checked before initResult, so an already-initialized network
        // yields Success even if an earlier attempt was cached as failed.
        val isInitialized = when (val resultIsInitialized = network.isInitialized(requestParams, application)) {
            is Either.Error -> return error(resultIsInitialized.error)
            is Either.Success -> resultIsInitialized.value
        }
        if (isInitialized) return success(Unit)

        if (::initResult.isInitialized && initResult is Either.Error) return initResult

        // Only one initialization runs at a time; concurrent callers wait for the same job
        initMutex.withLock {
            // Checked again under the lock: a failure cached while this caller waited is returned
            // without a new attempt.
            if (::initResult.isInitialized && initResult is Either.Error) return initResult
            if (!::initJob.isInitialized || !initJob.isActive) {
                // Launched in a scope built from the provider's context rather than the caller's.
                // The parameters are rebuilt inside the job, so they reflect consent and user
                // properties at the time it runs.
                initJob = CoroutineScope(coroutineProvider.context.value).launch {
                    initResult = network.initialize(
                        buildAdapterParameters(request), application, activity
                    )
                }
            }
        }

        // Joined outside the lock, so other callers can take the lock, see the active job and wait
        // on it too instead of queuing on the mutex for the whole initialization.
        initJob.join()
        return initResult
    }
}
