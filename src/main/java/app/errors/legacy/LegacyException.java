/*
 * Checked exception with just a message constructor and no cause.
 */
package app.errors.legacy;

public class LegacyException extends Exception {
    public LegacyException(String message) {
        super(message);
    }
}
