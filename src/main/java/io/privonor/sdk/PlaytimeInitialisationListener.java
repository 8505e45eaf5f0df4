package io.privonor.sdk;

public interface PlaytimeInitialisationListener {
    void onInitialisationFinished();

    void onInitialisationError(Exception exception);
}
