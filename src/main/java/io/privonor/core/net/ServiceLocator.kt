/*
 * Process-wide registry of the SDK's shared services, each held in a Kotlin lazy whose factory
 * object builds it on first use. Default lazy is synchronized, so a service is created by one
 * thread even under concurrent first access, and later reads return the same instance. Many fields
 * are aliases of the same Lazy, so reading any alias creates and returns the same object as the
 * original; the typed getters and @JvmStatic functions read .value for Kotlin and Java callers.
 * appContext is lateinit, so reading it before initialize throws
 * UninitializedPropertyAccessException.
 */
package io.privonor.core.net

import android.content.Context
import io.privonor.internal.imageloader.PrivonorImageLoader
import io.privonor.internal.lifecycle.AppStateNotifier
import io.privonor.johttp.JoHttp
import io.privonor.johttp.RequestInterceptor
import io.privonor.monitoring.SDKMonitoringMetadataProvider
import io.privonor.monitoring.SDKMonitoringRemoteConfigProvider
import io.privonor.storage.Storage
import io.privonor.monitoring.SDKMonitor
import io.privonor.passkey.PasskeyClient

internal object ServiceLocator {
    @Volatile
    lateinit var appContext: Context

    @JvmField
    val backendClient = lazy(BackendApiProvider)

    @JvmField
    val dependencies = lazy(DependencyProvider)

    @JvmField
    val wrapperInfo = lazy(WrapperInfoFactory)

    @JvmField
    val moshi = lazy(MoshiFactory)

    @JvmField
    val storage = lazy(StorageFactory)

    @JvmField
    val defaultModel = lazy(DefaultModelFactory)

    @JvmField
    val telemetryConfigHolder = lazy(TelemetryConfigHolderFactory)

    @JvmField
    val httpClient = lazy(HttpClientProvider)

    @JvmField
    val passkeyClient = lazy(PasskeyClientFactory)

    @JvmField
    val passkeyStore = lazy(PasskeyStoreFactory)

    @JvmField
    val storageBound = lazy(StorageBoundFactory)

    @JvmField
    val storageService = lazy(StorageServiceFactory)

    @JvmField
    val passkeyDependencies = lazy(PasskeyDependenciesFactory)

    @JvmField
    val localization = lazy(LocalizationFactory)

    @JvmField
    val viewedCampaignsCache = lazy(ViewedCampaignsCacheFactory)

    @JvmField
    val appLifecycleNotifier = lazy(AppLifecycleNotifierFactory)

    @JvmField
    val imageLoader = lazy(ImageLoaderFactory)

    @JvmField
    val lazyRequestInterceptor = lazy(RequestInterceptorFactory)

    @JvmField
    val notification = lazy(PrivonorNotificationFactory)

    @JvmField
    val localizedNotifier = lazy(LocalizedNotifierFactory)

    @JvmField
    val serviceProvider = lazy(ServiceProviderFactory)

    @JvmField
    val catalogController = lazy(CatalogControllerFactory)

    @JvmField
    val vpnDetector = lazy(VpnDetectorFactory)

    @JvmField
    val deviceInfoProvider = lazy(DeviceInfoProviderFactory)

    @JvmField
    val backendService = lazy(BackendServiceFactory)

    @JvmField
    val installFlagStore = lazy(InstallFlagStoreFactory)

    @JvmField
    val monitoringMetadata = lazy(MonitoringMetadataProviderFactory)

    @JvmField
    val manager = lazy(AnalyticsManagerFactory)

    @JvmField
    val controller = lazy(ClickStateFactory)

    @JvmField
    val sdkMonitor = lazy(SDKMonitorFactory)

    @JvmField
    val stateProvider = lazy(StateProvider)

    @JvmField
    val telemetryConfigProvider = lazy(TelemetryConfigProviderFactory)

    @JvmField
    val session = lazy(SessionFactory)

    @JvmField
    val settingsStore = lazy(ConfigStorageFactory)

    // The names the SDK's classes read these services under.
    @JvmField
    val configStore = settingsStore

