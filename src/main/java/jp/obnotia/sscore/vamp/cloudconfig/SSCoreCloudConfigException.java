/*
 * Error type for cloud config loading, tagged with a Code. The loader uses CONNECTION_ERROR for a
 * missing HTTP client, a rejected request or a transport error. It uses INVALID_RESPONSE for a
 * missing reply or a status other than 200, and INVALID_FORMAT_FOR_RESPONSE when the body cannot
 * be parsed into a config.
 */
package jp.obnotia.sscore.vamp.cloudconfig;

import androidx.annotation.NonNull;

final public class SSCoreCloudConfigException
  extends Exception {

  public static final int DEFAULT_CODE = 0;

  public enum Code {
    CONNECTION_ERROR,
    INVALID_RESPONSE,
    INVALID_FORMAT_FOR_RESPONSE,
  }


  // ---------------------------------------------------------------------------------------------
  // Starts: Members

  @NonNull
  public final Code code;

  // Ends: Members
  // ---------------------------------------------------------------------------------------------


  // ---------------------------------------------------------------------------------------------
  // Starts: Lifecycle

  public SSCoreCloudConfigException(@NonNull Code code) {
    // getMessage() returns null for exceptions built with this constructor.
    this.code = code;
  }

  public SSCoreCloudConfigException(@NonNull Code code, @NonNull String message) {
    super(message);
    this.code = code;
  }

  SSCoreCloudConfigException(
    @NonNull Code code,
    @NonNull Exception exception
  ) {
    // Copies only the message text of the wrapped exception, with null becoming an empty string.
    super((exception.getMessage() != null) ? (exception.getMessage()) : (""));
    this.code = code;
  }

  // Ends: Lifecycle
  // ---------------------------------------------------------------------------------------------


  // ---------------------------------------------------------------------------------------------
  // Starts: Override

  @Override
  @NonNull
  public final String toString() {
    // Example: SSCoreCloudConfigException { code: INVALID_RESPONSE, message: HTTP status code is
    // 404 }.
    return "SSCoreCloudConfigException {"
      + " code: " + code.name()
      + ", message: " + getMessage()
      + " }";
  }

  // Ends: Override
  // ---------------------------------------------------------------------------------------------
}
