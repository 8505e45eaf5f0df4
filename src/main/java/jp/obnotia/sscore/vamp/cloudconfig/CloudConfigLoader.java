/*
 * Loads the cloud config for one version, trying in order: a still-valid in-memory cache entry,
 * then the primary server, then the secondary server, and last a non-expired disk cache entry.
 * load picks the version and the first endpoint, and loadFrom builds and sends the request.
 * handleResponse validates and parses the reply and writes both caches. retryOrUseCache then
 * either completes, retries the secondary, or falls back to disk. Both caches use one key per
 * version name, so an entry written after a fetch is the one later reads find.
 */
package jp.obnotia.sscore.vamp.cloudconfig;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.Date;
import java.util.Map;

import jp.obnotia.sscore.vamp.cache.SSCoreCache;
import jp.obnotia.sscore.vamp.cache.SSCoreCacheIO;
import jp.obnotia.sscore.vamp.cache.SSCoreCacheItem;
import jp.obnotia.sscore.vamp.cache.SSCoreCacheWritingException;
import jp.obnotia.sscore.vamp.http.SSCoreHttpClient;
import jp.obnotia.sscore.vamp.http.SSCoreHttpException;
import jp.obnotia.sscore.vamp.http.SSCoreHttpRequest;
import jp.obnotia.sscore.vamp.http.SSCoreHttpResponse;
import jp.obnotia.sscore.vamp.logger.SSCoreLogger;
import jp.obnotia.sscore.vamp.type.Optional;
import jp.obnotia.sscore.vamp.type.Result;

import org.json.JSONObject;