    /**
     * Same Lazy as backendService, so eventManager, eventDispatcher and getEventManager all yield
     * one instance, which getEventManager returns typed as EventManager.
     */
    @JvmField
    val eventManager = backendService

    /**
     * storage is shared by sharedStorage, appStorage and lazyStorage, and read by sdkStorage; all
     * resolve to one Storage.
     */
    @JvmField
    val sharedStorage = storage

    @JvmField
    val appStorage = storage

    /**
     * controller is also reached as lazyClickState.
     */
    @JvmField
    val attributionClickState = controller

    @JvmField
    val lazyLocalization = localization

    @JvmField
    val lazyStorageHolder = storageService

    @JvmField
    val lazyNotification = notification

    @JvmField
    val lazyStorage = storage

    @JvmField
    val lazyClickState = controller

    /**
     * stateProvider is also exposed as authApi.
     */
    @JvmField
    val lazyLoginState = stateProvider

    @JvmField
    val authApi = stateProvider

    /**
     * userRepository and lazyStorageHolder both reuse the storageService Lazy.
     */
    @JvmField
    val userRepository = storageService

    @JvmField
    val eventDispatcher = backendService

    /**
     * sessionStore is the localizedNotifier Lazy, not a separate instance.
     */
    @JvmField
    val sessionStore = localizedNotifier

    @JvmField
    val manifestParserHolder = dependencies

    /**
     * Unlike the other fields this is a plain function reference, not a Lazy, so nothing is cached
     * here; what each call returns is up to ClickStateProvider.
     */
    @JvmField
    val clickStateProvider: () -> ClickState = ClickStateProvider

    /**
     * Each getter forces creation of its Lazy on first read and returns the cached instance
     * afterwards.
     */
    val config: ConfigStorage
        get() = settingsStore.value

    val sdkStorage: Storage
        get() = storage.value

    val joHttp: JoHttp
        get() = httpClient.value

    val appStateNotifier: AppStateNotifier
        get() = appLifecycleNotifier.value

    val monitoringMetadataProvider: SDKMonitoringMetadataProvider
        get() = monitoringMetadata.value

    val monitoringRemoteConfigProvider: SDKMonitoringRemoteConfigProvider
        get() = telemetryConfigProvider.value

    val requestInterceptor: RequestInterceptor
        get() = lazyRequestInterceptor.value

    @JvmStatic
    fun getVpnDetector(): VpnDetector = vpnDetector.value

    @JvmStatic
    fun getImageLoader(): PrivonorImageLoader = imageLoader.value

    @JvmStatic
    fun getConfigStore(): ConfigStorage = settingsStore.value

    @JvmStatic
    fun getEventManager(): EventManager = backendService.value

    @JvmStatic
    fun getSdkMonitor(): SDKMonitor = sdkMonitor.value

    @JvmStatic
    fun getManifestHolder(): ManifestParserHolder = dependencies.value

    @JvmStatic
    fun getWrapperInfo(): WrapperInfo = wrapperInfo.value

    @JvmStatic
    fun getHttpClient(): JoHttp = httpClient.value

    @JvmStatic
    fun getPasskeyClient(): PasskeyClient = passkeyClient.value

    @JvmStatic
    fun getPasskeyHolder(): PasskeyStore = passkeyStore.value

    @JvmStatic
    fun getCatalogController(): PlaytimeCatalogController = catalogController.value

    /**
     * The cast makes a value from BackendApiProvider that isn't a BackendClient fail with
     * ClassCastException rather than return as another type.
     */
    @JvmStatic
    fun getBackendClient(): BackendClient {
        val value = backendClient.value
        return value as BackendClient
    }

    // keeps the first application context only
    @JvmStatic
    fun initialize(context: Context) {
        // Any later call returns here and leaves the stored context unchanged, even when a
        // different context is passed.
        if (this::appContext.isInitialized) {
            return
        }
        synchronized(this) {
            // The application context lives as long as the process, so storing it doesn't hold on
            // to an Activity that was passed in.
            appContext = context.applicationContext
        }
    }
}
