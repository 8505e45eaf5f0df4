package jp.obnotia.sscore.vamp.http;

import androidx.annotation.NonNull;

/**
 * [ja] SSCoreが独自に定義するHTTPリクエストの失敗時の例外です。
 * <p>
 * [en] An exception for errors when performing HTTP requests originally defined by SSCore.<br>
 * As to the exception details, check the value of the <code>code</code> property as well as the value of the <code>message</code> property.
 * @see SSCoreHttpRequest.Headers
 * @see SSCoreHttpRequest.Method
 */
public final class SSCoreHttpException extends Exception {

    /**
     * [ja] HTTPリクエスト時の例外識別するためのコード
     * <p>
     * [en] A error codes to identify exceptions when performing HTTP requests.
     * @see SSCoreHttpException.Code
     */
    @NonNull public final Code code;
    /**
     * This value is always 0 and is never used by this class.
     */
    public static final int defaultCode;

    static {
        defaultCode = 0;
    }

    /**
     * The message must not be null; callers pass an empty string when there is no detail.
     */
    public SSCoreHttpException(@NonNull Code code, @NonNull String message) {
        super(message);
        this.code = code;
    }

    @Override
    @NonNull
    public final String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("SSCoreHttpException { ");
        sb.append("code: ").append(code.name()).append(", ");
        sb.append("message: ").append(getMessage());
        sb.append(" }");

        return sb.toString();
    }

    /**
     * [ja] HTTPリクエスト時の例外識別するためのコード
     * <p>
     * [en] A error codes to identify exceptions when performing HTTP requests.
     * @see SSCoreHttpException.Code
     */
    public enum Code {

        /**
         * [ja] HTTPリクエスト失敗時のコード
         * <p>
         * [en] When an HTTP request failed.
         */
        REQUEST_FAILED,

        /**
         * [ja] リクエストのパラメータが無効な値だったときのコード
         * <p>
         * [en] When a parameter of a request was an invalid value.
         */
        INVALID_REQUEST_PARAMETER,

        /**
         * [ja] コネクション生成失敗時のコード
         * <p>
         * [en] When failed to create a connection.
         */
        OPEN_CONNECTION_FAILED,

        /**
         * [ja] HTTPステータスコードが200-399の範囲にない失敗時のコード
         * <p>
         * [en] When an HTTP status code is out of the range of 200-399.
         */
        ERROR_STATUS_CODE
    }
}
