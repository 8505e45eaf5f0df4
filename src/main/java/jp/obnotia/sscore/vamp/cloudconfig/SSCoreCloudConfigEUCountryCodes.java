/*
 * Holds the EU country code list read from the cloud config.
 */
package jp.obnotia.sscore.vamp.cloudconfig;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;

public class SSCoreCloudConfigEUCountryCodes
  implements Serializable {

  final public static class InvalidParameterException
    extends Exception {
  }


  // ---------------------------------------------------------------------------------------------
  // Starts: Properties

  @NonNull
  public final ArrayList<String> codes;

  // Ends: Properties
  // ---------------------------------------------------------------------------------------------


  // ---------------------------------------------------------------------------------------------
  // Starts: Lifecycle

  public SSCoreCloudConfigEUCountryCodes(@NonNull ArrayList<String> codes) throws InvalidParameterException {
    // The list is stored by reference without any check, so the declared exception is not thrown
    // here; SSCoreCloudConfig passes a freshly built list with null entries removed.
    this.codes = codes;
  }

  // Ends: Lifecycle
  // ---------------------------------------------------------------------------------------------
}
