package io.privonor.core.net

import android.content.Context

/**
 * Holds the SDK's shared dependencies, each created lazily on its first read.
 */
object ServiceLocator {
    @Volatile
    lateinit var appContext: Context

    @JvmField
    val backendClient = lazy(BackendApiProvider.INSTANCE)

    @JvmField
    val dependencies = lazy(DependencyProvider.INSTANCE)

    @JvmField
    val apiClient3 = lazy(ApiClientFactory3.INSTANCE)

    @JvmField
    val shared = lazy(SharedProvider.INSTANCE)

    @JvmField
    val storage = lazy(StorageFactory.INSTANCE)

    @JvmField
    val defaultModel = lazy(DefaultModelFactory.INSTANCE)

    @JvmField
    val component = lazy(ComponentFactory.INSTANCE)

    @JvmField
    val httpClient = lazy(HttpClientProvider.INSTANCE)

    @JvmField
    val passkeyClient = lazy(PasskeyClientFactory.INSTANCE)

    @JvmField
    val passkeyStore = lazy(PasskeyStoreFactory.INSTANCE)

    @JvmField
    val storageBound = lazy(StorageBoundFactory.INSTANCE)

    @JvmField
    val storageService = lazy(StorageServiceFactory.INSTANCE)

    @JvmField
    val passkeyClient2 = lazy(PasskeyClientFactory2.INSTANCE)

    @JvmField
    val localization = lazy(LocalizationFactory.INSTANCE)

    @JvmField
    val remoteStore = lazy(RemoteStoreFactory.INSTANCE)

    @JvmField
    val module = lazy(ModuleFactory.INSTANCE)

    @JvmField
    val handler = lazy(HandlerFactory.INSTANCE)

    @JvmField
    val processor = lazy(ProcessorFactory.INSTANCE)

    @JvmField
    val notification = lazy(NotificationFactory.INSTANCE)

    @JvmField
    val localizedNotifier = lazy(LocalizedNotifierFactory.INSTANCE)

    @JvmField
    val serviceProvider = lazy(ServiceProviderFactory.INSTANCE)

    @JvmField
    val service = lazy(ServiceFactory.INSTANCE)

    @JvmField
    val hb = lazy(HbFactory.INSTANCE)

    @JvmField
    val hbProvider = lazy(HbProvider.INSTANCE)

    @JvmField
    val backendService = lazy(BackendServiceFactory.INSTANCE)

    @JvmField
    val localStore = lazy(LocalStoreFactory.INSTANCE)

    @JvmField
    val me = lazy(MeFactory.INSTANCE)

    @JvmField
    val manager = lazy(ManagerFactory.INSTANCE)

    @JvmField
    val controller = lazy(ControllerFactory.INSTANCE)

    @JvmField
    val sdkMonitor = lazy(SDKMonitorFactory.INSTANCE)

    @JvmField
    val stateProvider = lazy(StateProvider.INSTANCE)

    @JvmField
    val apiClient4 = lazy(ApiClientFactory4.INSTANCE)

    @JvmField
    val apiClient2 = lazy(ApiClientFactory2.INSTANCE)

    @JvmField
    val settingsStore = lazy(SingletonProvider.INSTANCE)

    /**
     * The cast throws if the backend provider yields something that is not a BackendClient.
     */
    @JvmStatic
    fun getBackendClient(): BackendClient {
        val value = backendClient.value
        return value as BackendClient
    }

    // keeps the first application context only
    @JvmStatic
    fun initialize(context: Context) {
        // Checked outside the lock, so two first calls at the same time can both assign; only the
        // application context is stored, never an activity.
        if (this::appContext.isInitialized) {
            return
        }
        synchronized(this) {
            appContext = context.applicationContext
        }
    }
}
