/*
 * Produces random AES key material and wraps raw or Base64 bytes as AES key specs.
 */
package app.core;

import android.util.Base64;

import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.spec.SecretKeySpec;

import app.errors.CryptoException;

public abstract class CryptoUtil {
    public static byte[] randomKeyBytes(int keySize) throws CryptoException {
        // Maps bits to bytes, e.g. 256 gives 32; any other size throws before any randomness is
        // drawn.
        int byteSize = keyLength(keySize);
        byte[] keyBytes = new byte[byteSize];

        SecureRandom rng = new SecureRandom();
        rng.nextBytes(keyBytes);
        return keyBytes;
    }

    private static int keyLength(int keySize) throws CryptoException {
        switch (keySize) {
            case 128: return 16;
            case 192: return 24;
            case 256: return 32;
            default: throw new CryptoException("Bit size is wrong");
        }
    }

    public static Key keyFromBase64(String base64Key) {
        // Malformed Base64 makes the Android decoder throw IllegalArgumentException; DEFAULT
        // tolerates line breaks and padding.
        byte[] keyBytes = Base64.decode(base64Key, Base64.DEFAULT);
        return new SecretKeySpec(keyBytes, "AES");
    }

    public static Key keyFromBytes(byte[] keyBytes) {
        return new SecretKeySpec(keyBytes, "AES");
    }
}
