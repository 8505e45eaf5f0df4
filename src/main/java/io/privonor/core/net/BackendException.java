/*
 * Runtime error carrying a backend status code, whose localized message puts the code first; for
 * example, code 403 with message x gives "statusCode:403, message: x".
 */
package io.privonor.core.net;

public final class BackendException extends RuntimeException {

  public final int statusCode;

  public BackendException(int code, String message, Throwable cause) {
    super(message, cause);
    this.statusCode = code;
  }

  public BackendException(String message, int code) {
    super(message);
    this.statusCode = code;
  }

  public BackendException(int code, Exception e) {
    super(e);
    this.statusCode = code;
  }

  @Override
  public String getLocalizedMessage() {
    return "statusCode:" + statusCode + ", message: " + getMessage();
  }
}
