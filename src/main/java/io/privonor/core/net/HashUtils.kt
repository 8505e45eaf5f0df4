package io.privonor.core.net

import java.io.File
import java.io.FileInputStream
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object HashUtils {
// --- Utility: SHA-256 -> short Hex prefix ---
    @JvmStatic
    fun sha256Prefix(className: String): String {
        // Hashes the UTF-8 bytes of the name; only the first 8 hex digits survive, so two names
        // can share a prefix.
        val md = MessageDigest.getInstance("SHA-256")
        val hashBytes = md.digest(className.toByteArray(Charsets.UTF_8))
        // BigInteger drops leading zero bytes, so the string is padded back before the prefix is
        // cut.
        val hex = BigInteger(1, hashBytes).toString(16).padStart(32, '0')
        return hex.take(8).uppercase() // 8 hex chars = 4 bytes
    }

    // --- Utility to format final code ---
    @JvmStatic
    fun formatErrorCode(code: HashedError, className: String): String {
        val prefix = code.computeHash(className)
        // Yields "PREFIX-ordinal", with ": message" appended only when a message is present.
        return if (code.message.isNullOrEmpty())
            "$prefix-${code.ordinal}"
        else
            "$prefix-${code.ordinal}: ${code.message}"
    }

    /**
     * The SHA-256 digest of a file's bytes.
     */
    @JvmStatic
    @Throws(NoSuchAlgorithmException::class)
    fun fileChecksum(file: File): ByteArray {
        val md = MessageDigest.getInstance("SHA-256")
        FileInputStream(file).use { input ->
            val buffer = ByteArray(8192)
            var read = input.read(buffer)
            while (read != -1) {
                md.update(buffer, 0, read)
                read = input.read(buffer)
            }
        }
        return md.digest()
    }

    /**
     * The SHA-256 digest of a text's UTF-8 bytes.
     */
    @JvmStatic
    @Throws(NoSuchAlgorithmException::class)
    fun digest(text: String): ByteArray = MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8))

    /**
     * Lower-case hexadecimal, two digits a byte.
     */
    @JvmStatic
    fun toHex(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }
}
