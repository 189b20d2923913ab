// Stand-in for the ad SDK's core (not served here): the collaborators InitializationFlow reaches
// through it, each keeping or logging what it is told; it answers the init request for the ad server
// from adserver.json beside this file (each known app key's networks and an impression's revenue).
package com.weldedor.android.xmediator.core.internal

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityServiceConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.google.gson.JsonParser
import com.weldedor.android.xmediator.core.api.XMediatorAds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import java.util.concurrent.atomic.AtomicBoolean

private fun log(message: String) = Log.i("XMediatorCore", message)

/** The ad server's app keys, each with its networks in order and the revenue of one impression. */
private val appKeys: Map<String, Map<String, Double>> by lazy {
    XMediatorCore::class.java.getResourceAsStream("adserver.json")!!.reader().use { r ->
        JsonParser.parseReader(r).asJsonObject.entrySet().associate { (appKey, networks) ->
            appKey to networks.asJsonObject.entrySet().associate { (name, revenue) -> name to revenue.asDouble }
        }
    }
}

class XMediatorCore(val applicationContext: Context) {
    @Volatile var appKey = ""
    val dispatchers = CoreDispatchers()
    val dataStore: SharedPreferences = applicationContext.getSharedPreferences("xmediator", Context.MODE_PRIVATE)
    val keychainDataSource = KeychainDataSource()
    val appLifecycle = AppLifecycle()
    val debugDataStore = DebugDataStore()
    val xMediatorStorage = XMediatorStorage
    val appDetailsGetter = AppDetailsGetter(applicationContext)
    val userPropertiesRepository = UserPropertiesRepository()
    val preInitialization = PreInitialization()
    val appLifecycleInfo = AppLifecycleInfo()
    val initializationRequestFactory = InitRequestFactory(this)
    val initializationTracker = InitializationTracker()
    val throughputService = ThroughputService()
    val memoryConsumptionMetrics = MemoryConsumptionMetrics()
    val crashTracker = CrashTracker()
    val errorTrackerFactory = ErrorTracker()
    val testDeviceRepository = TestDeviceRepository()
    val thirdPartyLogWriterInjectorFactory = ThirdPartyLogWriterInjector()
    val adQualityInjector = AdQualityInjector()
    val servicesInitializer = ServicesInitializer()
    val networkRegistry = NetworkRegistry()
    val crossPromotionConfigurer = CrossPromotionConfigurer()
    val adRepository = AdRepository()

    /** The ad server's answer: an unknown app key is refused; a known one gets its networks. */
    suspend fun initializationFlow(request: InitRequest): Either<InitResult.Error, InitResponse> {
        log("init request $request")
        val networks = appKeys[request.appKey] ?: return Either.Error(InitResult.Error(1, "Invalid app key"))
        return Either.Success(InitResponse(networks = networks))
    }

    suspend fun initializeNetworks(initResponse: InitResponse) =
        MediationResult(initResponse.networks.keys.map { NetworkInitResult.Success(it) })

    suspend fun notifyUnconvertedPurchases() = log("unconverted purchases notified")

    fun onInitFailed(settings: InitSettings) = log("init failed $settings")
    fun onInitSucceeded(settings: InitSettings, resolution: Either<InitResult.Error, InitResponse>) = log("init succeeded $resolution")
    fun startServices() = log("services started")
    fun applySettings(settings: InitSettings, initResponse: InitResponse) = log("settings applied $settings")
    fun applyConfiguration(initResponse: InitResponse) = log("configuration applied $initResponse")

    /** The first of the app's networks serves every shown ad and earns its revenue. */
    fun prepareAdUnits(initResponse: InitResponse, networksInitialized: Boolean) {
        log("ad units prepared, networks initialized: $networksInitialized")
        val served = initResponse.networks.entries.firstOrNull()
        val impressionData = ImpressionData(served?.key, "XMediator", served?.value ?: 0.0)
        XMediatorAds.interstitial.impressionData = impressionData
        XMediatorAds.rewarded.impressionData = impressionData
    }
}

class CoreDispatchers { val main = Dispatchers.Main }

class KeychainDataSource { fun init() = log("keychain initialized") }

class AppLifecycle { fun subscribeToLifecycleEvents() = log("lifecycle events subscribed") }

class DebugDataStore {
    fun setDataStore(dataStore: SharedPreferences) = log("debug data store $dataStore")
    fun setInitializationRequest(request: InitRequest) = log("debug init request $request")
    fun setAppDetails(getter: AppDetailsGetter) = log("debug app details ${getter.appDetails}")
    fun setInitializationResult(result: Either<InitResult.Error, Any?>) = log("debug init result $result")
}

object XMediatorStorage {
    @Volatile var consent: ConsentInformation? = null
        private set

    fun init(dataStore: SharedPreferences) = log("storage $dataStore")

    fun setConsentInformation(consentInformation: ConsentInformation) {
        log("consent $consentInformation")
        consent = consentInformation
    }

    fun cleanIsChildDirected() {
        log("isChildDirected cleaned")
        consent = consent?.copy(isChildDirected = null)
    }
}

class AppDetailsGetter(context: Context) { val appDetails: String = context.packageName }

class UserPropertiesRepository {
    @Volatile var userProperties: UserProperties? = null
        private set

    fun save(userProperties: UserProperties) {
        log("user properties $userProperties")
        this.userProperties = userProperties
    }
}

class PreInitialization { fun run() = log("pre-initialization") }

class AppLifecycleInfo {
    fun start() = log("app lifecycle info started")
    fun init(settings: Any) = log("app lifecycle info $settings")
}

class InitRequestFactory(private val core: XMediatorCore) {
    fun create() = InitRequest(core.appKey, core.userPropertiesRepository.userProperties?.userId, core.xMediatorStorage.consent)
}

class InitializationTracker {
    @Volatile var initialized = false

    fun isAlreadyInitialized() = initialized
}

class ThroughputService {
    fun initFailed() = log("throughput: init failed")
    fun init(adapterConfigs: List<String>) = log("throughput $adapterConfigs")
}

class MemoryConsumptionMetrics {
    val isMonitoring = AtomicBoolean()

    fun startMonitoring() = log("memory monitoring started")
}

class CrashTracker { fun start() = log("crash tracker started") }

class ErrorTracker {
    val scope = CoroutineScope(Dispatchers.Default)

    suspend fun start() = log("error tracker started")
}

class TestDeviceRepository { fun save(settings: TestDeviceSettings) = log("test device $settings") }

class ThirdPartyLogWriterInjector { fun inject(writers: List<String>) = log("log writers $writers") }

class AdQualityInjector {
    fun inject(context: Context, configuration: AdQualityServiceConfiguration, repository: UserPropertiesRepository) =
        log("ad quality $configuration")
}

class ServicesInitializer { fun initialize(context: Context, services: List<String>) = log("services $services") }

class NetworkRegistry { fun register(name: String) = log("network $name") }

class CrossPromotionConfigurer { fun configure(crossPromotion: Any) = log("cross promotion $crossPromotion") }

class AdRepository { fun start() = log("ad repository started") }