final class CloudConfigLoader
  implements SSCoreCloudConfigLoadable {

  // ---------------------------------------------------------------------------------------------
  // Starts: Inner class

  public static class API {
    /**
     * These two instances are the only endpoints; retryOrUseCache compares by reference against
     * primary, so an API built with the same URL would not trigger the retry to secondary.
     */
    public static final API primary = new API("https://config-primary.example/config.json");
    public static final API secondary = new API("https://config-secondary.example/config.json");

    public final String url;

    public API(String url) {
      this.url = url;
    }
  }

  public static class CacheSpec {
    /**
     * 60*60*24*30 = 2,592,000, the number of seconds in 30 days; this validity applies only to
     * disk entries, while in-memory entries use defaultDuration.
     */
    public static final SSCoreCacheItem.DurationForCacheValidity validity =
      new SSCoreCacheItem.DurationForCacheValidity(60 * 60 * 24 * 30);
  }

  // Ends: Inner class
  // ---------------------------------------------------------------------------------------------


  // ---------------------------------------------------------------------------------------------
  // Starts: Members

  @NonNull
  public final Optional<SSCoreHttpClient> httpClient;

  /**
   * Empty when openCache could not open SSCoreCache; results are then not persisted, and the last
   * fallback in retryOrUseCache finds nothing and reports the network error.
   */
  @NonNull
  public final Optional<SSCoreCacheIO> diskCache;

  /**
   * Read first by load and written after each successful fetch; an empty Optional makes load go
   * straight to the network.
   */
  @NonNull
  public final Optional<SSCoreCacheIO> memoryCache;

  // Ends: Members
  // ---------------------------------------------------------------------------------------------


  // ---------------------------------------------------------------------------------------------
  // Starts: Lifecycle

  public CloudConfigLoader(
    @NonNull Optional<SSCoreHttpClient> httpClient,
    @NonNull Optional<SSCoreCacheIO> diskCache,
    @NonNull Optional<SSCoreCacheIO> memoryCache
  ) {
    this.httpClient = httpClient;
    this.diskCache = diskCache;
    this.memoryCache = memoryCache;
  }

  // Ends: Lifecycle
  // ---------------------------------------------------------------------------------------------


  // ---------------------------------------------------------------------------------------------
  // Starts: Implements SSCoreCloudConfigLoadable

  @Override
  public final void load(@NonNull SSCoreCloudConfigLoadable.Completable completable) {

    // No loading properties are present here, so getOrThrow throws NotPresentException and each
    // lookup below takes its catch branch: version DEFAULT (v11) and testMode false.
    Optional<Map<String, Object>> properties = Optional.empty();

    SSCoreCloudConfig.Version configVersion;
    try {
      configVersion = new SSCoreCloudConfig.Version(
        (String) properties.getOrThrow().get("configVersion")
      );
    } catch (Optional.NotPresentException e) {
      configVersion = SSCoreCloudConfig.Version.DEFAULT;
    }

    // Only a non-expired entry short-circuits the network; an expired entry, a missing entry or an
    // absent memory cache all fall through to the fetch below.
    try {
      SSCoreCacheItem memory = memoryCache.getOrThrow().read(
        "jp.obnotia.sscore.CloudConfig." + configVersion.name
      ).getOrThrow();

      if (!memory.isExpired()) {
        SSCoreLogger.RELEASE.debug("Use the cloud config in-memory cache.");
        Optional<SSCoreCloudConfig> cloudConfigOptional =
          (memory.isExpired()) ? (Optional.empty()) : (new Optional<>((SSCoreCloudConfig) memory.object));
        completable.complete(Result.success(cloudConfigOptional.getOrThrow()));
        return;
      }
    } catch (Optional.NotPresentException ignored) {
    }

    // testMode makes secondary the first endpoint; because retryOrUseCache retries only after a
    // primary failure, a failure in test mode goes straight to the disk cache.
    boolean testMode;
    try {
      testMode = (boolean) properties.getOrThrow().get("testMode");
    } catch (Optional.NotPresentException e) {
      testMode = false;
    }

    loadFrom((testMode) ? (API.secondary) : (API.primary), configVersion, completable);
  }

  // Ends: Implements SSCoreCloudConfigLoadable
  // ---------------------------------------------------------------------------------------------


  // ---------------------------------------------------------------------------------------------
  // Starts: Methods

  @NonNull
  public static Optional<SSCoreCacheIO> openCache(@NonNull Context context) {
    // Any RuntimeException from SSCoreCache.getInstance gives an empty Optional, so the loader
    // still runs, just without a disk cache.
    try {
      return new Optional<>(SSCoreCache.getInstance(context));
    } catch (RuntimeException ignored) {
      return Optional.empty();
    }
  }

  /**
   * Failures before sending (no HTTP client, or a URL or request parameter the builder rejects)
   * complete at once with CONNECTION_ERROR, skipping both the secondary retry and the disk
   * fallback; otherwise the reply arrives asynchronously in handleResponse.
   */
  public final void loadFrom(
    @NonNull API api,
    @NonNull SSCoreCloudConfig.Version configVersion,
    @NonNull SSCoreCloudConfigLoadable.Completable completable
  ) {

    if (httpClient.isEmpty()) {
      SSCoreCloudConfigException e = new SSCoreCloudConfigException(
        SSCoreCloudConfigException.Code.CONNECTION_ERROR,
        new Exception("HTTP client is not available")
      );
      completable.complete(Result.failure(e));
      return;
    }

    SSCoreLogger.RELEASE.debug("Loading the cloud config from " + api.url);
    SSCoreHttpRequest request;
    try {
      request = new SSCoreHttpRequest.Builder(api.url).build();
    } catch (MalformedURLException | SSCoreHttpRequest.InvalidRequestParameterException e) {
      SSCoreCloudConfigException cloudConfigException = new SSCoreCloudConfigException(
        SSCoreCloudConfigException.Code.CONNECTION_ERROR,
        e
      );
      completable.complete(Result.failure(cloudConfigException));
      return;
    }

    // The endpoint travels with the callback so retryOrUseCache can tell whether the secondary is
    // still untried.
    httpClient.get().sendRequest(request, result -> handleResponse(
        configVersion,
        api,
        completable,
        result
      )
    );
  }

  /**
   * Checks the reply in order: a transport error gives CONNECTION_ERROR, no response or a status
   * other than 200 gives INVALID_RESPONSE, and a body that fails JSON or config parsing gives
   * INVALID_FORMAT_FOR_RESPONSE. Both outcomes go through retryOrUseCache. For example, a 503 from
   * primary throws INVALID_RESPONSE, the catch below hands it on, and the secondary is tried.
   */
  private void handleResponse(
    @NonNull SSCoreCloudConfig.Version configVersion,
    @NonNull API api,
    @NonNull SSCoreCloudConfigLoadable.Completable completable,
    @NonNull Result<SSCoreHttpResponse, SSCoreHttpException> result
  ) {
    try {

      if (result.error.isPresent()) {
        throw new SSCoreCloudConfigException(
          SSCoreCloudConfigException.Code.CONNECTION_ERROR,
          result.error.get()
        );
      }

      if (!result.value.isPresent()) {
        throw new SSCoreCloudConfigException(SSCoreCloudConfigException.Code.INVALID_RESPONSE);
      }

      if (result.value.get().statusCode != 200) {
        throw new SSCoreCloudConfigException(
          SSCoreCloudConfigException.Code.INVALID_RESPONSE,
          "HTTP status code is " + result.value.get().statusCode
        );
      }

      SSCoreCloudConfig cloudConfig;
      try {
        cloudConfig = new SSCoreCloudConfig(
          result.value.get().parseJson().getOrThrow(),
          configVersion
        );
      } catch (SSCoreCloudConfig.InvalidParameterException | Optional.NotPresentException e) {
        throw new SSCoreCloudConfigException(
          SSCoreCloudConfigException.Code.INVALID_FORMAT_FOR_RESPONSE,
          e
        );
      }

      // Store in-memory cache
      {
        // Both caches store the same parsed config under the same key but with different validity;
        // write failures are only logged and do not affect the result.
        final SSCoreCacheItem memory =
          new SSCoreCacheItem(
            cloudConfig,
            SSCoreCacheItem.DurationForCacheValidity.defaultDuration,
            new Date()
          );

        memoryCache.ifPresent(cache -> writeToMemoryCache(memory, configVersion, cache));
      }

      // Store storage cache
      {
        final SSCoreCacheItem storage =
          new SSCoreCacheItem(cloudConfig, CacheSpec.validity, new Date());

        diskCache.ifPresent(cache ->
          writeToDiskCache(
            storage,
            configVersion,
            cache
          )
        );
      }

      SSCoreLogger.RELEASE.debug("Loaded the cloud config from " + api.url);
      SSCoreLogger.DEV.debug("Loaded the cloud config: " + cloudConfig);

      // With a success result, retryOrUseCache completes immediately.
      retryOrUseCache(
        configVersion,
        api,
        completable,
        Result.success(cloudConfig)
      );
    } catch (SSCoreCloudConfigException e) {
      SSCoreLogger.RELEASE.errorWithException("Failed to load the cloud config from " + api.url, e);
      retryOrUseCache(
        configVersion,
        api,
        completable,
        Result.failure(e)
      );
    }
  }

  /**
   * Decision order: success completes; a failure from primary retries secondary; a failure from
   * secondary reads the disk cache. Example: primary times out and secondary returns 404; if disk
   * holds an unexpired v11 entry, the caller gets it as success, otherwise it gets the 404
   * INVALID_RESPONSE error.
   */
  public final void retryOrUseCache(
    @NonNull SSCoreCloudConfig.Version configVersion,
    @NonNull API api,
    @NonNull SSCoreCloudConfigLoadable.Completable completable,
    @NonNull Result<SSCoreCloudConfig, SSCoreCloudConfigException> result
  ) {
    if (result.error.isEmpty()) {
      completable.complete(result);
      return;
    }

    if (api == API.primary) {
      SSCoreLogger.RELEASE.debug("Try to load from the secondary server.");
      loadFrom(API.secondary, configVersion, completable);
      return;
    }

    Optional<SSCoreCloudConfig> cloudConfigOptional;
    try {

      // Use the last cache as possible
      SSCoreCacheItem cacheItem = diskCache.getOrThrow().read(
        "jp.obnotia.sscore.CloudConfig." + configVersion.name
      ).getOrThrow();

      // An expired entry is treated as missing: the empty Optional makes getOrThrow throw, and
      // control lands in the catch.
      cloudConfigOptional = (cacheItem.isExpired())
        ? (Optional.empty())
        : (new Optional<>((SSCoreCloudConfig) cacheItem.object));
      completable.complete(Result.success(cloudConfigOptional.getOrThrow()));
    } catch (Optional.NotPresentException notPresentException) {
      // The stored network error is reported instead of the cache miss; the early return above
      // guarantees an error is present, so orDefault returns it.
      completable.complete(Result.failure(
        result.error.orDefault(new SSCoreCloudConfigException(
          SSCoreCloudConfigException.Code.CONNECTION_ERROR,
          notPresentException
        ))
      ));
    }
  }

  private void writeToMemoryCache(
    @NonNull SSCoreCacheItem cacheItem,
    @NonNull SSCoreCloudConfig.Version configVersion,
    @NonNull SSCoreCacheIO cache
  ) {
    try {
      // Cache keys are the same in every method: prefix plus version name, e.g.
      // "jp.obnotia.sscore.CloudConfig.v11".
      cache.write(cacheItem, "jp.obnotia.sscore.CloudConfig." + configVersion.name);
    } catch (SSCoreCacheWritingException e) {
      SSCoreLogger.RELEASE.errorWithException("Failed to write the cloud config to in-memory cache:", e);
    }
  }

  /**
   * Uses the same key as the memory write and both reads, so the disk fallback finds what the last
   * successful fetch stored.
   */
  private void writeToDiskCache(
    @NonNull SSCoreCacheItem cacheItem,
    @NonNull SSCoreCloudConfig.Version configVersion,
    @NonNull SSCoreCacheIO cache
  ) {
    try {
      cache.write(cacheItem, "jp.obnotia.sscore.CloudConfig." + configVersion.name);
    } catch (SSCoreCacheWritingException e) {
      SSCoreLogger.RELEASE.errorWithException("Failed to write the cloud config to disk cache:", e);
    }
  }

  // Ends: Methods
  // ---------------------------------------------------------------------------------------------
}
