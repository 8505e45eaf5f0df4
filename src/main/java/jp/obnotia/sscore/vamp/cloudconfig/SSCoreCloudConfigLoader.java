/*
 * Factory that wires the package-private CloudConfigLoader with an HTTP client, a disk cache that
 * is empty if it cannot be opened, and the static SSCoreCache.memoryCache, returning it as
 * SSCoreCloudConfigLoadable.
 */
package jp.obnotia.sscore.vamp.cloudconfig;

import android.content.Context;

import androidx.annotation.NonNull;

import jp.obnotia.sscore.vamp.cache.SSCoreCache;
import jp.obnotia.sscore.vamp.http.SSCoreHttp;
import jp.obnotia.sscore.vamp.http.SSCoreHttpAggregation;
import jp.obnotia.sscore.vamp.type.Optional;

final public class SSCoreCloudConfigLoader {
  @NonNull
  public static SSCoreCloudConfigLoadable create(Context context) {
    return new CloudConfigLoader(
      Optional.of(new SSCoreHttpAggregation(SSCoreHttp.getInstance())),
      CloudConfigLoader.openCache(context),
      Optional.of(SSCoreCache.memoryCache)
    );
  }
}
