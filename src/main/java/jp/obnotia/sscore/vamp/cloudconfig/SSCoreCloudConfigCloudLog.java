/*
 * Holds the log setting from the cloud config as a trimmed, non-empty string, rejecting null and
 * whitespace-only input with InvalidParameterException.
 */
package jp.obnotia.sscore.vamp.cloudconfig;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;

final public class SSCoreCloudConfigCloudLog
  implements Serializable {

  final public static class InvalidParameterException
    extends Exception {
  }


  // ---------------------------------------------------------------------------------------------
  // Starts: Properties

  @NonNull
  public final String value;

  // Ends: Properties
  // ---------------------------------------------------------------------------------------------


  // ---------------------------------------------------------------------------------------------
  // Starts: Lifecycle

  public SSCoreCloudConfigCloudLog(@SuppressWarnings("SameParameterValue")
                                   @Nullable String value) throws InvalidParameterException {
    if (value == null) {
      throw new InvalidParameterException();
    }

    // Trimming comes before the emptiness check, so "  " is rejected and " x " is stored as "x".
    value = value.trim();
    if (!value.isEmpty()) {
      this.value = value;
    } else {
      throw new InvalidParameterException();
    }
  }

  // Ends: Lifecycle
  // ---------------------------------------------------------------------------------------------
}
