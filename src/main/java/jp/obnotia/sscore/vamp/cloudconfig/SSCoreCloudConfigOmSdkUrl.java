/*
 * Holds the omsdk URL from the cloud config as a trimmed, non-empty string, rejecting null and
 * blank input with InvalidParameterException.
 */
package jp.obnotia.sscore.vamp.cloudconfig;

import androidx.annotation.NonNull;

import java.io.Serializable;

final public class SSCoreCloudConfigOmSdkUrl
  implements Serializable {

  final public static class InvalidParameterException
    extends Exception {
  }


  // ---------------------------------------------------------------------------------------------
  // Starts: Properties

  @NonNull
  public final String url;

  // Ends: Properties
  // ---------------------------------------------------------------------------------------------


  // ---------------------------------------------------------------------------------------------
  // Starts: Lifecycle

  public SSCoreCloudConfigOmSdkUrl(@NonNull String url) throws InvalidParameterException {
    // The null check still runs because @NonNull is not enforced at run time; after trimming, only
    // emptiness is checked, not whether the text is a well-formed URL.
    if (url == null) {
      throw new InvalidParameterException();
    }

    url = url.trim();
    if (!url.isEmpty()) {
      this.url = url;
    } else {
      throw new InvalidParameterException();
    }
  }

  // Ends: Lifecycle
  // ---------------------------------------------------------------------------------------------
}
