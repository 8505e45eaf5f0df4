/*
 * Declares the network client contract: session access, tagged request contexts, and plain and
 * error logging.
 */
package io.privonor.core.net;

public interface ApiClient {

  Session getSession();

  TaggedLoggerContext request(LoggerFields loggerFields);

  void log(String message, String tag);

  void logError(String message, String tag, Throwable throwables);
}
