/*
 * Declares an empty Logger interface and an AndroidLogger implementation whose constructor throws
 * NullPointerException every time it is called.
 */
package jp.obnotia.sscore.vamp.logger;

@SuppressWarnings({"EmptyMethod", "RedundantSuppression", "unused", "WeakerAccess", "EmptyClass"})
public final class SSCoreNoticeLogger {

    public interface Logger {
    }

    public static final class AndroidLogger implements Logger {
        public AndroidLogger() {
            throw null;
        }
    }
}
