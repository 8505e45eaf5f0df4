/*
 * Checked exception for crypto failures, such as unsupported key bit sizes.
 */
package app.errors;

public class CryptoException extends Exception {
    public CryptoException(String message) {
        super(message);
    }
}
