/*
 * Runs the SDK start-up sequence and reports its outcome through two callbacks. Storage,
 * lifecycle, health-check and user-property setup come first, then the init request is sent, and
 * the code branches on the Either it returns. On error it starts error tracking, tells core about
 * the failure, delivers the InitResult.Error and stops. On success it applies the response to
 * core's services, registers networks, then delivers InitResult.Success followed by a
 * MediationResult. The toggle initCallbackWaitsForAdapters decides whether network initialization
 * finishes before or after the init callback.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityServiceConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.EitherKt.error
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsHelper
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.collector.HealthCheck
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.time.Duration.Companion.milliseconds

/**
 * Both callbacks are invoked on core.dispatchers.main. onInitResult is called once per run, and
 * onMediationResult is called only on the success path, after onInitResult.
 */
internal class InitializationFlow(
    private val core: XMediatorCore,
    private val settings: InitSettings,
    private val onInitResult: (InitResult) -> Unit,
    private val onMediationResult: (MediationResult) -> Unit,
) {
    suspend fun run() {
        // Init connectivity monitor early for network-aware retry features
        if (XMediatorToggles.isNetworkAwareRetryEnabled ||
            XMediatorToggles.isNetworkAwareInitGatingEnabled ||
            XMediatorToggles.isBannerNetworkAwareRetryEnabled
        ) {
            XMediatorLogger.debug(Category.initialization) { "Initializing connectivity monitor for network-aware features." }
            ServiceLocator.connectivityMonitor.initialize(core.applicationContext)
        }

        core.keychainDataSource.init()

        // Register to app lifecycle events
        core.appLifecycle.subscribeToLifecycleEvents()

        // Debug suite & Health Check
        core.debugDataStore.setDataStore(core.dataStore)
        DeveloperSettingsHelper.setDataStore(core.dataStore)
        // Storage is bound to the data store before consent is written into it on the next lines.
        core.xMediatorStorage.init(core.dataStore)
        settings.consentInformation?.let {
            core.xMediatorStorage.setConsentInformation(it)
        }
        HealthCheck.initStarted(
            SdkInterface.Simplified,
            settings,
            core.appDetailsGetter.appDetails
        )

        // User Properties init
        settings.userProperties?.let {
            // Saved before the init request is built, and before the same repository is handed to
            // ad quality injection on success.
            core.userPropertiesRepository.save(it)
        }

        core.preInitialization.run()

        // Start the AppLifecycleInfo component before the init request.
        core.appLifecycleInfo.start()

        // Init request
        val initializationRequest = core.initializationRequestFactory.create()
        core.debugDataStore.setInitializationRequest(initializationRequest)
        // Error carries an InitResult.Error and Success carries the init response; the steps up to
        // the when below run on both outcomes.
        val resolution = core.initializationFlow(initializationRequest)

        if (XMediatorToggles.isCleanSavedIsChildDirectedEnabled) {
            // Clean isChildDirected saved flag
            core.xMediatorStorage.cleanIsChildDirected()
        }

        // Debug suite & Health Check
        if (XMediatorToggles.isDebuggerSuiteEnabled) {
            core.debugDataStore.setAppDetails(core.appDetailsGetter)
        }

        when (resolution) {
            is Either.Error -> {
                // The logger is started in its failure mode only when no earlier init has
                // succeeded, so a retry keeps the logging set up by that success.
                if (!core.initializationTracker.isAlreadyInitialized()) {
                    XMediatorLogger.startWithInitFailed()
                }

                core.throughputService.initFailed()

                // Start Tracking Errors internal module
                if (XMediatorToggles.trackingErrorEnabled) {
                    // Start memory monitoring only once
                    if (!core.memoryConsumptionMetrics.isMonitoring.getAndSet(true)) {
                        core.memoryConsumptionMetrics.startMonitoring()
                    }
                    core.crashTracker.start()
                    val errorTracker = core.errorTrackerFactory
                    // Launched in the tracker's own scope and not awaited, so run goes on without
                    // waiting for the tracker to start.
                    errorTracker.scope.launch { errorTracker.start() }
                }

                if (XMediatorToggles.isDebuggerSuiteEnabled) {
                    core.debugDataStore.setInitializationResult(
                        error(resolution.error)
                    )
                }

                XMediatorLogger.error(Category.initialization) { initFailureMessage(resolution.error) }
                // Core learns of the failure before the app callback fires.
                core.onInitFailed(settings)
                withContext(core.dispatchers.main) {
                    onInitResult.invoke(resolution.error)
                }
                // Returning here means onMediationResult is never called for a failed init.
                return
            }

            is Either.Success -> {
                val initResponse = resolution.value

                // A device is a test device if the response says so or the toggle forces it. For
                // example, isTestDevice false with forceTestDevice true saves true.
                core.testDeviceRepository.save(
                    TestDeviceSettings(initResponse.isTestDevice || XMediatorToggles.forceTestDevice)
                )

                // Core is notified before logging and services are set up from the response.
                core.onInitSucceeded(settings, resolution)

                if (!core.initializationTracker.isAlreadyInitialized()) {
                    // The logger is configured only on the first successful init, from the
                    // settings' logger pair and the server's logging settings.
                    XMediatorLogger.startWith(
                        settings.loggerParameters().first,
                        settings.loggerParameters().second,
                        initResponse.loggingSettings
                    )
                }

                core.startServices()
                core.applySettings(settings, initResponse)

                // Start Tracking Errors internal module
                if (XMediatorToggles.trackingErrorEnabled) {
                    // Start memory monitoring only once
                    if (!core.memoryConsumptionMetrics.isMonitoring.getAndSet(true)) {
                        core.memoryConsumptionMetrics.startMonitoring()
                    }
                    core.crashTracker.start()
                    val errorTracker = core.errorTrackerFactory
                    errorTracker.scope.launch { errorTracker.start() }
                }

                XMediatorLogger.info(Category.initialization) { initSuccessMessage() }

                core.throughputService.init(initResponse.adapterConfigs)

                core.thirdPartyLogWriterInjectorFactory.inject(initResponse.thirdPartyLogWriters)

                // Configure AppLifecycleInfo
                initResponse.appLifecycleSettings?.let {
                    // App lifecycle settings are applied only the first time; later successful
                    // runs skip them.
                    if (!core.initializationTracker.isAlreadyInitialized()) {
                        core.appLifecycleInfo.init(it)
                    }
                }

                core.applyConfiguration(initResponse)

                // The buffer period arrives in milliseconds and is turned into a Duration, so 500
                // becomes 500.milliseconds.
                initResponse.adQuality?.let {
                    core.adQualityInjector.inject(
                        core.applicationContext,
                        AdQualityServiceConfiguration(
                            it.name,
                            it.key,
                            it.params,
                            initResponse.impressionBlockingBufferPeriodMillis.milliseconds
                        ),
                        core.userPropertiesRepository
                    )
                }

                core.servicesInitializer.initialize(core.applicationContext, initResponse.services)

                for (network in initResponse.networks) {
                    // Each network in the response is registered by its key before the networks
                    // are initialized below.
                    core.networkRegistry.register(network.key)
                }

                // Wait for the mediation result before the init callback only when enabled.
                val awaitedMediationResult = if (XMediatorToggles.initCallbackWaitsForAdapters) {
                    // Inside coroutineScope, run suspends until initializeNetworks and any child
                    // coroutines it starts have finished. Only then is the init callback sent.
                    coroutineScope { core.initializeNetworks(initResponse) }
                } else {
                    null
                }

                // The flag is true only when the mediation result is already in hand, which
                // happens only when the toggle above is on.
                core.prepareAdUnits(initResponse, awaitedMediationResult != null)

                // Configure CrossPromotion if present
                initResponse.crossPromotion?.let {
                    core.crossPromotionConfigurer.configure(it)
                }

                if (XMediatorToggles.isPurchasesNotifyUnconvertedEnabled) {
                    // coroutineScope makes run wait for the purchase notification before the init
                    // callback.
                    coroutineScope { core.notifyUnconvertedPurchases() }
                }

                withContext(core.dispatchers.main) {
                    onInitResult.invoke(
                        InitResult.Success(
                            initResponse.initData
                        )
                    )
                }

                // Pick awaited mediation result or wait for it now.
                val result = awaitedMediationResult ?: run {
                    // This branch runs only when the toggle left networks uninitialized. Here the
                    // networks start after the app has received InitResult.Success, and the
                    // deferred ad repository start happens only in this branch.
                    val mediationResult = coroutineScope { core.initializeNetworks(initResponse) }
                    if (XMediatorToggles.isAdRepositoryDeferredStartEnabled) {
                        core.adRepository.start()
                    }
                    mediationResult
                }
                XMediatorLogger.info(Category.initialization) { mediationResultsMessage(result) }
                withContext(core.dispatchers.main) {
                    onMediationResult.invoke(result)
                }
            }
        }
    }


    /**
     * Maps each network to a short status and embeds the list's default string. For example, A
     * succeeded and B failed with "timeout" gives "Mediation initialization results: [A success, B
     * failed with error timeout]".
     */
    private fun mediationResultsMessage(result: MediationResult): String {
        return "Mediation initialization results: ${
            result.networks.map {
                when (it) {
                    is NetworkInitResult.Success -> "${it.name} success"
                    is NetworkInitResult.Failure -> "${it.name} failed with error ${it.error.message}"
                }
            }
        }"
    }

    /**
     * Used only on the error path, so the message carries the same code and text the app receives
     * in onInitResult.
     */
    private fun initFailureMessage(error: InitResult.Error) =
        "Initialization failure: Code=${error.errorCode}, Message=${error.message}"

    private fun initSuccessMessage() =
        "Init finished with success"
}
