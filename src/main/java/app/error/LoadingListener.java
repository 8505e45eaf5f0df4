package app.error;

/**
 * Close button of the loading overlay.
 */
public interface LoadingListener {
    void closeLoading();
}
