/*
 * Stand-in for the error type of the play-time SDK's native protection library (see
 * PrivonorProtectionLibrary): thrown or reported when the native code fails.
 */
package io.privonor.protection;

public class PrivonorProtectionNativeException extends RuntimeException {
    public PrivonorProtectionNativeException(String message) {
        super(message);
    }
}
