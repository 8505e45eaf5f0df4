/*
 * Checked wrapper for the cause of a failed disk cache setup or write.
 */
package jp.obnotia.sscore.vamp.cache;

public final class SSCoreCacheWritingException extends Exception {
    public SSCoreCacheWritingException(Exception e) {
        super(e);
    }
}
