package app.error;

/**
 * Buttons of the web error overlay.
 */
public interface ErrorViewListener {
    void retryClick();

    void closeErrorView();
}
