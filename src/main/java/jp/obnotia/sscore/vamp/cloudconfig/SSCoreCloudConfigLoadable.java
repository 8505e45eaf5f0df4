/*
 * Contract for asynchronous config loading: load reports its outcome through Completable.complete
 * as either a config or an SSCoreCloudConfigException.
 */
package jp.obnotia.sscore.vamp.cloudconfig;

import androidx.annotation.NonNull;

import jp.obnotia.sscore.vamp.type.Result;

public interface SSCoreCloudConfigLoadable {

  interface Completable {
    void complete(@NonNull Result<SSCoreCloudConfig, SSCoreCloudConfigException> result);
  }

  void load(@NonNull Completable completable);
}
