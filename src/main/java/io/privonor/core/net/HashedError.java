/*
 * Contract for an error that exposes a message, an ordinal and a hash computed from an app ID.
 */
package io.privonor.core.net;

public interface HashedError {
    String getMessage();

    int getOrdinal();

    String computeHash(String appId2);
}
