package app.signing;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public abstract class Signer {
    /**
     * Signs a message with HMAC-SHA256 under the key, the salt mixed in before the message. The
     * result is "base64(message).base64(signature)", so the receiver reads and checks the message.
     */
    public static String sign(String message, String key, String salt) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        mac.update(salt.getBytes(StandardCharsets.UTF_8));
        byte[] signature = mac.doFinal(message.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(message.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)
                + "." + Base64.encodeToString(signature, Base64.NO_WRAP);
    }
}
